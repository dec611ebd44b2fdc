/* Part of the stand-in for the app's backend: products as the app's ProductBean, filtering and sorting. */
package com.belteno.ccb.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Turns seed product records from the State tables into app-facing product responses for the
 * current request's store. filter drops products that fail any given request parameter (keyword,
 * category code prefixes from a comma list, brand, supplier, distribution centre, service kind,
 * in-stock flag, creation-time window), then sort orders the survivors in place by orderCondition.
 * beans maps each product through bean, which fills a ProductBean and blends in the store's
 * context: cart quantity, favourite id, arrival notices and restricted-brand application status.
 * Products with a non-empty supplierId also get their matching promotions; the others get
 * distribution centre fields instead. needProduct throws Refused when no product has the id.
 */
final class Catalog {
    private Catalog() {
    }

    static boolean isSupplier(JsonObject p) {
        return !J.s(p, "supplierId").isEmpty();
    }

    static BigDecimal stock(JsonObject p) {
        return J.d(p, "stock");
    }

    static String img(JsonObject p) {
        return "/files/img/" + J.s(p, "id") + ".png";
    }

    static JsonObject brand(State st, JsonObject p) {
        return st.find("brands", J.s(p, "brandId"));
    }

    static JsonObject category(State st, String code) {
        for (JsonObject c : st.table("categories")) if (code.equals(J.s(c, "code"))) return c;
        return null;
    }

    /**
     * How a restricted brand stands for the store: "3" may buy (not restricted, or approved), "0" not applied,
     * "1" under review, "2" refused.
     */
    static String brandStatus(Req r, String brandId) {
        JsonObject b = r.state.find("brands", brandId);
        if (b == null || !J.b(b, "restricted")) return "3";
        JsonObject app = brandApplication(r, brandId);
        if (app == null) return "0";
        switch (J.s(app, "approveStatus")) {
            case "2": return "3";
            case "3": case "4": return "2";
            default: return "1";
        }
    }

    static JsonObject brandApplication(Req r, String brandId) {
        JsonObject last = null;
        for (JsonObject a : r.state.table("brandApplications")) {
            if (brandId.equals(J.s(a, "brandId")) && r.storeId().equals(J.s(a, "storeId"))) last = a;
        }
        return last;
    }

    /** The quantity of this product in the store's cart (over all its lines). */
    static BigDecimal inCart(Req r, JsonObject p) {
        BigDecimal q = BigDecimal.ZERO;
        String cart = isSupplier(p) ? "supplierCart" : "cart";
        for (JsonObject l : r.ctx().list(cart)) if (J.s(p, "id").equals(J.s(l, "productId"))) q = q.add(J.d(l, "orderQty"));
        return q;
    }

    static String favouriteId(Req r, String productId) {
        for (JsonObject f : r.ctx().list("favourites")) if (productId.equals(J.s(f, "productId"))) return J.s(f, "id");
        return "0";
    }

