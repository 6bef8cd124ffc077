// Part of the replacement shop server (stubs/server), a stand-in for tests and manual runs; not the real server.
package stubserver;

import stubserver.Store.Goods;
import stubserver.Store.Order;
import stubserver.Store.User;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The cart script (encrypted when a key is set): the stored cart, its upload, checkout, orders and their payment status. */
final class CartApi {
    /**
     * The shared shop state (users, goods, orders, settings); every action reads or changes it in
     * place.
     */
    private final Store st;

    CartApi(Store st) { this.st = st; }

    /**
     * Dispatches on the action name after looking up the user from the request's id parameter. A
     * null user is allowed here and each branch decides what an unknown user gets.
     */
    Reply handle(Req q) {
        User u = st.users.get(q.s("user_id", "userId"));
        switch (q.action) {
            case "get_cart_info": {
                List<Object> rows = new ArrayList<>();
                // Without a known user the cart is an empty list, not an error.
                if (u != null) for (Map<String, Object> r : u.cart) rows.add(r);
                return Reply.json(rows);
            }
            case "cartUpload": return upload(q, u);
            case "checkout_info": {
                if (u == null) return Reply.json(Json.obj("msg", "Please sign in first"));
                if (u.cart.isEmpty()) return Reply.json(Json.obj("msg", "Your cart is empty"));
                // checkout_info only previews the computed totals; nothing is stored or charged
                // until create_order.
                return Reply.json(checkout(u, q.p(), q).out);
            }
            case "create_order": return createOrder(q);
            case "change_order_status": {
                List<Object> out = new ArrayList<>();
                // Accepts either a list of {order_sn, status} entries or a single such map, which
                // is wrapped as a one-entry list.
                List<?> items = q.param instanceof List ? (List<?>) q.param : List.of(q.p());
                for (Object o : items) {
                    Map<String, Object> m = CommonApi.cast(o);
                    String sn = String.valueOf(m.get("order_sn"));
                    // Only status "1" tries to mark the order paid (the && skips markPaid
                    // otherwise); the entry reports "0" when the status is anything else or
                    // markPaid returns false.
                    boolean ok = "1".equals(String.valueOf(m.get("status"))) && st.markPaid(st.orderBySn(sn), "");
                    out.add(Json.obj("status", ok ? "1" : "0", "order_sn", sn));
                }
                return Reply.json(out);
            }
            default: return Reply.notFound("unknown m_action on cart: " + q.action);
        }
    }

    // ---- cart upload: add, modify, delete merged into the stored cart ----

    private Map<String, Object> row(User u, String recId) {
        // Linear search by rec_id; the first match or null.
        for (Map<String, Object> r : u.cart) if (r.get("rec_id").equals(recId)) return r;
        return null;
    }

    /**
     * Lookup by goods id; upload reuses an existing row for the same goods, so at most one row per
     * goods is expected.
     */
    private Map<String, Object> rowOfGoods(User u, String goodsId) {
        for (Map<String, Object> r : u.cart) if (r.get("goods_id").equals(goodsId)) return r;
        return null;
    }

