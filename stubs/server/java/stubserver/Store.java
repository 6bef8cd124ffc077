// Part of the replacement shop server (stubs/server), a stand-in for tests and manual runs; not the real server.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The server's state: seed data read from stubserver/data/ on the class path, and everything users change, in memory. */
final class Store {
    static final long DAY = 86400;
    final String base;
    final byte[] png;
    final Map<String, Object> site;
    final List<Map<String, Object>> cats = new ArrayList<>();
    final Map<String, Map<String, Object>> catById = new LinkedHashMap<>();
    final List<Goods> goods = new ArrayList<>();
    final Map<String, Goods> goodsById = new HashMap<>();
    final List<Review> reviews = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    /** the remarketing urls received, in order */
    final List<String> remarketing = new ArrayList<>();
    /** the install reports (collect_cpi m_param JSON) received, in order */
    final List<String> cpi = new ArrayList<>();
    final Map<String, String[]> captchas = new HashMap<>();
    private int nextId = 1000;

    static final class Goods {
        String id, sn, catId, name, color, size, group, flags, material;
        double price, market;
        int stock, sales;
        long addTime;
        boolean has(char flag) { return flags.indexOf(flag) >= 0; }
    }

    static final class Review {
        String id, goodsId, userId, author, subject, content, size;
        int rate, photos;
        long date;
        final Set<String> likes = new LinkedHashSet<>();
    }

    static final class User {
        String id, email, password, firstname = "", lastname = "", sex = "2", avatar = "", fbuid = "", token, isValidated = "0", addressId = "";
        long regTime, lastLogin;
        long signDate;
        int signDays, points;
        final List<Map<String, Object>> addresses = new ArrayList<>();
        final Set<String> favorites = new LinkedHashSet<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
        final List<Map<String, Object>> pointRecords = new ArrayList<>();
        final List<Map<String, Object>> coupons = new ArrayList<>();
        final List<Map<String, Object>> cart = new ArrayList<>();
    }

    static final class Order {
        String id, sn, userId, status = "0", payName = "", shippingId, shippingName, couponCode = "", giftCardNo = "", trackNo = "";
        long addTime, payTime;
        double goodsAmount, shippingFee, trackingFee, insureFee, couponAmount, pointMoney, giftAmount, orderAmount;
        int usedPoint;
        Map<String, Object> address;
        final List<Map<String, Object>> lines = new ArrayList<>();
        boolean reviewed;
    }

    @SuppressWarnings("unchecked")
    Store(String base) throws IOException {
        this.base = base;
        png = bytes("placeholder.png");
        site = (Map<String, Object>) Json.parse(text("site.json"));
        long now = now();
        for (String[] c : rows("categories.txt")) {
            Map<String, Object> m = Json.obj("cat_id", c[0], "parent_id", c[1], "sort", c[2], "name", c[3]);
            Map<String, Object> parent = catById.get(c[1]);
            m.put("level", parent == null ? "1" : String.valueOf(Integer.parseInt((String) parent.get("level")) + 1));
            cats.add(m);
            catById.put(c[0], m);
        }
        for (String[] g : rows("goods.txt")) {
            Goods x = new Goods();
            x.id = g[0]; x.sn = g[1]; x.catId = g[2]; x.name = g[3];
            x.price = Double.parseDouble(g[4]); x.market = Double.parseDouble(g[5]); x.stock = Integer.parseInt(g[6]);
            x.color = g[7]; x.size = g[8]; x.group = g[9]; x.flags = g[10];
            x.addTime = now - Long.parseLong(g[11]) * DAY; x.sales = Integer.parseInt(g[12]); x.material = g[13];
            goods.add(x);
            goodsById.put(x.id, x);
        }
        for (Object o : (List<Object>) Json.parse(text("users.json"))) {
            Map<String, Object> m = (Map<String, Object>) o;
            User u = newUser((String) m.get("user_id"), (String) m.get("email"), (String) m.get("password"));
            u.firstname = (String) m.get("firstname");
            u.lastname = (String) m.get("lastname");
            u.sex = (String) m.get("sex");
            u.isValidated = (String) m.get("is_validated");
            addPoints(u, ((Number) m.get("points")).intValue(), "Opening balance", "");
            for (Object a : (List<Object>) m.get("addresses")) saveAddress(u, new LinkedHashMap<>((Map<String, Object>) a));
            for (Object f : (List<Object>) m.get("favorites")) u.favorites.add((String) f);
        }
        for (String[] r : rows("reviews.txt")) {
            Review v = new Review();
            v.id = r[0]; v.goodsId = r[1]; v.userId = r[2]; v.author = r[3]; v.rate = Integer.parseInt(r[4]);
            v.date = now - Long.parseLong(r[5]) * DAY; v.photos = Integer.parseInt(r[6]); v.size = r[7]; v.subject = r[8]; v.content = r[9];
            reviews.add(v);
        }
    }

    // ---- seed files ----