    /** The app's ProductBean for a seed product, with the store's cart quantity and favourite. */
    static JsonObject bean(Req r, JsonObject p) {
        State st = r.state;
        String id = J.s(p, "id");
        JsonObject brand = brand(st, p);
        JsonObject cat = category(st, J.s(p, "categoryCode"));
        boolean sup = isSupplier(p);
        JsonObject supplier = st.find("suppliers", J.s(p, "supplierId"));
        JsonObject dc = st.find("dcs", J.s(p, "dcId"));
        String img = img(p);
        boolean noticed = false;
        for (JsonObject n : r.ctx().list("arrivalNotices")) noticed |= id.equals(J.s(n, "productId"));
        JsonArray imgs = new JsonArray();
        imgs.add(State.strings(img, "/files/img/" + id + "-2.png"));
        String set = J.s(p, "productSetId");
        String price = J.s(p, "taxPrice");
        JsonObject o = Beans.of("ProductBean",
                "id", id, "productId", id, "productCode", J.s(p, "code"), "productName", J.s(p, "name"),
                "name", J.s(p, "name"), "barCode", J.s(p, "barCode"), "spec", J.s(p, "spec"), "unit", J.s(p, "unit"),
                "pack", J.s(p, "pack"), "imgUrl", img, "productImgUrl", img, "imgUrls", imgs,
                "videoUrl", J.s(p, "videoUrl"), "taxPrice", price, "orderPrice", price, "minOrderPrice", price,
                "maxOrderPrice", price, "retailPrice", J.s(p, "retailPrice"), "originalPrice", J.s(p, "originalPrice"),
                "originPrice", J.s(p, "originalPrice"), "costPrice", price, "presentPrice", price,
                "distQty", J.s(p, "stock"), "dcDistQty", J.s(p, "stock"), "warnDistQty", "10", "showDistQty", true,
                "qtyDecimalPlace", J.s(p, "qtyDecimalPlace"), "minOrderQty", J.s(p, "minOrderQty"),
                "fragQty", J.s(p, "fragQty"), "maxOrderQty", "999999",
                "orderQty", J.qty(inCart(r, p)), "collectionId", favouriteId(r, id),
                "productSetId", set.isEmpty() ? "0" : set, "otherAttrValue", J.s(p, "setGroup"), "productType", !set.isEmpty() ? "1" : p.has("periods") ? "2" : "0",
                "brandId", J.s(p, "brandId"), "brandName", J.s(brand, "name"), "productBrandName", J.s(brand, "name"),
                "brandLogoUrl", J.s(brand, "imgUrl"), "productCategoryName", J.s(cat, "name"),
                "brandRestrictionStatus", brandStatus(r, J.s(p, "brandId")), "restrictionStatus", "3",
                "saleStatus", stock(p).signum() > 0 ? "1" : "2", "useStatus", "1",
                "showArrivalNoticeButton", stock(p).signum() <= 0 && !noticed,
                "validity", J.s(p, "validity"), "validityUnit", J.s(p, "validityUnit"),
                "minProduceDate", J.s(p, "produceDate"), "producePeriod", J.s(p, "produceDate"), "createTime", J.s(p, "createTime"),
                "firstImpTime", J.s(p, "createTime"), "hotCreateTime", J.s(p, "createTime"),
                "promotionCreateTime", J.s(p, "createTime"),
                "productDetailRtx", "<p>" + J.s(p, "name") + " " + J.s(p, "spec") + "</p>",
                "baseInfoUrl", "/files/html/" + id + ".html", "productUrl", "/files/img/qr-" + id + ".png",
                "isService", J.b(p, "service") ? "1" : "0",
                "serviceType", sup ? (J.b(p, "service") ? "1" : "0") : "2",
                "deliveryFeeReduceRate", "0", "minDeliveryFeeReduceRate", "0", "maxDeliveryFeeReduceRate", "0",
                "retailPrice", J.s(p, "retailPrice"), "bizType", "1", "validityManageType", "0",
                "isAttachment", "1", "isMaterial", st.table("sellmaterials").stream()
                        .anyMatch(m -> m.getAsJsonArray("productIds").contains(new com.google.gson.JsonPrimitive(id))) ? "1" : "0");
        if (sup) {
            o.addProperty("supplierId", J.s(p, "supplierId"));
            o.addProperty("supplierName", J.s(supplier, "name"));
            o.addProperty("supplierTelephone", J.s(supplier, "telephone"));
            o.addProperty("telephone", J.s(supplier, "telephone"));
            JsonArray promos = new JsonArray();
            for (JsonObject pr : st.table("promotions")) {
                if (pr.getAsJsonArray("productIds").contains(new com.google.gson.JsonPrimitive(id))) promos.add(promotion(pr));
            }
            o.add("promotionList", promos);
            o.add("productPromotionList", promos.deepCopy());
            if (promos.size() > 0) {
                JsonObject first = promos.get(0).getAsJsonObject();
                o.addProperty("promotionId", J.s(first, "promotionId"));
                o.addProperty("tipWords", J.s(first, "promotionName"));
                o.addProperty("promotionWords", J.s(first, "promotionDescription"));
            }
        } else {
            o.addProperty("distDcId", J.s(p, "dcId"));
            o.addProperty("distDCId", J.s(p, "dcId"));
            o.addProperty("dcId", J.s(p, "dcId"));
            o.addProperty("distDcName", J.s(dc, "name"));
            o.addProperty("dcName", J.s(dc, "name"));
            o.addProperty("distDcDescription", J.s(dc, "description"));
            o.addProperty("hotProductId", J.b(p, "hot") ? id : "");
        }
        return o;
    }

