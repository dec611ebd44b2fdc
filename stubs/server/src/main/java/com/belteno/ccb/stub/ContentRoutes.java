/* Part of the stand-in for the app's backend: home layout, topics, posters, articles, sales materials,
 * messages and training. */
package com.belteno.ccb.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

final class ContentRoutes {
    private ContentRoutes() {
    }

    static void register(BackendStub s) {
        s.on("/home/product", r -> {
            JsonArray floors = new JsonArray();
            for (JsonObject f : r.state.table("homeFloors")) floors.add(floor(r, f));
            JsonObject content = J.o("backgroundColor", "#F5F5F5", "backgroundImgFlag", "0", "backgroundImg", "",
                    "titleFontColor", "#333333", "titleFontNoColor", "#999999", "subTitleFontColor", "#666666",
                    "subTitleFontNoColor", "#999999", "subTitleLeftBgColor", "#FF6A00", "subTitleRightBgColor", "#FF3D00",
                    "gapColor", "#EEEEEE");
            return J.o("content", content, "materials", floors);
        });
        s.on("/home/getMaterialModifyTime", r -> J.o("materialModifyTime", homeModifyTime(r.state)));
        s.on("/poster/all", r -> {
            for (JsonObject p : r.state.table("posters")) {
                boolean isClosed = r.ctx().list("closedPosters").stream().anyMatch(c -> J.s(p, "id").equals(J.s(c, "id")));
                if (isClosed) continue;
                return Beans.of("PosterBean", "posterId", J.s(p, "id"), "imageUrl", J.s(p, "imageUrl"),
                        "jumpType", J.s(p, "jumpType"), "jumpUrl", J.s(p, "jumpUrl"), "supplierId", J.s(p, "supplierId"),
                        "isService", J.s(p, "isService"), "status", "0", "cancelList", J.s(p, "cancelList"), "pcUrl", "");
            }
            return null;
        });
        s.on("/poster/closePoster", r -> {
            String id = r.need("posterId", "缺少海报");
            if (r.state.find("posters", id) == null) throw new Refused("海报不存在");
            r.ctx().list("closedPosters").add(J.o("id", id, "time", r.state.nowText()));
            return null;
        });
        s.on("/article/list", r -> {
            List<JsonElement> rows = new ArrayList<>();
            List<JsonObject> arts = new ArrayList<>(r.state.table("articles"));
            arts.sort((a, b) -> J.s(b, "putTop").compareTo(J.s(a, "putTop")) != 0 ? J.s(b, "putTop").compareTo(J.s(a, "putTop"))
                    : J.s(b, "createTime").compareTo(J.s(a, "createTime")));
            for (JsonObject a : arts) rows.add(Beans.of("FlipperBean", a));
            return r.page(rows);
        });
        s.on("/product/productSellmaterials", r -> {
            JsonArray out = new JsonArray();
            String pid = r.need("productId", "请选择商品");
            for (JsonObject m : r.state.table("sellmaterials")) {
                if (m.getAsJsonArray("productIds").contains(new JsonPrimitive(pid))) out.add(sellmaterial(r, m));
            }
            return out;
        });
        s.on("/select/allSellmaterialTags", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : r.state.table("materialTags")) {
                out.add(Beans.of("MaterialTagBean", "id", J.s(t, "id"), "code", J.s(t, "code"), "name", J.s(t, "name"),
                        "createTime", "2025-01-01 00:00:00", "useStatus", "1"));
            }
            return out;
        });
        s.on("/home/sellmaterials", r -> {
            String tag = r.p("sellmaterialTagId");
            String q = r.p("searchCondition");
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject m : r.state.table("sellmaterials")) {
                if (!tag.isEmpty() && !tag.equals(J.s(m, "tagId"))) continue;
                if (!q.isEmpty() && !J.s(m, "title").contains(q) && !J.s(m, "description").contains(q)) continue;
                rows.add(sellmaterial(r, m));
            }
            return r.page(rows);
        });
        s.on("/home/sellmaterialProducts", r -> {
            JsonObject m = r.state.find("sellmaterials", r.need("sellmaterialId", "请选择物料"));
            if (m == null) throw new Refused("物料不存在");
            return r.page(Catalog.beans(r, products(r, m.getAsJsonArray("productIds"))));
        });
        s.on("/product/material", r -> {
            JsonObject t = topic(r, r.p("materialId", "id"));
            JsonArray tabs = new JsonArray();
            for (JsonElement e : t.getAsJsonArray("tabs")) {
                JsonObject tab = e.getAsJsonObject();
                tabs.add(J.o("id", J.s(tab, "id"), "code", J.s(tab, "code"), "name", J.s(tab, "name"),
                        "data", Catalog.beans(r, products(r, tab.getAsJsonArray("productIds")))));
            }
            JsonObject info = Beans.of("MaterialInfoBean", "id", J.s(t, "id"), "name", J.s(t, "name"),
                    "detailUrl", J.s(t, "detailUrl"), "url", J.s(t, "detailUrl"), "hotTags", t.get("hotTags"),
                    "lineProductNum", t.get("lineProductNum"), "eventType", 1);
            return J.o("materialInfo", info, "categoryProductInfo", tabs);
        });
        // a topic page as floors: each tab a product floor (template 10004) whose products come by its id
        s.on("/material/second/detail", r -> {
            JsonObject t = topic(r, r.need("materialId", "缺少专题"));
            JsonArray floors = new JsonArray();
            for (JsonElement e : t.getAsJsonArray("tabs")) {
                JsonObject tab = e.getAsJsonObject();
                floors.add(Beans.of("MaterialBean", "id", J.s(tab, "id"), "name", J.s(tab, "name"), "templateId", "10004",
                        "showProduct", "1", "showBrand", "0", "content", Beans.of("ContentBean", "title", J.s(tab, "name"),
                                "imgList", new JsonArray(), "brandList", new JsonArray(), "productList", new JsonArray())));
            }
            JsonObject content = J.o("backgroundColor", "#FFF3E0", "backgroundImgFlag", false, "tabFontColor", "#333333",
                    "tabClickFontColor", "#E61E10", "floorFontColor", "#333333", "titleFontColor", "#333333");
            return J.o("name", J.s(t, "name"), "content", content, "materials", floors);
        });
        s.on("/material/second/materialProductLists", r -> {
            List<JsonObject> all = topicProducts(r, r.need("materialId", "缺少专题"), r.state.table("products"));
            return J.o("productList", Catalog.beans(r, all), "dataCount", all.size());
        });
        s.on("/material/second/direct/materialProductLists", r -> {
            List<JsonObject> all = topicProducts(r, r.need("materialId", "缺少专题"), Catalog.supplierProducts(r.state));
            JsonArray groups = new JsonArray();
            for (JsonObject sp : r.state.table("suppliers")) {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject p : all) if (J.s(sp, "id").equals(J.s(p, "supplierId"))) mine.add(p);
                if (!mine.isEmpty()) {
                    groups.add(J.o("content", J.s(sp, "name"), "supplierId", J.s(sp, "id"),
                            "productList", Catalog.beans(r, mine)));
                }
            }
            return J.o("supplierLists", groups, "dataCount", groups.size());
        });
        // messages: the list endpoints, and read flags (their URLs are the stand-in's, README "Stand-ins")
        s.on("/message/list", r -> r.page(messages(r, true, false)));
        s.on("/message/messageAndArrivalNoticeTotalList", r -> r.page(messages(r, true, true)));
        s.on("/arrivalNotice/ccbArrivalNoticeList", r -> r.page(messages(r, false, true)));
        s.on("/message/unreadCount", r -> {
            int msgs = 0, notices = 0;
            for (JsonElement m : messages(r, true, false)) msgs += "1".equals(J.s(m.getAsJsonObject(), "readStatus")) ? 1 : 0;
            for (JsonElement m : messages(r, false, true)) notices += "0".equals(J.s(m.getAsJsonObject(), "readStatus")) ? 1 : 0;
            return J.o("totalCount", msgs + notices, "messageCount", msgs, "arrivalNoticeCount", notices);
        });
        s.on("/message/detail", r -> {
            String id = r.need("pushMessageId", "缺少消息");
            for (JsonElement m : messages(r, true, false)) if (id.equals(J.s(m.getAsJsonObject(), "id"))) return m;
            throw new Refused("消息不存在");
        });
        s.on("/message/updateReadStatus", r -> {
            String id = r.need("pushMessageId", "缺少消息");
            if (r.state.find("messages", id) == null) throw new Refused("消息不存在");
            markRead(r, id);
            return null;
        });
        s.on("/message/updateAllReadStatus", r -> {
            for (JsonObject m : r.state.table("messages")) markRead(r, J.s(m, "id"));
            for (JsonObject n : r.ctx().list("arrivalNotices")) n.addProperty("readStatus", "1");
            return null;
        });
        s.on("/arrivalNotice/updateReadStatus", r -> {
            JsonObject n = r.ctx().byId("arrivalNotices", r.need("id", "缺少通知"));
            if (n == null) throw new Refused("通知不存在");
            n.addProperty("readStatus", "1");
            return null;
        });
        // training
        s.on("/tcPlay/playList", r -> {
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject c : CatalogueRoutes.children(r.state, "trainCategories", "")) {
                JsonArray subs = new JsonArray();
                for (JsonObject k : CatalogueRoutes.children(r.state, "trainCategories", J.s(c, "id"))) subs.add(secCategory(k));
                rows.add(Beans.of("TrainBean", "parentId", J.s(c, "id"), "parentName", J.s(c, "name"),
                        "parentImgURL", J.s(c, "imgUrl"), "coursewareList", courses(r, J.s(c, "id"), true),
                        "secondLevelCategoryList", subs));
            }
            return r.page(rows);
        });
        s.on("/tcPlay/getBanner", r -> {
            JsonArray banner = new JsonArray();
            for (JsonObject c : r.state.table("courses")) {
                if (J.b(c, "banner")) banner.add(Beans.of("Ads", "id", J.s(c, "id"), "name", J.s(c, "name"), "imgUrl", J.s(c, "imgUrl")));
            }
            return J.o("banner", banner);
        });
        s.on("/tcPlay/getChild", r -> {
            String id = r.need("courseCategoryId", "请选择课程分类");
            JsonArray subs = new JsonArray();
            for (JsonObject k : CatalogueRoutes.children(r.state, "trainCategories", id)) subs.add(secCategory(k));
            return J.o("childCategoryList", subs, "childCoursewareList", courses(r, id, false));
        });
        s.on("/tcPlay/playCourse", r -> {
            JsonObject c = r.state.find("courses", r.need("coursewareId", "请选择课件"));
            if (c == null) throw new Refused("课件不存在");
            JsonObject cat = r.state.find("trainCategories", J.s(c, "categoryId"));
            JsonArray related = new JsonArray();
            for (JsonObject o : r.state.table("courses")) {
                if (o != c && J.s(o, "categoryId").equals(J.s(c, "categoryId"))) related.add(course(o));
            }
            return Beans.of("CoursewareBean", "coursewareId", J.s(c, "id"), "coursewareName", J.s(c, "name"),
                    "code", J.s(c, "code"), "description", J.s(c, "description"), "categoryName", J.s(cat, "name"),
                    "imgUrl", J.s(c, "imgUrl"), "timeLength", J.s(c, "timeLength"), "fileSize", J.s(c, "fileSize"),
                    "makeDate", J.s(c, "makeDate"), "makeEmpName", J.s(c, "makeEmpName"), "askEmpName", J.s(c, "askEmpName"),
                    "fileCode", J.s(c, "code"), "OSSFileUrl", J.s(c, "fileUrl"), "relatedCourseList", related);
        });
        s.on("/tcPlay/recordLog", r -> {
            String id = r.need("coursewareId", "缺少课件");
            if (r.state.find("courses", id) == null) throw new Refused("课件不存在");
            long beg = J.parseTime(r.p("beginTime")), end = J.parseTime(r.p("endTime"));
            if (beg < 0 || end < beg) throw new Refused("观看时间不正确");
            r.ctx().list("viewRecords").add(J.o("coursewareId", id, "beginTime", r.p("beginTime"), "endTime", r.p("endTime"),
                    "seconds", (end - beg) / 1000));
            return null;
        });
        s.on("/home/pic/ev", r -> {
            r.ctx().list("screenshots").add(J.o("time", r.state.nowText()));
            return null;
        });
    }

    static long homeModifyTime(State st) {
        return J.parseTime("2025-04-01 00:00:00") + st.table("homeFloors").toString().hashCode() % 100000L;
    }

    private static JsonObject floor(Req r, JsonObject f) {
        JsonObject c = f.getAsJsonObject("content");
        JsonArray imgs = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("imgList")) {
            JsonObject i = e.getAsJsonObject();
            imgs.add(Beans.of("ImgBean", "id", J.s(i, "id"), "name", J.s(i, "name"), "url", J.s(i, "url"),
                    "desc", J.s(i, "name"), "detailUrl", J.s(i, "detailUrl"), "eventAction", J.s(i, "eventAction"),
                    "materialName", J.s(i, "name"), "eventType", i.get("eventType").getAsInt(),
                    "productList", i.has("productIds") ? J.arr(Catalog.beans(r, products(r, i.getAsJsonArray("productIds")))) : new JsonArray()));
        }
        JsonArray brands = new JsonArray();
        if (c.has("brandIds")) {
            for (JsonElement id : c.getAsJsonArray("brandIds")) {
                JsonObject b = r.state.find("brands", id.getAsString());
                List<JsonObject> ps = new ArrayList<>();
                for (JsonObject p : r.state.table("products")) if (J.s(b, "id").equals(J.s(p, "brandId"))) ps.add(p);
                brands.add(Beans.of("BrandsBean", "id", J.s(b, "id"), "name", J.s(b, "name"), "showMoreStatus", "1",
                        "productList", Catalog.beans(r, ps)));
            }
        }
        JsonArray products = c.has("productIds") ? J.arr(Catalog.beans(r, products(r, c.getAsJsonArray("productIds"))))
                : new JsonArray();
        JsonObject content = Beans.of("ContentBean", "title", J.s(c, "title"), "templateName", J.s(f, "name"),
                "imgList", imgs, "brandList", brands, "productList", products, "autoplay", J.b(c, "autoplay"),
                "autoplaySpeed", 5000, "carousel", 1, "bgColor", "#FFFFFF", "textColor", "#333333", "nums", "4", "rows", "1");
        JsonElement flash = f.has("flashSaleId") ? CatalogueRoutes.flashSale(r, J.s(f, "flashSaleId")) : Beans.of("FlashSaleBean");
        return Beans.of("MaterialBean", "id", J.s(f, "id"), "name", J.s(f, "name"), "templateId", J.s(f, "templateId"),
                "showProduct", J.s(f, "showProduct"), "showBrand", J.s(f, "showBrand"), "content", content, "flashSale", flash);
    }

    static List<JsonObject> products(Req r, JsonArray ids) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject p = r.state.find("products", id.getAsString());
            if (p != null) out.add(p);
        }
        return out;
    }

    private static JsonObject topic(Req r, String id) {
        JsonObject t = r.state.find("topics", id);
        if (t == null) throw new Refused("活动不存在或已结束");
        return t;
    }

    /** The products of a home floor, a topic's tab or a topic (all its tabs) among the given ones. */
    static List<JsonObject> topicProducts(Req r, String materialId, List<JsonObject> among) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject floor = r.state.find("homeFloors", materialId);
        if (floor != null && floor.getAsJsonObject("content").has("productIds")) {
            for (JsonObject p : products(r, floor.getAsJsonObject("content").getAsJsonArray("productIds"))) {
                if (among.contains(p)) out.add(p);
            }
            return out;
        }
        for (JsonObject k : r.state.table("topics")) {
            for (JsonElement tab : k.getAsJsonArray("tabs")) {
                if (!materialId.equals(J.s(tab.getAsJsonObject(), "id"))) continue;
                for (JsonObject p : products(r, tab.getAsJsonObject().getAsJsonArray("productIds"))) {
                    if (among.contains(p)) out.add(p);
                }
                return out;
            }
        }
        JsonObject t = topic(r, materialId);
        for (JsonObject p : among) {
            for (JsonElement tab : t.getAsJsonArray("tabs")) {
                if (tab.getAsJsonObject().getAsJsonArray("productIds").contains(new JsonPrimitive(J.s(p, "id")))) {
                    out.add(p);
                    break;
                }
            }
        }
        return out;
    }

    static JsonObject sellmaterial(Req r, JsonObject m) {
        JsonObject first = r.state.find("products", m.getAsJsonArray("productIds").get(0).getAsString());
        boolean sup = first != null && Catalog.isSupplier(first);
        return Beans.of("SellmaterialBean", "sellmaterialid", J.s(m, "id"), "sellmaterialCode", J.s(m, "code"),
                "sellmaterialTitle", J.s(m, "title"), "sellmaterialDescription", J.s(m, "description"),
                "sellmaterialType", J.s(m, "type"), "mainImgUrl", J.s(m, "mainImgUrl"),
                "sellmaterialImgs", m.get("imgs").deepCopy(), "sellmaterialproducts", m.get("productIds").deepCopy(),
                "isService", first != null && J.b(first, "service") ? "1" : "0",
                "serviceType", sup ? (J.b(first, "service") ? "1" : "0") : "2", "supplierId", J.s(first, "supplierId"));
    }

    private static void markRead(Req r, String messageId) {
        if (r.ctx().byId("readMessages", messageId) == null) r.ctx().list("readMessages").add(J.o("id", messageId));
    }

    /** Messages and/or arrival notices (those of products now in stock), newest first. The app reads a message's
     *  readStatus "1" as unread, a notice's "0" as unread. */
    private static List<JsonElement> messages(Req r, boolean msgs, boolean notices) {
        List<JsonObject> rows = new ArrayList<>();
        if (msgs) {
            for (JsonObject m : r.state.table("messages")) {
                rows.add(Beans.of("MsgBean", "id", J.s(m, "id"), "pushMessageId", J.s(m, "id"), "title", J.s(m, "title"),
                        "content", J.s(m, "content"), "sendTime", J.s(m, "sendTime"), "messageType", J.s(m, "messageType"),
                        "type", "1", "jumpToPage", J.s(m, "jumpToPage"), "jumpToId", J.s(m, "jumpToId"),
                        "productImgUrl", J.s(m, "productImgUrl"), "subCustomerId", r.storeId(),
                        "readStatus", r.ctx().byId("readMessages", J.s(m, "id")) == null ? "1" : "0"));
            }
        }
        if (notices) {
            for (JsonObject n : r.ctx().list("arrivalNotices")) {
                JsonObject p = r.state.find("products", J.s(n, "productId"));
                boolean arrived = Catalog.stock(p).signum() > 0;
                rows.add(Beans.of("MsgBean", "id", J.s(n, "id"), "pushMessageId", J.s(n, "id"), "type", "2",
                        "title", arrived ? "到货通知" : "到货提醒已订阅",
                        "content", J.s(p, "name") + (arrived ? " 已到货" : " 到货后将通知您"),
                        "sendTime", J.s(n, "createTime"), "messageType", "4", "jumpToPage", "2", "jumpToId", J.s(p, "id"),
                        "supplierId", J.s(n, "supplierId"), "productImgUrl", Catalog.img(p), "subCustomerId", r.storeId(),
                        "readStatus", J.s(n, "readStatus")));
            }
        }
        rows.sort((a, b) -> J.s(b, "sendTime").compareTo(J.s(a, "sendTime")));
        return new ArrayList<>(rows);
    }

    private static JsonObject secCategory(JsonObject k) {
        return Beans.of("SecCategoryBean", "id", J.s(k, "id"), "name", J.s(k, "name"), "imgUrl", J.s(k, "imgUrl"));
    }

    private static JsonObject course(JsonObject c) {
        return Beans.of("CourseBean", "id", J.s(c, "id"), "name", J.s(c, "name"), "imgUrl", J.s(c, "imgUrl"),
                "timeLength", J.s(c, "timeLength"), "type", J.s(c, "fileUrl").endsWith(".pdf") ? "1" : "0");
    }

    /** The courses of a category (with those of its sub-categories when deep). */
    private static JsonArray courses(Req r, String categoryId, boolean deep) {
        JsonArray out = new JsonArray();
        for (JsonObject c : r.state.table("courses")) {
            JsonObject cat = r.state.find("trainCategories", J.s(c, "categoryId"));
            if (categoryId.equals(J.s(c, "categoryId")) || deep && categoryId.equals(J.s(cat, "parentId"))) out.add(course(c));
        }
        return out;
    }

}