    private static byte[] bytes(String name) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/data/" + name)) {
            if (in == null) throw new IOException("missing seed file stubserver/data/" + name);
            return in.readAllBytes();
        }
    }

    static String text(String name) throws IOException { return new String(bytes(name), StandardCharsets.UTF_8); }

    private static List<String[]> rows(String name) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : text(name).split("\n")) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            out.add(line.trim().split("\\|", -1));
        }
        return out;
    }

    // ---- helpers ----

    static long now() { return System.currentTimeMillis() / 1000; }

    static String date(long seconds) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(seconds * 1000));
    }

    static String money(double d) { return String.format(Locale.US, "%.2f", d); }

    String newId() { return String.valueOf(++nextId); }

    @SuppressWarnings("unchecked")
    Map<String, Object> map(String key) { return (Map<String, Object>) site.get(key); }

    @SuppressWarnings("unchecked")
    List<Object> list(String key) { return (List<Object>) site.get(key); }

    double num(String key) { return ((Number) site.get(key)).doubleValue(); }

    String img(String path) { return base + path; }

    /** The category and all below it. */
    Set<String> catAndBelow(String catId) {
        Set<String> out = new LinkedHashSet<>();
        out.add(catId);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (Map<String, Object> c : cats) if (out.contains(c.get("parent_id")) && out.add((String) c.get("cat_id"))) grew = true;
        }
        return out;
    }

    String catName(String catId) {
        Map<String, Object> c = catById.get(catId);
        return c == null ? "" : (String) c.get("name");
    }

    /** A goods list item, as home, category, search, favourites and cart read it. */
    Map<String, Object> item(Goods g, User u) {
        int save = g.market > g.price ? (int) Math.round((g.market - g.price) * 100 / g.market) : 0;
        String tag = now() - g.addTime <= 7 * DAY ? "new" : g.sales >= 300 ? "hot" : "";
        return Json.obj("goods_id", g.id, "goods_sn", g.sn, "goods_number", String.valueOf(g.stock), "goods_name", g.name,
                "goods_title", g.name, "url_title", g.name.toLowerCase().replace(' ', '-'),
                "original_img", img("images/goods/" + g.sn + "_1.jpg"), "goods_img", img("images/goods/" + g.sn + "_1_m.jpg"),
                "goods_grid", img("images/goods/grid/" + g.sn + "_1.jpg"), "goods_thumb", img("images/goods/thumb/" + g.sn + "_1.jpg"),
                "cat_id", g.catId, "cat_name", catName(g.catId), "saveperce", String.valueOf(save), "saveprice", money(g.market - g.price),
                "shop_price", money(g.price), "market_price", money(g.market), "promote_price", g.has('S') ? money(g.price) : "0",
                "image_size", Json.obj("goods_img", "400x600"), "tag", tag, "shop_extra_price", "0",
                "promote_zhekou", g.has('S') ? String.valueOf(save) : "0",
                "is_collect", u != null && u.favorites.contains(g.id) ? "1" : "0",
                "goods_attr", "Color:" + g.color + " Size:" + g.size, "color", g.color, "size", g.size);
    }

    /** Colour and size variants of the same goods: {Color:{id:colour}, Size:{id:size}}. */
    Map<String, Object> sameGoods(Goods g) {
        Map<String, Object> color = new LinkedHashMap<>(), size = new LinkedHashMap<>();
        // Color: the goods of the group in this size, one per colour; Size: those in this colour, one per size
        for (Goods o : goods) if (o.group.equals(g.group)) { if (o.size.equals(g.size)) color.put(o.id, o.color); if (o.color.equals(g.color)) size.put(o.id, o.size); }
        return Json.obj("Color", color, "Size", size);
    }

    // ---- users ----

    User newUser(String id, String email, String password) {
        User u = new User();
        u.id = id == null ? newId() : id;
        u.email = email;
        u.password = password;
        u.regTime = now();
        u.token = Long.toHexString(Double.doubleToLongBits(Math.random()));
        users.put(u.id, u);
        return u;
    }

    User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    void addPoints(User u, int delta, String note, String orderSn) {
        u.points += delta;
        long t = now();
        u.pointRecords.add(0, Json.obj("rid", newId(), "adddate", date(t), "adddate_int", String.valueOf(t), "user_id", u.id,
                "income", delta > 0 ? String.valueOf(delta) : "0", "outgo", delta < 0 ? String.valueOf(-delta) : "0",
                "balance", String.valueOf(u.points), "note", note, "note_id", "0", "note_parameter_values", "", "order_sn", orderSn));
    }

    void message(User u, String title, String content) {
        long t = now();
        u.messages.add(0, Json.obj("id", newId(), "title", title, "content", content, "picture", img("images/msg/" + u.messages.size() + ".jpg"),
                "add_time", String.valueOf(t), "issue_time", String.valueOf(t), "is_view", "0"));
    }

    /** Adds (no address_id) or replaces an address; the first one becomes the default. */
    void saveAddress(User u, Map<String, Object> a) {
        String id = (String) a.get("address_id");
        if (id == null || id.isEmpty()) { id = newId(); a.put("address_id", id); u.addresses.add(a); }
        else for (int k = 0; k < u.addresses.size(); k++) if (id.equals(u.addresses.get(k).get("address_id"))) u.addresses.set(k, a);
        a.put("user_id", u.id);
        if (!a.containsKey("email") || "".equals(a.get("email"))) a.put("email", u.email);
        if (u.addressId.isEmpty()) u.addressId = id;
    }

    /** An address with its country's name and phone code. */
    Map<String, Object> addressJson(Map<String, Object> a) {
        Map<String, Object> c = country(a.get("country"));
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : new String[]{"address_id", "user_id", "firstname", "lastname", "email", "country", "province", "city", "addressline1", "addressline2", "zipcode", "tel"})
            out.put(k, a.getOrDefault(k, ""));
        out.put("code", c == null ? "" : c.get("code"));
        out.put("is_paypal_address", "0");
        out.put("country_str", c == null ? "" : c.get("region_name"));
        return out;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> country(Object regionId) {
        return (Map<String, Object>) ((Map<String, Object>) map("huilv").get("country_list")).get(String.valueOf(regionId));
    }

    Map<String, Object> address(User u, String id) {
        for (Map<String, Object> a : u.addresses) if (a.get("address_id").equals(id)) return a;
        return null;
    }

    Order order(User u, String idOrSn) {
        for (Order o : orders) if (o.userId.equals(u.id) && (o.id.equals(idOrSn) || o.sn.equals(idOrSn))) return o;
        return null;
    }

    Order orderBySn(String sn) {
        for (Order o : orders) if (o.sn.equals(sn)) return o;
        return null;
    }

    /** Marks an order paid: time, points, a message and a tracking number. False when there's no such unpaid order. */
    boolean markPaid(Order o, String payName) {
        if (o == null || !"0".equals(o.status)) return o != null;
        o.status = "1";
        o.payTime = now();
        if (!payName.isEmpty()) o.payName = payName;
        o.trackNo = "TRK" + o.sn;
        User u = users.get(o.userId);
        addPoints(u, (int) Math.floor(o.orderAmount), "Points for paid order", o.sn);
        message(u, "Order " + o.sn + " paid", "We have received your payment of $" + money(o.orderAmount) + ". Your parcel will ship soon.");
        return true;
    }

    /** Today's sign-in points, given at most once a day (streak of days, capped at the table's end); 0 if already given. */
    Map<String, Object> signIn(User u) {
        long today = now() / DAY;
        List<Object> table = list("sign_points");
        int point = 0;
        if (u.signDate != today) {
            u.signDays = u.signDate == today - 1 ? u.signDays + 1 : 1;
            u.signDate = today;
            point = ((Number) table.get(Math.min(u.signDays, table.size()) - 1)).intValue();
            addPoints(u, point, "Daily sign-in", "");
        }
        return Json.obj("day", u.signDays, "point", point, "status", point > 0 ? 1 : 0,
                "msg", point > 0 ? "You got " + point + " points for signing in today" : "You have signed in today",
                "extra_msg", "Sign in " + (table.size() - Math.min(u.signDays, table.size())) + " more days in a row for more points");
    }

    // ---- orders and gift cards ----

    static String statusText(String status) {
        switch (status) {
            case "0": return "Unpaid";
            case "1": return "Paid";
            case "2": return "Processing";
            case "3": return "Shipped";
            case "4": return "Delivered";
            case "6": return "Payment processing";
            case "11": return "Cancelled";
            default: return "Status " + status;
        }
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> giftCard(String cardNo) {
        for (Object o : list("gift_cards")) if (((Map<String, Object>) o).get("card_no").equals(cardNo)) return (Map<String, Object>) o;
        return null;
    }

    /** An order as its detail, the create_order reply and the payment pages read it. */
    Map<String, Object> orderJson(Order o) {
        List<Object> ship = new ArrayList<>();
        if (!o.trackNo.isEmpty()) ship.add(Json.obj("shipping_no", o.trackNo));
        return Json.obj("order_id", o.id, "order_sn", o.sn, "user_id", o.userId, "order_status", o.status, "order_status_str", statusText(o.status),
                "add_time", String.valueOf(o.addTime), "order_time", date(o.addTime), "pay_time", String.valueOf(o.payTime), "pay_name", o.payName,
                "shipping_id", o.shippingId, "shipping_name", o.shippingName, "address", o.address == null ? null : addressJson(o.address), "goods_list", o.lines,
                "goods_amount", money(o.goodsAmount), "yuan_goods_amount", money(o.goodsAmount), "shipping_fee", money(o.shippingFee),
                "Need_Traking_number", money(o.trackingFee), "insure_fee", money(o.insureFee), "promotion_code", o.couponCode,
                "coupon_amount", money(o.couponAmount), "used_point", String.valueOf(o.usedPoint), "point_money", money(o.pointMoney),
                "gift_card_no", o.giftCardNo, "gift_card_amount", money(o.giftAmount), "order_amount", money(o.orderAmount),
                "total_fee", money(o.orderAmount), "ship_info", ship, "is_reviewed", o.reviewed ? "1" : "0");
    }
}