    static JsonObject promotion(JsonObject pr) {
        JsonArray benefits = new JsonArray();
        if (!J.s(pr, "benefitProductId").isEmpty()) {
            benefits.add(J.o("benefitProductId", J.s(pr, "benefitProductId"), "benefitProductQty", J.s(pr, "benefitQty"),
                    "benefitProductName", ""));
        }
        return Beans.of("PromotionBean", "promotionId", J.s(pr, "id"), "promotionName", J.s(pr, "name"),
                "promotionCode", J.s(pr, "id"), "promotionTips", J.s(pr, "description"),
                "promotionDescription", J.s(pr, "description"), "description", J.s(pr, "description"),
                "promotionType", J.i(J.s(pr, "type"), 1), "hasPromotionType", J.i(J.s(pr, "type"), 1),
                "isSuffice", false, "benefitList", benefits);
    }

    /** The products that pass the usual list filters of the request (a category may be a list of codes). */
    static List<JsonObject> filter(Req r, List<JsonObject> from) {
        String kw = r.p("productCondition", "filter", "condition", "searchCondition");
        String cat = r.p("productCategoryCode", "categoryCode");
        String prop = r.p("productPropertyId", "propertyId");
        String brand = r.p("productBrandId", "brandId");
        String supplier = r.p("supplierId");
        String dc = r.p("dcId");
        String service = r.p("service", "serviceType", "productServiceType");
        boolean stockOnly = "1".equals(r.p("havingStock"));
        long beg = r.has("begDate") ? J.parseTime(r.p("begDate")) : -1;
        long end = r.has("endDate") ? J.parseTime(r.p("endDate")) : -1;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : from) {
            JsonObject b = brand(r.state, p);
            if (!kw.isEmpty() && !(J.s(p, "name").contains(kw) || J.s(p, "code").contains(kw)
                    || J.s(p, "barCode").contains(kw) || J.s(b, "name").contains(kw))) continue;
            if (!cat.isEmpty() && J.csv(cat).stream().noneMatch(J.s(p, "categoryCode")::startsWith)) continue;
            if (!prop.isEmpty() && !prop.equals(J.s(p, "propertyId"))) continue;
            if (!brand.isEmpty() && !brand.equals(J.s(p, "brandId"))) continue;
            if (!supplier.isEmpty() && !supplier.equals(J.s(p, "supplierId"))) continue;
            if (!dc.isEmpty() && !dc.equals(J.s(p, "dcId"))) continue;
            if ("service".equals(service) || "1".equals(service)) {
                if (!J.b(p, "service")) continue;
            } else if ("2".equals(service)) {
                if (isSupplier(p)) continue;
            } else if ("0".equals(service) && (!isSupplier(p) || J.b(p, "service"))) {
                continue;
            }
            if (stockOnly && stock(p).signum() <= 0) continue;
            long t = J.parseTime(J.s(p, "createTime"));
            if (beg > 0 && t < beg) continue;
            if (end > 0 && t > end) continue;
            out.add(p);
        }
        sort(r, out);
        return out;
    }

    /** Sorts by orderCondition (a product field, e.g. taxPrice, firstImpTime, distQty) and orderConditionType. */
    static void sort(Req r, List<JsonObject> list) {
        String field = r.p("orderCondition");
        if (field.isEmpty()) return;
        boolean desc = "desc".equalsIgnoreCase(r.p("orderConditionType")) || "1".equals(r.p("orderConditionType"));
        String key = field.equals("firstImpTime") || field.equals("createTime") ? "createTime"
                : field.equals("distQty") || field.equals("stock") ? "stock" : field;
        Comparator<JsonObject> c = (a, b) -> {
            String x = J.s(a, key), y = J.s(b, key);
            if (x.matches("-?[0-9.]+") && y.matches("-?[0-9.]+")) return J.d(x).compareTo(J.d(y));
            return x.compareTo(y);
        };
        list.sort(desc ? c.reversed() : c);
    }

    static List<JsonObject> dcProducts(State st) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : st.table("products")) if (!isSupplier(p)) out.add(p);
        return out;
    }

    static List<JsonObject> supplierProducts(State st) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : st.table("products")) if (isSupplier(p)) out.add(p);
        return out;
    }

    static List<JsonElement> beans(Req r, List<JsonObject> products) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject p : products) out.add(bean(r, p));
        return out;
    }

    static JsonObject needProduct(Req r, String id) {
        JsonObject p = r.state.find("products", id);
        if (p == null) throw new Refused("商品不存在或已下架");
        return p;
    }
}
