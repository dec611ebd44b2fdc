/*
 * Part of the stand-in for the app's backend: its state in memory, seeded from seed.json. The seed lists
 * (users, stores, products, ...) are global; carts, orders, addresses, coupons, money and the rest belong to
 * one (user, store) pair (Ctx). Tests may read and change it while holding its lock.
 */
package com.belteno.ccb.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class State {
    static final String BUCKET = "ccb";

    /** A logged-in session: the user and the store it acts for ("" until chosen). */
    public static final class Session {
        public final String id;
        public final JsonObject user;
        public String storeId = "";

        Session(String id, JsonObject user) {
            this.id = id;
            this.user = user;
        }
    }

    /** What one user keeps for one store: named lists (carts, orders, ...) and a few values. */
    public static final class Ctx {
        public final String userId;
        public final String storeId;
        public final Map<String, List<JsonObject>> lists = new HashMap<>();
        public final JsonObject info = new JsonObject();

        Ctx(String userId, String storeId) {
            this.userId = userId;
            this.storeId = storeId;
        }

        public List<JsonObject> list(String name) {
            return lists.computeIfAbsent(name, k -> new ArrayList<>());
        }

        public JsonObject byId(String name, String id) {
            for (JsonObject o : list(name)) if (id.equals(J.s(o, "id"))) return o;
            return null;
        }
    }

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Ctx> ctxs = new HashMap<>();
    /** phone -> the last SMS code sent to it. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** captcha sn -> its text. */
    public final Map<String, String> captchas = new HashMap<>();
    /** uploaded files by path. */
    final Map<String, byte[]> files = new HashMap<>();
    /** Added to the clock (tests move time forward with it). */
    public long clockOffsetMillis;
    private final SecureRandom random = new SecureRandom();
    private int seq = 1000;

    State() {
        try (Reader in = new InputStreamReader(State.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                if (!e.getValue().isJsonArray()) continue;
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement x : e.getValue().getAsJsonArray()) rows.add(x.getAsJsonObject());
                tables.put(e.getKey(), rows);
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
        for (JsonObject u : table("users")) {
            if (!u.has("cancelled")) u.addProperty("cancelled", false);
        }
    }

    /** A global table of the seed (users, stores, products, ...); created empty when new. */
    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public JsonObject find(String table, String id) {
        if (id == null || id.isEmpty()) return null;
        for (JsonObject o : table(table)) if (id.equals(J.s(o, "id"))) return o;
        return null;
    }

    public Ctx ctx(String userId, String storeId) {
        return ctxs.computeIfAbsent(userId + "@" + storeId, k -> {
            Ctx c = new Ctx(userId, storeId);
            JsonObject store = find("stores", storeId);
            c.info.addProperty("openingBalance", store == null ? "0" : J.s(store, "balance"));
            if (store != null) {
                c.list("addresses").add(J.o("id", nextId(), "receiver", J.s(store, "contactName"),
                        "receiveMobilePhone", J.s(store, "mobilePhone"), "receiveTelePhone", "",
                        "receiveRegionId", J.s(store, "regionId"),
                        "receiveRegionName", CartRoutes.regionPath(this, J.s(store, "regionId")),
                        "receiveAddress", J.s(store, "address"), "isDefault", "1"));
                for (JsonObject sc : table("storeCoupons")) {
                    if (storeId.equals(J.s(sc, "storeId"))) {
                        c.list("coupons").add(J.o("id", nextId(), "couponId", J.s(sc, "couponId"), "status", "0",
                                "getTime", "2025-01-01 00:00:00"));
                    }
                }
                for (JsonObject h : table("historyOrders")) c.list("orders").add(0, CartRoutes.historyOrder(this, c, h));
            }
            return c;
        });
    }

    public long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    public String nowText() {
        return J.time(now());
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public JsonObject userByLogin(String loginId) {
        for (JsonObject u : table("users")) {
            if (loginId.equals(J.s(u, "loginId")) || loginId.equals(J.s(u, "mobilePhone"))) return u;
        }
        return null;
    }

    /** Marks a pending online payment paid (the real channels can't settle one here): for tests. */
    public void markPaymentPaid(String paymentId) {
        for (Ctx c : ctxs.values()) {
            JsonObject p = c.byId("payments", paymentId);
            if (p != null) {
                AccountRoutes.settlePayment(this, c, p);
                return;
            }
        }
        throw new IllegalArgumentException("no payment " + paymentId);
    }

    /** The newest pending online payment of any user, or null: for tests. */
    public String latestPendingPaymentId() {
        String best = null;
        int bestId = -1;
        for (Ctx c : ctxs.values()) {
            for (JsonObject p : c.list("payments")) {
                int id = J.i(J.s(p, "id"), 0);
                if ("0".equals(J.s(p, "payStatus")) && id > bestId) {
                    bestId = id;
                    best = J.s(p, "id");
                }
            }
        }
        return best;
    }

    /** The account balance of (user, store): opening balance plus the ledger. */
    public BigDecimal balance(Ctx c) {
        BigDecimal b = J.d(J.s(c.info, "openingBalance"));
        for (JsonObject e : c.list("ledger")) b = b.add(J.d(e, "change"));
        return b;
    }

    static JsonArray strings(String... s) {
        JsonArray a = new JsonArray();
        for (String x : s) a.add(x);
        return a;
    }
}
