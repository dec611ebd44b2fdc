/* Part of the stand-in for the app's backend: login, session, store choice, captcha, registration, account. */
package com.belteno.ccb.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class LoginRoutes {
    private LoginRoutes() {
    }

    static void register(BackendStub s) {
        s.onOpen("/user/login", LoginRoutes::login);
        s.onOpen("/user/sendPhoneCode", r -> {
            String phone = r.need("loginId", "请输入手机号");
            if (r.state.userByLogin(phone) == null) throw new Refused("该手机号未注册");
            r.state.smsCodes.put(phone, r.state.randomDigits(6));
            return null;
        });
        s.on("/user/subCustomerList", r -> {
            String q = r.p("condition");
            List<JsonElement> rows = new ArrayList<>();
            for (JsonElement id : r.user().getAsJsonArray("storeIds")) {
                JsonObject st = r.state.find("stores", id.getAsString());
                if (st == null || !(J.s(st, "name").contains(q) || J.s(st, "code").contains(q))) continue;
                rows.add(J.o("id", J.s(st, "id"), "code", J.s(st, "code"), "name", J.s(st, "name"), "deptType", "3"));
            }
            return r.page(rows);
        });
        s.on("/user/selectSubCustomer", LoginRoutes::selectStore);
        s.onOpen("/user/getCaptcha", r -> {
            String text = r.state.randomDigits(4);
            String sn = r.state.randomHex(8);
            r.state.captchas.put(sn, text);
            String png = Base64.getEncoder().encodeToString(Files.digitsPng(text));
            return J.o("captcha", "data:image/png;base64," + png, "sn", sn);
        });
        s.onOpen("/customerManager/sendRegisterCode", r -> {
            String phone = r.need("mobilePhone", "请输入手机号");
            String expected = r.state.captchas.remove(r.p("sn"));
            if (r.state.userByLogin(phone) != null) throw new Refused("当前手机号已被注册");
            if (expected == null) throw new Refused("图形验证码已失效，请重新获取");
            if (!expected.equalsIgnoreCase(r.p("captcha"))) throw new Refused("图形验证码错误");
            r.state.smsCodes.put(phone, r.state.randomDigits(6));
            return null;
        });
        s.onOpen("/customerManager/register", LoginRoutes::registerStore);
        // the update check at the start (its URL is the stand-in's, README "Stand-ins"): the newest version
        // the settings name and the address of its APK, the registration agreement and the upload data (keys
        // included: registration uploads its photos before any login)
        s.onOpen("/version/checkUpdate", r -> {
            JsonObject settings = r.state.find("settings", "main");
            String base = r.url("/");
            return J.o("version", J.s(settings, "appVersion"), "url", base + "download/ccb_" + J.s(settings, "appVersion") + ".apk", "registrationProtocol", J.s(settings, "registrationProtocol"),
                    "ccbImageUploadId", "stub-access-key", "ccbImageUploadS", "stub-access-secret", "ccbImageUploadET", base.substring(0, base.length() - 1), "ccbImageUploadBtName", State.BUCKET,
                    "ossImgUrl", base, "ossUploadPath", "app/", "ossCustomerUploadPath", "customer/",
                    "ossReturnUploadPath", "return/");
        });
        s.on("/user/logOut", r -> {
            r.state.sessions.remove(r.session.id);
            return null;
        });
        s.on("/user/updatePassword", r -> {
            String old = r.need("oldPassword", "请输入原密码");
            String pwd = r.need("newPassword", "请输入新密码");
            if (!old.equals(J.s(r.user(), "password"))) throw new Refused("原密码错误");
            if (!pwd.equals(r.p("confirmPassword"))) throw new Refused("两次输入的密码不一致");
            if (pwd.length() < 6) throw new Refused("密码至少6位");
            r.user().addProperty("password", pwd);
            r.user().remove("md5RandomCode");
            return null;
        });
        s.on("/user/cancel/verify/password", r -> {
            String login = r.p("loginId");
            JsonObject u = r.user();
            if (!login.isEmpty() && r.state.userByLogin(login) != u) throw new Refused("账号不一致");
            if (!r.p("password").equals(J.s(u, "password"))) throw new Refused("密码错误");
            u.addProperty("cancelVerified", true);
            return null;
        });
        s.on("/user/cancel/pass", r -> {
            JsonObject u = r.user();
            if (!J.b(u, "cancelVerified")) throw new Refused("请先验证密码");
            String reason = r.need("reason", "请选择注销原因");
            u.addProperty("cancelled", true);
            u.addProperty("cancelReason", reason);
            u.addProperty("cancelTime", r.state.nowText());
            return null;
        });
        s.onOpen("/user/supplierJoin", r -> {
            String name = r.need("joinerName", "请输入联系人");
            String phone = r.need("mobilePhone", "请输入手机号");
            if (!phone.matches("1\\d{10}")) throw new Refused("手机号格式不正确");
            String category = r.need("supplyCategory", "请输入供应品类");
            String id = r.state.nextId();
            r.state.table("supplierJoins").add(J.o("id", id, "joinerName", name, "mobilePhone", phone,
                    "supplyCategory", category, "createTime", r.state.nowText()));
            return J.o("insertId", id);
        });
    }

    private static JsonElement login(Req r) {
        String loginId = r.need("loginId", "请输入账号/用户名！");
        String pwd = r.need("password", "请输入密码！");
        String type = r.p("loginType");
        JsonObject u = r.state.userByLogin(loginId);
        if (u == null) throw new Refused("账号不存在");
        if ("2".equals(type)) {
            String code = r.state.smsCodes.get(J.s(u, "mobilePhone"));
            if (code == null || !code.equals(pwd)) throw new Refused("验证码错误");
            r.state.smsCodes.remove(J.s(u, "mobilePhone"));
        } else if ("3".equals(type)) {
            if (!pwd.equals(J.s(u, "md5RandomCode"))) throw new Refused("登录已失效，请重新登录");
        } else if (!pwd.equals(J.s(u, "password")) || J.s(u, "password").isEmpty()) {
            throw new Refused("账号或密码错误");
        }
        if (J.b(u, "cancelled")) throw new Refused("该账号已注销");
        if ("1".equals(J.s(u, "useStatus"))) throw new Refused("该账号已停用"); // 人员管理's 停用
        if (J.s(u, "md5RandomCode").isEmpty()) {
            u.addProperty("md5RandomCode", State.md5(J.s(u, "id") + ":" + r.state.randomHex(16)));
        }
        State.Session session = new State.Session(r.state.randomHex(16), u);
        r.state.sessions.put(session.id, session);
        JsonArray stores = u.getAsJsonArray("storeIds");
        String wanted = r.p("subCustomerId");
        if (!wanted.isEmpty() && stores.contains(new com.google.gson.JsonPrimitive(wanted))) {
            session.storeId = wanted;
        } else if (stores.size() == 1) {
            session.storeId = stores.get(0).getAsString();
        }
        JsonObject store = r.state.find("stores", session.storeId);
        JsonObject customer = r.state.find("customers", J.s(u, "customerId"));
        return J.o("jsessionid", session.id, "md5RandomCode", J.s(u, "md5RandomCode"), "admin", J.s(u, "admin"),
                "imId", "im_" + J.s(u, "id"), "userId", J.s(u, "id"), "imCompany", J.s(customer, "name"),
                "imName", J.s(u, "name"), "imMobilePhone", J.s(u, "mobilePhone"),
                "subCustomerId", session.storeId, "subCustomerName", J.s(store, "name"),
                "isShowOriginalPrice", "0", "size", stores.size());
    }

    private static JsonElement selectStore(Req r) {
        String id = r.need("subCustomerId", "请选择门店");
        boolean mine = false;
        for (JsonElement e : r.user().getAsJsonArray("storeIds")) mine |= e.getAsString().equals(id);
        JsonObject store = r.state.find("stores", id);
        if (!mine || store == null) throw new Refused("无权操作该门店");
        if (!"0".equals(J.s(store, "useStatus"))) throw new Refused("该门店已停用");
        r.session.storeId = id;
        State.Ctx c = r.ctx();
        JsonObject manager = r.state.find("providerUsers", J.s(store, "providerUserId"));
        JsonObject settings = r.state.find("settings", "main");
        String base = r.url("/");
        return J.o("subCustomerName", J.s(store, "name"),
                "totalQty", c.list("cart").size(), "supplierTotalQty", c.list("supplierCart").size(), "specialTotalQty", 0,
                "supplierId", J.s(manager, "id"), "supplierName", J.s(manager, "name"),
                "supplierPhone", J.s(store, "mobilePhone"), "serviceTelPhone", J.s(settings, "serviceTelPhone"),
                "ccbImageUploadId", "stub-access-key", "ccbImageUploadS", "stub-access-secret",
                "ccbImageUploadET", base.substring(0, base.length() - 1), "ccbImageUploadBtName", State.BUCKET,
                "ossImgUrl", base, "ossUploadPath", "app/", "ossCustomerUploadPath", "customer/",
                "ossReturnUploadPath", "return/", "showDistQty", "true",
                "msgTransferRecordBank", "转账后请上传凭证，审核通过后到账", "msgTransferRecord", "在线充值实时到账");
    }

    private static JsonElement registerStore(Req r) {
        String phone = r.need("subCustomerMobilePhone", "请输入手机号");
        String code = r.need("phoneCode", "请输入短信验证码");
        if (r.state.userByLogin(phone) != null) throw new Refused("当前手机号已被注册");
        if (!code.equals(r.state.smsCodes.get(phone))) throw new Refused("短信验证码错误");
        String name = r.need("subCustomerName", "请输入门店名称");
        String contact = r.need("subCustomerContactName", "请输入联系人");
        String region = r.need("receiveRegionId", "请选择所在地区");
        if (r.state.find("regions", region) == null) throw new Refused("所在地区不存在");
        String address = r.need("receiveAddress", "请输入详细地址");
        r.state.smsCodes.remove(phone);
        String n = r.state.nextId();
        r.state.table("customers").add(J.o("id", "c" + n, "code", "C" + n, "name", name));
        JsonObject store = J.o("id", "s" + n, "code", "S" + n, "name", name, "customerId", "c" + n,
                "contactName", contact, "mobilePhone", phone, "regionId", region, "address", address, "balance", "0.00",
                "useStatus", "0", "licenseImgUrl", r.p("licenseImgUrl"), "doorHeadImgUrl", r.p("doorHeadImgUrl"),
                "storeInternalImgUrl", r.p("storeInternalImgUrl"), "providerUserId", r.p("rcdServiceManager"),
                "businessArea", "", "dcId", "dc1");
        r.state.table("stores").add(store);
        JsonObject user = J.o("id", "u" + n, "loginId", phone, "mobilePhone", phone, "password", "", "name", contact,
                "admin", "1", "customerId", "c" + n, "storeIds", State.strings("s" + n), "roleId", "r1",
                "dataAuthType", "0", "useStatus", "0", "cancelled", false);
        r.state.table("users").add(user);
        return J.o("registerPromptMessage", "注册成功，请使用手机号和短信验证码登录");
    }
}
