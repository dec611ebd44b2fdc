/*
 * Part of the stand-in for the app's backend: the delivery and supplier carts, checkout previews (totals,
 * delivery fees, coupons, promotions, balance), addresses and orders with their status changes.
 */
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

final class CartRoutes {
    private CartRoutes() {
    }

    static final long DAY = 24L * 3600 * 1000;

    static void register(BackendStub s) {
        // delivery cart
        s.on("/cart/save", r -> saveLine(r, "cart", ""));
        s.on("/cart/savePeriodList", r -> {
            JsonObject out = saveLine(r, "cart", r.need("periodId", "请选择期数"));
            BigDecimal sum = BigDecimal.ZERO;
            for (JsonObject l : r.ctx().list("cart")) if (r.p("productId").equals(J.s(l, "productId"))) sum = sum.add(J.d(l, "orderQty"));
            out.addProperty("totalOrderQty", J.qty(sum));
            return out;
        });
        s.on("/cart/listProduct", r -> {
            List<JsonObject> lines = new ArrayList<>();
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject l : r.ctx().list("cart")) {
                if (!invalidReason(r, l).isEmpty()) continue;
                lines.add(l);
                total = total.add(price(r, l).multiply(J.d(l, "orderQty")));
            }
            JsonArray list = rows(r, lines);
            return J.o("sumInfo", J.o("totalQty", lines.size(), "totalAmount", J.money(total)), "list", list,
                    "pageIndex", 1, "totalPage", 1, "dataCount", list.size());
        });
        s.on("/cart/listProduct/valid", r -> {
            List<JsonObject> lines = new ArrayList<>();
            for (JsonObject l : r.ctx().list("cart")) if (!invalidReason(r, l).isEmpty()) lines.add(l);
            return rows(r, lines);
        });
        s.on("/cart/delete", r -> J.o("totalQty", deleteLines(r, "cart")));
        s.on("/cart/settlement", r -> preview(r, r.ids("ids", "cartIds"), false));
        s.on("/cart/selectcoupons", r -> preview(r, r.ids("ids", "cartIds"), false));
        s.on("/order/updateReceiveAddress", r -> preview(r, r.ids("cartIds", "ids"), false));
        s.on("/cart/selectcouponlist", r -> {
            List<JsonObject> lines = lines(r, "cart", r.ids("ids", "cartIds"));
            if (lines.isEmpty()) lines = lines(r, "supplierCart", r.ids("ids", "cartIds"));
            JsonObject calc = coupons(r, lines, r.ids("couponIds"));
            return J.o("couponList", calc.get("couponList"), "totalCouponDiscountAmount", J.s(calc, "discount"));
        });
        s.on("/order/createorder", r -> {
            JsonObject o = createOrder(r, "cart", r.ids("ids", "cartIds"), "1");
            return J.o("orderId", J.s(o, "id"), "payAmount", J.s(o, "payAmount"));
        });
        // supplier cart
        s.on("/cart/supplier/save", r -> saveLine(r, "supplierCart", ""));
        s.on("/cart/new/supplier/list", r -> {
            applyPromotionChoice(r);
            JsonArray groups = new JsonArray();
            BigDecimal total = BigDecimal.ZERO;
            Map<String, List<JsonObject>> bySupplier = new LinkedHashMap<>();
            for (JsonObject l : r.ctx().list("supplierCart")) bySupplier.computeIfAbsent(J.s(l, "supplierId"), k -> new ArrayList<>()).add(l);
            int count = 0;
            for (Map.Entry<String, List<JsonObject>> e : bySupplier.entrySet()) {
                JsonObject sp = r.state.find("suppliers", e.getKey());
                JsonArray dtos = new JsonArray();
                BigDecimal amount = BigDecimal.ZERO;
                boolean service = false;
                for (JsonObject l : e.getValue()) {
                    JsonObject b = line(r, l);
                    dtos.add(b);
                    amount = amount.add(J.d(b, "taxPrice").multiply(J.d(l, "orderQty")));
                    service |= "1".equals(J.s(b, "isService"));
                    count++;
                }
                total = total.add(amount);
                groups.add(Beans.of("DSListBean", "supplierId", e.getKey(), "suppilerId", e.getKey(),
                        "supplierName", J.s(sp, "name"), "supplierMobilePhone", J.s(sp, "mobilePhone"),
                        "totalAmount", J.money(amount), "service", service ? "service" : "", "isService", service ? "1" : "0",
                        "promotionList", promotionsOf(r, e.getValue()), "fsoSupplierProductDtos", dtos));
            }
            return J.o("list", groups, "sumInfo", J.o("totalQty", count, "totalAmount", J.money(total)));
        });
        s.on("/cart/supplier/delete", r -> J.o("totalQty", deleteLines(r, "supplierCart")));
        s.on("/cart/supplier/settlement", r -> {
            applyPromotionChoice(r);
            return preview(r, r.ids("ids", "cartIds"), true);
        });
        s.on("/cart/supplier/selectcoupons", r -> preview(r, r.ids("ids", "cartIds"), true));
        s.on("/order/supplier/updateReceiveAddress", r -> preview(r, r.ids("cartIds", "ids"), true));
        s.on("/order/supplier/generate", r -> {
            applyPromotionChoice(r);
            JsonObject o = createOrder(r, "supplierCart", r.ids("ids", "cartIds"), "2");
            if (r.has("payPassword")) payFromBalance(r, o);
            return J.o("orderId", J.s(o, "id"), "payAmount", J.s(o, "payAmount"));
        });
        s.on("/cart/promotion/product/list", r -> {
            JsonObject pr = promotion(r);
            List<JsonObject> ps = new ArrayList<>();
            for (JsonElement id : pr.getAsJsonArray("productIds")) ps.add(r.state.find("products", id.getAsString()));
            // the app reads the list under data.data
            return J.o("data", Catalog.beans(r, Catalog.filter(r, ps)));
        });
        s.on("/cart/promotion/sufficed", r -> {
            JsonObject pr = promotion(r);
            List<JsonObject> lines = new ArrayList<>();
            for (JsonObject l : r.ctx().list("supplierCart")) {
                if (pr.getAsJsonArray("productIds").contains(new JsonPrimitive(J.s(l, "productId")))) lines.add(l);
            }
            return J.o("tips", promotionState(r, pr, lines).get("tips"));
        });
        // orders
        s.on("/order/detail", r -> orderDetail(r, order(r, r.p("id", "orderId"))));
        s.on("/order/supplier/detail", r -> orderDetail(r, order(r, r.p("id", "orderId"))));
        s.on("/order/details", r -> r.page(orderLines(r, order(r, r.p("id", "orderId")), false)));
        s.on("/order/supplier/details", r -> {
            JsonObject o = order(r, r.p("orderId", "id"));
            JsonObject page = r.page(orderLines(r, o, false));
            page.add("benefitList", J.arr(orderLines(r, o, true)));
            return page;
        });
        s.on("/order/list", r -> r.page(orders(r, false)));
        s.on("/order/supplier/list", r -> r.page(orders(r, true)));
        s.on("/order/ordercount", r -> {
            int pending = 0, delivered = 0, receive = 0;
            for (JsonObject o : allOrders(r)) {
                if ("0".equals(J.s(o, "status"))) pending++;
                else if (is(o, PAID)) delivered++;
                else if (is(o, SHIPPED)) receive++;
            }
            return J.o("pendingOrderCount", pending, "deliveredOrderCount", delivered, "receiveOrderCount", receive);
        });
        s.on("/order/cancelorder", r -> {
            cancel(r, order(r, r.need("orderId", "缺少订单")), r.p("reason"));
            return null;
        });
        s.on("/order/supplier/cancelorder", r -> {
            cancel(r, order(r, r.need("orderId", "缺少订单")), r.p("reason"));
            return null;
        });
        s.on("/order/undo", r -> {
            JsonObject o = order(r, r.need("orderId", "缺少订单"));
            if ("0".equals(J.s(o, "status"))) cancel(r, o, "撤回订单");
            else if (is(o, CANCELLED, CLOSED)) r.ctx().list("orders").remove(o);
            else throw new Refused("订单已支付，不能撤回");
            return null;
        });
        s.on("/order/soDcOrderConfirmed", r -> {
            confirm(r, order(r, r.need("orderId", "缺少订单")));
            return null;
        });
        s.on("/order/supplier/updateConfirmReceipt", r -> {
            confirm(r, order(r, r.need("orderId", "缺少订单")));
            return null;
        });
        s.on("/order/reorder", r -> J.o("cartIds", reorder(r, order(r, r.need("orderId", "缺少订单")))));
        s.on("/order/supplier/reorder", r -> J.o("cartIds", reorder(r, order(r, r.need("orderId", "缺少订单")))));
        s.on("/order/send", r -> {
            JsonObject o = order(r, r.need("orderId", "缺少订单"));
            payFromBalance(r, o);
            return J.o("orderId", J.s(o, "id"), "payAmount", J.s(o, "payAmount"));
        });
        s.on("/order/supplier/send", r -> {
            JsonObject o = order(r, r.need("orderId", "缺少订单"));
            if (r.has("description")) o.addProperty("description", r.p("description"));
            if (r.has("provOrderNo")) o.addProperty("provOrderNo", r.p("provOrderNo"));
            payFromBalance(r, o);
            return J.o("orderId", J.s(o, "id"), "payAmount", J.s(o, "payAmount"));
        });
        s.on("/order/reportingAndMaterial", r -> {
            JsonObject o = order(r, r.need("orderId", "缺少订单"));
            String pid = r.p("productId");
            List<JsonElement> rows = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("lines")) {
                JsonObject l = e.getAsJsonObject();
                if (!pid.isEmpty() && !pid.equals(J.s(l, "productId"))) continue;
                JsonObject p = r.state.find("products", J.s(l, "productId"));
                rows.add(Beans.of("ProductBean", "attachId", "rep-" + J.s(p, "id"), "name", J.s(p, "name") + " 检验报告.pdf",
                        "inspectionReportName", J.s(p, "name") + " 检验报告", "fileType", "pdf", "fileSize", "1KB",
                        "downloadUrl", "/files/doc/report-" + J.s(p, "id") + ".pdf", "productId", J.s(p, "id"),
                        "productName", J.s(p, "name")));
                rows.add(Beans.of("ProductBean", "attachId", "img-" + J.s(p, "id"), "name", J.s(p, "name") + " 实拍图.png",
                        "fileType", "png", "fileSize", "1KB", "downloadUrl", "/files/img/photo-" + J.s(p, "id") + ".png",
                        "productId", J.s(p, "id"), "productName", J.s(p, "name")));
            }
            return r.page(rows);
        });
        s.on("/product/currentTime", r -> J.o("currentTime", r.state.nowText()));
        // addresses
        s.on("/receiveAddress/list", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject a : r.ctx().list("addresses")) list.add(address(r, a));
            return J.o("list", list, "pageIndex", 1, "totalPage", 1, "dataCount", list.size());
        });
        s.on("/receiveAddress/detail", r -> address(r, needAddress(r, r.p("id"))));
        s.on("/receiveAddress/add", r -> {
            JsonObject a = new JsonObject();
            a.addProperty("id", r.state.nextId());
            fillAddress(r, a);
            r.ctx().list("addresses").add(a);
            oneDefault(r, a);
            return J.o("id", J.s(a, "id"));
        });
        s.on("/receiveAddress/update", r -> {
            JsonObject a = needAddress(r, r.p("id"));
            fillAddress(r, a);
            oneDefault(r, a);
            return null;
        });
        s.on("/receiveAddress/delete", r -> {
            JsonObject a = needAddress(r, r.p("id"));
            r.ctx().list("addresses").remove(a);
            if ("1".equals(J.s(a, "isDefault")) && !r.ctx().list("addresses").isEmpty()) {
                r.ctx().list("addresses").get(0).addProperty("isDefault", "1");
            }
            return null;
        });
    }

    // ---- cart lines

    private static JsonObject saveLine(Req r, String cart, String periodId) {
        JsonObject p = Catalog.needProduct(r, r.need("productId", "请选择商品"));
        boolean sup = "supplierCart".equals(cart);
        if (sup != Catalog.isSupplier(p)) throw new Refused(sup ? "该商品不是直供商品" : "该商品不是配送商品");
        String qtyText = r.need("orderQty", "请输入数量");
        BigDecimal qty = J.d(qtyText);
        if (qty.signum() < 0 || !qtyText.matches("[0-9]+(\\.[0-9]+)?")) throw new Refused("数量不正确");
        int places = J.i(J.s(p, "qtyDecimalPlace"), 0);
        if (qty.stripTrailingZeros().scale() > places) {
            throw new Refused(places == 0 ? "该商品只能按整数订购" : "该商品数量最多" + places + "位小数");
        }
        if (qty.compareTo(new BigDecimal("999999")) > 0) throw new Refused("数量不能超过999999");
        String dcId = sup ? "" : r.p("dcId", "distDcId");
        if (!sup && !dcId.isEmpty() && !dcId.equals(J.s(p, "dcId"))) throw new Refused("该仓库不供应此商品");
        if (!periodId.isEmpty()) {
            boolean found = false;
            JsonArray periods = p.getAsJsonArray("periods");
            if (periods != null) for (JsonElement e : periods) found |= periodId.equals(J.s(e.getAsJsonObject(), "periodId"));
            if (!found) throw new Refused("期数不存在");
        }
        List<JsonObject> lines = r.ctx().list(cart);
        JsonObject line = null;
        for (JsonObject l : lines) {
            if (J.s(p, "id").equals(J.s(l, "productId")) && periodId.equals(J.s(l, "periodId"))) line = l;
        }
        if (qty.signum() == 0) {
            if (line != null) lines.remove(line);
            return J.o("id", line == null ? "" : J.s(line, "id"), "totalQty", lines.size());
        }
        if (!"3".equals(Catalog.brandStatus(r, J.s(p, "brandId")))) throw new Refused("该品牌为控价品牌，请先申请加盟");
        if (qty.compareTo(J.d(p, "minOrderQty")) < 0) throw new Refused("起订量为" + J.s(p, "minOrderQty") + J.s(p, "unit"));
        if (qty.compareTo(Catalog.stock(p)) > 0) throw new Refused("库存不足，当前库存" + J.s(p, "stock") + J.s(p, "unit"));
        if (line == null) {
            line = J.o("id", r.state.nextId(), "productId", J.s(p, "id"), "dcId", J.s(p, "dcId"),
                    "supplierId", J.s(p, "supplierId"), "periodId", periodId, "createTime", r.state.nowText());
            lines.add(line);
        }
        line.addProperty("orderQty", J.qty(qty));
        if (r.has("promotionId")) line.addProperty("promotionId", r.p("promotionId"));
        return J.o("id", J.s(line, "id"), "totalQty", lines.size());
    }

    private static int deleteLines(Req r, String cart) {
        List<String> ids = r.ids("delIds", "ids");
        if (ids.isEmpty()) throw new Refused("请选择要删除的商品");
        List<JsonObject> lines = r.ctx().list(cart);
        lines.removeIf(l -> ids.contains(J.s(l, "id")));
        return lines.size();
    }

    /** "" when the line can be ordered, else why not ("1" out of stock, "2" brand not open, "3" gone). */
    static String invalidReason(Req r, JsonObject line) {
        JsonObject p = r.state.find("products", J.s(line, "productId"));
        if (p == null) return "3";
        if (Catalog.stock(p).signum() <= 0) return "1";
        if (!"3".equals(Catalog.brandStatus(r, J.s(p, "brandId")))) return "2";
        return "";
    }

    /**
     * Mall cart lines as the cart's rows: a plain product's line is a row; the lines of a series (productType 1)
     * or of a period product (2) stand in the productList of one row for the series or product. An invalid line
     * (and its row) carries validType.
     */
    private static JsonArray rows(Req r, List<JsonObject> lines) {
        JsonArray out = new JsonArray();
        Map<String, JsonObject> parents = new LinkedHashMap<>();
        for (JsonObject l : lines) {
            JsonObject b = line(r, l);
            String why = J.s(b, "validType");
            String type = J.s(b, "productType");
            if ("0".equals(type)) {
                out.add(b);
                continue;
            }
            String key = J.s(b, "1".equals(type) ? "productSetId" : "productId");
            JsonObject parent = parents.get(key);
            if (parent == null) {
                parent = Catalog.bean(r, r.state.find("products", J.s(l, "productId")));
                parent.addProperty("minOrderPrice", J.s(b, "orderPrice"));
                parent.addProperty("maxOrderPrice", J.s(b, "orderPrice"));
                parent.addProperty("orderQty", "0");
                if (!why.isEmpty()) parent.addProperty("validType", why);
                parent.add("productList", new JsonArray());
                parents.put(key, parent);
                out.add(parent);
            }
            parent.getAsJsonArray("productList").add(b);
            parent.addProperty("orderQty", J.qty(J.d(parent, "orderQty").add(J.d(l, "orderQty"))));
            parent.addProperty("minOrderPrice", J.money(J.d(parent, "minOrderPrice").min(J.d(b, "orderPrice"))));
            parent.addProperty("maxOrderPrice", J.money(J.d(parent, "maxOrderPrice").max(J.d(b, "orderPrice"))));
        }
        return out;
    }

    /** A cart line as the app's ProductBean (id = the line id), with validType when it can't be ordered (mall or direct). */
    static JsonObject line(Req r, JsonObject l) {
        JsonObject p = r.state.find("products", J.s(l, "productId"));
        JsonObject b = Catalog.bean(r, p);
        b.addProperty("id", J.s(l, "id"));
        b.addProperty("cartId", J.s(l, "id"));
        String why = invalidReason(r, l);
        if (!why.isEmpty()) b.addProperty("validType", why);
        b.addProperty("orderQty", J.s(l, "orderQty"));
        b.addProperty("promotionId", J.s(l, "promotionId"));
        if (!J.s(p, "setGroup").isEmpty()) b.addProperty("attrValue", J.s(p, "setGroup"));
        String pid = J.s(l, "periodId");
        if (!pid.isEmpty()) {
            for (JsonElement e : p.getAsJsonArray("periods")) {
                JsonObject pd = e.getAsJsonObject();
                if (!pid.equals(J.s(pd, "periodId"))) continue;
                b.addProperty("periodId", pid);
                b.addProperty("periodKey", J.s(pd, "periodKey"));
                b.addProperty("periodValue", J.s(pd, "periodValue"));
                b.addProperty("attrValue", J.s(pd, "periodKey"));
                b.addProperty("taxPrice", J.s(pd, "taxPrice"));
                b.addProperty("orderPrice", J.s(pd, "taxPrice"));
            }
        }
        return b;
    }

    static BigDecimal price(Req r, JsonObject l) {
        return J.d(line(r, l), "orderPrice");
    }

    static List<JsonObject> lines(Req r, String cart, List<String> ids) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) {
            JsonObject l = r.ctx().byId(cart, id);
            if (l != null) out.add(l);
        }
        return out;
    }

    // ---- promotions (supplier cart)

    private static JsonObject promotion(Req r) {
        JsonObject pr = r.state.find("promotions", r.need("promotionId", "缺少活动"));
        if (pr == null) throw new Refused("活动不存在或已结束");
        return pr;
    }

    /** promotionList = [{cartId, promotionId}]: the promotion each supplier line takes part in. */
    private static void applyPromotionChoice(Req r) {
        for (JsonElement e : r.array("promotionList")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject l = r.ctx().byId("supplierCart", J.s(c, "cartId"));
            if (l != null) l.addProperty("promotionId", J.s(c, "promotionId"));
        }
    }

    /** Whether the lines meet the promotion: isSuffice, the reduction, the gifts and a tip. */
    static JsonObject promotionState(Req r, JsonObject pr, List<JsonObject> lines) {
        BigDecimal amount = BigDecimal.ZERO, qty = BigDecimal.ZERO;
        for (JsonObject l : lines) {
            if (!pr.getAsJsonArray("productIds").contains(new JsonPrimitive(J.s(l, "productId")))) continue;
            amount = amount.add(price(r, l).multiply(J.d(l, "orderQty")));
            qty = qty.add(J.d(l, "orderQty"));
        }
        JsonObject out = new JsonObject();
        if ("1".equals(J.s(pr, "type"))) {
            BigDecimal threshold = J.d(pr, "threshold");
            boolean ok = amount.compareTo(threshold) >= 0;
            out.addProperty("isSuffice", ok);
            out.addProperty("reduction", ok ? J.money(J.d(pr, "reduce")) : "0.00");
            out.addProperty("tips", ok ? "已满" + J.money(threshold) + "元，已减" + J.money(J.d(pr, "reduce")) + "元"
                    : "再买" + J.money(threshold.subtract(amount)) + "元可减" + J.money(J.d(pr, "reduce")) + "元");
            out.add("benefits", new JsonArray());
        } else {
            BigDecimal step = J.d(pr, "thresholdQty");
            int times = step.signum() > 0 ? qty.divide(step, 0, RoundingMode.DOWN).intValue() : 0;
            out.addProperty("isSuffice", times > 0);
            out.addProperty("reduction", "0.00");
            BigDecimal gift = J.d(pr, "benefitQty").multiply(BigDecimal.valueOf(times));
            out.addProperty("tips", times > 0 ? "已满足，赠送" + J.qty(gift) + "件"
                    : "再买" + J.qty(step.subtract(qty)) + "件可获赠" + J.s(pr, "benefitQty") + "件");
            JsonArray benefits = new JsonArray();
            if (times > 0) benefits.add(J.o("productId", J.s(pr, "benefitProductId"), "qty", J.qty(gift)));
            out.add("benefits", benefits);
        }
        return out;
    }

    /**
     * A supplier's lines grouped by the promotion each takes part in (the one chosen for the line, else the first
     * that holds its product), the lines in no promotion last under an empty promotionId: the cart shows its rows
     * from these groups.
     */
    private static JsonArray promotionsOf(Req r, List<JsonObject> lines) {
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject pr : r.state.table("promotions")) groups.put(J.s(pr, "id"), new ArrayList<>());
        groups.put("", new ArrayList<>());
        for (JsonObject l : lines) {
            String chosen = J.s(l, "promotionId");
            String in = "";
            for (JsonObject pr : r.state.table("promotions")) {
                if (!pr.getAsJsonArray("productIds").contains(new JsonPrimitive(J.s(l, "productId")))) continue;
                if (in.isEmpty() || J.s(pr, "id").equals(chosen)) in = J.s(pr, "id");
            }
            groups.get(in).add(l);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
            if (g.getValue().isEmpty()) continue;
            JsonObject b;
            if (g.getKey().isEmpty()) {
                b = Beans.of("PromotionBean", "promotionId", "");
            } else {
                JsonObject pr = r.state.find("promotions", g.getKey());
                JsonObject st = promotionState(r, pr, g.getValue());
                b = Catalog.promotion(pr);
                b.add("isSuffice", st.get("isSuffice"));
                b.add("promotionTips", st.get("tips"));
                b.add("benefitList", benefitBeans(r, st.getAsJsonArray("benefits"), false));
            }
            JsonArray ps = new JsonArray();
            for (JsonObject l : g.getValue()) ps.add(line(r, l));
            b.add("productList", ps);
            out.add(b);
        }
        return out;
    }

    private static JsonArray benefitBeans(Req r, JsonArray benefits, boolean asProducts) {
        JsonArray out = new JsonArray();
        for (JsonElement e : benefits) {
            JsonObject g = e.getAsJsonObject();
            JsonObject p = r.state.find("products", J.s(g, "productId"));
            if (asProducts) {
                JsonObject b = Catalog.bean(r, p);
                b.addProperty("orderQty", J.s(g, "qty"));
                b.addProperty("taxPrice", "0.00");
                b.addProperty("orderPrice", "0.00");
                b.addProperty("isBenefit", true);
                out.add(b);
            } else {
                out.add(J.o("benefitProductId", J.s(p, "id"), "benefitProductName", J.s(p, "name"),
                        "benefitProductQty", J.s(g, "qty")));
            }
        }
        return out;
    }

    // ---- coupons

    /** The store's coupons for these lines: couponList (selected "0" applied, "1" usable, "2" not), discount. */
    static JsonObject coupons(Req r, List<JsonObject> lines, List<String> chosen) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject l : lines) total = total.add(price(r, l).multiply(J.d(l, "orderQty")));
        JsonArray list = new JsonArray();
        BigDecimal discount = BigDecimal.ZERO;
        boolean exclusiveTaken = false;
        int applied = 0;
        for (String id : chosen) {
            JsonObject own = r.ctx().byId("coupons", id);
            if (own == null || !AccountRoutes.usable(r, own)) throw new Refused("优惠券不可用");
        }
        for (JsonObject own : r.ctx().list("coupons")) {
            if (!AccountRoutes.usable(r, own)) continue;
            JsonObject def = r.state.find("coupons", J.s(own, "couponId"));
            BigDecimal base = applicableAmount(r, def, lines);
            boolean reaches = base.signum() > 0 && base.compareTo(J.d(def, "couponThreshold")) >= 0;
            boolean want = chosen.contains(J.s(own, "id"));
            boolean overlap = "1".equals(J.s(def, "isOverlappingCoupons"));
            String selected;
            if (!reaches) {
                selected = "2";
            } else if (want && (applied == 0 || overlap && !exclusiveTaken)) {
                selected = "0";
                applied++;
                exclusiveTaken |= !overlap;
                discount = discount.add(J.d(def, "value").min(base));
            } else {
                selected = "1";
            }
            JsonObject b = AccountRoutes.couponBean(r, def, own);
            b.addProperty("selected", selected);
            list.add(b);
        }
        discount = discount.min(total);
        return J.o("couponList", list, "discount", J.money(discount), "total", J.money(total));
    }

    private static BigDecimal applicableAmount(Req r, JsonObject def, List<JsonObject> lines) {
        String group = J.s(def, "productGroupId");
        JsonObject g = r.state.find("productGroups", group);
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject l : lines) {
            if (!group.isEmpty() && (g == null || !g.getAsJsonArray("productIds").contains(new JsonPrimitive(J.s(l, "productId"))))) {
                continue;
            }
            sum = sum.add(price(r, l).multiply(J.d(l, "orderQty")));
        }
        return sum;
    }

    // ---- checkout preview

    static JsonObject chosenAddress(Req r) {
        String id = r.p("receiveAddressId");
        List<JsonObject> all = r.ctx().list("addresses");
        if (!id.isEmpty()) {
            JsonObject a = r.ctx().byId("addresses", id);
            if (a == null) throw new Refused("收货地址不存在");
            return a;
        }
        for (JsonObject a : all) if ("1".equals(J.s(a, "isDefault"))) return a;
        return all.isEmpty() ? null : all.get(0);
    }

    /** Totals of the lines: amount, quantities, delivery fees per DC, coupons, promotions, points, payable. */
    static JsonObject compute(Req r, List<JsonObject> lines, boolean supplier) {
        BigDecimal amount = BigDecimal.ZERO, qty = BigDecimal.ZERO;
        Map<String, BigDecimal> perDc = new LinkedHashMap<>();
        JsonArray products = new JsonArray();
        JsonArray imgs = new JsonArray();
        for (JsonObject l : lines) {
            String why = invalidReason(r, l);
            JsonObject p = r.state.find("products", J.s(l, "productId"));
            if (!why.isEmpty()) throw new Refused(J.s(p, "name") + ("1".equals(why) ? " 库存不足" : " 暂不可购买"));
            if (J.d(l, "orderQty").compareTo(Catalog.stock(p)) > 0) {
                throw new Refused(J.s(p, "name") + " 库存不足，当前库存" + J.s(p, "stock"));
            }
            JsonObject b = line(r, l);
            products.add(b);
            imgs.add(J.s(b, "imgUrl"));
            BigDecimal a = J.d(b, supplier ? "taxPrice" : "orderPrice").multiply(J.d(l, "orderQty"));
            amount = amount.add(a);
            qty = qty.add(J.d(l, "orderQty"));
            if (!supplier) perDc.merge(J.s(p, "dcId"), a, BigDecimal::add);
        }
        JsonObject fees = new JsonObject();
        BigDecimal feeCalc = BigDecimal.ZERO, feeReduce = BigDecimal.ZERO;
        for (Map.Entry<String, BigDecimal> e : perDc.entrySet()) {
            JsonObject dc = r.state.find("dcs", e.getKey());
            BigDecimal fee = J.d(dc, "deliveryFee");
            boolean free = e.getValue().compareTo(J.d(dc, "freeThreshold")) >= 0;
            feeCalc = feeCalc.add(fee);
            if (free) feeReduce = feeReduce.add(fee);
            fees.addProperty(J.s(dc, "name"), J.money(free ? BigDecimal.ZERO : fee));
        }
        BigDecimal promo = BigDecimal.ZERO;
        JsonArray benefits = new JsonArray();
        if (supplier) {
            for (JsonObject pr : r.state.table("promotions")) {
                List<JsonObject> in = new ArrayList<>();
                for (JsonObject l : lines) if (J.s(pr, "id").equals(J.s(l, "promotionId")) || J.s(l, "promotionId").isEmpty()) in.add(l);
                JsonObject st = promotionState(r, pr, in);
                promo = promo.add(J.d(st, "reduction"));
                for (JsonElement g : benefitBeans(r, st.getAsJsonArray("benefits"), true)) benefits.add(g);
            }
        }
        JsonObject c = coupons(r, lines, r.ids("couponIds"));
        BigDecimal couponDiscount = J.d(c, "discount");
        BigDecimal payable = amount.subtract(promo).subtract(couponDiscount).max(BigDecimal.ZERO).add(feeCalc.subtract(feeReduce));
        BigDecimal points = AccountRoutes.points(r);
        BigDecimal pointsMoney = BigDecimal.ZERO, pointsUsed = BigDecimal.ZERO;
        if ("1".equals(r.p("isUsePoint"))) { // what /verify/plusmember offered
            BigDecimal[] offer = AccountRoutes.pointOffer(r);
            if (points.compareTo(offer[0]) < 0) throw new Refused("小红豆不足" + J.qty(offer[0]) + "个");
            if (offer[1].compareTo(payable) > 0) throw new Refused("订单总金额不能小于小红豆抵扣金额");
            pointsUsed = offer[0];
            pointsMoney = offer[1];
            payable = payable.subtract(pointsMoney);
        }
        return J.o("amount", J.money(amount), "qty", J.qty(qty), "products", products, "imgUrls", imgs, "fees", fees,
                "feeCalc", J.money(feeCalc), "feeReduce", J.money(feeReduce), "feePay", J.money(feeCalc.subtract(feeReduce)),
                "promotion", J.money(promo), "benefits", benefits, "couponList", c.get("couponList"),
                "couponDiscount", J.money(couponDiscount), "pointsMoney", J.money(pointsMoney),
                "pointsUsed", J.qty(pointsUsed), "payable", J.money(payable));
    }

    private static JsonObject preview(Req r, List<String> ids, boolean supplier) {
        List<JsonObject> lines = lines(r, supplier ? "supplierCart" : "cart", ids);
        if (lines.isEmpty() || lines.size() != ids.size()) throw new Refused("请选择要结算的商品");
        if (supplier) {
            String sp = J.s(lines.get(0), "supplierId");
            for (JsonObject l : lines) if (!sp.equals(J.s(l, "supplierId"))) throw new Refused("请按供应商分别结算");
        }
        JsonObject c = compute(r, lines, supplier);
        JsonObject a = chosenAddress(r);
        BigDecimal balance = r.state.balance(r.ctx());
        int distinct = (int) lines.stream().map(l -> J.s(l, "productId")).distinct().count();
        JsonObject o = Beans.of(supplier ? "DirectOrderDetailBean" : "OrderDetailBean",
                "totalAmount", J.s(c, "amount"), "totalQty", J.s(c, "qty"), "totalProduct", String.valueOf(distinct),
                "taotalPayAmount", supplier ? J.money(J.d(c, "payable").add(J.d(c, "promotion"))) : J.s(c, "payable"),
                "selectedCouponDiscountAmount", J.s(c, "couponDiscount"),
                "couponList", c.get("couponList"), "totalDeliveryFeeCalcAmount", J.s(c, "feeCalc"),
                "totalDeliveryFeeReduceAmount", J.s(c, "feeReduce"), "totalPayDeliveryFeeReduceAmount", J.s(c, "feePay"),
                "balance", J.money(balance), "availableBalance", J.money(balance), "point", J.qty(AccountRoutes.points(r)),
                "imgUrls", c.get("imgUrls"), "status", 0, "createTime", r.state.nowText());
        putAddress(o, a);
        o.add("products", c.get("products"));
        if (supplier) {
            JsonObject sp = r.state.find("suppliers", J.s(lines.get(0), "supplierId"));
            boolean service = false;
            for (JsonElement p : c.getAsJsonArray("products")) service |= "1".equals(J.s(p.getAsJsonObject(), "isService"));
            o.addProperty("promotionReductionAmount", J.s(c, "promotion"));
            o.addProperty("supplierName", J.s(sp, "name"));
            o.addProperty("supplierMobilePhone", J.s(sp, "mobilePhone"));
            o.addProperty("isService", service);
            o.add("benefitList", c.get("benefits"));
        } else {
            o.add("deliveryDcFeeCalcAmount", c.get("fees"));
            boolean first = allOrders(r).isEmpty();
            o.addProperty("isFirstOrder", first ? "1" : "0");
            o.addProperty("firstOrderAlert", first ? "首单将由客服电话确认收货信息" : "");
        }
        return o;
    }

    private static void putAddress(JsonObject o, JsonObject a) {
        o.addProperty("contactor", J.s(a, "receiver"));
        o.addProperty("mobilePhone", J.s(a, "receiveMobilePhone"));
        o.addProperty("telephone", J.s(a, "receiveTelePhone"));
        o.addProperty("address", a == null ? "" : J.s(a, "receiveRegionName") + J.s(a, "receiveAddress"));
        o.addProperty("receiveAddressId", J.s(a, "id"));
        o.addProperty("isDefaultReceiveAddress", a == null ? "0" : J.s(a, "isDefault"));
    }

    // ---- orders

    private static JsonObject createOrder(Req r, String cart, List<String> ids, String type) {
        boolean supplier = "2".equals(type);
        List<JsonObject> lines = lines(r, cart, ids);
        if (lines.isEmpty() || lines.size() != ids.size()) throw new Refused("请选择要结算的商品");
        JsonObject a = chosenAddress(r);
        if (a == null) throw new Refused("请选择收货地址");
        JsonObject c = compute(r, lines, supplier);
        JsonObject settings = r.state.find("settings", "main");
        long now = r.state.now();
        JsonArray orderLines = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("products")) {
            JsonObject b = e.getAsJsonObject();
            orderLines.add(J.o("productId", J.s(b, "productId"), "dcId", J.s(b, "distDcId"), "periodId", J.s(b, "periodId"),
                    "periodKey", J.s(b, "periodKey"), "supplierId", J.s(b, "supplierId"), "qty", J.s(b, "orderQty"),
                    "price", J.s(b, supplier ? "taxPrice" : "orderPrice"), "sendQty", "0", "returnedQty", "0"));
        }
        for (JsonElement e : c.getAsJsonArray("benefits")) {
            JsonObject b = e.getAsJsonObject();
            orderLines.add(J.o("productId", J.s(b, "productId"), "qty", J.s(b, "orderQty"), "price", "0.00", "benefit", true,
                    "sendQty", "0", "returnedQty", "0", "supplierId", J.s(b, "supplierId")));
        }
        for (JsonElement e : orderLines) {
            JsonObject l = e.getAsJsonObject();
            JsonObject p = r.state.find("products", J.s(l, "productId"));
            p.addProperty("stock", J.qty(Catalog.stock(p).subtract(J.d(l, "qty")).max(BigDecimal.ZERO)));
        }
        List<String> usedCoupons = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("couponList")) {
            JsonObject cb = e.getAsJsonObject();
            if ("0".equals(J.s(cb, "selected"))) usedCoupons.add(J.s(cb, "id"));
        }
        String id = r.state.nextId();
        JsonObject o = J.o("id", id, "code", (supplier ? "ZG" : "DD") + J.time(now).replaceAll("[^0-9]", "").substring(0, 8) + id,
                "orderType", type, "status", "0", "lines", orderLines, "totalAmount", J.s(c, "amount"),
                "totalQty", J.s(c, "qty"), "couponIds", J.arr(usedCoupons), "couponDiscount", J.s(c, "couponDiscount"),
                "deliveryFee", J.s(c, "feePay"), "feeCalc", J.s(c, "feeCalc"), "feeReduce", J.s(c, "feeReduce"),
                "deliveryFees", c.get("fees"), "promotionReduction", J.s(c, "promotion"),
                "pointsUsed", J.s(c, "pointsUsed"), "pointsMoney", J.s(c, "pointsMoney"), "payAmount", J.s(c, "payable"),
                "address", a.deepCopy(), "description", r.p("description"), "provOrderNo", r.p("provOrderNo"),
                "supplierId", supplier ? J.s(lines.get(0), "supplierId") : "", "createTime", J.time(now),
                "createEmpName", J.s(r.user(), "name"),
                "maturityTime", J.time(now + settings.get("orderPayMinutes").getAsLong() * 60000L));
        for (String cid : usedCoupons) {
            JsonObject own = r.ctx().byId("coupons", cid);
            own.addProperty("status", "1");
            own.addProperty("orderId", id);
        }
        if (J.d(c, "pointsUsed").signum() > 0) AccountRoutes.addPoints(r.state, r.ctx(), J.d(c, "pointsUsed").negate(), "订单抵扣", J.s(o, "code"));
        r.ctx().list(cart).removeAll(lines);
        r.ctx().list("orders").add(0, o);
        if (J.d(c, "payable").signum() == 0) markPaid(r, o);
        return o;
    }

    /** An order placed and paid some days ago (seed "historyOrders"), shipped and maybe received since. */
    static JsonObject historyOrder(State st, State.Ctx c, JsonObject h) {
        long created = st.now() - h.get("daysAgo").getAsLong() * DAY;
        boolean sup = "2".equals(J.s(h, "orderType"));
        JsonArray lines = new JsonArray();
        BigDecimal total = BigDecimal.ZERO, qty = BigDecimal.ZERO;
        String supplierId = "";
        for (JsonElement e : h.getAsJsonArray("lines")) {
            JsonObject p = st.find("products", e.getAsJsonArray().get(0).getAsString());
            BigDecimal q = J.d(e.getAsJsonArray().get(1).getAsString());
            lines.add(J.o("productId", J.s(p, "id"), "dcId", J.s(p, "dcId"), "periodId", "", "periodKey", "",
                    "supplierId", J.s(p, "supplierId"), "qty", J.qty(q), "price", J.s(p, "taxPrice"), "sendQty", J.qty(q),
                    "returnedQty", "0"));
            total = total.add(J.d(p, "taxPrice").multiply(q));
            qty = qty.add(q);
            supplierId = J.s(p, "supplierId");
        }
        JsonObject a = c.list("addresses").isEmpty() ? new JsonObject() : c.list("addresses").get(0).deepCopy();
        String id = st.nextId();
        JsonObject o = J.o("id", id, "code", (sup ? "ZG" : "DD") + J.time(created).replaceAll("[^0-9]", "").substring(0, 8) + id,
                "orderType", J.s(h, "orderType"), "status", J.s(h, "status"), "lines", lines, "totalAmount", J.money(total),
                "totalQty", J.qty(qty), "couponIds", new JsonArray(), "couponDiscount", "0.00", "deliveryFee", "0.00",
                "feeCalc", "0.00", "feeReduce", "0.00", "deliveryFees", new JsonObject(), "promotionReduction", "0.00",
                "pointsUsed", "0", "pointsMoney", "0.00", "payAmount", J.money(total), "address", a, "description", "",
                "provOrderNo", "", "supplierId", sup ? supplierId : "", "createTime", J.time(created),
                "createEmpName", J.s(st.find("users", c.userId), "name"), "maturityTime", J.time(created + 1800000L),
                "payTime", J.time(created + 60000L), "sendTime", J.time(created + 3600000L));
        if ("13".equals(J.s(h, "status"))) {
            long received = created + DAY;
            o.addProperty("receiveTime", J.time(received));
            o.addProperty("enableReturnTime", J.time(received + 7 * DAY));
            o.addProperty("enableCompensateTime", J.time(received + 15 * DAY));
        }
        return o;
    }

    static void markPaid(Req r, JsonObject o) {
        markPaid(r.state, r.ctx(), o);
    }

    /** Paid, and red beans (one per yuan paid). */
    static void markPaid(State st, State.Ctx c, JsonObject o) {
        o.addProperty("status", code(o, PAID));
        o.addProperty("payTime", st.nowText());
        BigDecimal earned = J.d(o, "payAmount").setScale(0, RoundingMode.DOWN);
        if (earned.signum() > 0) AccountRoutes.addPoints(st, c, earned, "订单奖励", J.s(o, "code"));
    }

    static void payFromBalance(Req r, JsonObject o) {
        refresh(r, o);
        if (!"0".equals(J.s(o, "status"))) throw new Refused("订单状态已变更，无需支付");
        BigDecimal pay = J.d(o, "payAmount");
        if (r.state.balance(r.ctx()).compareTo(pay) < 0) throw new Refused("账户余额不足，请先充值");
        AccountRoutes.ledger(r.ctx(), pay.negate(), "订单支付", J.s(o, "code"), r.state.nowText(), J.s(r.user(), "name"));
        markPaid(r, o);
    }

    private static void cancel(Req r, JsonObject o, String reason) {
        refresh(r, o);
        if (!"0".equals(J.s(o, "status")) && !is(o, PAID)) throw new Refused("订单已发货或已关闭，不能取消");
        if (is(o, PAID)) {
            AccountRoutes.ledger(r.ctx(), J.d(o, "payAmount"), "订单取消退款", J.s(o, "code"), r.state.nowText(), J.s(r.user(), "name"));
        }
        int code = J.i(reason, 0);
        close(r.state, r.ctx(), o, CANCELLED, code >= 1 && code <= 5 ? CANCEL_REASONS[code - 1] : reason.isEmpty() ? "用户取消" : reason);
    }

    /** The cancel dialog's reasons (dialog_order_cancel), by their codes 1–5. */
    private static final String[] CANCEL_REASONS = {"收货信息有误", "商品数量或付款方式需要调整", "有更优惠的购买方案", "不想买了", "其他原因"};

    /** Ends an order as cancelled or closed (unpaid in time), stock and coupons back. */
    static void close(State st, State.Ctx c, JsonObject o, String[] state, String reason) {
        o.addProperty("status", code(o, state));
        o.addProperty("reason", reason);
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject p = st.find("products", J.s(l, "productId"));
            if (p != null) p.addProperty("stock", J.qty(Catalog.stock(p).add(J.d(l, "qty"))));
        }
        for (JsonElement id : o.getAsJsonArray("couponIds")) {
            JsonObject own = c.byId("coupons", id.getAsString());
            if (own != null) {
                own.addProperty("status", "0");
                own.remove("orderId");
            }
        }
    }

    private static void confirm(Req r, JsonObject o) {
        refresh(r, o);
        if (!is(o, SHIPPED)) throw new Refused("订单未发货，不能确认收货");
        long now = r.state.now();
        o.addProperty("status", "13");
        o.addProperty("receiveTime", J.time(now));
        o.addProperty("enableReturnTime", J.time(now + 7 * DAY));
        o.addProperty("enableCompensateTime", J.time(now + 15 * DAY));
    }

    private static JsonArray reorder(Req r, JsonObject o) {
        boolean supplier = "2".equals(J.s(o, "orderType"));
        String cart = supplier ? "supplierCart" : "cart";
        JsonArray ids = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            if (J.b(l, "benefit")) continue;
            JsonObject p = r.state.find("products", J.s(l, "productId"));
            if (p == null || Catalog.stock(p).signum() <= 0) continue;
            JsonObject line = null;
            for (JsonObject x : r.ctx().list(cart)) {
                if (J.s(l, "productId").equals(J.s(x, "productId")) && J.s(l, "periodId").equals(J.s(x, "periodId"))) line = x;
            }
            if (line == null) {
                line = J.o("id", r.state.nextId(), "productId", J.s(p, "id"), "dcId", J.s(p, "dcId"),
                        "supplierId", J.s(p, "supplierId"), "periodId", J.s(l, "periodId"), "createTime", r.state.nowText());
                r.ctx().list(cart).add(line);
            }
            line.addProperty("orderQty", J.qty(J.d(l, "qty").min(Catalog.stock(p))));
            ids.add(J.s(line, "id"));
        }
        if (ids.size() == 0) throw new Refused("订单中的商品已无货");
        return ids;
    }

    /** The status codes the app reads for an order's states, {mall, direct supply}; unpaid is "0", received "13". */
    static final String[] PAID = {"1", "3"}, SHIPPED = {"6", "7"}, CANCELLED = {"15", "22"}, CLOSED = {"17", "24"};

    static String code(JsonObject o, String[] state) {
        return state["2".equals(J.s(o, "orderType")) ? 1 : 0];
    }

    static boolean is(JsonObject o, String[]... states) {
        for (String[] s : states) if (code(o, s).equals(J.s(o, "status"))) return true;
        return false;
    }

    /**
     * Time moves orders on: an unpaid order past its maturityTime closes; a paid one ships (all sent) an hour
     * after payment.
     */
    static void refresh(Req r, JsonObject o) {
        refresh(r.state, r.ctx(), o);
    }

    static void refresh(State st, State.Ctx c, JsonObject o) {
        long now = st.now();
        String status = J.s(o, "status");
        if ("0".equals(status) && now > J.parseTime(J.s(o, "maturityTime"))) {
            close(st, c, o, CLOSED, "超时未支付");
        } else if (is(o, PAID) && now >= J.parseTime(J.s(o, "payTime")) + 3600000L) {
            o.addProperty("status", code(o, SHIPPED));
            o.addProperty("sendTime", J.time(J.parseTime(J.s(o, "payTime")) + 3600000L));
            for (JsonElement e : o.getAsJsonArray("lines")) e.getAsJsonObject().addProperty("sendQty", J.s(e.getAsJsonObject(), "qty"));
        }
    }

    static List<JsonObject> allOrders(Req r) {
        for (JsonObject o : r.ctx().list("orders")) refresh(r, o);
        return r.ctx().list("orders");
    }

    static JsonObject order(Req r, String id) {
        if (id.isEmpty()) throw new Refused("缺少订单");
        JsonObject o = r.ctx().byId("orders", id);
        if (o == null) throw new Refused("订单不存在");
        refresh(r, o);
        return o;
    }

    static String statusName(JsonObject o) {
        if ("0".equals(J.s(o, "status"))) return "待支付";
        if (is(o, PAID)) return "待发货";
        if (is(o, SHIPPED)) return "待收货";
        if ("13".equals(J.s(o, "status"))) return "已收货";
        return is(o, CANCELLED, CLOSED) ? "已关闭" : "处理中";
    }

    /** The order-list filter: -1/"" all, 1 unpaid, 3 to ship, 5 to receive, 7 done, 9 closed. */
    private static boolean matchesTab(JsonObject o, String tab) {
        switch (tab) {
            case "": case "-1": return true;
            case "1": return "0".equals(J.s(o, "status"));
            case "3": return is(o, PAID);
            case "5": return is(o, SHIPPED);
            case "7": return "13".equals(J.s(o, "status"));
            case "9": return is(o, CANCELLED, CLOSED);
            default: return tab.equals(J.s(o, "status"));
        }
    }

    private static List<JsonElement> orders(Req r, boolean supplierOnly) {
        String tab = r.p("orderStatus", "status");
        String code = r.p("code");
        String id = r.p("id", "orderId");
        String sp = r.p("supplierId");
        String prov = r.p("provOrderNo");
        String creator = r.p("createEmpName");
        long beg = r.has("begDate") ? J.parseTime(r.p("begDate")) : -1;
        long end = r.has("endDate") ? J.parseTime(r.p("endDate")) : -1;
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject o : allOrders(r)) {
            boolean sup = "2".equals(J.s(o, "orderType"));
            if (supplierOnly && !sup) continue;
            if (!matchesTab(o, tab)) continue;
            if (!code.isEmpty() && !J.s(o, "code").contains(code)) continue;
            if (!id.isEmpty() && !id.equals(J.s(o, "id"))) continue;
            if (!sp.isEmpty() && !sp.equals(J.s(o, "supplierId"))) continue;
            if (!prov.isEmpty() && !J.s(o, "provOrderNo").contains(prov)) continue;
            if (!creator.isEmpty() && !J.s(o, "createEmpName").contains(creator)) continue;
            long t = J.parseTime(J.s(o, "createTime"));
            if (beg > 0 && t < beg || end > 0 && t > end) continue;
            out.add(listBean(r, o, supplierOnly));
        }
        return out;
    }

    private static JsonObject listBean(Req r, JsonObject o, boolean supplierList) {
        JsonObject sp = r.state.find("suppliers", J.s(o, "supplierId"));
        JsonArray imgs = new JsonArray();
        int products = 0;
        boolean service = false;
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject p = r.state.find("products", J.s(e.getAsJsonObject(), "productId"));
            imgs.add(Catalog.img(p));
            products++;
            service |= J.b(p, "service");
        }
        JsonObject b = Beans.of(supplierList ? "DSOrderListBean" : "OrderListBean", "id", J.s(o, "id"), "orderId", J.s(o, "id"),
                "code", J.s(o, "code"), "orderType", J.i(J.s(o, "orderType"), 1), "status", J.i(J.s(o, "status"), 0),
                "statusName", statusName(o), "supplierStatusName", statusName(o), "totalQty", J.s(o, "totalQty"),
                "totalProduct", String.valueOf(products), "imgUrls", imgs, "totalAmount", J.s(o, "totalAmount"),
                "payAmount", J.s(o, "payAmount"), "createTime", J.s(o, "createTime"), "createEmpName", J.s(o, "createEmpName"),
                "createUserName", J.s(o, "createEmpName"), "supplierName", J.s(sp, "name"), "suppilerId", J.s(o, "supplierId"),
                "supplierDescription", J.s(o, "description"), "enableReturnTime", J.s(o, "enableReturnTime"),
                "enableCompensateTime", J.s(o, "enableCompensateTime"), "isService", service ? "1" : "0");
        return b;
    }

    static List<JsonElement> orderLines(Req r, JsonObject o, boolean benefits) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            if (J.b(l, "benefit") != benefits) continue;
            JsonObject p = r.state.find("products", J.s(l, "productId"));
            JsonObject b = Catalog.bean(r, p);
            b.addProperty("orderId", J.s(o, "id"));
            b.addProperty("orderQty", J.s(l, "qty"));
            b.addProperty("taxPrice", J.s(l, "price"));
            b.addProperty("orderPrice", J.s(l, "price"));
            b.addProperty("sendQty", J.s(l, "sendQty"));
            b.addProperty("periodId", J.s(l, "periodId"));
            b.addProperty("periodKey", J.s(l, "periodKey"));
            b.addProperty("isBenefit", benefits);
            out.add(b);
        }
        return out;
    }

    private static JsonObject orderDetail(Req r, JsonObject o) {
        boolean sup = "2".equals(J.s(o, "orderType"));
        BigDecimal balance = r.state.balance(r.ctx());
        JsonArray imgs = new JsonArray();
        JsonArray coupons = new JsonArray();
        for (JsonElement id : o.getAsJsonArray("couponIds")) {
            JsonObject own = r.ctx().byId("coupons", id.getAsString());
            if (own != null) {
                JsonObject b = AccountRoutes.couponBean(r, r.state.find("coupons", J.s(own, "couponId")), own);
                b.addProperty("selected", "0");
                coupons.add(b);
            }
        }
        BigDecimal sent = BigDecimal.ZERO;
        int distinct = 0;
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            imgs.add(Catalog.img(r.state.find("products", J.s(l, "productId"))));
            sent = sent.add(J.d(l, "sendQty").multiply(J.d(l, "price")));
            distinct++;
        }
        boolean haveReturn = false;
        for (JsonObject ret : r.ctx().list("returns")) haveReturn |= J.s(o, "id").equals(J.s(ret, "orderId"));
        JsonObject b = Beans.of(sup ? "DirectOrderDetailBean" : "OrderDetailBean", "orderId", J.s(o, "id"),
                "orderCode", J.s(o, "code"), "status", J.i(J.s(o, "status"), 0), "statusName", statusName(o),
                "supplierStatusName", statusName(o), "maturityTime", J.s(o, "maturityTime"), "createTime", J.s(o, "createTime"),
                "createEmpName", J.s(o, "createEmpName"), "taotalPayAmount", J.s(o, "payAmount"),
                "totalAmount", J.s(o, "totalAmount"), "totalSendAmount", J.money(sent), "totalQty", J.s(o, "totalQty"),
                "totalProduct", String.valueOf(distinct), "imgUrls", imgs, "couponList", coupons,
                "selectedCouponDiscountAmount", J.s(o, "couponDiscount"), "availableBalance", J.money(balance),
                "balance", J.money(balance), "accountPayAmount", "0".equals(J.s(o, "status")) ? "0.00" : J.s(o, "payAmount"),
                "point", J.s(o, "pointsMoney"), "totalDeliveryFeeCalcAmount", J.s(o, "feeCalc"),
                "totalDeliveryFeeReduceAmount", J.s(o, "feeReduce"), "totalPayDeliveryFeeReduceAmount", J.s(o, "deliveryFee"),
                "enableReturnTime", J.s(o, "enableReturnTime"), "enableCompensateTime", J.s(o, "enableCompensateTime"),
                "haveReturn", haveReturn ? "1" : "0", "drawSheet", 0, "reason", J.s(o, "reason"),
                "description", J.s(o, "description"), "approveTime", J.s(o, "payTime"));
        putAddress(b, o.getAsJsonObject("address"));
        if (sup) {
            JsonObject sp = r.state.find("suppliers", J.s(o, "supplierId"));
            boolean service = false;
            for (JsonElement e : o.getAsJsonArray("lines")) service |= J.b(r.state.find("products", J.s(e.getAsJsonObject(), "productId")), "service");
            b.addProperty("provOrderCode", J.s(o, "provOrderNo"));
            b.addProperty("supplierName", J.s(sp, "name"));
            b.addProperty("supplierMobilePhone", J.s(sp, "mobilePhone"));
            b.addProperty("supplierRemark", "");
            b.addProperty("promotionReductionAmount", J.s(o, "promotionReduction"));
            b.addProperty("isService", service);
            b.add("benefitList", J.arr(orderLines(r, o, true)));
        } else {
            b.add("deliveryDcFeeCalcAmount", o.get("deliveryFees"));
        }
        b.add("products", J.arr(orderLines(r, o, false)));
        return b;
    }

    // ---- addresses

    private static JsonObject needAddress(Req r, String id) {
        JsonObject a = r.ctx().byId("addresses", id);
        if (a == null) throw new Refused("收货地址不存在");
        return a;
    }

    static String regionPath(State st, String regionId) {
        StringBuilder sb = new StringBuilder();
        JsonObject reg = st.find("regions", regionId);
        while (reg != null) {
            sb.insert(0, J.s(reg, "name"));
            reg = st.find("regions", J.s(reg, "parentId"));
        }
        return sb.toString();
    }

    private static void fillAddress(Req r, JsonObject a) {
        String receiver = r.need("receiver", "请输入收货人");
        String phone = r.need("receiveMobilePhone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw new Refused("手机号格式不正确");
        String region = r.need("receiveRegionId", "请选择所在地区");
        if (r.state.find("regions", region) == null) throw new Refused("所在地区不存在");
        String addr = r.need("receiveAddress", "请输入详细地址");
        a.addProperty("receiver", receiver);
        a.addProperty("receiveMobilePhone", phone);
        a.addProperty("receiveTelePhone", r.p("receiveTelePhone"));
        a.addProperty("receiveRegionId", region);
        a.addProperty("receiveRegionName", regionPath(r.state, region));
        a.addProperty("receiveAddress", addr);
        a.addProperty("isDefault", "1".equals(r.p("isDefault")) ? "1" : "0");
    }

    private static void oneDefault(Req r, JsonObject a) {
        List<JsonObject> all = r.ctx().list("addresses");
        if ("1".equals(J.s(a, "isDefault"))) {
            for (JsonObject o : all) if (o != a) o.addProperty("isDefault", "0");
        } else if (all.stream().noneMatch(o -> "1".equals(J.s(o, "isDefault")))) {
            a.addProperty("isDefault", "1");
        }
    }

    static JsonObject address(Req r, JsonObject a) {
        return Beans.of("AddressBean", "id", J.s(a, "id"), "receiver", J.s(a, "receiver"),
                "receiveMobilePhone", J.s(a, "receiveMobilePhone"), "receiveTelePhone", J.s(a, "receiveTelePhone"),
                "receiveRegionId", J.s(a, "receiveRegionId"), "receiveRegionName", J.s(a, "receiveRegionName"),
                "receiveAddress", J.s(a, "receiveAddress"),
                "fullAddress", J.s(a, "receiveRegionName") + J.s(a, "receiveAddress"), "isDefault", J.s(a, "isDefault"));
    }
}
