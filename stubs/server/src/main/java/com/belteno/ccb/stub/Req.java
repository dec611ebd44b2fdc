/* Part of the stand-in for the app's backend: one request (form or JSON parameters, the session, paging). */
package com.belteno.ccb.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class Req {
    final BackendStub stub;
    final State state;
    final String path;
    final Map<String, String> params;
    final byte[] body;
    final String host;
    State.Session session;

    Req(BackendStub stub, State state, String path, Map<String, String> params, byte[] body, String host) {
        this.stub = stub;
        this.state = state;
        this.path = path;
        this.params = params;
        this.body = body;
        this.host = host;
    }

    /** The first of the given keys that was sent (aliases), trimmed; "" when none. */
    String p(String... keys) {
        for (String k : keys) {
            String v = params.get(k);
            if (v != null && !v.trim().isEmpty()) return v.trim();
        }
        return "";
    }

    boolean has(String key) {
        return !p(key).isEmpty();
    }

    String need(String key, String message) {
        String v = p(key);
        if (v.isEmpty()) throw new Refused(message);
        return v;
    }

    JsonArray array(String key) {
        return J.parseArray(p(key));
    }

    List<String> ids(String... keys) {
        return J.csv(p(keys));
    }

    int pageIndex() {
        return J.i(p("pageIndex", "page"), 1);
    }

    /** pageSize 0 or missing = 20, as the lists expect; pageIndex MAX_VALUE = everything (see paging). */
    int pageSize() {
        int s = J.i(p("pageSize"), 0);
        return s <= 0 ? 20 : s;
    }

    JsonObject user() {
        return session.user;
    }

    String userId() {
        return J.s(session.user, "id");
    }

    /** The store the session acts for: the chosen one, else the user's first. */
    String storeId() {
        if (!session.storeId.isEmpty()) return session.storeId;
        JsonArray ids = session.user.getAsJsonArray("storeIds");
        return ids.size() > 0 ? ids.get(0).getAsString() : "";
    }

    JsonObject store() {
        return state.find("stores", storeId());
    }

    State.Ctx ctx() {
        return state.ctx(userId(), storeId());
    }

    /** A path on this server's own host, as an absolute URL ("http://host/files/x.png"). */
    String url(String pathOrUrl) {
        if (pathOrUrl == null || pathOrUrl.isEmpty() || !pathOrUrl.startsWith("/")) return pathOrUrl == null ? "" : pathOrUrl;
        return "http://" + (host.isEmpty() ? "127.0.0.1:" + stub.port() : host) + pathOrUrl;
    }

    /** Turns every text value starting with "/files/" or "/uploads/" in the tree into an absolute URL. */
    JsonElement urls(JsonElement e) {
        if (e == null) return null;
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) x.setValue(urls(x.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, urls(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/files/")) {
            return new com.google.gson.JsonPrimitive(url(e.getAsString()));
        }
        return e;
    }

    /** A page object: pageIndex, totalPage, dataCount, pageSize, prePage, nextPage, start, end, list. */
    JsonObject page(List<? extends JsonElement> all) {
        int size = pageSize();
        int index = pageIndex();
        boolean everything = index == Integer.MAX_VALUE || J.i(p("pageSize"), 0) == Integer.MAX_VALUE;
        if (everything) {
            size = Math.max(all.size(), 1);
            index = 1;
        }
        if (index < 1) index = 1;
        int total = all.size();
        int pages = Math.max(1, (total + size - 1) / size);
        int from = Math.min(total, (index - 1) * size);
        int to = Math.min(total, from + size);
        JsonArray list = new JsonArray();
        for (JsonElement x : all.subList(from, to)) list.add(x);
        return J.o("pageIndex", index, "totalPage", pages, "dataCount", total, "pageSize", size,
                "prePage", index > 1, "nextPage", index < pages, "start", from, "end", to, "list", list);
    }
}
