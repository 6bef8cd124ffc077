// Part of the replacement shop server (stubs/server), a stand-in for tests and manual runs; not the real server.
package stubserver;

import stubserver.Store.Goods;
import stubserver.Store.Order;
import stubserver.Store.User;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** The user script (encrypted when a key is set): account, captcha, profile, addresses, messages, points, coupons, gift cards, favourites, feedback, orders. */
final class UserApi {
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private final Store st;
    private final Random random = new Random();

    UserApi(Store st) { this.st = st; }

    Reply handle(Req q) {
        User u = st.users.get(q.s("user_id", "userId"));
        switch (q.action) {
            case "get_image_code": return imageCode();
            case "app_sign": return signIn(q);
            case "app_register": return register(q);
            case "check_users_by_email": {
                User by = st.userByEmail(q.s("email"));
                return Reply.json(by == null ? Json.obj("returnCode", "2", "returnInfo", "") : Json.obj("returnCode", "1", "returnInfo", by.id));
            }
            case "chk_fb_sign": {
                for (User x : st.users.values()) if (!q.s("fbuid").isEmpty() && q.s("fbuid").equals(x.fbuid)) return Reply.json(Json.obj("status", "1", "user_id", x.id));
                return Reply.json(Json.obj("status", "0"));
            }
            case "fb_save_email": return facebookEmail(q);
            case "get_users_info":
                if (u == null) return Reply.json(Json.obj("returnCode", "2", "returnInfo", "No such user"));
                return signedIn(u);
            case "save_settings": return saveSettings(q, u);
            case "verify_email": return verifyEmail(q);
            case "eidt_password_m": return Reply.text(u != null && u.email.equalsIgnoreCase(q.s("email")) && u.password.equals(q.s("old_password"))
                    && q.s("new_password").length() >= 6 && q.s("new_password").equals(q.s("re_new_password")) && set(u, q.s("new_password")) ? "1" : "0");
            case "reset_password": {
                User by = st.userByEmail(q.s("email"));
                if (by == null) return Reply.json(Json.obj("msg", "This e-mail is not registered"));
                st.message(by, "Password reset", "A link to reset your password was sent to " + by.email + ".");
                return Reply.json(Json.obj("msg", "success"));
            }
            case "address_list": return addressList(u);
            case "edit_address": return Reply.text(editAddress(q, u) ? "1" : "0");
            case "del_address": return Reply.text(u != null && u.addresses.removeIf(a -> a.get("address_id").equals(q.s("address_id"))) && unsetDefault(u, q.s("address_id")) ? "1" : "0");
            case "app_users_msg": return messages(q, u);
            case "user_msg_tip": {
                long since = q.i("time", 0);
                return Reply.text(u != null && u.messages.stream().anyMatch(m -> Long.parseLong((String) m.get("add_time")) > since) ? "1" : "0");
            }
            case "get_point_used_records_2": {
                List<Map<String, Object>> all = u == null ? new ArrayList<>() : u.pointRecords;
                return Reply.json(Json.obj("items", StubServer.page(all, q.i("cur_page", 1), q.i("page_size", 20)), "result_num", all.size()));
            }
            case "promotion_list_2": return coupons(q, u);
            case "check_gift_card": return giftCard(q, u);
            case "get_myFavorites_2": return favorites(q, u);
            case "add_myFavorites_app": case "delete_myFavorites_app": return toggleFavorites(q, u, q.action.startsWith("add"));
            case "app_users_feedback": {
                boolean ok = !q.s("content").trim().isEmpty() && (q.s("email").isEmpty() || q.s("email").matches(EMAIL));
                if (ok) st.feedback.add(Json.obj("email", q.s("email"), "type", q.s("type"), "content", q.s("content"), "name", q.s("name"), "time", Store.now()));
                return Reply.text(ok ? "1" : "0");
            }
            case "get_orders_2": return orders(q, u);
            case "get_order_detail_1": {
                Order o = u == null ? null : st.order(u, q.s("order_id"));
                return Reply.json(o == null ? Json.obj("msg", "No such order") : st.orderJson(o));
            }
            default: return Reply.notFound("unknown m_action on user: " + q.action);
        }
    }

    // ---- sign in, register, captcha ----

