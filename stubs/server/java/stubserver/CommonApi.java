// Part of the replacement shop server (stubs/server), a stand-in for tests and manual runs; not the real server.
package stubserver;

import stubserver.Store.Goods;
import stubserver.Store.Order;
import stubserver.Store.Review;
import stubserver.Store.User;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

/** The common script (plain, never encrypted): home, catalogue, goods, reviews and community, rates, version, tracking. */
final class CommonApi {
    private final Store st;

    CommonApi(Store st) { this.st = st; }

    Reply handle(Req q) {
        User u = st.users.get(q.s("user_id"));
        switch (q.action) {
            case "app_home_page": return home(q, u);
            case "get_all_category": return categories();
            case "get_goods_by_category": {
                Set<String> cats = st.catAndBelow(q.s("cid"));
                return list(q, u, g -> cats.contains(g.catId), true);
            }
            case "get_goods_by_search": return search(q, u);
            case "free_shipping": return list(q, u, g -> g.has('F'), false);
            case "clearance": return list(q, u, g -> g.has('C'), false);
            case "get_goods_info_to_app": return goodsInfo(q, u);
            case "get_goods_info": return goodsHtml(q);
            case "get_multiple_goods_info": return multipleGoods(q, u);
            case "get_review_size_info": return reviewSizes(q);
            case "get_goods_review": return goodsReviews(q, u);
            case "get_all_review": return feed(q, u, r -> true, false);
            case "get_my_review": return feed(q, u, r -> u != null && r.userId.equals(u.id), true);
            case "do_like": return like(q, u);
            case "get_no_review_goods": return unreviewed(q, u);
            case "add_review": return addReview(q, u);
            case "get_huilv": return Reply.json(st.map("huilv"));
            case "get_version_android": return version(q);
            case "get_sign_popup": return Reply.json(st.map("sign_popup"));
            case "get_tracking": return tracking(q);
            case "app_remarketing": st.remarketing.add(q.s("url")); return Reply.json(Json.obj("status", "1"));
            case "app_remarketing_order": return Reply.json(Json.obj("status", "1"));
            case "collect_cpi": st.cpi.add(Json.write(q.p())); return Reply.json(Json.obj("status", "1"));
            default: return Reply.notFound("unknown m_action on common: " + q.action);
        }
    }

    // ---- home and categories ----

    private Reply home(Req q, User u) {
        long now = Store.now();
        List<Object> banners = new ArrayList<>();
        for (Object o : st.list("banners")) {
            Map<String, Object> b = new LinkedHashMap<>(cast(o));
            long end = now + ((Number) b.remove("days")).longValue() * Store.DAY;
            boolean product = b.containsKey("goods_id");
            b.put("image", st.img((String) b.get("image")));
            b.put("url", product ? "sammydress://product?goods_id=" + b.get("goods_id")
                    : "sammydress://category?category_id=" + b.get("cat_id") + "&category_name=" + java.net.URLEncoder.encode(st.catName((String) b.get("cat_id")), java.nio.charset.StandardCharsets.UTF_8));
            b.putAll(Json.obj("startTime", String.valueOf(now - Store.DAY), "endTime", String.valueOf(end),
                    "serverTime", String.valueOf(now), "leftTime", String.valueOf(end - now)));
            banners.add(b);
        }
        Map<String, Object> banner = new LinkedHashMap<>(banners.isEmpty() ? Json.obj() : cast(banners.get(0)));
        banner.put("data", banners);
        List<Object> root = new ArrayList<>();
        for (Map<String, Object> c : st.cats)
            if ("0".equals(c.get("parent_id"))) root.add(Json.obj("cat_id", c.get("cat_id"), "cat_name", c.get("name"), "pic", st.img("images/cat/" + c.get("cat_id") + ".jpg")));
        List<Goods> all = visible(g -> true);
        all.sort(order("hot"));
        int page = q.i("cur_page", 1), size = q.i("page_size", 20);
        List<Object> items = new ArrayList<>();
        for (Goods g : StubServer.page(all, page, size)) items.add(st.item(g, u));
        return Reply.json(Json.obj("result_num", all.size(), "total_page", pages(all.size(), size), "cur_page", page, "server_time", now,
                "banner", banner, "root_cat", root, "top_promote_banner", st.list("top_promote_banner"), "goods_list", items));
    }