    /**
     * Accepts a map (its values are taken, keys ignored) or a list (non-map items skipped);
     * anything else, including null, gives an empty list.
     */
    private static List<Map<String, Object>> entries(Object o) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (o instanceof Map) for (Object v : ((Map<?, ?>) o).values()) out.add(CommonApi.cast(v));
        if (o instanceof List) for (Object v : (List<?>) o) if (v instanceof Map) out.add(CommonApi.cast(v));
        return out;
    }

    private static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        // Missing keys give "", and Double values are cut to whole numbers, so 3.0 becomes "3" and
        // 2.7 becomes "2".
        return v == null ? "" : v instanceof Double ? String.valueOf(((Double) v).longValue()) : String.valueOf(v);
    }

    private static long num(String s, long def) {
        // Parses as a double and truncates, so "2.9" gives 2; text that is not a number, including
        // "", gives def.
        try { return (long) Double.parseDouble(s); } catch (NumberFormatException e) { return def; }
    }

    /**
     * Every add and modify entry is checked before anything changes, so a single problem rejects
     * the whole upload and the cart stays as it was.
     */
    private Reply upload(Req q, User u) {
        if (u == null) return Reply.json(Json.obj("msg", List.of(), "error", "Please sign in first"));
        List<Map<String, Object>> adds = entries(q.p().get("add")), mods = entries(q.p().get("modify"));
        List<Object> problems = new ArrayList<>();
        List<Map<String, Object>> changes = new ArrayList<>(adds);
        changes.addAll(mods);
        for (Map<String, Object> c : changes) {
            String gid = str(c, "productId");
            // A modify entry without productId takes the goods of the cart row named by its
            // uniqueId.
            if (gid.isEmpty() && row(u, str(c, "uniqueId")) != null) gid = (String) row(u, str(c, "uniqueId")).get("goods_id");
            Goods g = st.goodsById.get(gid);
            // Goods that are missing, flagged 'X' or out of stock are reported as not on sale.
            // Otherwise a quantity above stock (default quantity 1) reports "id|stock", for
            // example "12|3" when 5 are asked of goods 12 with 3 left.
            if (g == null || g.has('X') || g.stock <= 0) problems.add(Json.obj("not_on_sale", gid));
            else if (num(str(c, "quantity"), 1) > g.stock) problems.add(Json.obj("out_of_stock", gid + "|" + g.stock));
        }
        if (!problems.isEmpty()) return Reply.json(Json.obj("msg", problems));
        List<String> deleted = new ArrayList<>();
        // Deletes rows by rec_id; ids that match no row are ignored, and the deleted goods ids are
        // returned comma-joined.
        for (Object id : q.p().get("delete") instanceof List ? (List<?>) q.p().get("delete") : List.of()) {
            Map<String, Object> r = row(u, String.valueOf(id));
            if (r != null) { u.cart.remove(r); deleted.add((String) r.get("goods_id")); }
        }
        long now = Store.now();
        List<Object> added = new ArrayList<>();
        for (Map<String, Object> a : adds) {
            String gid = str(a, "productId");
            long when = num(str(a, "lastModified"), now);
            Map<String, Object> r = rowOfGoods(u, gid);
            if (r == null) {
                // A new row starts at quantity "0" and last_modified 0, so the timestamp check
                // below takes the add's quantity. The row is priced at the current goods price.
                r = Json.obj("rec_id", st.newId(), "goods_id", gid, "goods_number", "0", "last_modified", 0L, "user_id", u.id,
                        "goods_price", Store.money(st.goodsById.get(gid).price), "is_shop_extra_price", "0");
                u.cart.add(r);
            }
            // An add only overwrites the quantity if its timestamp is not older than the row's.
            // For example, a row stamped 200 keeps its quantity against an add stamped 150, yet
            // the add is still reported with the row's rec_id.
            if (when >= (Long) r.get("last_modified")) { r.put("goods_number", String.valueOf(num(str(a, "quantity"), 1))); r.put("last_modified", when); }
            added.add(Json.obj("productId", gid, "uniqueId", r.get("rec_id")));
        }
        Map<String, Object> effect = new LinkedHashMap<>();
        // Unlike adds, modifies overwrite the quantity and timestamp without comparing times. They
        // match by uniqueId, then by productId; entries matching neither are skipped silently.
        for (Map<String, Object> m : mods) {
            Map<String, Object> r = row(u, str(m, "uniqueId"));
            if (r == null) r = rowOfGoods(u, str(m, "productId"));
            if (r == null) continue;
            r.put("goods_number", String.valueOf(num(str(m, "quantity"), 1)));
            r.put("last_modified", num(str(m, "lastModified"), now));
        }
        // Every row is repriced to the goods' current price; only rows whose stored price changed
        // are listed in effect_goods, keyed by rec_id.
        for (Map<String, Object> r : u.cart) {
            String price = Store.money(st.goodsById.get((String) r.get("goods_id")).price);
            if (!price.equals(r.get("goods_price"))) { r.put("goods_price", price); effect.put((String) r.get("rec_id"), Json.obj("new_shop_price", price)); }
        }
        return Reply.json(Json.obj("add", added, "modify", "0", "effect_goods", effect, "delete", String.join(",", deleted)));
    }

    // ---- checkout: computed from the cart, the address, the coupon, points, gift card and currency ----

    private static final class Checkout {
        /**
         * All amounts are dollars as doubles. couponRow is the user's own coupon map, kept so
         * createOrder can count the use on it.
         */
        Map<String, Object> out, address, shipping;
        List<Map<String, Object>> lines = new ArrayList<>();
        double goods, ship, tracking, insure, coupon, pointMoney, gift, total;
        int points;
        String couponCode = "";
        Map<String, Object> couponRow;
    }

    /**
     * Shared by checkout_info and createOrder. It only reads the cart, coupons, points and gift
     * card; createOrder applies the deductions.
     */
    private Checkout checkout(User u, Map<String, Object> p, Req q) {
        Checkout c = new Checkout();
        int qty = 0;
        boolean allFree = true;
        for (Map<String, Object> r : u.cart) {
            Goods g = st.goodsById.get((String) r.get("goods_id"));
            int n = Integer.parseInt(String.valueOf(r.get("goods_number")));
            Map<String, Object> it = st.item(g, u);
            c.goods += g.price * n;
            qty += n;
            // Stays true only when every line has the 'F' flag.
            allFree &= g.has('F');
            c.lines.add(Json.obj("rec_id", r.get("rec_id"), "goods_id", g.id, "goods_sn", g.sn, "goods_name", g.name, "goods_title", g.name,
                    "market_price", Store.money(g.market), "goods_price", Store.money(g.price), "goods_number", String.valueOf(n),
                    "goods_attr", it.get("goods_attr"), "goods_img", it.get("goods_img"), "goods_thumb", it.get("goods_thumb"),
                    "subtotal", Store.money(g.price * n), "subtotal_yuan", Store.money(g.price * n), "coupon_amount", "0.00",
                    "cat_id", g.catId, "cat_name", st.catName(g.catId), "is_free_shipping", g.has('F') ? "1" : "0", "stock", String.valueOf(g.stock)));
        }
        // Takes addressId, else address_id, else the user's default address; the address may come
        // back null.
        String addressId = str(p, "addressId").isEmpty() ? str(p, "address_id") : str(p, "addressId");
        c.address = st.address(u, addressId.isEmpty() ? u.addressId : addressId);
        List<Object> shipping = new ArrayList<>();
        for (Object o : st.list("shipping")) {
            Map<String, Object> s = CommonApi.cast(o);
            double free = ((Number) s.get("free_over")).doubleValue();
            // Full price is base plus per_item for each item after the first: base 5, per_item 1
            // and 3 items give 7.
            double full = ((Number) s.get("base")).doubleValue() + ((Number) s.get("per_item")).doubleValue() * Math.max(0, qty - 1);
            // Only the method with id "1" can become free: when all goods ship free, or a positive
            // free_over threshold is reached by the goods amount.
            double price = "1".equals(s.get("id")) && (allFree || free > 0 && c.goods >= free) ? 0 : full;
            Map<String, Object> opt = Json.obj("id", s.get("id"), "ship_name", s.get("ship_name"), "ship_price", Store.money(price),
                    "total_ship_price", Store.money(price), "ship_desc", s.get("ship_desc"), "sort_order", s.get("sort_order"), "ship_save", Store.money(full - price));
            shipping.add(opt);
            // The first method is the default; a later one whose id equals shipping_id replaces
            // it.
            if (c.shipping == null || s.get("id").equals(str(p, "shipping_id"))) c.shipping = opt;
        }
        // Reads the fee back from its rounded money text, so the charge equals the displayed
        // price.
        c.ship = Double.parseDouble((String) c.shipping.get("ship_price"));
        if (num(str(p, "Need_Traking_number"), 0) > 0) c.tracking = st.num("tracking_fee");
        // Insurance is always computed for display, rounded to cents (123.45 at a 0.02 rate gives
        // 2.47), but only charged when insure_fee is requested.
        double insure = Math.round(c.goods * st.num("insure_rate") * 100) / 100.0;
        if (num(str(p, "insure_fee"), 0) > 0) c.insure = insure;
        String code = str(p, "coupon").isEmpty() ? str(p, "promotion_code") : str(p, "coupon");
        String couponMsg = "";
        if (!code.isEmpty()) {
            couponMsg = "This coupon is not valid";
            for (Map<String, Object> k : u.coupons) {
                // A coupon row is skipped when its code differs (case ignored), its times has
                // reached cishu (default 1) or it has expired.
                if (!code.equalsIgnoreCase((String) k.get("code")) || num((String) k.get("times"), 0) >= num((String) k.get("cishu"), 1)
                        || num((String) k.get("exp_time"), 0) <= Store.now()) continue;
                // A matching coupon below its minimum amount stops the search with a spend
                // message.
                if (c.goods < ((Number) k.get("min_amount")).doubleValue()) { couponMsg = "Spend $" + Store.money(((Number) k.get("min_amount")).doubleValue()) + " to use this coupon"; break; }
                double v = Double.parseDouble((String) k.get("youhuilv"));
                // With fangshi "1" the value is a percentage of the goods (15 on 80.00 gives
                // 12.00); otherwise a fixed amount capped at the goods. There is no break after
                // success, so a later valid match replaces an earlier one.
                c.coupon = Math.round(("1".equals(k.get("fangshi")) ? c.goods * v / 100 : Math.min(v, c.goods)) * 100) / 100.0;
                c.couponCode = (String) k.get("code");
                c.couponRow = k;
                couponMsg = "success";
            }
        }
        double rate = st.num("point_money_rate");
        // Points are capped by the user's balance and by a share of goods after coupon. For
        // example, goods 100, coupon 10, share 0.5 and rate 100 allow 4500 points.
        int maxPoints = (int) Math.min(u.points, Math.floor((c.goods - c.coupon) * st.num("max_point_share") * rate));
        c.points = (int) Math.max(0, Math.min(num(str(p, "used_point"), 0), maxPoints));
        // Points turn into money by dividing by the rate: 4500 points at 100 give 45.00.
        c.pointMoney = c.points / rate;
        c.total = c.goods + c.ship + c.tracking + c.insure - c.coupon - c.pointMoney;
        Map<String, Object> card = st.giftCard(str(p, "gift_card_no"));
        // The card counts only if its limit_time text sorts at or after today's date text; it
        // covers at most the remaining total.
        if (card != null && String.valueOf(card.get("limit_time")).compareTo(Store.date(Store.now())) >= 0) {
            c.gift = Math.min(((Number) card.get("balance")).doubleValue(), c.total);
            c.total -= c.gift;
        }
        c.total = Math.round(c.total * 100) / 100.0;
        String cur = q.s("currency").isEmpty() ? "USD" : q.s("currency");
        Map<String, Object> rates = CommonApi.cast(st.map("huilv").get("Rate"));
        // A currency missing from the Rate table converts at 1. Only order_amount_currency is
        // converted; every other amount stays in the base currency.
        double r = Double.parseDouble(String.valueOf(rates.getOrDefault(cur, "1")));
        c.out = Json.obj("goods_list", c.lines, "address", c.address == null ? null : st.addressJson(c.address), "shipping_list", shipping, "shipping_id", c.shipping.get("id"),
                "payment_list", st.list("payments"), "goods_amount", Store.money(c.goods), "yuan_goods_amount", Store.money(c.goods),
                "shipping_fee", Store.money(c.ship), "Need_Traking_number", Store.money(st.num("tracking_fee")), "tracking_fee", Store.money(c.tracking),
                "insure_fee", Store.money(insure), "coupon", Json.obj("code", code, "amount", Store.money(c.coupon), "msg", couponMsg),
                "coupon_amount", Store.money(c.coupon), "avaid_point", String.valueOf(u.points), "max_use_point", String.valueOf(maxPoints),
                "point_money_rate", String.valueOf((int) rate), "used_point", String.valueOf(c.points), "point_money", Store.money(c.pointMoney),
                "gift_card_amount", Store.money(c.gift), "order_amount", Store.money(c.total),
                "currency", cur, "currency_rate", String.valueOf(r), "currency_symbol", CommonApi.cast(st.map("huilv").get("currency")).getOrDefault(cur, "$"),
                "order_amount_currency", Store.money(c.total * r), "orderSn", str(p, "orderSn"));
        return c;
    }

    // ---- create_order: the cart becomes an order ----

    private Reply createOrder(Req q) {
        // Order parameters may come nested under "orders" or flat.
        Map<String, Object> p = q.p().get("orders") instanceof Map ? CommonApi.cast(q.p().get("orders")) : q.p();
        User u = st.users.get(str(p, "user_id"));
        if (u == null) return Reply.text("fail");
        Order existing = str(p, "order_sn").isEmpty() ? null : st.order(u, str(p, "order_sn"));
        // Resubmitting the serial number of an unpaid order (status "0") returns that order again
        // instead of making a new one.
        if (existing != null && "0".equals(existing.status)) return Reply.json(List.of(payable(existing)));
        if (u.cart.isEmpty()) return Reply.text("fail");
        // Any line above current stock fails the whole order, which keeps the stock decrement
        // below from going negative.
        for (Map<String, Object> r : u.cart) if (num(String.valueOf(r.get("goods_number")), 1) > st.goodsById.get((String) r.get("goods_id")).stock) return Reply.text("fail");
        Checkout c = checkout(u, p, q);
        if (c.address == null) return Reply.text("fail");
        Order o = new Order();
        o.id = st.newId();
        o.userId = u.id;
        o.addTime = Store.now();
        // The serial number is "O", then characters 2 to 7 of the order time's date text with
        // non-digits removed, then the order id.
        o.sn = "O" + Store.date(o.addTime).replaceAll("\\D", "").substring(2, 8) + o.id;
        o.lines.addAll(c.lines);
        o.address = st.address(u, (String) c.address.get("address_id"));
        o.payName = str(p, "pay_name");
        o.shippingId = (String) c.shipping.get("id");
        o.shippingName = (String) c.shipping.get("ship_name");
        o.goodsAmount = c.goods; o.shippingFee = c.ship; o.trackingFee = c.tracking; o.insureFee = c.insure;
        o.couponAmount = c.coupon; o.couponCode = c.couponCode; o.usedPoint = c.points; o.pointMoney = c.pointMoney;
        o.giftAmount = c.gift; o.orderAmount = c.total;
        // The gift card's balance is debited by the amount used; c.gift is only positive when that
        // card was found and valid.
        if (c.gift > 0) {
            Map<String, Object> card = st.giftCard(str(p, "gift_card_no"));
            card.put("balance", ((Number) card.get("balance")).doubleValue() - c.gift);
            o.giftCardNo = str(p, "gift_card_no");
        }
        if (c.couponRow != null) {
            // Counts one more use of the coupon, which the checkout compares against cishu next
            // time.
            c.couponRow.put("times", String.valueOf(num((String) c.couponRow.get("times"), 0) + 1));
            c.couponRow.put("format_use_time", Store.date(o.addTime));
        }
        // Points are spent by adding a negative amount, which records the order serial number with
        // it.
        if (c.points > 0) st.addPoints(u, -c.points, "Used for order", o.sn);
        for (Map<String, Object> r : u.cart) st.goodsById.get((String) r.get("goods_id")).stock -= Integer.parseInt(String.valueOf(r.get("goods_number")));
        u.cart.clear();
        st.orders.add(o);
        st.message(u, "Order " + o.sn + " placed", "Thank you for your order of $" + Store.money(o.orderAmount) + ". It ships once it is paid.");
        // An order whose total falls to zero or below is marked paid at once, labelled "Gift card"
        // when a card helped, else "Points".
        if (o.orderAmount <= 0) st.markPaid(o, o.giftAmount > 0 ? "Gift card" : "Points");
        return Reply.json(List.of(payable(o)));
    }

    /** The order plus the fields the card payment form posts. */
    private Map<String, Object> payable(Order o) {
        // Starts from the order's own JSON and adds the payment form's fields. The amount is
        // always the base order amount labelled USD, whatever currency the checkout showed.
        // md5sign is the MD5 of the serial number and amount joined by a bar, for example
        // "O123|45.00".
        Map<String, Object> m = st.orderJson(o);
        Map<String, Object> country = o.address == null ? null : st.country(o.address.get("country"));
        m.putAll(Json.obj("site", "app", "item_number", o.sn, "amount", Store.money(o.orderAmount), "CURRENCYCODE", "USD",
                "countrycode", country == null ? "" : country.get("region_code"), "languagecode", "en",
                "data_notify_url", st.base + "payment/notify", "BackUrl", st.base + "payment/back", "cancel_return", st.base + "m-flow-a-cart.htm",
                "md5sign", md5(o.sn + "|" + Store.money(o.orderAmount))));
        return m;
    }

    /**
     * Gives the digest as lowercase hex, two characters per byte, so 32 characters in all; any
     * checked exception from the digest or the encoding is rethrown unchecked.
     */
    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