    /** The captcha is switched off (all flags 0), but codes are still issued and checked when sent back. */
    private Reply imageCode() {
        String id = st.newId(), code = String.valueOf(1000 + random.nextInt(9000));
        st.captchas.put(id, new String[]{code});
        return Reply.json(Json.obj("verifyId", id, "imagecode", code, "is_open", 0, "is_open_login", 0, "is_open_register", 0, "expirecode", 600));
    }

    private boolean badCaptcha(Req q) {
        String id = q.s("verifyId");
        if (id.isEmpty()) return false;
        String[] c = st.captchas.remove(id);
        return c == null || !c[0].equalsIgnoreCase(q.s("code"));
    }

    private Reply signIn(Req q) {
        if (badCaptcha(q)) return Reply.json(Json.obj("returnCode", "3", "returnInfo", "The verification code is wrong"));
        User u = st.userByEmail(q.s("email"));
        if (u == null || !u.password.equals(q.s("password"))) return Reply.json(Json.obj("returnCode", "2", "returnInfo", "E-mail or password is incorrect"));
        u.lastLogin = Store.now();
        return signedIn(u);
    }

    private Reply register(Req q) {
        if (badCaptcha(q)) return Reply.json(Json.obj("returnCode", "3", "returnInfo", "The verification code is wrong"));
        String email = q.s("email").trim(), pw = q.s("password");
        String why = !email.matches(EMAIL) ? "Please enter a valid e-mail" : pw.length() < 6 ? "The password needs at least 6 characters"
                : q.p().containsKey("repassword") && !pw.equals(q.s("repassword")) ? "The passwords do not match"
                : st.userByEmail(email) != null ? "This e-mail is already registered" : null;
        if (why != null) return Reply.json(Json.obj("returnCode", "2", "returnInfo", why));
        User u = st.newUser(null, email, pw);
        u.firstname = q.s("nickName").isEmpty() ? email.substring(0, email.indexOf('@')) : q.s("nickName");
        // register sends 0 female, 1 male, 2 private; kept in the profile's form (2 female, 1 male, 0 private)
        u.sex = q.s("gender").equals("0") ? "2" : q.s("gender").equals("1") ? "1" : "0";
        welcome(u);
        u.lastLogin = Store.now();
        return signedIn(u);
    }

    private void welcome(User u) {
        st.addPoints(u, (int) st.num("register_points"), "Registration bonus", "");
        long now = Store.now();
        for (Object o : st.list("coupons")) {
            Map<String, Object> c = new LinkedHashMap<>(CommonApi.cast(o));
            long exp = now + ((Number) c.remove("days")).longValue() * Store.DAY;
            c.putAll(Json.obj("id", st.newId(), "exp_time", String.valueOf(exp), "format_exp_time", Store.date(exp), "times", "0", "goods", "", "format_use_time", ""));
            u.coupons.add(c);
        }
        st.message(u, "Welcome", "Thank you for joining us, " + u.firstname + ". Your welcome coupons are in My Coupons.");
    }

    private Reply facebookEmail(Req q) {
        if (badCaptcha(q)) return Reply.json(Json.obj("status", "3", "msg", "The verification code is wrong"));
        if (!q.s("email").matches(EMAIL)) return Reply.json(Json.obj("status", "3", "msg", "Please enter a valid e-mail"));
        if (st.userByEmail(q.s("email")) != null) return Reply.json(Json.obj("status", "0", "msg", "This e-mail is already registered"));
        User u = st.newUser(null, q.s("email"), Long.toHexString(random.nextLong()));
        u.fbuid = q.s("fbuid");
        u.firstname = q.s("firstname");
        u.lastname = q.s("lastname");
        welcome(u);
        return Reply.json(Json.obj("status", "1", "msg", "success", "user_id", u.id));
    }

    /** Today's sign-in points first, so the user object shows them. */
    private Reply signedIn(User u) {
        Map<String, Object> sign = st.signIn(u);
        return Reply.json(Json.obj("returnCode", "1", "returnInfo", info(u), "sign_point", sign));
    }

