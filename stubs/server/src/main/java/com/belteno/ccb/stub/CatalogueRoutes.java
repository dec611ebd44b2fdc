/* Part of the stand-in for the app's backend: categories, brands, products, search, favourites, brand access. */
package com.belteno.ccb.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class CatalogueRoutes {
    private CatalogueRoutes() {
    }

    static void register(BackendStub s) {
        s.on("/tree/productCategory", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : children(r.state, "categories", r.p("parentId"))) {
                JsonArray subs = new JsonArray();
                for (JsonObject k : children(r.state, "categories", J.s(c, "id"))) subs.add(category(r, k));
                out.add(Beans.of("ProCategoryBean", "id", J.s(c, "id"), "code", J.s(c, "code"), "name", J.s(c, "name"),
                        "isParent", subs.size() > 0, "categoryList", subs, "brandList", brandsOf(r, J.s(c, "code"))));
            }
            return out;
        });
        // open: the registration picks its region before any login
        s.onOpen("/tree/region", r -> tree(r, "regions"));
        s.on("/tree/area", r -> tree(r, "areas"));
        s.on("/product/category", r -> {
            JsonArray cats = new JsonArray();
            for (JsonObject c : children(r.state, "categories", r.p("parentId"))) cats.add(category(r, c));
            return J.o("data", cats, "parentId", r.p("parentId"));
        });
        s.on("/product/brand", r -> {
            return J.o("data", brandsOf(r, r.p("categoryCode")));
        });
        s.on("/product/categoryPage", r -> {
            JsonArray cats = new JsonArray();
            for (JsonObject c : children(r.state, "categories", "")) cats.add(category(r, c));
            return J.o("categoryPageName", "推荐分类", "data", cats, "parentId", "");
        });
        s.on("/product/brandPage", r -> {
            return J.o("data", brandsOf(r, ""));
        });
        s.on("/select/brandList", r -> {
            String q = r.p("condition");
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject b : r.state.table("brands")) {
                if (!J.s(b, "name").contains(q) && !J.s(b, "code").contains(q)) continue;
                rows.add(Beans.of("ProBrandBean", "id", J.s(b, "id"), "code", J.s(b, "code"), "name", J.s(b, "name"),
                        "owner", J.s(b, "owner")));
            }
            return r.page(rows);
        });
        s.on("/select/productPropertyList", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject p : r.state.table("properties")) {
                list.add(Beans.of("ProPropertyBean", "id", J.s(p, "id"), "code", J.s(p, "code"), "name", J.s(p, "name")));
            }
            return J.o("list", list, "dataCount", list.size());
        });
        s.on("/select/customerSupplierList", r -> {
            String q = r.p("condition");
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject sp : r.state.table("suppliers")) {
                if (!J.s(sp, "name").contains(q) && !J.s(sp, "code").contains(q)) continue;
                rows.add(Beans.of("ProSupplier", "id", J.s(sp, "id"), "code", J.s(sp, "code"), "name", J.s(sp, "name"),
                        "providerName", J.s(sp, "providerName"), "useStatus", J.s(sp, "useStatus"), "useStatusName", "启用"));
            }
            return r.page(rows);
        });
        s.on("/product/productDetail", CatalogueRoutes::detail);
        s.on("/product/supplier/detail", CatalogueRoutes::detail);
        s.on("/product/supplier/list", r -> list(r, Catalog.supplierProducts(r.state), ""));
        s.on("/product/categoryProduct", r -> list(r, Catalog.dcProducts(r.state), ""));
        s.on("/product/hotProduct", r -> list(r, flagged(r.state, "hot"), ""));
        s.on("/product/promotionProduct", r -> list(r, flagged(r.state, "promotion"), ""));
        s.on("/product/newProduct", r -> {
            List<JsonObject> all = new ArrayList<>(r.state.table("products"));
            all.sort((a, b) -> J.s(b, "createTime").compareTo(J.s(a, "createTime")));
            return list(r, all.subList(0, Math.min(6, all.size())), "");
        });
        s.on("/product/guideProduct", r -> list(r, flagged(r.state, "hot"), "猜你喜欢"));
        s.on("/brandRestriction/specialProduct", r -> {
            List<JsonObject> special = new ArrayList<>();
            for (JsonObject p : r.state.table("products")) if (J.b(Catalog.brand(r.state, p), "restricted")) special.add(p);
            return list(r, special, "");
        });
        s.on("/coupon/getCouponProductList", r -> list(r, groupProducts(r, r.p("productGroupId")), ""));
        s.on("/product/collection", r -> {
            JsonObject p = Catalog.needProduct(r, r.need("productId", "请选择商品"));
            List<JsonObject> favs = r.ctx().list("favourites");
            String id = Catalog.favouriteId(r, J.s(p, "id"));
            if (!"0".equals(id)) {
                favs.removeIf(f -> id.equals(J.s(f, "id")));
                return J.o("collectionId", "0", "productType", Catalog.bean(r, p).get("productType"));
            }
            String nid = r.state.nextId();
            favs.add(J.o("id", nid, "productId", J.s(p, "id"), "dcId", r.p("dcId"), "createTime", r.state.nowText()));
            return J.o("collectionId", nid, "productType", Catalog.bean(r, p).get("productType"));
        });
        s.on("/product/collectionProduct", r -> {
            List<JsonObject> favs = new ArrayList<>();
            for (JsonObject f : r.ctx().list("favourites")) {
                JsonObject p = r.state.find("products", J.s(f, "productId"));
                if (p != null) favs.add(p);
            }
            return list(r, favs, "");
        });
        s.on("/product/flashSale", r -> flashSale(r, r.p("flashSaleId")));
        s.on("/home/flashSaleProducts", r -> flashSale(r, ""));
        s.on("/product/productSet", CatalogueRoutes::productSet);
        s.on("/product/supplier/productSet", CatalogueRoutes::productSet);
        s.on("/product/periodProductDetail", r -> {
            JsonObject p = Catalog.needProduct(r, r.need("productId", "请选择商品"));
            JsonArray out = new JsonArray();
            JsonArray periods = p.getAsJsonArray("periods");
            if (periods == null) return out;
            for (JsonElement e : periods) {
                JsonObject pd = e.getAsJsonObject();
                JsonObject b = Catalog.bean(r, p);
                String pid = J.s(pd, "periodId");
                java.math.BigDecimal q = java.math.BigDecimal.ZERO;
                for (JsonObject l : r.ctx().list("cart")) {
                    if (J.s(p, "id").equals(J.s(l, "productId")) && pid.equals(J.s(l, "periodId"))) q = q.add(J.d(l, "orderQty"));
                }
                b.addProperty("periodId", pid);
                b.addProperty("periodKey", J.s(pd, "periodKey"));
                b.addProperty("periodValue", J.s(pd, "periodValue"));
                b.addProperty("taxPrice", J.s(pd, "taxPrice"));
                b.addProperty("orderPrice", J.s(pd, "taxPrice"));
                b.addProperty("minPeriodPrice", J.s(pd, "taxPrice"));
                b.addProperty("maxPeriodPrice", J.s(pd, "taxPrice"));
                b.addProperty("orderQty", J.qty(q));
                out.add(b);
            }
            return out;
        });
        s.on("/arrivalNotice/saveCcbArrivalNoticeProduct", r -> {
            JsonObject p = Catalog.needProduct(r, r.need("productId", "请选择商品"));
            if (Catalog.stock(p).signum() > 0) throw new Refused("商品有货，无需订阅到货通知");
            List<JsonObject> notices = r.ctx().list("arrivalNotices");
            for (JsonObject n : notices) if (J.s(p, "id").equals(J.s(n, "productId"))) throw new Refused("已订阅该商品的到货通知");
            notices.add(J.o("id", r.state.nextId(), "productId", J.s(p, "id"), "dcId", r.p("dcId"),
                    "supplierId", r.p("supplierId"), "createTime", r.state.nowText(), "readStatus", "0"));
            return J.o("arrivalNoticeValidDays", "30");
        });
        s.on("/product/lastUniqueCode", r -> {
            String code = r.p("uniqueCode", "lastUniqueCode", "code", "onlyCode");
            if (code.isEmpty() && !r.params.isEmpty()) code = r.params.values().iterator().next().trim();
            JsonObject uc = r.state.find("uniqueCodes", code);
            if (uc == null) return null;
            JsonObject p = r.state.find("products", J.s(uc, "productId"));
            return J.o("productCode", J.s(p, "code"), "productName", J.s(p, "name"), "dcName", J.s(uc, "dcName"),
                    "fsoName", J.s(uc, "fsoName"), "createTime", J.s(uc, "createTime"), "orderCode", J.s(uc, "orderCode"),
                    "uniqueCode", code);
        });
        s.on("/elastic/search", r -> {
            List<JsonObject> found = Catalog.filter(r, r.state.table("products"));
            JsonObject page = r.page(Catalog.beans(r, found));
            Set<String> cats = new LinkedHashSet<>();
            Set<String> brands = new LinkedHashSet<>();
            for (JsonObject p : found) {
                cats.add(J.s(p, "categoryCode"));
                brands.add(J.s(p, "brandId"));
            }
            JsonArray c = new JsonArray();
            for (String code : cats) {
                JsonObject k = Catalog.category(r.state, code);
                if (k != null) c.add(category(r, k));
            }
            JsonArray b = new JsonArray();
            for (String id : brands) b.add(brandBean(r, r.state.find("brands", id)));
            return J.o("products", page, "productList", page.deepCopy(), "categories", c, "categoryList", c.deepCopy(),
                    "brands", b, "brandList", b.deepCopy());
        });
        // controlled-price brands
        s.on("/brandRestriction/apply", r -> {
            String brandId = r.need("brandId", "请选择品牌");
            JsonObject b = r.state.find("brands", brandId);
            if (b == null || !J.b(b, "restricted")) throw new Refused("该品牌无需申请");
            String st = Catalog.brandStatus(r, brandId);
            if ("1".equals(st)) throw new Refused("申请审核中，请耐心等待");
            if ("3".equals(st)) throw new Refused("已加盟该品牌");
            r.state.table("brandApplications").add(J.o("id", r.state.nextId(), "storeId", r.storeId(), "brandId", brandId,
                    "bizType", r.p("bizType").isEmpty() ? J.s(b, "bizType") : r.p("bizType"), "approveStatus", "0",
                    "createTime", r.state.nowText(), "createUserName", J.s(r.user(), "name")));
            return null;
        });
        s.on("/brandRestriction/brand", r -> J.o(
                "brandInfo", J.o("list", J.o("data", brandRows(r, "1"))),
                "supplierBrandInfo", J.o("list", J.o("data", brandRows(r, "2"))),
                "platformBusinessBrandInfo", J.o("list", J.o("data", brandRows(r, "3")))));
        s.on("/product/supplier/brand", r -> J.o("brandInfo", J.o("list", brandRows(r, "1"), "dataCount", 0),
                "supplierBrandInfo", J.o("list", brandRows(r, "2"), "dataCount", 0)));
        s.on("/brandRestriction/list", r -> {
            // the tabs ask by the brand's state as brandStatus gives it: 1 reviewing, 2 returned, 3 joined
            String status = r.p("status", "approveStatus");
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject a : r.state.table("brandApplications")) {
                if (!r.storeId().equals(J.s(a, "storeId"))) continue;
                if (!status.isEmpty() && !status.equals(Catalog.brandStatus(r, J.s(a, "brandId")))) continue;
                JsonObject row = brandRow(r, r.state.find("brands", J.s(a, "brandId")));
                for (String k : new String[]{"approveStatus", "createTime", "createUserName", "approveTime", "approveOption"}) {
                    row.addProperty(k, J.s(a, k));
                }
                rows.add(row);
            }
            return r.page(rows);
        });
        s.on("/brandRestriction/brandAll", r -> {
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject b : r.state.table("brands")) if (J.b(b, "restricted")) rows.add(brandRow(r, b));
            return r.page(rows);
        });
        s.on("/brandRestriction/brandDetail", r -> {
            JsonObject b = r.state.find("brands", r.need("brandId", "请选择品牌"));
            if (b == null) throw new Refused("品牌不存在");
            List<JsonObject> ps = new ArrayList<>();
            for (JsonObject p : r.state.table("products")) if (J.s(b, "id").equals(J.s(p, "brandId"))) ps.add(p);
            JsonObject page = r.page(Catalog.beans(r, ps));
            page.add("datas", page.get("list").deepCopy());
            JsonObject app = Catalog.brandApplication(r, J.s(b, "id"));
            page.add("brandInfo", J.o("brandId", J.s(b, "id"), "brandName", J.s(b, "name"),
                    "brandLogoUrl", J.s(b, "imgUrl"), "brandBannerUrl", "/files/img/banner-" + J.s(b, "id") + ".png",
                    "brandDescription", J.s(b, "description"), "brandRestrictionStatus", Catalog.brandStatus(r, J.s(b, "id")),
                    "approveOption", J.s(app, "approveOption"), "supplierName", J.s(b, "owner"),
                    "bizType", J.s(b, "bizType").isEmpty() ? "1" : J.s(b, "bizType")));
            return page;
        });
    }

    static List<JsonObject> children(State st, String table, String parentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.table(table)) if (parentId.equals(J.s(c, "parentId"))) out.add(c);
        return out;
    }

    private static JsonElement tree(Req r, String table) {
        JsonArray out = new JsonArray();
        for (JsonObject c : children(r.state, table, r.p("parentId"))) {
            out.add(Beans.of("ProCategoryBean", "id", J.s(c, "id"), "code", J.s(c, "code"), "name", J.s(c, "name"),
                    "isParent", !children(r.state, table, J.s(c, "id")).isEmpty()));
        }
        return out;
    }

    static JsonObject category(Req r, JsonObject c) {
        JsonArray kids = new JsonArray();
        for (JsonObject k : children(r.state, "categories", J.s(c, "id"))) {
            kids.add(Beans.of("CategoryBean", "id", J.s(k, "id"), "code", J.s(k, "code"), "name", J.s(k, "name"),
                    "icon", J.s(k, "icon"), "isParent", false, "children", new JsonArray()));
        }
        return Beans.of("CategoryBean", "id", J.s(c, "id"), "code", J.s(c, "code"), "name", J.s(c, "name"),
                "icon", J.s(c, "icon"), "isParent", kids.size() > 0, "children", kids);
    }

    static JsonObject brandBean(Req r, JsonObject b) {
        int count = 0;
        for (JsonObject p : r.state.table("products")) if (J.s(b, "id").equals(J.s(p, "brandId"))) count++;
        return Beans.of("BrandBean", "id", J.s(b, "id"), "brandId", J.s(b, "id"), "code", J.s(b, "code"),
                "name", J.s(b, "name"), "imgUrl", J.s(b, "imgUrl"), "count", String.valueOf(count));
    }

    /** The brands that have products in the category (its code as prefix; "" = all). */
    static JsonArray brandsOf(Req r, String categoryCode) {
        JsonArray out = new JsonArray();
        for (JsonObject b : r.state.table("brands")) {
            boolean has = false;
            for (JsonObject p : r.state.table("products")) {
                has |= J.s(b, "id").equals(J.s(p, "brandId")) && J.s(p, "categoryCode").startsWith(categoryCode);
            }
            if (has) out.add(brandBean(r, b));
        }
        return out;
    }

    private static JsonObject brandRow(Req r, JsonObject b) {
        JsonObject app = Catalog.brandApplication(r, J.s(b, "id"));
        return Beans.of("ProductBean", "id", J.s(b, "id"), "brandId", J.s(b, "id"), "brandName", J.s(b, "name"),
                "brandLogoUrl", J.s(b, "imgUrl"), "brandBannerUrl", "/files/img/banner-" + J.s(b, "id") + ".png",
                "brandDescription", J.s(b, "description"), "supplierName", J.s(b, "owner"),
                "brandRestrictionStatus", Catalog.brandStatus(r, J.s(b, "id")),
                "approveStatus", app == null ? "" : J.s(app, "approveStatus"), "approveOption", J.s(app, "approveOption"),
                "bizType", J.s(b, "bizType").isEmpty() ? "1" : J.s(b, "bizType"));
    }

    /** Restricted brands of one business type (1 platform, 2 supplier, 3 platform business). */
    private static JsonArray brandRows(Req r, String bizType) {
        JsonArray out = new JsonArray();
        for (JsonObject b : r.state.table("brands")) {
            String t = J.s(b, "bizType").isEmpty() ? "1" : J.s(b, "bizType");
            if (J.b(b, "restricted") && t.equals(bizType)) out.add(brandRow(r, b));
        }
        return out;
    }

    static List<JsonObject> flagged(State st, String flag) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : st.table("products")) if (J.b(p, flag)) out.add(p);
        return out;
    }

    static List<JsonObject> groupProducts(Req r, String groupId) {
        JsonObject g = r.state.find("productGroups", groupId);
        List<JsonObject> out = new ArrayList<>();
        if (g == null) return groupId.isEmpty() ? new ArrayList<>(r.state.table("products")) : out;
        for (JsonElement id : g.getAsJsonArray("productIds")) {
            JsonObject p = r.state.find("products", id.getAsString());
            if (p != null) out.add(p);
        }
        return out;
    }

    /** A filtered, sorted page of products (+ title; "" where the screen takes none: the app hands a titled page
     *  to the two-argument productListSuccess only). A materialId narrows to that topic's products. */
    static JsonObject list(Req r, List<JsonObject> from, String title) {
        List<JsonObject> base = from;
        if (r.has("materialId")) base = ContentRoutes.topicProducts(r, r.p("materialId"), from);
        JsonObject page = r.page(Catalog.beans(r, Catalog.filter(r, base)));
        if (!title.isEmpty()) page.addProperty("title", title);
        return page;
    }

    private static JsonElement detail(Req r) {
        JsonObject p = Catalog.needProduct(r, r.need("productId", "请选择商品"));
        JsonObject b = Catalog.bean(r, p);
        JsonArray rec = new JsonArray();
        for (JsonObject o : r.state.table("products")) {
            if (o != p && J.s(o, "categoryCode").substring(0, 2).equals(J.s(p, "categoryCode").substring(0, 2))
                    && Catalog.isSupplier(o) == Catalog.isSupplier(p)) {
                rec.add(Catalog.bean(r, o));
            }
        }
        b.add("recommends", rec);
        JsonArray mats = new JsonArray();
        for (JsonObject m : r.state.table("sellmaterials")) {
            if (m.getAsJsonArray("productIds").contains(new JsonPrimitive(J.s(p, "id")))) mats.add(ContentRoutes.sellmaterial(r, m));
        }
        b.add("sellmaterials", mats);
        return b;
    }

    private static JsonElement productSet(Req r) {
        String setId = r.need("productSetId", "请选择商品系列");
        // one attribute (setGroup): one list, each row named by its value (otherAttrValue)
        JsonArray rows = new JsonArray();
        boolean outOfStock = false;
        for (JsonObject p : r.state.table("products")) {
            if (!setId.equals(J.s(p, "productSetId"))) continue;
            rows.add(Catalog.bean(r, p));
            outOfStock |= Catalog.stock(p).signum() <= 0;
        }
        if (rows.size() == 0) throw new Refused("商品系列不存在");
        return J.o("attrCount", 1, "setOrderPrompt", outOfStock ? "套组内有商品已断货" : "", "list", J.o("", rows));
    }

    static JsonElement flashSale(Req r, String id) {
        JsonObject fs = id.isEmpty() ? (r.state.table("flashSales").isEmpty() ? null : r.state.table("flashSales").get(0))
                : r.state.find("flashSales", id);
        if (fs == null) throw new Refused("秒杀活动不存在");
        long now = r.state.now();
        long start = now / 3600000L * 3600000L + fs.get("startHours").getAsLong() * 3600000L;
        long end = now / 3600000L * 3600000L + fs.get("endHours").getAsLong() * 3600000L;
        JsonArray products = new JsonArray();
        for (JsonElement pid : fs.getAsJsonArray("productIds")) {
            JsonObject p = r.state.find("products", pid.getAsString());
            JsonObject b = Catalog.bean(r, p);
            String price = J.money(J.d(p, "taxPrice").multiply(J.d(fs, "discount")));
            b.addProperty("originalPrice", J.s(p, "taxPrice"));
            b.addProperty("taxPrice", price);
            b.addProperty("orderPrice", price);
            products.add(b);
        }
        String status = now < start ? "0" : now <= end ? "1" : "2";
        return J.o("id", J.s(fs, "id"), "name", J.s(fs, "name"), "startTime", J.time(start), "endTime", J.time(end),
                "currentTime", J.time(now), "status", status, "flashSaleProduct", products);
    }
}
