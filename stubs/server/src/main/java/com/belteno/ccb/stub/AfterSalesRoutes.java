/*
 * Part of the stand-in for the app's backend: logistics traces and after-sales (returns) of both order
 * kinds. Returnable quantity = sent (or ordered) less what open returns already hold. A return waits for
 * review ("1"); the stand-in reviews it an hour later: one filed without a description goes back to the store
 * to change ("9"), types that send goods back go to "3" (ship back), the others to "7" (refunded to the balance);
 * a shipped-back return ("5") is refunded an hour after that. Cancelled = "11". Types as the app reads them:
 * "1" 补偿, "3" 仅退款, "5" 退货退款.
 */
package com.belteno.ccb.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * register binds its routes on BackendStub: orders come from CartRoutes, and returns live in the
 * user's context list "returns", each pointing at its order by orderId. The /salesReturn and
 * /salesReturn/oc/dc families share the same helpers and differ only in the request keys that
 * carry lines and vouchers. A return changes status only in save ("1"), cancel ("11"), delivery
 * ("5") and refresh. refresh runs whenever ret loads a return or the list route walks them, so the
 * hourly review happens on read rather than on a timer. Refunds credit the balance through
 * AccountRoutes.ledger, and chosen checks each chosen quantity against maxQty.
 */
final class AfterSalesRoutes {
    private AfterSalesRoutes() {
    }

    private static final long HOUR = 3600000L;