    /** The user object every account call answers with. */
    private Map<String, Object> info(User u) {
        long now = Store.now();
        int unread = (int) u.messages.stream().filter(m -> "0".equals(m.get("is_view"))).count();
        int cartNum = u.cart.stream().mapToInt(r -> Integer.parseInt(String.valueOf(r.get("goods_number")))).sum();
        Map<String, Object> m = Json.obj("user_id", u.id, "firstname", u.firstname, "lastname", u.lastname, "email", u.email,
                "encrypt_email", u.email.replaceAll("(?<=.).(?=[^@]*@)", "*"), "sex", u.sex, "address_id", u.addressId,
                "reg_time", String.valueOf(u.regTime), "last_login", String.valueOf(u.lastLogin == 0 ? now : u.lastLogin), "last_time", String.valueOf(now),
                "last_ip", "", "last_order_time", "0", "visit_count", "1", "user_rank", "1", "rank_name", "Member", "msn", "", "phone", "",
                "is_validated", u.isValidated, "is_unsub", "0", "is_need_chknum", "0", "com_rate", "0", "user_type", "0", "introduction", "",
                "paypal_account", "", "wj_linkid", "", "is_dao", "0", "avaid_point", String.valueOf(u.points), "is_dingyue_success", "0",
                "dingyue_time", "0", "dingyue_from", "", "dingyue_ip", "", "send_mail", "1", "lang", "en",
                "avatar", u.avatar.isEmpty() ? "" : st.img(u.avatar), "is_sync_to_mailsys", "0", "is_facebook", u.fbuid.isEmpty() ? "0" : "1",
                "facebook_user_src", "", "paypal_user_src", "", "reset_password_verifycode", "", "fbuid", u.fbuid, "pay_password", "",
                "reset_pay_password_verifycode", "", "wallet_effective_amount", "0.00", "wallet_invalid_amount", "0.00", "status", "1",
                "verify_code", "", "token", u.token);
        m.put("user_other_info", Json.obj("cart_goods_num", String.valueOf(cartNum), "spoint", String.valueOf(u.points),
                "msg_num", String.valueOf(unread), "fav_goods_num", String.valueOf(u.favorites.size())));
        return m;
    }

    // ---- profile ----

    private Reply saveSettings(Req q, User u) {
        if (u == null || q.s("firstname").trim().isEmpty()) return Reply.text("0");
        u.firstname = q.s("firstname").trim();
        if (!q.s("sex").isEmpty()) u.sex = q.s("sex");
        if (!q.s("avatar_android").isEmpty()) u.avatar = "images/avatar/" + u.id + "_" + st.newId() + ".jpg";
        return Reply.text("1");
    }

    private Reply verifyEmail(Req q) {
        User u = st.userByEmail(q.s("email"));
        if (u == null) return Reply.json(Json.obj("msg", "No account uses this e-mail", "status", false));
        if ("1".equals(u.isValidated)) return Reply.json(Json.obj("msg", "Your e-mail is already verified", "status", false));
        st.message(u, "Verify your e-mail", "We sent a verification link to " + u.email + ".");
        return Reply.json(Json.obj("msg", "A verification e-mail has been sent to " + u.email, "status", true));
    }

    private static boolean set(User u, String pw) { u.password = pw; return true; }

    // ---- addresses ----

    private Reply addressList(User u) {
        List<Object> list = new ArrayList<>();
        if (u != null) for (Map<String, Object> a : u.addresses) list.add(st.addressJson(a));
        return Reply.json(Json.obj("consignee_list", list, "default_address_id", u == null ? "" : u.addressId));
    }

    private boolean editAddress(Req q, User u) {
        if (u == null || st.country(q.s("country")) == null) return false;
        Map<String, Object> a = new LinkedHashMap<>();
        for (String k : new String[]{"address_id", "firstname", "lastname", "email", "country", "province", "city", "addressline1", "addressline2", "zipcode", "tel"}) {
            a.put(k, q.s(k).trim());
            if (!k.startsWith("address") && !k.equals("email") && !k.equals("province") && "".equals(a.get(k))) return false;
        }
        if (((String) a.get("addressline1")).isEmpty()) return false;
        if (!((String) a.get("address_id")).isEmpty() && st.address(u, (String) a.get("address_id")) == null) return false;
        st.saveAddress(u, a);
        return true;
    }

    private static boolean unsetDefault(User u, String id) {
        if (u.addressId.equals(id)) u.addressId = u.addresses.isEmpty() ? "" : (String) u.addresses.get(0).get("address_id");
        return true;
    }