    private Reply categories() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map<String, Object> c : st.cats)
            out.put((String) c.get("cat_id"), Json.obj("cat_id", Long.valueOf((String) c.get("cat_id")), "parent_id", Long.valueOf((String) c.get("parent_id")),
                    "level", Long.valueOf((String) c.get("level")), "sort", Long.valueOf((String) c.get("sort")), "name", c.get("name"),
                    "image", st.img("temp/default/images/category_icon/" + ((String) c.get("name")).toLowerCase() + "@2x.png")));
        return Reply.json(out);
    }

    // ---- goods lists: filter, sort, page ----

    private List<Goods> visible(Predicate<Goods> p) {
        List<Goods> out = new ArrayList<>();
        for (Goods g : st.goods) if (!g.has('X') && p.test(g)) out.add(g);
        return out;
    }

    /** Sort orders by name: new, price low/asc, price high/desc, discount/sale, review/rate, else hot (best sellers). */
    private Comparator<Goods> order(String by) {
        String o = by == null ? "" : by.toLowerCase(Locale.US);
        if (o.contains("new")) return Comparator.comparingLong((Goods g) -> -g.addTime);
        if (o.contains("low") || o.contains("asc")) return Comparator.comparingDouble((Goods g) -> g.price);
        if (o.contains("high") || o.contains("desc")) return Comparator.comparingDouble((Goods g) -> -g.price);
        if (o.contains("discount") || o.contains("sale")) return Comparator.comparingDouble((Goods g) -> g.price / g.market);
        if (o.contains("rev") || o.contains("rate")) return Comparator.comparingInt((Goods g) -> -reviewsOf(g.id).size());
        return Comparator.comparingInt((Goods g) -> -g.sales);
    }

    private static final String[] BRIEFS = {"color", "size", "material"};
    private static final String[] ATTR_NAMES = {"Color", "Size", "Material"};

    private static String attr(Goods g, String brief) { return brief.equals("color") ? g.color : brief.equals("size") ? g.size : g.material; }

    private Reply list(Req q, User u, Predicate<Goods> scope, boolean priceFilter) {
        List<Goods> all = visible(scope);
        // aditional = onSale,priorityDispatch,freeShipping,mobileExclusive as 0/1 flags
        String[] ad = q.s("aditional").split(",");
        char[] flags = {'S', 'P', 'F', 'M'};
        for (int k = 0; k < flags.length && k < ad.length; k++) if ("1".equals(ad[k].trim())) { char fl = flags[k]; all.removeIf(g -> !g.has(fl)); }
        // selected_attr_list = brief_keyword~brief_keyword: one of each brief's keywords must match
        Map<String, Set<String>> sel = new LinkedHashMap<>();
        for (String s : q.s("selected_attr_list").split("~")) {
            int us = s.indexOf('_');
            if (us > 0) sel.computeIfAbsent(s.substring(0, us).toLowerCase(Locale.US), k -> new LinkedHashSet<>()).add(s.substring(us + 1));
        }
        List<Goods> flagged = new ArrayList<>(all);
        all.removeIf(g -> !chosen(g, sel, null));
        // cat_id (promotion lists) = one category of the listed goods; its counts follow the other choices
        String cat = q.s("cat_id");
        Predicate<Goods> inCat = g -> cat.isEmpty() || g.catId.equals(cat);
        Map<String, Integer> catCounts = new TreeMap<>();
        for (Goods g : all) catCounts.merge(g.catId, 1, Integer::sum);
        List<Object> catList = new ArrayList<>();
        for (Map.Entry<String, Integer> e : catCounts.entrySet())
            catList.add(Json.obj("cat_id", e.getKey(), "keyword", st.catName(e.getKey()), "goods_num", String.valueOf(e.getValue())));
        all.removeIf(inCat.negate());
        List<Object> ranges = st.list("price_ranges");
        Map<String, Object> priceList = new TreeMap<>(Comparator.comparingInt(Integer::parseInt));
        for (int k = 0; k < ranges.size(); k++) {
            double lo = num(ranges.get(k), 0), hi = num(ranges.get(k), 1);
            long n = all.stream().filter(g -> g.price >= lo && g.price < hi).count();
            if (n > 0) priceList.put(String.valueOf(k), Json.obj("0", Store.money(lo), "1", Store.money(hi), "goods_num", String.valueOf(n)));
        }
        String pk = q.s("selected_price_num");
        all.removeIf(g -> !inPrice(g, ranges, pk));
        List<Object> attrList = new ArrayList<>();
        for (int k = 0; k < BRIEFS.length; k++) {
            Map<String, Integer> counts = new TreeMap<>();
            for (Goods g : flagged) if (inCat.test(g) && inPrice(g, ranges, pk) && chosen(g, sel, BRIEFS[k])) counts.merge(attr(g, BRIEFS[k]), 1, Integer::sum);
            List<Object> keys = new ArrayList<>();
            Set<String> chosen = sel.getOrDefault(BRIEFS[k], new LinkedHashSet<>());
            for (Map.Entry<String, Integer> e : counts.entrySet())
                keys.add(Json.obj("keyword", e.getKey(), "goods_num", String.valueOf(e.getValue()), "style", chosen.contains(e.getKey()) ? "1" : "0"));
            attrList.add(Json.obj("search_attr_name", ATTR_NAMES[k], "search_attr_brief", BRIEFS[k], "search_key", keys));
        }
        all.sort(order(q.s("orderby")));
        int page = Math.max(1, q.i("page", q.i("cur_page", 1))), size = q.i("limit", q.i("page_size", 20));
        List<Object> items = new ArrayList<>();
        for (Goods g : StubServer.page(all, page, size)) items.add(st.item(g, u));
        Map<String, Object> out = Json.obj("result_num", all.size(), "total_page", pages(all.size(), size), "cur_page", page, "goods_list", items);
        if (priceFilter) out.put("price_list", priceList); else out.put("cat_list", catList);
        out.put("attr_list", attrList);
        return Reply.json(out);
    }

    /** Whether the goods has one of the chosen keywords of every brief (but the one left out). */
    private static boolean chosen(Goods g, Map<String, Set<String>> sel, String except) {
        for (Map.Entry<String, Set<String>> e : sel.entrySet()) if (!e.getKey().equals(except) && !e.getValue().contains(attr(g, e.getKey()))) return false;
        return true;
    }

    /** Whether the price is in the chosen price_list range (any when none is chosen). */
    private static boolean inPrice(Goods g, List<Object> ranges, String key) {
        if (!key.matches("\\d+") || Integer.parseInt(key) >= ranges.size()) return true;
        return g.price >= num(ranges.get(Integer.parseInt(key)), 0) && g.price < num(ranges.get(Integer.parseInt(key)), 1);
    }

    private Reply search(Req q, User u) {
        String[] words = q.s("keyword").toLowerCase(Locale.US).trim().split("\\s+");
        return list(q, u, g -> {
            String text = (g.name + " " + g.sn + " " + st.catName(g.catId) + " " + g.color + " " + g.material).toLowerCase(Locale.US);
            for (String w : words) if (!text.contains(w)) return false;
            return true;
        }, true);
    }

    /** Search suggestions: goods and category names containing the keyword, at most 10. */
    List<Object> suggestions(String keyword) {
        String k = keyword.toLowerCase(Locale.US).trim();
        Set<String> out = new LinkedHashSet<>();
        if (!k.isEmpty()) {
            for (Map<String, Object> c : st.cats) if (((String) c.get("name")).toLowerCase(Locale.US).contains(k)) out.add(((String) c.get("name")).toLowerCase(Locale.US));
            for (Goods g : visible(g -> true)) if (g.name.toLowerCase(Locale.US).contains(k)) out.add(g.name.toLowerCase(Locale.US));
        }
        return new ArrayList<Object>(out).subList(0, Math.min(10, out.size()));
    }

    // ---- one goods ----

    private List<Object> pictures(Goods g) {
        List<Object> pics = new ArrayList<>();
        for (int n = 1; n <= 3; n++)
            pics.add(Json.obj("img_id", g.id + "0" + n, "img_url", st.img("images/goods/" + g.sn + "_" + n + "_m.jpg"),
                    "thumb_url", st.img("images/goods/thumb/" + g.sn + "_" + n + ".jpg"), "img_original", st.img("images/goods/" + g.sn + "_" + n + ".jpg"),
                    "img_desc", g.name + " " + n));
        return pics;
    }

    private Map<String, Object> detail(Goods g, User u) {
        Map<String, Object> m = st.item(g, u);
        m.put("same_goods_list", st.sameGoods(g));
        m.put("pictures", pictures(g));
        return m;
    }

    private Reply goodsInfo(Req q, User u) {
        Goods g = st.goodsById.get(q.s("goods_id"));
        if (g == null) return Reply.json(Json.obj("msg", "No such goods"));
        Map<String, Object> m = detail(g, u);
        m.put("phone_attr_table", List.of(Json.obj("attr", Json.write(Json.obj("SKU", g.sn, "Color", g.color, "Size", g.size, "Material", g.material)))));
        Map<String, Object> chart = sizeChart(g);
        m.put("phone_size_table", sizeTable(chart));
        // a kind whose chart has a size conversion (shoes) goes to the app's chart page (android_asset/sizeChart.html) in
        // place of this table: size_chart and relate_size_chart as rows of cells, each over 15 characters
        boolean page = chart != null && chart.containsKey("convert");
        m.put("size_chart", page ? Json.write(chart.get("rows")) : "[]");
        m.put("relate_size_chart", page ? Json.write(chart.get("convert")) : "");
        m.put("delivery_level", g.has('P') ? 2 : 1);
        List<Review> rs = reviewsOf(g.id);
        m.put("review_count", rs.size());
        m.put("avg_rate", avg(rs));
        return Reply.json(m);
    }

    /** The size chart of the goods' kind (site.json size_charts, by category and those below it); null for a kind with none. */
    private Map<String, Object> sizeChart(Goods g) {
        for (Object o : st.list("size_charts"))
            if (((List<?>) cast(o).get("cat_ids")).stream().anyMatch(id -> st.catAndBelow((String) id).contains(g.catId))) return cast(o);
        return null;
    }

    /** A size chart's rows as an HTML table; "" for none. */
    private String sizeTable(Map<String, Object> chart) {
        if (chart == null) return "";
        List<?> rows = (List<?>) chart.get("rows");
        StringBuilder t = new StringBuilder("<table>");
        for (int k = 0; k < rows.size(); k++) {
            String tag = k == 0 ? "th" : "td";
            t.append("<tr>");
            for (Object c : (List<?>) rows.get(k)) t.append("<").append(tag).append(">").append(c).append("</").append(tag).append(">");
            t.append("</tr>");
        }
        return t.append("</table>").toString();
    }

    private Reply goodsHtml(Req q) {
        Goods g = st.goodsById.get(q.s("goods_id"));
        if (g == null) return Reply.text("");
        StringBuilder b = new StringBuilder("<p>" + g.name + ", " + g.material + ", colour " + g.color + ".</p>");
        for (int n = 1; n <= 3; n++) b.append("<img src=\"").append(st.img("images/goods/desc/" + g.sn + "_" + n + ".jpg")).append("\"/>");
        return Reply.text(b.toString());
    }

    private Reply multipleGoods(Req q, User u) {
        List<Object> out = new ArrayList<>();
        for (String id : q.s("goods_ids").split(",")) {
            Goods g = st.goodsById.get(id.trim());
            if (g != null) out.add(detail(g, u));
        }
        return Reply.json(out);
    }

    // ---- reviews and community ----

    private List<Review> reviewsOf(String goodsId) {
        List<Review> out = new ArrayList<>();
        for (Review r : st.reviews) if (r.goodsId.equals(goodsId)) out.add(r);
        return out;
    }

    private static double avg(List<Review> rs) {
        return rs.isEmpty() ? 0 : Math.round(rs.stream().mapToInt(r -> r.rate).average().orElse(0) * 10) / 10.0;
    }

    private Map<String, Object> review(Review r, User me) {
        List<Object> pics = new ArrayList<>();
        for (int n = 1; n <= r.photos; n++)
            pics.add(Json.obj("id", r.id + "0" + n, "img_id", r.id + "0" + n, "small_img", st.img("images/review/thumb/r" + r.id + "_" + n + ".jpg"),
                    "big_img", st.img("images/review/r" + r.id + "_" + n + "_600-800.jpg")));
        User author = st.users.get(r.userId);
        Goods g = st.goodsById.get(r.goodsId);
        return Json.obj("review_id", r.id, "goods_id", r.goodsId, "subject", r.subject, "content", r.content, "date", r.date,
                "rate_overall", r.rate, "is_like", me != null && r.likes.contains(me.id) ? "1" : "0", "review_reply_num", "0",
                "review_like_num", String.valueOf(r.likes.size()), "pic", pics, "video", Json.obj(),
                "user", Json.obj("author", author != null ? author.firstname : r.author, "avatar", st.img("images/avatar/" + r.userId.replace(':', '_') + ".jpg")),
                "image_size", Json.obj("goods_img", "600x800"), "is_pass", "1", "size", r.size,
                "goods_name", g == null ? "" : g.name, "goods_img", g == null ? "" : st.item(g, me).get("goods_img"));
    }

    private Reply goodsReviews(Req q, User u) {
        List<Review> rs = reviewsOf(q.s("goods_id"));
        rs.sort(Comparator.comparingLong((Review r) -> -r.date));
        List<Object> items = new ArrayList<>();
        for (Review r : StubServer.page(rs, q.i("cur_page", 1), q.i("page_size", 20))) items.add(review(r, u));
        return Reply.json(Json.obj("review_count", rs.size(), "avg_rate", avg(rs), "reviews", items));
    }

    private Reply reviewSizes(Req q) {
        List<Review> rs = reviewsOf(q.s("goods_id"));
        Map<String, Object> sizes = new TreeMap<>();
        for (Review r : rs) sizes.merge(r.size, 1L, (a, b) -> (Long) a + (Long) b);
        return Reply.json(Json.obj("goods_id", q.s("goods_id"), "review_count", rs.size(), "avg_rate", avg(rs), "size_info", sizes));
    }

    private Reply feed(Req q, User u, Predicate<Review> which, boolean mine) {
        long before = q.i("time", 0);
        List<Review> rs = new ArrayList<>();
        for (Review r : st.reviews) if (which.test(r) && (before <= 0 || r.date <= before)) rs.add(r);
        rs.sort(Comparator.comparingLong((Review r) -> -r.date));
        int page = q.i("cur_page", 1), size = q.i("page_size", 20);
        List<Object> items = new ArrayList<>();
        for (Review r : StubServer.page(rs, page, size)) items.add(review(r, u));
        return Reply.json(Json.obj("pass_review_num", rs.size(), "Array", Json.obj("cur_page", page, "total_page", pages(rs.size(), size), "reviews", items)));
    }

    private Reply like(Req q, User u) {
        if (u == null) return Reply.json(Json.obj("status", "failed", "msg", "Please sign in first"));
        for (Review r : st.reviews) {
            if (!r.id.equals(q.s("review_id"))) continue;
            boolean like = !"2".equals(q.s("type"));
            if (like ? !r.likes.add(u.id) : !r.likes.remove(u.id))
                return Reply.json(Json.obj("status", "failed", "msg", like ? "You already like this post" : "You have not liked this post"));
            return Reply.json(Json.obj("status", "success", "like_count", String.valueOf(r.likes.size()), "msg", like ? "Liked" : "Unliked"));
        }
        return Reply.json(Json.obj("status", "failed", "msg", "No such post"));
    }

    /** Goods from the user's paid orders that the user has not reviewed yet. */
    private Set<String> unreviewedIds(User u) {
        Set<String> ids = new LinkedHashSet<>();
        if (u != null)
            for (Order o : st.orders)
                if (o.userId.equals(u.id) && !"0".equals(o.status)) for (Map<String, Object> l : o.lines) ids.add((String) l.get("goods_id"));
        for (Review r : st.reviews) if (u != null && r.userId.equals(u.id)) ids.remove(r.goodsId);
        return ids;
    }

    private Reply unreviewed(Req q, User u) {
        List<Object> all = new ArrayList<>();
        for (String id : unreviewedIds(u)) {
            Map<String, Object> it = st.item(st.goodsById.get(id), u);
            all.add(Json.obj("goods_id", id, "goods_img", it.get("goods_img"), "goods_grid", it.get("goods_grid"), "image_size", it.get("image_size"), "goods_name", it.get("goods_name")));
        }
        int page = q.i("page", 1), size = q.i("page_size", 20);
        return Reply.json(Json.obj("cur_page", page, "total_page", pages(all.size(), size), "goods", StubServer.page(all, page, size)));
    }

    /** A review written in the app (account.WriteReviewActivity): kept with that goods' reviews; the first one of a bought goods earns review_points; "1" when kept. */
    private Reply addReview(Req q, User u) {
        if (u == null || !st.goodsById.containsKey(q.s("goods_id")) || q.s("content").trim().isEmpty()) return Reply.text("0");
        if (unreviewedIds(u).contains(q.s("goods_id"))) st.addPoints(u, (int) st.num("review_points"), "Review of " + st.goodsById.get(q.s("goods_id")).name, "");
        Review r = new Review();
        r.id = st.newId(); r.goodsId = q.s("goods_id"); r.userId = u.id; r.author = u.firstname; r.size = "";
        r.subject = q.s("subject"); r.content = q.s("content"); r.rate = q.i("rate", 5); r.date = Store.now();
        st.reviews.add(r);
        return Reply.text("1");
    }

    // ---- system ----

    private Reply version(Req q) {
        Map<String, Object> v = new LinkedHashMap<>(st.map("version"));
        if (compare(q.s("versionCode"), (String) v.get("version")) >= 0) return Reply.text("\"is newest\"");
        v.put("url", st.img((String) v.get("url")));
        return Reply.json(v);
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int c = Integer.compare(part(x, k), part(y, k));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int part(String[] p, int k) {
        try { return k < p.length ? Integer.parseInt(p[k].replaceAll("\\D.*", "")) : 0; } catch (NumberFormatException e) { return 0; }
    }

    private Reply tracking(Req q) {
        Order o = st.orderBySn(q.s("order_sn"));
        if (o == null || "0".equals(o.status) || !(q.s("trackno").isEmpty() || q.s("trackno").equals(o.trackNo)))
            return Reply.json(Json.obj("msg", "No tracking information yet"));
        String[][] steps = {{"0", "Warehouse", "Order paid, being packed"}, {"1", "Warehouse", "Shipped"}, {"4", "Sorting centre", "In transit"}, {"9", "Destination", "Out for delivery"}};
        List<Object> list = new ArrayList<>();
        for (String[] s : steps) {
            long t = o.payTime + Long.parseLong(s[0]) * Store.DAY;
            if (t <= Store.now()) list.add(0, Json.obj("area", s[1], "ondate", Store.date(t), "status", s[2]));
        }
        List<Object> goods = new ArrayList<>();
        for (Map<String, Object> l : o.lines)
            goods.add(Json.obj("original_img", l.get("goods_img"), "goods_name", l.get("goods_name"), "shop_price", l.get("goods_price")));
        return Reply.json(Json.obj("shipping_name", o.shippingName, "trackno", o.trackNo, "img_url", st.img("images/track/" + o.sn + ".jpg"), "goods_list", goods, "list", list));
    }

    // ---- helpers ----

    static int pages(int n, int size) { return size <= 0 ? 1 : Math.max(1, (n + size - 1) / size); }

    private static double num(Object range, int k) { return ((Number) ((List<?>) range).get(k)).doubleValue(); }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object o) { return (Map<String, Object>) o; }
}
