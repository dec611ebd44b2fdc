/* Part of the stand-in for the app's backend: pre-order campaigns (pre-cart, applications) and the
 * summaries of carts, orders and pre-carts by brand, property or category. */
package com.belteno.ccb.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ReserveRoutes {
    private ReserveRoutes() {
    }

    static void register(BackendStub s) {
        s.on("/reserve/list", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject rv : r.state.table("reserves")) {
                out.add(Beans.of("PreOrdActivityBean", "id", J.s(rv, "id"), "code", J.s(rv, "code"), "name", J.s(rv, "name"),
                        "begDate", J.s(rv, "begDate"), "endDate", J.s(rv, "endDate"),
                        "depositDeductTypeName", J.s(rv, "depositDeductTypeName"), "status", J.s(rv, "status")));
            }
            return out;
        });
        s.on("/reserve/productList", r -> {
            List<JsonObject> rows = new ArrayList<>();
            List<JsonObject> reserves = r.has("reserveId") ? single(reserve(r, r.p("reserveId"))) : r.state.table("reserves");
            for (JsonObject rv : reserves) {
                for (JsonObject p : Catalog.filter(r, ContentRoutes.products(r, rv.getAsJsonArray("productIds")))) rows.add(bean(r, rv, p));
            }
            return r.page(new ArrayList<JsonElement>(rows));
        });
        s.on("/reserve/productDetail", r -> {
            JsonObject rv = reserve(r, r.need("reserveId", "请选择预订活动"));
            return bean(r, rv, product(r, rv, r.need("reserveProductId", "请选择商品")));
        });
        s.on("/reserve/save", r -> {
            JsonObject rv = reserve(r, r.need("reserveId", "请选择预订活动"));
            save(r, rv, product(r, rv, r.need("reserveProductId", "请选择商品")), r.need("orderQty", "请输入数量"));
            return J.o("totalCount", lines(r, J.s(rv, "id")).size());
        });
        s.on("/reserve/saveBatch", r -> {
            JsonObject rv = reserve(r, r.need("reserveId", "请选择预订活动"));
            String qty = r.need("orderQty", "请输入数量");
            for (JsonElement id : r.array("productIds")) save(r, rv, product(r, rv, id.getAsString()), qty);
            return null;
        });
        s.on("/reserve/deleteBtach", r -> {
            JsonObject rv = reserve(r, r.need("reserveId", "请选择预订活动"));
            for (JsonElement id : r.array("productIds")) save(r, rv, product(r, rv, id.getAsString()), "0");
            return null;
        });
        s.on("/reserve/productOrderList", r -> {
            String q = r.p("productCondition");
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject l : lines(r, r.p("reserveId"))) {
                JsonObject p = r.state.find("products", J.s(l, "productId"));
                if (!q.isEmpty() && !J.s(p, "name").contains(q) && !J.s(p, "code").contains(q)) continue;
                JsonObject b = bean(r, reserve(r, J.s(l, "reserveId")), p);
                b.addProperty("id", J.s(l, "id"));
                rows.add(b);
            }
            return r.page(rows);
        });
        s.on("/reserve/deleteProduct", r -> {
            List<String> ids = r.ids("ids");
            if (ids.isEmpty()) throw new Refused("请选择要删除的商品");
            r.ctx().list("preCart").removeIf(l -> ids.contains(J.s(l, "id")));
            return J.o("totalCount", lines(r, r.p("reserveId")).size());
        });
        s.on("/reserve/generate", r -> apply(r, "0"));
        s.on("/reserve/send", r -> apply(r, "1"));
        s.on("/reserve/orderList", r -> {
            String status = r.p("status"), code = r.p("code"), creator = r.p("createUserName");
            long beg = r.has("begDate") ? J.parseTime(r.p("begDate")) : -1, end = r.has("endDate") ? J.parseTime(r.p("endDate")) : -1;
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject a : r.ctx().list("preOrders")) {
                if (!status.isEmpty() && !"-1".equals(status) && !status.equals(J.s(a, "status"))) continue;
                if (!code.isEmpty() && !J.s(a, "code").contains(code)) continue;
                if (!creator.isEmpty() && !J.s(a, "createEmpName").contains(creator)) continue;
                long t = J.parseTime(J.s(a, "createTime"));
                if (beg > 0 && t < beg || end > 0 && t > end) continue;
                rows.add(application(r, a));
            }
            return r.page(rows);
        });
        s.on("/reserve/orderDetail", r -> application(r, preOrder(r)));
        s.on("/reserve/deleteOrder", r -> {
            JsonObject a = preOrder(r);
            if (!"0".equals(J.s(a, "status"))) throw new Refused("已提交的申请不能删除");
            r.ctx().list("preOrders").remove(a);
            return null;
        });
        s.on("/reserve/orderSend", r -> {
            JsonObject a = preOrder(r);
            if (!"0".equals(J.s(a, "status"))) throw new Refused("申请已提交");
            a.addProperty("status", "1");
            if (r.has("description")) a.addProperty("description", r.p("description"));
            a.addProperty("sendTime", r.state.nowText());
            return new JsonObject();
        });
        s.on("/reserve/summaryAnalysis", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject l : lines(r, r.p("reserveId"))) {
                JsonObject p = r.state.find("products", J.s(l, "productId"));
                items.add(J.o("productId", J.s(p, "id"), "qty", J.s(l, "orderQty"), "price", J.s(p, "taxPrice")));
            }
            return summary(r, items, r.p("sumType"));
        });
        s.on("/reserve/reserveDetails", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject l : lines(r, r.p("reserveId"))) {
                JsonObject p = r.state.find("products", J.s(l, "productId"));
                items.add(J.o("productId", J.s(p, "id"), "qty", J.s(l, "orderQty"), "price", J.s(p, "taxPrice")));
            }
            return r.page(groupLines(r, items));
        });
        s.on("/summary/sum", r -> summary(r, items(r), r.p("sumType")));
        s.on("/summary/cartDetails", r -> r.page(groupLines(r, items(r))));
        s.on("/summary/orderDetails", r -> r.page(groupLines(r, items(r))));
    }

    private static List<JsonObject> single(JsonObject o) {
        List<JsonObject> l = new ArrayList<>();
        l.add(o);
        return l;
    }

    private static JsonObject reserve(Req r, String id) {
        JsonObject rv = r.state.find("reserves", id);
        if (rv == null) throw new Refused("预订活动不存在");
        return rv;
    }

    /** reserveProductId = reserveId + "-" + productId (a bare productId is accepted too). */
    private static JsonObject product(Req r, JsonObject rv, String reserveProductId) {
        String pid = reserveProductId.startsWith(J.s(rv, "id") + "-") ? reserveProductId.substring(J.s(rv, "id").length() + 1) : reserveProductId;
        if (!rv.getAsJsonArray("productIds").contains(new JsonPrimitive(pid))) throw new Refused("该商品不在预订活动中");
        return r.state.find("products", pid);
    }

    private static List<JsonObject> lines(Req r, String reserveId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : r.ctx().list("preCart")) if (reserveId.isEmpty() || reserveId.equals(J.s(l, "reserveId"))) out.add(l);
        return out;
    }

    private static JsonObject bean(Req r, JsonObject rv, JsonObject p) {
        JsonObject b = Catalog.bean(r, p);
        BigDecimal qty = BigDecimal.ZERO;
        for (JsonObject l : lines(r, J.s(rv, "id"))) if (J.s(p, "id").equals(J.s(l, "productId"))) qty = qty.add(J.d(l, "orderQty"));
        b.addProperty("reserveProductId", J.s(rv, "id") + "-" + J.s(p, "id"));
        b.addProperty("orderQty", J.qty(qty));
        b.addProperty("saveQty", J.qty(qty));
        b.addProperty("depositRate", J.s(rv, "depositRate"));
        b.addProperty("minDepositRate", J.s(rv, "depositRate"));
        b.addProperty("maxDepositRate", J.s(rv, "depositRate"));
        b.addProperty("depositAmount", J.money(J.d(p, "taxPrice").multiply(qty).multiply(J.d(rv, "depositRate")).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP)));
        b.addProperty("reserveName", J.s(rv, "name"));
        b.addProperty("reserveExplain", J.s(rv, "explain"));
        return b;
    }

    private static void save(Req r, JsonObject rv, JsonObject p, String qtyText) {
        BigDecimal qty = J.d(qtyText);
        if (qty.signum() < 0) throw new Refused("数量不正确");
        if (qty.stripTrailingZeros().scale() > J.i(J.s(p, "qtyDecimalPlace"), 0)) throw new Refused("该商品只能按整数预订");
        List<JsonObject> cart = r.ctx().list("preCart");
        JsonObject line = null;
        for (JsonObject l : cart) if (J.s(rv, "id").equals(J.s(l, "reserveId")) && J.s(p, "id").equals(J.s(l, "productId"))) line = l;
        if (qty.signum() == 0) {
            if (line != null) cart.remove(line);
            return;
        }
        if (qty.compareTo(J.d(p, "minOrderQty")) < 0) throw new Refused("起订量为" + J.s(p, "minOrderQty") + J.s(p, "unit"));
        if (line == null) {
            line = J.o("id", r.state.nextId(), "reserveId", J.s(rv, "id"), "productId", J.s(p, "id"),
                    "reserveProductId", J.s(rv, "id") + "-" + J.s(p, "id"));
            cart.add(line);
        }
        line.addProperty("orderQty", J.qty(qty));
    }

    private static JsonElement apply(Req r, String status) {
        JsonObject rv = reserve(r, r.need("reserveId", "请选择预订活动"));
        List<JsonObject> ls = lines(r, J.s(rv, "id"));
        if (ls.isEmpty()) throw new Refused("预订车为空");
        JsonArray items = new JsonArray();
        for (JsonObject l : ls) {
            JsonObject p = r.state.find("products", J.s(l, "productId"));
            items.add(J.o("productId", J.s(p, "id"), "qty", J.s(l, "orderQty"), "price", J.s(p, "taxPrice")));
        }
        String id = r.state.nextId();
        r.ctx().list("preOrders").add(0, J.o("id", id, "code", "YD" + J.time(r.state.now()).replaceAll("[^0-9]", "").substring(0, 8) + id,
                "reserveId", J.s(rv, "id"), "status", status, "lines", items, "description", r.p("description"),
                "createTime", r.state.nowText(), "createEmpName", J.s(r.user(), "name")));
        r.ctx().list("preCart").removeAll(ls);
        return new JsonObject();
    }

    private static JsonObject preOrder(Req r) {
        JsonObject a = r.ctx().byId("preOrders", r.need("orderId", "缺少预订申请"));
        if (a == null) throw new Refused("预订申请不存在");
        return a;
    }

    private static JsonObject application(Req r, JsonObject a) {
        JsonObject rv = reserve(r, J.s(a, "reserveId"));
        BigDecimal amount = BigDecimal.ZERO;
        JsonArray imgs = new JsonArray();
        JsonArray products = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            amount = amount.add(J.d(l, "price").multiply(J.d(l, "qty")));
            JsonObject p = r.state.find("products", J.s(l, "productId"));
            imgs.add(Catalog.img(p));
            JsonObject b = Catalog.bean(r, p);
            b.addProperty("orderQty", J.s(l, "qty"));
            b.addProperty("saveQty", J.s(l, "qty"));
            products.add(b);
        }
        BigDecimal deposit = amount.multiply(J.d(rv, "depositRate")).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        JsonObject b = Beans.of("PreOrdDetailBean", "id", J.s(a, "id"), "code", J.s(a, "code"), "status", J.s(a, "status"),
                "statusName", "0".equals(J.s(a, "status")) ? "草稿" : "已提交", "reserveId", J.s(rv, "id"),
                "reserveName", J.s(rv, "name"), "reserveCode", J.s(rv, "code"), "totalCount", String.valueOf(products.size()),
                "totalAmount", J.money(amount), "totalDepositAmount", J.money(deposit),
                "availableBalance", J.money(r.state.balance(r.ctx())), "depositDeductType", "1",
                "depositDeductTypeName", J.s(rv, "depositDeductTypeName"), "createTime", J.s(a, "createTime"),
                "createEmpName", J.s(a, "createEmpName"), "imgUrls", imgs, "description", J.s(a, "description"));
        b.add("productList", products);
        return b;
    }

    /** The lines a summary is about: cart line ids (orderType "cart") or the order's lines. */
    private static List<JsonObject> items(Req r) {
        List<JsonObject> out = new ArrayList<>();
        List<String> ids = r.ids("ids");
        if ("cart".equals(r.p("orderType")) || !r.has("orderId") && !ids.isEmpty() && r.ctx().byId("orders", ids.get(0)) == null) {
            for (String cart : new String[]{"cart", "supplierCart"}) {
                for (JsonObject l : CartRoutes.lines(r, cart, ids)) {
                    out.add(J.o("productId", J.s(l, "productId"), "qty", J.s(l, "orderQty"), "price", J.money(CartRoutes.price(r, l))));
                }
            }
            return out;
        }
        List<String> orderIds = r.has("orderId") ? J.csv(r.p("orderId")) : ids;
        for (String id : orderIds) {
            JsonObject o = CartRoutes.order(r, id);
            for (JsonElement e : o.getAsJsonArray("lines")) {
                JsonObject l = e.getAsJsonObject();
                out.add(J.o("productId", J.s(l, "productId"), "qty", J.s(l, "qty"), "price", J.s(l, "price")));
            }
        }
        return out;
    }

    private static String[] group(Req r, JsonObject p, String sumType) {
        if ("brand".equals(sumType)) {
            JsonObject b = r.state.find("brands", J.s(p, "brandId"));
            return new String[]{J.s(b, "id"), J.s(b, "code"), J.s(b, "name")};
        }
        if ("category".equals(sumType)) {
            JsonObject c = Catalog.category(r.state, J.s(p, "categoryCode").substring(0, 2));
            return new String[]{J.s(c, "id"), J.s(c, "code"), J.s(c, "name")};
        }
        JsonObject pr = r.state.find("properties", J.s(p, "propertyId"));
        return new String[]{J.s(pr, "id"), J.s(pr, "code"), J.s(pr, "name")};
    }

    private static JsonObject summary(Req r, List<JsonObject> items, String sumType) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject it : items) {
            JsonObject p = r.state.find("products", J.s(it, "productId"));
            String[] g = group(r, p, sumType);
            JsonObject m = groups.computeIfAbsent(g[0], k -> J.o("id", g[0], "code", g[1], "name", g[2], "amount", "0",
                    "qty", "0", "products", new JsonArray()));
            BigDecimal a = J.d(it, "price").multiply(J.d(it, "qty"));
            total = total.add(a);
            m.addProperty("amount", J.d(m, "amount").add(a).toPlainString());
            m.addProperty("qty", J.d(m, "qty").add(J.d(it, "qty")).toPlainString());
            if (!m.getAsJsonArray("products").contains(new JsonPrimitive(J.s(p, "id")))) m.getAsJsonArray("products").add(J.s(p, "id"));
        }
        JsonArray list = new JsonArray();
        for (JsonObject m : groups.values()) {
            BigDecimal a = J.d(m, "amount");
            String percent = total.signum() == 0 ? "0.00" : J.money(a.multiply(BigDecimal.valueOf(100)).divide(total, 2, RoundingMode.HALF_UP));
            list.add(Beans.of("MetaAnalyseBean", "id", J.s(m, "id"), "code", J.s(m, "code"), "name", J.s(m, "name"),
                    "distAmount", a.setScale(2, RoundingMode.HALF_UP).doubleValue(), "distQty", J.qty(J.d(m, "qty")),
                    "productNum", String.valueOf(m.getAsJsonArray("products").size()), "percent", percent));
        }
        return J.o("list", list, "dataCount", list.size(), "totalAmount", J.money(total));
    }

    /** The lines of one group (propertyId, brandId or categoryId of the request) as ProductBeans. */
    private static List<JsonElement> groupLines(Req r, List<JsonObject> items) {
        String prop = r.p("propertyId"), brand = r.p("brandId"), cat = r.p("categoryId");
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject it : items) {
            JsonObject p = r.state.find("products", J.s(it, "productId"));
            if (!prop.isEmpty() && !prop.equals(J.s(p, "propertyId"))) continue;
            if (!brand.isEmpty() && !brand.equals(J.s(p, "brandId"))) continue;
            if (!cat.isEmpty()) {
                JsonObject c = r.state.find("categories", cat);
                if (c == null || !J.s(p, "categoryCode").startsWith(J.s(c, "code"))) continue;
            }
            JsonObject b = Catalog.bean(r, p);
            b.addProperty("orderQty", J.s(it, "qty"));
            b.addProperty("taxPrice", J.s(it, "price"));
            b.addProperty("orderPrice", J.s(it, "price"));
            out.add(b);
        }
        return out;
    }
}