    static void register(BackendStub s) {
        // traces
        s.on("/order/trace", r -> trace(r, CartRoutes.order(r, r.need("orderId", "缺少订单"))));
        s.on("/order/supplier/trace", r -> trace(r, CartRoutes.order(r, r.need("orderId", "缺少订单"))));
        s.on("/order/soDcSubOrderDetail", r -> {
            String sub = r.need("subOrderId", "缺少子订单");
            JsonObject o = CartRoutes.order(r, sub.replaceFirst("-[0-9]+$", ""));
            // A sub-order id is the order id plus "-k", where k counts the order's parcels from 1
            // in the order parcels builds them; for "42-2" the order is "42", and only lines whose
            // product is in the second parcel are listed.
            List<String> parcel = new ArrayList<>(parcels(o).values()).get(J.i(sub.replaceFirst(".*-", ""), 1) - 1);
            List<JsonElement> rows = new ArrayList<>();
            for (JsonElement e : CartRoutes.orderLines(r, o, false)) {
                JsonObject b = e.getAsJsonObject();
                if (!parcel.contains(J.s(b, "productId"))) continue;
                b.addProperty("dcId", J.s(b, "distDcId"));
                rows.add(b);
            }
            return r.page(rows);
        });
        s.on("/user/newestDeliveryInfo", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject o : CartRoutes.allOrders(r)) {
                if (J.s(o, "sendTime").isEmpty()) continue;
                List<JsonObject> steps = steps(r, o);
                JsonObject last = steps.get(steps.size() - 1);
                // one picture, the first product's, as FlipperTransportBean reads it
                String img = Catalog.img(r.state.find("products", J.s(o.getAsJsonArray("lines").get(0).getAsJsonObject(), "productId")));
                list.add(Beans.of("FlipperTransportBean", "orderType", J.s(o, "orderType"), "orderId", J.s(o, "id"),
                        "deliveryTraceStatus", CartRoutes.statusName(o), "deliveryTraceMsg", J.s(last, "msg"),
                        "orderImgUrls", img, "deliveryTraceTime", J.s(last, "traceTime")));
                // Stops at five orders with a send time, taken in the order allOrders returns
                // them.
                if (list.size() == 5) break;
            }
            return J.o("deliveryInfoList", list);
        });
        // returns: both flavours share one store
        for (String p : new String[]{"/salesReturn/returnType", "/salesReturn/oc/dc/returnType"}) {
            s.on(p, r -> {
                returnable(r, CartRoutes.order(r, r.need("orderId", "缺少订单")));
                return returnTypes();
            });
        }
        s.on("/salesReturn/productDetails", r -> {
            JsonObject o = CartRoutes.order(r, r.need("orderId", "缺少订单"));
            returnable(r, o);
            JsonArray list = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("lines")) list.add(returnLine(r, o, e.getAsJsonObject()));
            int open = openReturns(r, o, null).size();
            return J.o("productList", list, "salesReturnSize", String.valueOf(open), "dataCount", list.size());
        });
        s.on("/salesReturn/oc/dc/selectProduct", r -> {
            JsonObject o = CartRoutes.order(r, r.need("orderId", "缺少订单"));
            returnable(r, o);
            JsonArray shipment = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("lines")) {
                JsonObject b = returnLine(r, o, e.getAsJsonObject());
                b.addProperty("sendId", J.s(o, "id") + "-1");
                b.addProperty("sendCode", J.s(o, "code") + "-1");
                b.addProperty("sendStatus", "1");
                b.addProperty("sendStatusDesc", "已发货");
                shipment.add(b);
            }
            JsonArray groups = new JsonArray();
            groups.add(shipment);
            return Beans.of("ReturnBean", "salesReturnSize", String.valueOf(openReturns(r, o, null).size()),
                    "orderStatues", J.s(o, "status"), "orderStatuesDesc", CartRoutes.statusName(o), "productList", groups);
        });
        s.on("/salesReturn/promotion/sufficed", r -> {
            JsonObject o = CartRoutes.order(r, r.need("orderId", "缺少订单"));
            JsonArray out = new JsonArray();
            List<String> returning = new ArrayList<>();
            for (JsonElement e : r.array("productList")) returning.add(J.s(e.getAsJsonObject(), "productId"));
            for (JsonElement e : o.getAsJsonArray("lines")) {
                JsonObject l = e.getAsJsonObject();
                if (!J.b(l, "benefit")) continue;
                for (JsonObject pr : r.state.table("promotions")) {
                    if (!J.s(pr, "benefitProductId").equals(J.s(l, "productId"))) continue;
                    boolean hit = false;
                    for (JsonElement pid : pr.getAsJsonArray("productIds")) hit |= returning.contains(pid.getAsString());
                    if (hit) {
                        JsonObject b = Catalog.bean(r, r.state.find("products", J.s(l, "productId")));
                        b.addProperty("orderQty", J.s(l, "qty"));
                        b.addProperty("giftType", 1);
                        b.addProperty("giftTypeDesc", "赠品");
                        out.add(b);
                    }
                }
            }
            return out;
        });
        s.on("/salesReturn/returnDetail", r -> preview(r, "proSelectArray"));
        s.on("/salesReturn/oc/dc/selectProduct/settle", r -> preview(r, "selectProductList"));
        for (String p : new String[]{"/salesReturn/returnReason", "/salesReturn/oc/dc/reason"}) {
            s.on(p, r -> {
                String type = r.p("returnType");
                JsonArray out = new JsonArray();
                for (JsonObject rr : r.state.table("returnReasons")) {
                    if (!type.isEmpty() && !type.equals(J.s(rr, "returnType"))) continue;
                    out.add(Beans.of("ReturnType", "id", J.s(rr, "id"), "reasonId", J.s(rr, "id"), "content", J.s(rr, "content"),
                            "description", J.s(rr, "description"), "returnType", J.s(rr, "returnType"),
                            "returnTypeName", typeName(J.s(rr, "returnType"))));
                }
                return out;
            });
        }
        for (String p : new String[]{"/salesReturn/voucherList", "/salesReturn/oc/dc/voucher/list"}) {
            s.on(p, r -> {
                JsonArray out = new JsonArray();
                for (JsonObject v : slots(r, r.p("reasonId"))) out.add(Beans.of("ReasonPhoto", v));
                return out;
            });
        }
        s.on("/salesReturn/saveApprove", r -> save(r, null, "proSelectArray", "voucherArray"));
        s.on("/salesReturn/oc/dc/save", r -> save(r, null, "selectProductList", "voucherList"));
        s.on("/salesReturn/updateReturnOrder", r -> save(r, ret(r), "proSelectArray", "voucherArray"));
        s.on("/salesReturn/oc/dc/updateReturn", r -> save(r, ret(r), "selectProductList", "voucherList"));
        s.on("/salesReturn/returnApproveDetail", r -> info(r, ret(r)));
        s.on("/salesReturn/returnOrderDetail", r -> info(r, ret(r)));
        s.on("/salesReturn/oc/dc/detail", r -> info(r, ret(r)));
        for (String p : new String[]{"/salesReturn/returnOrderCancel", "/salesReturn/oc/dc/cancel"}) {
            s.on(p, r -> {
                JsonObject ret = ret(r);
                String st = J.s(ret, "status");
                // Only statuses 1, 2, 3, 9 and 10 can be withdrawn; a return already shipped back
                // (5), refunded (7) or withdrawn (11) is refused.
                if (!"1".equals(st) && !"2".equals(st) && !"3".equals(st) && !"9".equals(st) && !"10".equals(st)) {
                    throw new Refused("当前状态不能撤销");
                }
                setStatus(r.state, ret, "11", "撤销申请", "用户撤销售后申请");
                return null;
            });
        }
        for (String p : new String[]{"/salesReturn/returnHistory", "/salesReturn/oc/dc/operate/history"}) {
            s.on(p, r -> {
                JsonArray out = new JsonArray();
                for (JsonElement h : ret(r).getAsJsonArray("history")) out.add(Beans.of("ReturnInfo", h.getAsJsonObject()));
                return out;
            });
        }
        for (String p : new String[]{"/salesReturn/returnDeliveryDetail", "/salesReturn/oc/dc/delivery/detail"}) {
            s.on(p, r -> {
                JsonObject d = ret(r).getAsJsonObject("delivery");
                return Beans.of("ReturnTransportBean", d == null ? new JsonObject() : d.deepCopy());
            });
        }
        for (String p : new String[]{"/salesReturn/returnDelivery", "/salesReturn/oc/dc/save/delivery"}) {
            s.on(p, r -> {
                JsonObject ret = ret(r);
                String st = J.s(ret, "status");
                if (!"3".equals(st) && !"5".equals(st)) throw new Refused("当前状态不能填写退货物流");
                String carrier = r.need("logisticsName", "请输入物流公司");
                String phone = r.need("senderPhone", "请输入联系电话");
                JsonArray track = r.array("trackNo");
                // trackNo is taken as an array or, failing that, as one plain value.
                if (track.size() == 0 && r.has("trackNo")) track.add(r.p("trackNo"));
                if (track.size() == 0) throw new Refused("请输入物流单号");
                JsonArray imgs = r.array("voucherArray");
                JsonObject d = J.o("logisticsName", carrier, "senderPhone", phone, "trackNo", track, "voucherList", imgs,
                        "vocherList", imgs.deepCopy(), "sendBackContent", r.p("sendBackContent"));
                ret.add("delivery", d);
                ret.addProperty("shippedTime", r.state.nowText());
                setStatus(r.state, ret, "5", "填写退货物流", carrier + " " + track);
                return null;
            });
        }
        s.on("/salesReturn/oc/dc/list", r -> {
            String orderId = r.p("orderId"), code = r.p("returnCode");
            List<JsonElement> rows = new ArrayList<>();
            List<JsonObject> all = new ArrayList<>(r.ctx().list("returns"));
            // Newest first, since save appends each new return to the end of the list; refresh
            // runs on every return, so listing alone can move reviews on.
            java.util.Collections.reverse(all);
            for (JsonObject ret : all) {
                refresh(r, ret);
                if (!orderId.isEmpty() && !orderId.equals(J.s(ret, "orderId"))) continue;
                if (!code.isEmpty() && !J.s(ret, "code").contains(code)) continue;
                rows.add(info(r, ret));
            }
            JsonObject page = r.page(rows);
            page.add("datas", page.get("list").deepCopy());
            return page;
        });
    }

    // ---- traces

    private static List<JsonObject> steps(Req r, JsonObject o) {
        List<JsonObject> out = new ArrayList<>();
        out.add(step("订单已提交", J.s(o, "createTime"), "1"));
        if (!J.s(o, "payTime").isEmpty()) out.add(step("订单已支付，等待仓库出库", J.s(o, "payTime"), "2"));
        if (!J.s(o, "sendTime").isEmpty()) {
            out.add(step("商品已出库，配送中", J.s(o, "sendTime"), "3"));
        }
        if (!J.s(o, "receiveTime").isEmpty()) out.add(step("已签收", J.s(o, "receiveTime"), "4"));
        if (CartRoutes.is(o, CartRoutes.CANCELLED, CartRoutes.CLOSED)) out.add(step("订单已关闭：" + J.s(o, "reason"), r.state.nowText(), "9"));
        return out;
    }

    private static JsonObject step(String msg, String time, String code) {
        return J.o("msg", msg, "traceTime", time, "code", code, "requireAppend", false);
    }

    private static JsonElement trace(Req r, JsonObject o) {
        List<JsonObject> steps = steps(r, o);
        JsonArray details = new JsonArray();
        for (int i = steps.size() - 1; i >= 0; i--) details.add(Beans.of("TDetailBean", steps.get(i)));
        if (J.s(o, "sendTime").isEmpty()) return J.o("isSub", false, "dataList", details);
        JsonObject a = o.getAsJsonObject("address");
        JsonArray list = new JsonArray();
        for (Map.Entry<String, List<String>> parcel : parcels(o).entrySet()) {
            int k = list.size() + 1;
            JsonObject first = r.state.find("products", parcel.getValue().get(0));
            JsonObject dc = r.state.find("dcs", parcel.getKey());
            list.add(Beans.of("MineTraceBean", "id", J.s(o, "id") + "-" + k, "subOrderCode", J.s(o, "code") + "-" + k,
                    "status", CartRoutes.statusName(o), "dcName", dc == null ? J.s(r.state.find("suppliers", J.s(o, "supplierId")), "name") : J.s(dc, "name"),
                    "logisticsName", "示例物流", "logisticsNo", "WL" + J.s(o, "id") + (k > 1 ? "-" + k : ""), "productImgUrl", Catalog.img(first),
                    "productCount", parcel.getValue().size(), "receiveAddress", J.s(a, "receiveRegionName") + J.s(a, "receiveAddress"),
                    "details", details.deepCopy()));
        }
        return J.o("isSub", true, "dataList", list);
    }

    /** An order's parcels: one per distribution centre its lines ship from (dcId, the kinds of products in it). */
    private static Map<String, List<String>> parcels(JsonObject o) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (JsonElement e : o.getAsJsonArray("lines")) {
            List<String> kinds = out.computeIfAbsent(J.s(e.getAsJsonObject(), "dcId"), k -> new ArrayList<>());
            if (!kinds.contains(J.s(e.getAsJsonObject(), "productId"))) kinds.add(J.s(e.getAsJsonObject(), "productId"));
        }
        return out;
    }

    // ---- returns

    private static JsonArray returnTypes() {
        JsonArray out = new JsonArray();
        out.add(Beans.of("ReturnType", "id", "5", "returnType", "5", "returnTypeName", typeName("5"), "description", "需将商品寄回", "content", ""));
        out.add(Beans.of("ReturnType", "id", "3", "returnType", "3", "returnTypeName", typeName("3"), "description", "无需寄回商品", "content", ""));
        out.add(Beans.of("ReturnType", "id", "1", "returnType", "1", "returnTypeName", typeName("1"), "description", "按金额补偿", "content", ""));
        return out;
    }

    static String typeName(String t) {
        switch (t) {
            case "1": return "补偿";
            case "3": return "仅退款";
            case "5": return "退货退款";
            default: return "售后";
        }
    }

    private static void returnable(Req r, JsonObject o) {
        if (!"13".equals(J.s(o, "status")) && !CartRoutes.is(o, CartRoutes.SHIPPED)) throw new Refused("订单未发货，不能申请售后");
    }

    private static List<JsonObject> openReturns(Req r, JsonObject o, JsonObject except) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ret : r.ctx().list("returns")) {
            if (ret == except || !J.s(o, "id").equals(J.s(ret, "orderId")) || "11".equals(J.s(ret, "status"))) continue;
            out.add(ret);
        }
        return out;
    }

    /** Sent (or ordered, when not sent) less what the order's open returns hold. */
    private static BigDecimal maxQty(Req r, JsonObject o, String productId, JsonObject except) {
        BigDecimal base = BigDecimal.ZERO;
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            if (!productId.equals(J.s(l, "productId"))) continue;
            BigDecimal sent = J.d(l, "sendQty");
            // Example: a line with qty 10 and sendQty 6 counts 6; an open return holding 4 of that
            // product leaves 2; a result below zero is raised to 0.
            base = base.add(sent.signum() > 0 ? sent : J.d(l, "qty"));
        }
        for (JsonObject ret : openReturns(r, o, except)) {
            for (JsonElement e : ret.getAsJsonArray("lines")) {
                if (productId.equals(J.s(e.getAsJsonObject(), "productId"))) base = base.subtract(J.d(e.getAsJsonObject(), "qty"));
            }
        }
        return base.max(BigDecimal.ZERO);
    }

    private static JsonObject returnLine(Req r, JsonObject o, JsonObject l) {
        JsonObject b = Catalog.bean(r, r.state.find("products", J.s(l, "productId")));
        String max = J.qty(maxQty(r, o, J.s(l, "productId"), null));
        b.addProperty("orderQty", J.s(l, "qty"));
        b.addProperty("sendQty", J.s(l, "sendQty"));
        b.addProperty("taxPrice", J.s(l, "price"));
        b.addProperty("orderPrice", J.s(l, "price"));
        b.addProperty("maxReturnQty", max);
        b.addProperty("maxCompensateQty", max);
        b.addProperty("salesReturnSize", String.valueOf(openReturns(r, o, null).size()));
        b.addProperty("giftType", J.b(l, "benefit") ? 1 : 0);
        b.addProperty("giftTypeDesc", J.b(l, "benefit") ? "赠品" : "");
        return b;
    }

    private static List<JsonObject> slots(Req r, String reasonId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : r.state.table("voucherSlots")) {
            if (J.s(v, "reasonId").isEmpty() || J.s(v, "reasonId").equals(reasonId)) out.add(v);
        }
        return out;
    }

    /** The chosen lines [{productId, qty, price, giftType}] checked against what may still be returned. */
    private static JsonArray chosen(Req r, JsonObject o, String key, JsonObject except) {
        JsonArray out = new JsonArray();
        for (JsonElement e : r.array(key)) {
            JsonObject c = e.getAsJsonObject();
            String pid = J.s(c, "productId");
            // selectQty wins over productQty. A line with a zero or negative quantity is dropped
            // without an error, so a request made only of such lines fails as having no chosen
            // lines.
            BigDecimal qty = J.d(J.s(c, "selectQty").isEmpty() ? J.s(c, "productQty") : J.s(c, "selectQty"));
            if (qty.signum() <= 0) continue;
            String price = null;
            for (JsonElement l : o.getAsJsonArray("lines")) if (pid.equals(J.s(l.getAsJsonObject(), "productId"))) price = J.s(l.getAsJsonObject(), "price");
            if (price == null) throw new Refused("订单中没有该商品");
            BigDecimal max = maxQty(r, o, pid, except);
            JsonObject p = r.state.find("products", pid);
            if (qty.compareTo(max) > 0) throw new Refused(J.s(p, "name") + " 最多可申请" + J.qty(max) + J.s(p, "unit"));
            out.add(J.o("productId", pid, "qty", J.qty(qty), "price", price, "giftType", J.s(c, "giftType")));
        }
        return out;
    }

    private static JsonArray detailLines(Req r, JsonArray lines, JsonObject o) {
        JsonArray out = new JsonArray();
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            JsonObject p = r.state.find("products", J.s(l, "productId"));
            BigDecimal amount = J.d(l, "price").multiply(J.d(l, "qty"));
            out.add(Beans.of("ProductDetail", "id", J.s(p, "id"), "productId", J.s(p, "id"), "productName", J.s(p, "name"),
                    "productCode", J.s(p, "code"), "productImgUrl", Catalog.img(p), "spec", J.s(p, "spec"), "unit", J.s(p, "unit"),
                    "orderQty", J.s(l, "qty"), "productQty", J.s(l, "qty"), "returnProductQty", J.s(l, "qty"),
                    "skuQty", J.s(l, "qty"), "orderProductQty", J.qty(maxQty(r, o, J.s(p, "id"), null)),
                    "taxPrice", J.s(l, "price"), "orderPrice", J.s(l, "price"), "productPrice", J.money(amount),
                    "skuPrice", J.s(l, "price"), "giftType", J.i(J.s(l, "giftType"), 0), "sendId", J.s(o, "id") + "-1",
                    "sendCode", J.s(o, "code") + "-1", "sendStatus", "1", "sendStatusDesc", "已发货"));
        }
        return out;
    }

    private static BigDecimal amountOf(JsonArray lines) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement e : lines) sum = sum.add(J.d(e.getAsJsonObject(), "price").multiply(J.d(e.getAsJsonObject(), "qty")));
        return sum;
    }

    private static JsonElement preview(Req r, String key) {
        JsonObject o = CartRoutes.order(r, r.need("orderId", "缺少订单"));
        returnable(r, o);
        // When a returnId is given, that return's own lines are left out of maxQty, so editing a
        // return can keep the quantities it already holds.
        JsonObject except = r.has("returnId") ? ret(r) : null;
        JsonArray lines = chosen(r, o, key, except);
        if (lines.size() == 0) throw new Refused("请选择售后商品");
        BigDecimal qty = BigDecimal.ZERO;
        for (JsonElement e : lines) qty = qty.add(J.d(e.getAsJsonObject(), "qty"));
        BigDecimal amount = amountOf(lines);
        String type = r.p("returnType").isEmpty() ? "5" : r.p("returnType");
        return Beans.of("ReturnProduct", "orderId", J.s(o, "id"), "orderStatus", J.s(o, "status"), "returnType", type,
                "returnTypeName", typeName(type), "returnTypeList", returnTypes(), "totalOrderQty", J.qty(qty),
                "totalSendAmount", J.money(amount), "totalReturnNum", J.qty(qty), "totalReturnAmount", J.money(amount),
                "deliveryAmount", "0.00", "tips", "预计退款" + J.money(amount) + "元，以审核结果为准",
                "productList", detailLines(r, lines, o), "isService", "0", "id", except == null ? "" : J.s(except, "id"),
                "sendId", r.p("sendId"));
    }

    private static JsonObject ret(Req r) {
        JsonObject ret = r.ctx().byId("returns", r.need("returnId", "缺少售后单"));
        if (ret == null) throw new Refused("售后单不存在");
        refresh(r, ret);
        return ret;
    }

    private static JsonElement save(Req r, JsonObject existing, String key, String voucherKey) {
        // Only a return waiting for review (1) or sent back to change (9) can be edited.
        if (existing != null && !"1".equals(J.s(existing, "status")) && !"9".equals(J.s(existing, "status"))) {
            throw new Refused("售后单已审核，不能修改");
        }
        JsonObject o = CartRoutes.order(r, r.need("orderId", "缺少订单"));
        returnable(r, o);
        String type = r.need("returnType", "请选择售后类型");
        JsonArray lines = chosen(r, o, key, existing);
        if (lines.size() == 0) throw new Refused("请选择售后商品");
        String reasonId = r.need("reasonId", "请选择售后原因");
        JsonObject reason = r.state.find("returnReasons", reasonId);
        if (reason == null) throw new Refused("售后原因不存在");
        JsonArray vouchers = r.array(voucherKey);
        for (JsonObject slot : slots(r, reasonId)) {
            int n = 0;
            for (JsonElement v : vouchers) {
                JsonObject vo = v.getAsJsonObject();
                if (J.s(slot, "id").equals(J.s(vo, "id"))) n += voucherImgs(vo).size();
            }
            if (n < J.i(J.s(slot, "minNum"), 0)) throw new Refused("请上传" + J.s(slot, "name"));
            if (n > J.i(J.s(slot, "maxNum"), 99)) throw new Refused(J.s(slot, "name") + "最多" + J.s(slot, "maxNum") + "张");
        }
        // Type "1" pays compensateAmount, which must be above zero and at most the lines' value;
        // for example, 2 × 15.00 allows 0.01 to 30.00. Other types refund the full value of the
        // lines.
        BigDecimal amount = "1".equals(type) ? J.d(r.p("compensateAmount")) : amountOf(lines);
        if ("1".equals(type) && (amount.signum() <= 0 || amount.compareTo(amountOf(lines)) > 0)) {
            throw new Refused("补偿金额须大于0且不超过商品金额");
        }
        JsonObject ret = existing;
        if (ret == null) {
            String id = r.state.nextId();
            // The code is "TH", then the first eight digits of the current time as J.time formats
            // it, then the id.
            ret = J.o("id", id, "code", "TH" + J.time(r.state.now()).replaceAll("[^0-9]", "").substring(0, 8) + id,
                    "orderId", J.s(o, "id"), "orderType", J.s(o, "orderType"), "createTime", r.state.nowText(),
                    "history", new JsonArray(), "fromType", r.p("fromType"));
            r.ctx().list("returns").add(ret);
        }
        ret.addProperty("returnType", type);
        ret.add("lines", lines);
        ret.addProperty("reasonId", reasonId);
        ret.addProperty("content", r.p("content"));
        ret.addProperty("amount", J.money(amount));
        ret.add("vouchers", vouchers);
        ret.addProperty("sendId", r.p("sendId"));
        ret.addProperty("submitTime", r.state.nowText());
        JsonArray imgs = new JsonArray();
        for (JsonElement v : vouchers) imgs.addAll(voucherImgs(v.getAsJsonObject()));
        // setStatus stamps statusTime with now, so an edited return waits a fresh hour before
        // refresh reviews it again.
        setStatus(r.state, ret, "1", existing == null ? "提交售后申请" : "修改售后申请",
                J.s(reason, "content") + (r.p("content").isEmpty() ? "" : "：" + r.p("content")), imgs);
        return J.o("returnId", J.s(ret, "id"));
    }

    /** A voucher slot's pictures: the direct return sends them as imgURL, the mall return as imgUrlList. */
    private static JsonArray voucherImgs(JsonObject vo) {
        if (vo.has("imgURL")) return vo.getAsJsonArray("imgURL");
        return vo.has("imgUrlList") ? vo.getAsJsonArray("imgUrlList") : new JsonArray();
    }

    private static void setStatus(State st, JsonObject ret, String status, String name, String remark) {
        setStatus(st, ret, status, name, remark, new JsonArray());
    }

    private static void setStatus(State st, JsonObject ret, String status, String name, String remark, JsonArray imgs) {
        ret.addProperty("status", status);
        ret.addProperty("statusTime", st.nowText());
        ret.getAsJsonArray("history").add(J.o("name", name, "remark", remark, "content", remark, "type", status,
                "processType", status, "processTime", st.nowText(), "imgUrls", imgs));
    }

    /** The stand-in's review: an hour after each step the return moves on (see the top of this file). */
    private static void refresh(Req r, JsonObject ret) {
        long now = r.state.now();
        String st = J.s(ret, "status");
        long since = J.parseTime(J.s(ret, "statusTime"));
        // Each call moves at most one step. The new status is stamped with the read time, while
        // approveTime is the hour mark itself. A "3" return stays until delivery is filled in,
        // which sets "5" and restarts the hour.
        if ("1".equals(st) && now >= since + HOUR) {
            if (J.s(ret, "content").isEmpty()) {
                ret.addProperty("approveOpinion", "请补充售后说明后重新提交");
                ret.addProperty("approveTime", J.time(since + HOUR));
                setStatus(r.state, ret, "9", "审核驳回", "请补充售后说明后重新提交");
            } else if ("5".equals(J.s(ret, "returnType"))) {
                ret.addProperty("approveOpinion", "同意退货，请寄回商品");
                ret.addProperty("approveTime", J.time(since + HOUR));
                setStatus(r.state, ret, "3", "审核通过", "请在7天内寄回商品");
            } else {
                ret.addProperty("approveOpinion", "同意");
                ret.addProperty("approveTime", J.time(since + HOUR));
                refund(r, ret);
            }
        } else if ("5".equals(st) && now >= since + HOUR) {
            refund(r, ret);
        }
    }

    private static void refund(Req r, JsonObject ret) {
        JsonObject o = r.ctx().byId("orders", J.s(ret, "orderId"));
        AccountRoutes.ledger(r.ctx(), J.d(ret, "amount"), "售后退款", J.s(ret, "code"), r.state.nowText(), "系统");
        setStatus(r.state, ret, "7", "退款完成", "退款" + J.s(ret, "amount") + "元已退回账户余额（订单" + J.s(o, "code") + "）");
    }

    private static JsonObject info(Req r, JsonObject ret) {
        JsonObject o = r.ctx().byId("orders", J.s(ret, "orderId"));
        JsonObject reason = r.state.find("returnReasons", J.s(ret, "reasonId"));
        BigDecimal qty = BigDecimal.ZERO;
        for (JsonElement e : ret.getAsJsonArray("lines")) qty = qty.add(J.d(e.getAsJsonObject(), "qty"));
        JsonObject d = ret.getAsJsonObject("delivery");
        long statusTime = J.parseTime(J.s(ret, "statusTime"));
        JsonArray imgs = new JsonArray();
        for (JsonElement v : ret.getAsJsonArray("vouchers")) imgs.addAll(voucherImgs(v.getAsJsonObject()));
        JsonArray vouchers = new JsonArray();
        for (JsonObject slot : slots(r, J.s(ret, "reasonId"))) {
            JsonObject b = Beans.of("ReasonPhoto", slot);
            for (JsonElement v : ret.getAsJsonArray("vouchers")) {
                if (J.s(slot, "id").equals(J.s(v.getAsJsonObject(), "id"))) b.add("imgURL", voucherImgs(v.getAsJsonObject()).deepCopy());
            }
            vouchers.add(b);
        }
        String status = J.s(ret, "status");
        JsonObject b = Beans.of("ReturnInfo", "returnId", J.s(ret, "id"), "returnCode", J.s(ret, "code"),
                "returnStatus", status, "returnStatusName", statusName(status), "returnStatusDesc", statusName(status),
                "returnType", J.s(ret, "returnType"), "returnTypeName", typeName(J.s(ret, "returnType")),
                "returnTypeDesc", typeName(J.s(ret, "returnType")), "reasonName", J.s(reason, "content"),
                "reasonContent", J.s(ret, "content"), "totalReturnNum", J.qty(qty), "retrunNum", J.qty(qty),
                "totalReturnAmount", J.s(ret, "amount"), "returnAmount", J.s(ret, "amount"),
                "realReturnAmount", "7".equals(status) ? J.s(ret, "amount") : "0.00", "realReturnQty", J.qty(qty),
                "approveTime", J.s(ret, "approveTime"), "approveOpinion", J.s(ret, "approveOpinion"),
                "autoCloseTime", J.time(statusTime + 7 * CartRoutes.DAY), "returnDeliveryNoTime", J.time(statusTime + 7 * CartRoutes.DAY),
                "receiverName", "售后仓", "receiverTelePhone", "400-000-0000", "receiverAddress", "北京市朝阳区售后仓1号",
                "logisticsName", J.s(d, "logisticsName"), "senderPhone", J.s(d, "senderPhone"),
                "trackNo", d == null ? "" : String.join(",", jsonStrings(d.getAsJsonArray("trackNo"))),
                "imgUrls", imgs, "createTime", J.s(ret, "createTime"), "orderId", J.s(ret, "orderId"),
                "orderType", J.s(ret, "orderType"), "orderStatus", J.s(o, "status"), "isService", "0",
                "giftDeductAmount", "0.00", "packingFeeDeductAmount", "0.00", "otherDeductAmount", "0.00");
        b.addProperty("id", J.s(ret, "id"));
        b.addProperty("reasonId", J.s(ret, "reasonId"));
        b.addProperty("sendId", J.s(ret, "sendId"));
        b.add("voucherList", vouchers);
        b.add("vocherList", vouchers.deepCopy());
        b.add("productList", detailLines(r, ret.getAsJsonArray("lines"), o));
        b.add("returnTypeList", returnTypes()); // the edit screen reads the detail as a ReturnProduct
        b.addProperty("reason", J.s(reason, "content"));
        return b;
    }

    private static List<String> jsonStrings(JsonArray a) {
        List<String> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    static String statusName(String st) {
        switch (st) {
            case "1": return "待审核";
            case "3": return "待寄回";
            case "5": return "已寄回";
            case "7": return "已退款";
            case "9": return "待修改"; // sent back to change (the detail offers 修改申请)
            case "11": return "已撤销";
            default: return "处理中";
        }
    }
}
