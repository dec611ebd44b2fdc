/*
 * Part of the stand-in for the app's backend: the account (balance ledger), online and bank-transfer
 * recharges, payer bank accounts, PLUS membership, red beans (points) and coupons. Online payments stay
 * unpaid: no channel can settle one here, only State.markPaymentPaid (tests).
 */
package com.belteno.ccb.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(BackendStub s) {
        s.on("/transfer/riskControlStatus", r -> {
            JsonObject set = r.state.find("settings", "main");
            JsonObject customer = r.state.find("customers", J.s(r.user(), "customerId"));
            return Beans.of("RechargeBean", "riskControlSatusWx", true, "riskControlSatusXm", true,
                    "riskControlSatusAlipay", true, "riskControlSatusAlipayMicro", true,
                    "maxRechargeAmount", J.s(set, "maxRechargeAmount"), "min", J.s(set, "minRechargeAmount"),
                    "onlineMaxRechargeAmount", J.s(set, "onlineMaxRechargeAmount"),
                    "maxRransferAmount", J.s(set, "maxTransferAmount"), "qrCodeImgUrl", J.s(set, "qrCodeImgUrl"),
                    "customerName", J.s(customer, "name"), "bankId", "bank1");
        });
        s.on("/transfer/onlineRecharge", r -> newPayment(r, r.p("transferAmount", "amount"), r.p("payType"),
                r.p("chargeType").isEmpty() ? "2" : r.p("chargeType"), r.p("payOrderType"), r.p("orderId")));
        s.on("/oc/delivery/account/app/onlinerecharge", r -> newPayment(r, r.p("amount", "transferAmount"),
                r.p("payType").isEmpty() ? "1" : r.p("payType"), "2", "", ""));
        s.on("/transfer/payStatus", r -> {
            JsonObject p = r.ctx().byId("payments", r.need("paymentId", "缺少支付单"));
            if (p == null) throw new Refused("支付单不存在");
            return J.o("payStatus", J.s(p, "payStatus"), "orderId", J.s(p, "orderId"), "payAmount", J.s(p, "chargeAmount"),
                    "paymentId", J.s(p, "id"));
        });
        s.on("/transfer/chargeList", r -> {
            String type = r.p("payType"), status = r.p("payStatus"), creator = r.p("createEmpName");
            long beg = r.has("begDate") ? J.parseTime(r.p("begDate")) : -1, end = r.has("endDate") ? J.parseTime(r.p("endDate")) : -1;
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject p : newestFirst(r.ctx().list("payments"))) {
                if (!type.isEmpty() && !type.equals(J.s(p, "payType"))) continue;
                if (!status.isEmpty() && !("0".equals(status) ? "0".equals(J.s(p, "payStatus")) : !"0".equals(J.s(p, "payStatus")))) continue;
                if (!creator.isEmpty() && !J.s(p, "createUserName").contains(creator)) continue;
                long t = J.parseTime(J.s(p, "createTime"));
                if (beg > 0 && t < beg || end > 0 && t > end) continue;
                rows.add(Beans.of("RechargeBean", "id", J.s(p, "id"), "code", J.s(p, "id"), "chargeAmount", J.s(p, "chargeAmount"),
                        "payType", J.s(p, "payType"), "payStatus", J.s(p, "payStatus"), "chargeType", J.s(p, "chargeType"),
                        "createTime", J.s(p, "createTime"), "createUserName", J.s(p, "createUserName")));
            }
            return r.page(rows);
        });
        s.on("/transfer/onlineDetail", r -> {
            JsonObject p = r.ctx().byId("payments", r.need("chargeId", "缺少充值记录"));
            if (p == null) throw new Refused("充值记录不存在");
            boolean wx = "1".equals(J.s(p, "payType"));
            boolean paid = !"0".equals(J.s(p, "payStatus"));
            return Beans.of("RechargeInfoBean", "chargeType", J.s(p, "chargeType"),
                    "chargeTypeName", J.s(p, "payOrderType").isEmpty() ? "账户充值" : "订单支付",
                    "payType", J.s(p, "payType"), "payTypeName", wx ? "微信" : "支付宝", "payStatus", J.s(p, "payStatus"),
                    "payStatusName", paid ? "已支付" : "待支付", "chargeAmount", J.s(p, "chargeAmount"),
                    "createTime", J.s(p, "createTime"), "payTime", J.s(p, "payTime"), "createUserName", J.s(p, "createUserName"),
                    "bankName", wx ? "微信支付" : "支付宝", "bankLogo", wx ? "/files/img/logo-wx.png" : "/files/img/logo-alipay.png");
        });
        // bank transfer applications
        s.on("/transfer/bank", r -> {
            JsonObject t = J.o("id", r.state.nextId(), "status", "1", "createTime", r.state.nowText(),
                    "createUserName", J.s(r.user(), "name"));
            fillTransfer(r, t);
            r.ctx().list("transfers").add(t);
            return J.o("id", J.s(t, "id"));
        });
        s.on("/transfer/updateBank", r -> {
            JsonObject t = r.ctx().byId("transfers", r.need("id", "缺少申请"));
            if (t == null) throw new Refused("申请不存在");
            if (!"1".equals(J.s(t, "status"))) throw new Refused("申请已处理，不能修改");
            fillTransfer(r, t);
            return J.o("id", J.s(t, "id"));
        });
        s.on("/transfer/detail", r -> {
            JsonObject set = r.state.find("settings", "main");
            JsonObject t;
            if (r.has("id")) {
                t = r.ctx().byId("transfers", r.p("id"));
                if (t == null) throw new Refused("申请不存在");
            } else {
                t = new JsonObject();
                for (JsonObject b : r.ctx().list("banks")) {
                    if (!"1".equals(J.s(b, "isDefault"))) continue;
                    t.addProperty("fromTransferName", J.s(b, "fromTransferName"));
                    t.addProperty("fromBankNo", J.s(b, "fromBankNo"));
                    t.addProperty("mobilePhone", J.s(b, "mobilePhone"));
                }
            }
            return transferBean(t, set);
        });
        s.on("/transfer/bankList", r -> {
            long beg = r.has("begDate") ? J.parseTime(r.p("begDate")) : -1, end = r.has("endDate") ? J.parseTime(r.p("endDate")) : -1;
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject t : newestFirst(r.ctx().list("transfers"))) {
                long time = J.parseTime(J.s(t, "createTime"));
                if (beg > 0 && time < beg || end > 0 && time > end) continue;
                rows.add(transferBean(t, r.state.find("settings", "main")));
            }
            return r.page(rows);
        });
        // payer bank accounts
        s.on("/transfer/payer/list", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject b : r.ctx().list("banks")) list.add(Beans.of("BankBean", b));
            return J.o("list", list, "pageIndex", 1, "totalPage", 1, "dataCount", list.size());
        });
        s.on("/transfer/payer/add", r -> {
            JsonObject b = J.o("id", r.state.nextId());
            fillBank(r, b);
            r.ctx().list("banks").add(b);
            oneDefaultBank(r, b);
            return J.o("id", J.s(b, "id"));
        });
        s.on("/transfer/payer/update", r -> {
            JsonObject b = r.ctx().byId("banks", r.need("id", "缺少付款账户"));
            if (b == null) throw new Refused("付款账户不存在");
            if (r.has("fromBankNo") || r.has("fromTransferName")) fillBank(r, b);
            else b.addProperty("isDefault", "1".equals(r.p("isDefault")) ? "1" : "0");
            oneDefaultBank(r, b);
            return J.o("id", J.s(b, "id"));
        });
        s.on("/transfer/payer/delete", r -> {
            JsonObject b = r.ctx().byId("banks", r.need("id", "缺少付款账户"));
            if (b == null) throw new Refused("付款账户不存在");
            r.ctx().list("banks").remove(b);
            return null;
        });
        // balance and the user centre
        s.on("/user/balance", r -> {
            long beg = r.has("begDate") ? J.parseTime(r.p("begDate")) : -1, end = r.has("endDate") ? J.parseTime(r.p("endDate")) : -1;
            BigDecimal running = J.d(J.s(r.ctx().info, "openingBalance"));
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject e : r.ctx().list("ledger")) {
                BigDecimal ch = J.d(e, "change");
                running = running.add(ch);
                long t = J.parseTime(J.s(e, "time"));
                if (beg > 0 && t < beg || end > 0 && t > end) continue;
                rows.add(0, J.o("categoryName", J.s(e, "category"), "createTime", J.s(e, "time"), "bizTime", J.s(e, "time"),
                        "balance", J.money(running), "direction", ch.signum() >= 0 ? "1" : "2",
                        "changeAmountIn", ch.signum() >= 0 ? J.money(ch) : "0.00",
                        "changeAmountOut", ch.signum() < 0 ? J.money(ch.negate()) : "0.00",
                        "createEmpName", J.s(e, "emp"), "code", J.s(e, "code"), "description", J.s(e, "category") + " " + J.s(e, "code")));
            }
            BigDecimal balance = r.state.balance(r.ctx());
            return J.o("balance", J.money(balance), "availableBalance", J.money(balance), "detailInfo", r.page(rows));
        });
        s.on("/user/center", r -> {
            BigDecimal balance = r.state.balance(r.ctx());
            int count = 0;
            BigDecimal amount = BigDecimal.ZERO;
            for (JsonObject own : r.ctx().list("coupons")) {
                if (!usable(r, own)) continue;
                count++;
                amount = amount.add(J.d(r.state.find("coupons", J.s(own, "couponId")), "value"));
            }
            int pending = 0, delivered = 0, receive = 0;
            for (JsonObject o : CartRoutes.allOrders(r)) {
                if ("0".equals(J.s(o, "status"))) pending++;
                else if (CartRoutes.is(o, CartRoutes.PAID)) delivered++;
                else if (CartRoutes.is(o, CartRoutes.SHIPPED)) receive++;
            }
            return Beans.of("UserMsgBean", "balance", J.money(balance), "availableBalance", J.money(balance),
                    "couponTotalCount", String.valueOf(count), "couponTotalAmount", J.money(amount),
                    "pointsTotalAmount", J.qty(points(r)), "isHaveTcAuth", J.b(r.user(), "tcAuth") ? "0" : "1", "supplyBalance", "0.00",
                    "supplyAvailableBalance", "0.00", "pendingOrderCount", String.valueOf(pending),
                    "deliveredOrderCount", String.valueOf(delivered), "receiveOrderCount", String.valueOf(receive));
        });
        // PLUS membership and red beans
        s.on("/verify/plusmember", r -> {
            BigDecimal[] offer = pointOffer(r);
            return Beans.of("MemberBean", "isPlusMember", isPlus(r) ? 1 : 0, "maturityDate", J.s(r.ctx().info, "plusMaturity"),
                    "name", J.s(r.user(), "name"), "points", J.qty(points(r)), "fullPoint", J.qty(offer[0]), "pointPrice", J.qty(offer[1]));
        });
        s.on("/plusmemberprice/select", r -> {
            JsonObject plan = r.state.find("memberPlan", "plus");
            return Beans.of("MemberBean", "payUpgradeAmount", J.s(plan, "payUpgradeAmount"),
                    "renewalAmount", J.s(plan, "renewalAmount"), "name", J.s(plan, "name"), "rewardPoints", "0");
        });
        s.on("/plusmember/open/update", r -> {
            if (isPlus(r)) throw new Refused("您已是PLUS会员，请选择续费");
            JsonObject plan = r.state.find("memberPlan", "plus");
            BigDecimal amount = J.d(plan, "payUpgradeAmount");
            if (r.state.balance(r.ctx()).compareTo(amount) < 0) throw new Refused("账户余额不足，请先充值");
            ledger(r.ctx(), amount.negate(), "开通PLUS会员", "", r.state.nowText(), J.s(r.user(), "name"));
            extendPlus(r.state, r.ctx(), plan, amount, "开通");
            return null;
        });
        s.on("/plusmember/renew/update", r -> {
            if (J.s(r.ctx().info, "plusMaturity").isEmpty()) throw new Refused("您还不是PLUS会员，请先开通");
            JsonObject plan = r.state.find("memberPlan", "plus");
            BigDecimal amount = J.d(plan, "renewalAmount");
            if (r.state.balance(r.ctx()).compareTo(amount) < 0) throw new Refused("账户余额不足，请先充值");
            ledger(r.ctx(), amount.negate(), "续费PLUS会员", "", r.state.nowText(), J.s(r.user(), "name"));
            extendPlus(r.state, r.ctx(), plan, amount, "续费");
            return null;
        });
        s.on("/plusmember/usepoints/select", r -> {
            String dir = r.p("direction");
            List<JsonElement> rows = new ArrayList<>();
            BigDecimal running = BigDecimal.ZERO;
            for (JsonObject e : r.ctx().list("points")) {
                BigDecimal ch = J.d(e, "change");
                running = running.add(ch);
                String d = ch.signum() >= 0 ? "1" : "2";
                if (("1".equals(dir) || "2".equals(dir)) && !dir.equals(d)) continue; // "-1": all
                rows.add(0, Beans.of("MemberBean", "name", J.s(e, "name"), "changePoint", J.qty(ch.abs()),
                        "changeTime", J.s(e, "time"), "createTime", J.s(e, "time"), "relaCode", J.s(e, "code"),
                        "direction", d, "points", J.qty(running)));
            }
            return r.page(rows);
        });
        s.on("/plusmember/buyhistory/select", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject h : newestFirst(r.ctx().list("plusHistory"))) out.add(Beans.of("MemberBean", h));
            return J.o("list", out);
        });
        // coupons
        s.on("/coupon/list", r -> couponList(r, r.p("useStatus"), false));
        s.on("/coupon/getOverTimeVipCouponList", r -> couponList(r, "2", true));
        s.on("/coupon/couponInfo", r -> {
            int n = 0;
            for (JsonObject own : r.ctx().list("coupons")) if (usable(r, own)) n++;
            return J.o("couponTotalCount", String.valueOf(n));
        });
        s.on("/coupon/getCoupon", r -> {
            JsonObject def = r.state.find("coupons", r.need("couponId", "请选择优惠券"));
            if (def == null) throw new Refused("优惠券不存在");
            String why = claimRefusal(r, def);
            if (!why.isEmpty()) throw new Refused(why);
            def.addProperty("stock", J.qty(J.d(def, "stock").subtract(BigDecimal.ONE)));
            JsonObject own = J.o("id", r.state.nextId(), "couponId", J.s(def, "id"), "status", "0", "getTime", r.state.nowText());
            r.ctx().list("coupons").add(own);
            return J.o("id", J.s(own, "id"), "couponId", J.s(def, "id"));
        });
        s.on("/coupon/getCouponProductListForUseRule", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject p : CatalogueRoutes.groupProducts(r, r.p("productGroupId"))) {
                JsonObject b = Catalog.bean(r, p);
                list.add(Beans.of("CouponProBean", "imgUrl", J.s(b, "imgUrl"), "productId", J.s(b, "productId"),
                        "supplierId", J.s(b, "supplierId"), "isService", J.s(b, "isService"), "serviceType", J.s(b, "serviceType")));
            }
            return J.o("list", list, "dataCount", list.size());
        });
        s.on("/coupon/getUnUsedVipCouponList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject own : r.ctx().list("coupons")) {
                JsonObject def = r.state.find("coupons", J.s(own, "couponId"));
                if (J.b(def, "vip") && usable(r, own)) out.add(memberCoupon(r, def, own));
            }
            return out;
        });
        s.on("/coupon/getMomentVipCoupon", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject def : r.state.table("coupons")) {
                if (J.b(def, "vip") && !expired(r, def)) out.add(memberCoupon(r, def, null));
            }
            return out;
        });
    }

    // ---- payments

    private static JsonObject newPayment(Req r, String amountText, String payType, String chargeType, String payOrderType,
                                         String orderId) {
        if (!"1".equals(payType) && !"2".equals(payType)) throw new Refused("请选择支付方式");
        JsonObject set = r.state.find("settings", "main");
        BigDecimal amount;
        if (!orderId.isEmpty()) {
            JsonObject o = CartRoutes.order(r, orderId);
            if (!"0".equals(J.s(o, "status"))) throw new Refused("订单状态已变更，无需支付");
            // online the amount asked (the shortfall when the balance pays the rest), at most the order's
            amount = amountText.isEmpty() ? J.d(o, "payAmount") : J.d(amountText);
            if (amount.signum() <= 0 || amount.compareTo(J.d(o, "payAmount")) > 0) throw new Refused("支付金额与订单不符");
            if (r.state.balance(r.ctx()).compareTo(J.d(o, "payAmount").subtract(amount)) < 0) throw new Refused("账户余额不足，请先充值");
        } else if ("3".equals(payOrderType) || "4".equals(payOrderType)) {
            JsonObject plan = r.state.find("memberPlan", "plus");
            if ("3".equals(payOrderType) && isPlus(r)) throw new Refused("您已是PLUS会员，请选择续费");
            amount = J.d(plan, "3".equals(payOrderType) ? "payUpgradeAmount" : "renewalAmount");
        } else {
            amount = J.d(amountText);
            if (amount.signum() <= 0) throw new Refused("请输入充值金额");
            if (amount.compareTo(J.d(set, "minRechargeAmount")) < 0) throw new Refused("充值金额不能小于" + J.s(set, "minRechargeAmount") + "元");
            if (amount.compareTo(J.d(set, "onlineMaxRechargeAmount")) > 0) {
                throw new Refused("单笔在线充值不能超过" + J.s(set, "onlineMaxRechargeAmount") + "元");
            }
        }
        String id = r.state.nextId();
        JsonObject p = J.o("id", id, "payType", payType, "chargeType", chargeType, "payOrderType", payOrderType,
                "orderId", orderId, "chargeAmount", J.money(amount), "payStatus", "0", "createTime", r.state.nowText(),
                "createUserName", J.s(r.user(), "name"));
        r.ctx().list("payments").add(p);
        String nonce = r.state.randomHex(8);
        String ts = String.valueOf(r.state.now() / 1000);
        // The pay parameters are made up here (a fixed app and partner id, "prepay" plus the
        // payment id, and an MD5 of id, nonce and time as the sign), whereas in WeChat Pay's app
        // flow the prepay id comes from the payment service and the sign from the merchant's key.
        JsonObject params = J.o("appId", "wx-stub-app", "partnerId", "stub-partner", "prepayId", "prepay" + id,
                "packageValue", "Sign=WXPay", "nonceStr", nonce, "timeStamp", ts,
                "sign", State.md5(id + nonce + ts).toUpperCase(),
                "orderStr", "app_id=stub&biz_content=" + id + "&total_amount=" + J.money(amount));
        JsonObject out = Beans.of("RechargeBean", "paymentId", id, "chargeAmount", J.money(amount), "payType", payType,
                "chargeType", chargeType, "payStatus", "0", "createTime", J.s(p, "createTime"),
                "qrCodeImgUrl", "/files/img/qr-pay-" + id + ".png");
        for (String k : new String[]{"appId", "partnerId", "prepayId", "packageValue", "nonceStr", "timeStamp", "sign", "orderStr"}) {
            out.add(k, params.get(k));
        }
        out.add("payParams", params);
        return out;
    }

    /** A pending payment turns paid: its order is paid (the balance paying the rest), the PLUS plan bought, or the balance charged. */
    static void settlePayment(State st, State.Ctx c, JsonObject p) {
        if (!"0".equals(J.s(p, "payStatus"))) return;
        String now = st.nowText();
        p.addProperty("payStatus", "1");
        p.addProperty("payTime", now);
        BigDecimal amount = J.d(p, "chargeAmount");
        JsonObject user = st.find("users", c.userId);
        String order = J.s(p, "orderId");
        String kind = J.s(p, "payOrderType");
        if (!order.isEmpty()) {
            JsonObject o = c.byId("orders", order);
            CartRoutes.refresh(st, c, o);
            if (o != null && "0".equals(J.s(o, "status"))) {
                BigDecimal rest = J.d(o, "payAmount").subtract(amount);
                if (rest.signum() > 0) ledger(c, rest.negate(), "订单支付", J.s(o, "code"), now, J.s(user, "name"));
                CartRoutes.markPaid(st, c, o);
            } else {
                ledger(c, amount, "订单关闭转入余额", J.s(o, "code"), now, J.s(user, "name"));
            }
        } else if ("3".equals(kind) || "4".equals(kind)) {
            extendPlus(st, c, st.find("memberPlan", "plus"), amount, "3".equals(kind) ? "开通" : "续费");
        } else {
            ledger(c, amount, "在线充值", J.s(p, "id"), now, J.s(user, "name"));
        }
    }

    static void ledger(State.Ctx c, BigDecimal change, String category, String code, String time, String emp) {
        c.list("ledger").add(J.o("change", J.money(change), "category", category, "code", code, "time", time, "emp", emp));
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }

    private static void fillTransfer(Req r, JsonObject t) {
        BigDecimal amount = J.d(r.need("transferAmount", "请输入转账金额"));
        JsonObject set = r.state.find("settings", "main");
        if (amount.signum() <= 0) throw new Refused("请输入转账金额");
        if (amount.compareTo(J.d(set, "maxTransferAmount")) > 0) throw new Refused("转账金额不能超过" + J.s(set, "maxTransferAmount") + "元");
        t.addProperty("transferAmount", J.money(amount));
        t.addProperty("fromTransferName", r.need("fromTransferName", "请输入付款户名"));
        t.addProperty("fromBankNo", r.need("fromBankNo", "请输入付款账号").replace(" ", ""));
        t.addProperty("mobilePhone", r.need("mobilePhone", "请输入手机号"));
        t.addProperty("transferVoucher", r.need("transferVoucher", "请上传转账凭证"));
    }

    private static JsonObject transferBean(JsonObject t, JsonObject set) {
        JsonObject b = Beans.of("RechargeBean", t);
        b.addProperty("toTransferName", J.s(set, "toTransferName"));
        b.addProperty("toBankName", J.s(set, "toBankName"));
        b.addProperty("toBankNo", J.s(set, "toBankNo"));
        b.addProperty("fromBankName", J.s(t, "fromBankNo").isEmpty() ? "" : "示例银行");
        b.addProperty("code", J.s(t, "id"));
        return b;
    }

    private static void fillBank(Req r, JsonObject b) {
        b.addProperty("fromTransferName", r.need("fromTransferName", "请输入户名"));
        String no = r.need("fromBankNo", "请输入银行卡号").replace(" ", "");
        if (!no.matches("\\d{12,19}")) throw new Refused("银行卡号格式不正确");
        b.addProperty("fromBankNo", no);
        String phone = r.need("mobilePhone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw new Refused("手机号格式不正确");
        b.addProperty("mobilePhone", phone);
        b.addProperty("isDefault", "1".equals(r.p("isDefault")) ? "1" : "0");
    }

    private static void oneDefaultBank(Req r, JsonObject b) {
        List<JsonObject> all = r.ctx().list("banks");
        if ("1".equals(J.s(b, "isDefault"))) {
            for (JsonObject o : all) if (o != b) o.addProperty("isDefault", "0");
        } else if (all.stream().noneMatch(o -> "1".equals(J.s(o, "isDefault")))) {
            b.addProperty("isDefault", "1");
        }
    }

    // ---- membership and points

    static boolean isPlus(Req r) {
        String m = J.s(r.ctx().info, "plusMaturity");
        return !m.isEmpty() && J.parseTime(m) > r.state.now();
    }

    private static void extendPlus(State st, State.Ctx c, JsonObject plan, BigDecimal amount, String how) {
        String m = J.s(c.info, "plusMaturity");
        long from = Math.max(st.now(), m.isEmpty() ? 0 : J.parseTime(m));
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(from);
        cal.add(java.util.Calendar.MONTH, plan.get("months").getAsInt());
        String until = J.time(cal.getTimeInMillis());
        c.info.addProperty("plusMaturity", until);
        c.list("plusHistory").add(J.o("name", J.s(plan, "name") + how, "amount", J.money(amount), "createTime", st.nowText(),
                "maturityDate", until));
    }

    static BigDecimal points(Req r) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject e : r.ctx().list("points")) sum = sum.add(J.d(e, "change"));
        return sum;
    }

    /**
     * The beans an order may use and their worth: the store's beans in whole yuan (the settings' pointValue a
     * bean), at least one yuan's worth. The order must come to that worth (the app refuses a smaller one).
     */
    static BigDecimal[] pointOffer(Req r) {
        BigDecimal value = J.d(r.state.find("settings", "main"), "pointValue");
        BigDecimal price = points(r).multiply(value).setScale(0, RoundingMode.DOWN).max(BigDecimal.ONE);
        return new BigDecimal[]{price.divide(value), price};
    }

    static void addPoints(State st, State.Ctx c, BigDecimal change, String name, String code) {
        c.list("points").add(J.o("change", J.qty(change), "name", name, "code", code, "time", st.nowText()));
    }

    // ---- coupons

    static boolean expired(Req r, JsonObject def) {
        return J.parseTime(J.s(def, "endDate")) < r.state.now();
    }

    /** An own coupon that is unused and in date. */
    static boolean usable(Req r, JsonObject own) {
        JsonObject def = r.state.find("coupons", J.s(own, "couponId"));
        return def != null && "0".equals(J.s(own, "status")) && !expired(r, def)
                && J.parseTime(J.s(def, "begDate")) <= r.state.now();
    }

    private static int claimed(Req r, JsonObject def) {
        int n = 0;
        for (JsonObject own : r.ctx().list("coupons")) if (J.s(def, "id").equals(J.s(own, "couponId"))) n++;
        return n;
    }

    /** "" when the store may claim the coupon now, else why not. */
    private static String claimRefusal(Req r, JsonObject def) {
        if (expired(r, def)) return "优惠券已过期";
        if (J.b(def, "vip") && !isPlus(r)) return "PLUS会员专享，请先开通PLUS会员";
        if (J.d(def, "stock").signum() <= 0) return "优惠券已领完";
        if (claimed(r, def) >= J.i(J.s(def, "limitNum"), 1)) return "已达到领取上限";
        return "";
    }

    static JsonObject couponBean(Req r, JsonObject def, JsonObject own) {
        JsonObject b = Beans.of("CouponBean", "id", own == null ? J.s(def, "id") : J.s(own, "id"), "code", J.s(def, "code"),
                "value", J.s(def, "value"), "couponThreshold", J.s(def, "couponThreshold"), "categoryName", J.s(def, "categoryName"),
                "description", J.s(def, "description"), "useNote", J.s(def, "name"), "begDate", J.s(def, "begDate"),
                "endDate", J.s(def, "endDate"), "num", String.valueOf(claimed(r, def)), "limitNum", J.s(def, "limitNum"),
                "stock", J.s(def, "stock"), "productGroupId", J.s(def, "productGroupId"), "categoryId", "",
                "giveAwayType", J.s(def, "giveAwayType"), "isOverlappingCoupons", J.s(def, "isOverlappingCoupons"),
                "status", own == null ? "3" : J.s(own, "status"), "isGain", own != null, "selected", "1");
        b.add("couponlist", new JsonArray());
        return b;
    }

    private static JsonObject memberCoupon(Req r, JsonObject def, JsonObject own) {
        int got = claimed(r, def);
        return Beans.of("MemberCoupon", "id", own == null ? J.s(def, "id") : J.s(own, "id"), "title", J.s(def, "name"),
                "value", J.s(def, "value"), "couponThreshold", J.s(def, "couponThreshold"), "useNote", J.s(def, "useNote"),
                "begDate", J.s(def, "begDate"), "endDate", J.s(def, "endDate"), "num", String.valueOf(got),
                "productGroupId", J.s(def, "productGroupId"), "description", J.s(def, "description"),
                "categoryName", J.s(def, "categoryName"), "status", own == null ? "3" : J.s(own, "status"),
                "getFlag", own != null || got >= J.i(J.s(def, "limitNum"), 1) ? "1" : "0", "isGain", own != null);
    }

    /** useStatus 0 usable, 1 used, 2 expired (own coupons), 3 claimable (definitions); vipOnly = PLUS coupons. */
    private static JsonArray couponList(Req r, String useStatus, boolean vipOnly) {
        JsonArray out = new JsonArray();
        if ("3".equals(useStatus)) {
            for (JsonObject def : r.state.table("coupons")) {
                if (J.b(def, "vip") || !claimRefusal(r, def).isEmpty() && !"已达到领取上限".equals(claimRefusal(r, def))) continue;
                JsonObject b = couponBean(r, def, null);
                b.addProperty("isGain", claimed(r, def) >= J.i(J.s(def, "limitNum"), 1));
                out.add(b);
            }
            return out;
        }
        for (JsonObject own : r.ctx().list("coupons")) {
            JsonObject def = r.state.find("coupons", J.s(own, "couponId"));
            if (def == null || vipOnly && !J.b(def, "vip")) continue;
            boolean used = "1".equals(J.s(own, "status"));
            String st = used ? "1" : expired(r, def) ? "2" : "0";
            if (!useStatus.isEmpty() && !useStatus.equals(st)) continue;
            JsonObject b = couponBean(r, def, own);
            b.addProperty("status", st);
            out.add(b);
        }
        return out;
    }
}
