/* Part of the stand-in for the app's backend: the customer's stores, its staff (sub-accounts), roles and
 * service managers, and the old registration form. */
package com.belteno.ccb.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class StoreRoutes {
    private StoreRoutes() {
    }

    static void register(BackendStub s) {
        s.on("/customerManager/subDetail", r -> storeBean(r, ownStore(r, r.p("id").isEmpty() ? r.storeId() : r.p("id"))));
        s.on("/customerManager/updateSub", r -> {
            JsonObject st = ownStore(r, r.p("id").isEmpty() ? r.storeId() : r.p("id"));
            String contact = r.need("subCustomerContactName", "请输入联系人");
            String phone = r.need("subCustomerMobilePhone", "请输入联系电话");
            if (!phone.matches("1\\d{10}")) throw new Refused("手机号格式不正确");
            st.addProperty("contactName", contact);
            st.addProperty("mobilePhone", phone);
            for (String k : new String[]{"licenseImgUrl", "doorHeadImgUrl", "storeInternalImgUrl", "idCardFrontImgUrl",
                    "idCardBackGroundImgUrl", "businessArea", "subCustomerName"}) {
                if (r.has(k)) st.addProperty("subCustomerName".equals(k) ? "name" : k, r.p(k));
            }
            if (r.has("receiveRegionId") || r.has("subCustomerAreaId")) st.addProperty("regionId", r.p("receiveRegionId", "subCustomerAreaId"));
            if (r.has("receiveAddress") || r.has("subCustomerAddress")) st.addProperty("address", r.p("receiveAddress", "subCustomerAddress"));
            return J.o("id", J.s(st, "id"));
        });
        s.on("/customerManager/sublist", r -> {
            String q = r.p("searchCondition");
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject st : r.state.table("stores")) {
                if (!J.s(r.user(), "customerId").equals(J.s(st, "customerId"))) continue;
                if (!q.isEmpty() && !J.s(st, "name").contains(q) && !J.s(st, "code").contains(q)) continue;
                rows.add(storeBean(r, st));
            }
            return r.page(rows);
        });
        s.on("/select/providerUsers", r -> {
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject u : r.state.table("providerUsers")) rows.add(Beans.of("ProviderUserBean", u));
            return r.page(rows);
        });
        s.on("/select/ccbRoles", r -> {
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject u : r.state.table("roles")) rows.add(Beans.of("CcbRolesBean", u));
            return r.page(rows);
        });
        s.on("/select/subcustomerList", r -> {
            // the app sends a placeholder customerId when adding a user: the stores are the session's customer's
            String customer = J.s(r.user(), "customerId");
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject st : r.state.table("stores")) {
                if (!customer.equals(J.s(st, "customerId"))) continue;
                rows.add(Beans.of("SubCustomerBean", "id", J.s(st, "id"), "code", J.s(st, "code"), "name", J.s(st, "name"),
                        "area", CartRoutes.regionPath(r.state, J.s(st, "regionId")), "useStatus", J.s(st, "useStatus"),
                        "useStatusName", "0".equals(J.s(st, "useStatus")) ? "启用" : "停用"));
            }
            return r.page(rows);
        });
        s.on("/user/list", r -> {
            admin(r);
            String q = r.p("searchCondition");
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject u : r.state.table("users")) {
                if (!J.s(r.user(), "customerId").equals(J.s(u, "customerId")) || J.b(u, "cancelled")) continue;
                if (!q.isEmpty() && !J.s(u, "name").contains(q) && !J.s(u, "mobilePhone").contains(q)) continue;
                rows.add(userBean(r, u));
            }
            return r.page(rows);
        });
        s.on("/user/detail", r -> {
            admin(r);
            return userBean(r, staff(r, r.need("id", "缺少用户")));
        });
        s.on("/user/add", r -> {
            admin(r);
            String name = r.need("name", "请输入姓名");
            String phone = r.need("mobilePhone", "请输入手机号");
            if (!phone.matches("1\\d{10}")) throw new Refused("手机号格式不正确");
            String role = r.need("ccbRoleId", "请选择角色");
            if (r.state.find("roles", role) == null) throw new Refused("角色不存在");
            // as the app's choices: "0" all stores, "1" the listed ones
            String authType = r.p("ccbDataAuthType").isEmpty() ? "0" : r.p("ccbDataAuthType");
            JsonArray stores = new JsonArray();
            for (JsonObject st : r.state.table("stores")) {
                if (!J.s(r.user(), "customerId").equals(J.s(st, "customerId"))) continue;
                if ("0".equals(authType) || J.csv(r.p("ccbDataAuthString")).contains(J.s(st, "id"))) stores.add(J.s(st, "id"));
            }
            if (stores.size() == 0) throw new Refused("请选择可管理的门店");
            JsonObject existing = r.state.userByLogin(phone);
            JsonObject u;
            if (r.has("id")) {
                u = staff(r, r.p("id"));
                if (existing != null && existing != u) throw new Refused("该手机号已被使用");
            } else {
                if (existing != null) throw new Refused("该手机号已被使用");
                String id = "u" + r.state.nextId();
                u = J.o("id", id, "password", "123456", "admin", "0", "customerId", J.s(r.user(), "customerId"),
                        "cancelled", false, "createTime", r.state.nowText());
                r.state.table("users").add(u);
            }
            u.addProperty("name", name);
            u.addProperty("loginId", phone);
            u.addProperty("mobilePhone", phone);
            u.addProperty("roleId", role);
            u.addProperty("dataAuthType", authType);
            u.add("storeIds", stores);
            u.addProperty("useStatus", r.p("useStatus").isEmpty() ? "0" : r.p("useStatus"));
            return J.o("id", J.s(u, "id"));
        });
        s.on("/customerManager/add", r -> {
            String name = r.need("subCustomerName", "请输入门店名称");
            String contact = r.need("subCustomerContactName", "请输入联系人");
            String phone = r.need("subCustomerMobilePhone", "请输入联系电话");
            String region = r.p("receiveRegionId", "subCustomerAreaId");
            if (r.state.find("regions", region) == null) throw new Refused("请选择所在地区");
            String n = r.state.nextId();
            JsonObject st = J.o("id", "s" + n, "code", "S" + n, "name", name, "customerId", J.s(r.user(), "customerId"),
                    "contactName", contact, "mobilePhone", phone, "regionId", region,
                    "address", r.p("receiveAddress", "subCustomerAddress"), "balance", "0.00", "useStatus", "0",
                    "licenseImgUrl", r.p("licenseImgUrl"), "doorHeadImgUrl", r.p("doorHeadImgUrl"),
                    "storeInternalImgUrl", r.p("storeInternalImgUrl"), "idCardFrontImgUrl", r.p("idCardFrontImgUrl"),
                    "idCardBackGroundImgUrl", r.p("idCardBackGroundImgUrl"), "businessArea", r.p("businessArea"),
                    "providerUserId", r.p("subCustomerProviderUserId"), "dcId", "dc1");
            r.state.table("stores").add(st);
            if ("1".equals(J.s(r.user(), "admin"))) r.user().getAsJsonArray("storeIds").add("s" + n);
            return J.o("id", "s" + n);
        });
    }

    private static void admin(Req r) {
        if (!"1".equals(J.s(r.user(), "admin"))) throw new Refused("仅管理员可以管理员工");
    }

    private static JsonObject staff(Req r, String id) {
        JsonObject u = r.state.find("users", id);
        if (u == null || !J.s(r.user(), "customerId").equals(J.s(u, "customerId"))) throw new Refused("用户不存在");
        return u;
    }

    private static JsonObject ownStore(Req r, String id) {
        JsonObject st = r.state.find("stores", id);
        if (st == null || !J.s(r.user(), "customerId").equals(J.s(st, "customerId"))) throw new Refused("门店不存在");
        return st;
    }

    static JsonObject storeBean(Req r, JsonObject st) {
        JsonObject customer = r.state.find("customers", J.s(st, "customerId"));
        JsonObject manager = r.state.find("providerUsers", J.s(st, "providerUserId"));
        String region = CartRoutes.regionPath(r.state, J.s(st, "regionId"));
        return Beans.of("CustomerBean", "id", J.s(st, "id"), "code", J.s(st, "code"), "name", J.s(st, "name"),
                "subCustomerName", J.s(st, "name"), "subName", J.s(st, "name"), "subCustomerShortName", J.s(st, "name"),
                "subCustomerContactName", J.s(st, "contactName"), "subCustomerMobilePhone", J.s(st, "mobilePhone"),
                "subCustomerAddress", J.s(st, "address"), "subCustomerAreaId", J.s(st, "regionId"), "subCustomerAreaName", region,
                "receiveRegionId", J.s(st, "regionId"), "receiveRegionName", region, "receiveAddress", J.s(st, "address"),
                "receiverName", J.s(st, "contactName"), "receiveMobilePhone", J.s(st, "mobilePhone"),
                "customerId", J.s(customer, "id"), "customerName", J.s(customer, "name"),
                "customerShortName", J.s(customer, "name"), "licenseImgUrl", J.s(st, "licenseImgUrl"),
                "doorHeadImgUrl", J.s(st, "doorHeadImgUrl"), "storeInternalImgUrl", J.s(st, "storeInternalImgUrl"),
                "idCardFrontImgUrl", J.s(st, "idCardFrontImgUrl"), "idCardBackGroundImgUrl", J.s(st, "idCardBackGroundImgUrl"),
                "businessArea", J.s(st, "businessArea"), "subCustomerProviderUserId", J.s(manager, "id"),
                "subCustomerProviderUserName", J.s(manager, "name"), "useStatus", J.s(st, "useStatus"),
                "status", J.s(st, "useStatus"), "mobilePhone", J.s(st, "mobilePhone"), "contactorName", J.s(st, "contactName"));
    }

    private static JsonObject userBean(Req r, JsonObject u) {
        JsonObject role = r.state.find("roles", J.s(u, "roleId"));
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (JsonElement e : u.getAsJsonArray("storeIds")) {
            ids.add(e.getAsString());
            names.add(J.s(r.state.find("stores", e.getAsString()), "name"));
        }
        return Beans.of("CustomerBean", "id", J.s(u, "id"), "name", J.s(u, "name"), "mobilePhone", J.s(u, "mobilePhone"),
                "roleId", J.s(u, "roleId"), "roleName", J.s(role, "name"), "dataAuthType", J.s(u, "dataAuthType"),
                "dataAuthString", String.join(",", ids), "subName", String.join(",", names), "useStatus", J.s(u, "useStatus"),
                "admin", J.s(u, "admin"), "customerId", J.s(u, "customerId"), "createTime", J.s(u, "createTime"));
    }
}