    // ---- messages, coupons, gift cards ----

    private Reply messages(Req q, User u) {
        List<Map<String, Object>> all = u == null ? new ArrayList<>() : u.messages;
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : StubServer.page(all, q.i("cur_page", 1), q.i("page_size", 20))) { out.add(new LinkedHashMap<>(m)); m.put("is_view", "1"); }
        return Reply.json(Json.obj("list", out, "result_num", all.size()));
    }

    private Reply coupons(Req q, User u) {
        long now = Store.now();
        List<Map<String, Object>> all = new ArrayList<>();
        if (u != null)
            for (Map<String, Object> c : u.coupons) {
                boolean used = Integer.parseInt((String) c.get("times")) >= Integer.parseInt((String) c.get("cishu"));
                boolean expired = !used && Long.parseLong((String) c.get("exp_time")) <= now;
                if ("1".equals(q.s("expired")) ? expired : "2".equals(q.s("use_status")) ? used : !used && !expired) all.add(c);
            }
        return Reply.json(Json.obj("items", StubServer.page(all, q.i("cur_page", 1), q.i("page_size", 20)), "result_num", all.size()));
    }

    private Reply giftCard(Req q, User u) {
        Map<String, Object> c = st.giftCard(q.s("card_no"));
        String why = u == null ? "Please sign in first" : c == null || !c.get("password").equals(q.s("password")) ? "The card number or password is wrong"
                : String.valueOf(c.get("limit_time")).compareTo(Store.date(Store.now())) < 0 ? "This gift card has expired"
                : ((Number) c.get("balance")).doubleValue() <= 0 ? "This gift card has no balance left" : null;
        if (why != null) return Reply.json(Json.obj("code", 0, "msg", why));
        double balance = ((Number) c.get("balance")).doubleValue(), amount = q.s("order_amount").isEmpty() ? 0 : Double.parseDouble(q.s("order_amount"));
        return Reply.json(Json.obj("code", 1, "msg", "success", "card_no", c.get("card_no"), "balance", Store.money(balance),
                "limit_time", c.get("limit_time"), "use_amount", Store.money(Math.min(balance, amount))));
    }

    // ---- favourites ----

    private Reply favorites(Req q, User u) {
        List<String> ids = u == null ? new ArrayList<>() : new ArrayList<>(u.favorites);
        java.util.Collections.reverse(ids);
        Map<String, Object> out = new LinkedHashMap<>();
        for (String id : StubServer.page(ids, q.i("cur_page", 1), q.i("page_size", 20))) {
            Goods g = st.goodsById.get(id);
            Map<String, Object> it = st.item(g, u);
            it.put("rec_id", id);
            it.put("is_attention", "1");
            out.put(id, it);
        }
        return Reply.json(Json.obj("result_num", ids.size(), "goods_list", out));
    }

    private Reply toggleFavorites(Req q, User u, boolean add) {
        String ids = q.s("goods_ids");
        if (u == null) return Reply.json(Json.obj("msg", "Please sign in first"));
        for (String id : ids.split(",")) if (!st.goodsById.containsKey(id.trim())) return Reply.json(Json.obj("msg", "No such goods: " + id));
        for (String id : ids.split(",")) if (add) u.favorites.add(id.trim()); else u.favorites.remove(id.trim());
        return Reply.text(ids);
    }

    // ---- orders ----

    private Reply orders(Req q, User u) {
        List<Object> all = new ArrayList<>();
        for (int k = st.orders.size() - 1; k >= 0; k--) {
            Order o = st.orders.get(k);
            if (u == null || !o.userId.equals(u.id)) continue;
            all.add(Json.obj("order_id", o.id, "order_sn", o.sn, "order_time", Store.date(o.addTime), "order_time_int", String.valueOf(o.addTime),
                    "order_status", o.status, "order_status_str", Store.statusText(o.status), "total_fee", Store.money(o.orderAmount),
                    "is_reviewed", o.reviewed ? "1" : "0", "is_delete", "0", "pay_name", o.payName));
        }
        return Reply.json(Json.obj("order_list", StubServer.page(all, q.i("cur_page", 1), q.i("page_size", 20)), "result_num", all.size()));
    }
}
