// Part of the replacement shop server (stubs/server), a stand-in for tests and manual runs; not the real server.
package stubserver;

import stubserver.Store.Order;
import stubserver.Store.User;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;

/** The web pages the app opens: articles, the PayPal pages (markers m-flow-a-payok1/cart/fails.htm, webscr?cmd=), the card page (https://msg/?content=...) and the points page. */
final class Pages {
    private final Store st;

    Pages(Store st) { this.st = st; }

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>");
    }

    Reply index() {
        return page("Shop test server", "<p>POST common.php, user.php, cart.php with m_action and m_param.</p><ul>"
                + "<li><a href=\"temp/default/articles/about.html\">about</a></li><li><a href=\"temp/default/articles/shipping.html\">shipping</a></li></ul>");
    }

    Reply article(String stem) throws IOException {
        String name = stem.startsWith("privacy") ? "privacy" : stem.startsWith("term") ? "term" : stem.startsWith("about") ? "about" : stem;
        String[] sections = Store.text("articles.txt").split("\n== ");
        for (String s : sections) {
            int nl = s.indexOf('\n'), bar = s.indexOf('|');
            if (bar > 0 && bar < nl && s.substring(0, bar).trim().equals(name)) return page(s.substring(bar + 1, nl).trim(), s.substring(nl + 1));
        }
        return Reply.notFound("no such article: " + stem);
    }

    // ---- PayPal: the app posts get_order_pay to usersApiUrl, then follows the pages to a marker URL ----

    private Order userOrder(String userId, String orderId) {
        User u = st.users.get(userId);
        return u == null ? null : st.order(u, orderId);
    }

    Reply paypalStart(Req q) {
        Order o = userOrder(q.s("user_id"), q.s("order_id"));
        if (o == null) return page("Payment failed", "<p>No such order.</p><p><a href=\"" + st.base + "m-flow-a-fails.htm\">Back</a></p>");
        if (!"0".equals(o.status)) return page("Already paid", "<p><a href=\"" + st.base + "m-flow-a-payok1.htm?order_sn=" + o.sn + "\">Continue</a></p>");
        String next = st.base + "paypal/webscr?cmd=_express-checkout&token=" + o.sn;
        return page("Redirecting to PayPal", "<p>Order " + esc(o.sn) + ", $" + Store.money(o.orderAmount) + "</p><p><a id=\"go\" href=\"" + next
                + "\">Continue to PayPal</a></p><script>location.href=document.getElementById('go').href;</script>");
    }

    /**
     * Stands in for PayPal's webscr page. With cmd=_express-checkout, the real PayPal has the
     * buyer log in and approve the payment. Here the page only offers a Pay link, and cmd=_pay
     * marks the order paid at once with no call to PayPal. The token is also the order's sn, not a
     * token that PayPal issues.
     */
    Reply paypal(Req q) {
        Order o = st.orderBySn(q.f.getOrDefault("token", ""));
        if (o == null) return redirect(st.base + "m-flow-a-fails.htm");
        if ("_pay".equals(q.f.get("cmd"))) {
            if (!"0".equals(o.status)) return redirect(st.base + "m-flow-a-fails.htm?order_sn=" + o.sn);
            st.markPaid(o, "PayPal");
            return redirect(st.base + "m-flow-a-payok1.htm?order_sn=" + o.sn);
        }
        return page("PayPal (test)", "<p>Pay $" + Store.money(o.orderAmount) + " for order " + esc(o.sn) + "</p>"
                + "<p><a id=\"pay\" href=\"" + st.base + "paypal/webscr?cmd=_pay&token=" + o.sn + "\">Pay now</a></p>"
                + "<p><a id=\"cancel\" href=\"" + st.base + "m-flow-a-cart.htm?order_sn=" + o.sn + "\">Cancel and return to the shop</a></p>");
    }

    Reply flow(String stem, Req q) {
        String sn = esc(q.f.getOrDefault("order_sn", ""));
        if (stem.contains("payok")) return page("Payment received", "<p>Order " + sn + " is paid. Thank you.</p>");
        if (stem.startsWith("m-card-a-")) return page("My coupons", "<p>Your coupons are listed in the app under My Coupons.</p>");
        if (stem.contains("fails")) return page("Payment failed", "<p>The payment for order " + sn + " did not go through.</p>");
        return page("Your cart", "<p>The payment was cancelled.</p>");
    }

    private static Reply redirect(String to) {
        Reply r = new Reply(302, "text/html", ("<a href=\"" + esc(to) + "\">" + esc(to) + "</a>").getBytes(StandardCharsets.UTF_8));
        r.plain = true;
        r.location = to;
        return r;
    }

    // ---- card payment: the app posts its form to paymentUrl; upForm() posts the card to payment/pay ----

    Reply card(Req q) {
        if (q.path.endsWith("/pay")) return cardPay(q);
        if (q.path.endsWith("/notify") || q.path.endsWith("/back")) return page("Payment", "<p>Thank you.</p>");
        Order o = st.orderBySn(q.f.getOrDefault("item_number", q.f.getOrDefault("orderid", "")));
        if (o == null) return msg(0, "No such order");
        StringBuilder hidden = new StringBuilder();
        for (String k : new String[]{"item_number", "amount", "md5sign", "CURRENCYCODE"})
            hidden.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(q.f.getOrDefault(k, ""))).append("\"/>");
        return page("Card payment", "<p>Order " + esc(o.sn) + ": $" + Store.money(o.orderAmount) + "</p>"
                + "<form id=\"pay\" method=\"POST\" action=\"" + st.base + "payment/pay\">" + hidden
                + "<p>Card number <input name=\"card_no\" id=\"card_no\"/></p><p>Expiry <input name=\"exp_month\" id=\"exp_month\" size=\"2\"/>/"
                + "<input name=\"exp_year\" id=\"exp_year\" size=\"4\"/></p><p>CVV <input name=\"cvv\" id=\"cvv\" size=\"4\"/></p>"
                + "<p>Name on card <input name=\"holder\" id=\"holder\"/></p></form>"
                + "<script>function upForm(){document.getElementById('pay').submit();}</script>");
    }

    private Reply cardPay(Req q) {
        Order o = st.orderBySn(q.f.getOrDefault("item_number", ""));
        if (o == null) return msg(0, "No such order");
        if (!"0".equals(o.status)) return msg(0, "This order is already paid");
        String sign = q.f.getOrDefault("md5sign", "");
        if (!sign.isEmpty() && !sign.equals(CartApi.md5(o.sn + "|" + Store.money(o.orderAmount)))) return msg(0, "The payment data was changed");
        String no = q.f.getOrDefault("card_no", "").replaceAll("[\\s-]", "");
        if (!luhn(no)) return msg(0, "The card number is not valid");
        int month = parse(q.f.get("exp_month")), year = parse(q.f.get("exp_year"));
        if (year < 100) year += 2000;
        Calendar now = Calendar.getInstance();
        if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) return msg(0, "The card has expired");
        if (!q.f.getOrDefault("cvv", "").matches("\\d{3,4}")) return msg(0, "The security code is not valid");
        st.markPaid(o, "Credit Card");
        return msg(1, "Payment successful");
    }

    /** A page that hands the result to the app by going to https://msg/?content={"state":..,"msg":..}. */
    private static Reply msg(int state, String text) {
        String url = "https://msg/?content=" + URLEncoder.encode(Json.write(Json.obj("state", state, "msg", text)), StandardCharsets.UTF_8).replace("+", "%20");
        return page(text, "<p><a id=\"result\" href=\"" + esc(url) + "\">" + esc(text) + "</a></p><script>location.href=document.getElementById('result').href;</script>");
    }

    private static int parse(String s) {
        try { return Integer.parseInt(s == null ? "" : s.trim()); } catch (NumberFormatException e) { return -1; }
    }

    static boolean luhn(String no) {
        if (!no.matches("\\d{13,19}")) return false;
        int sum = 0;
        for (int k = 0; k < no.length(); k++) {
            int d = no.charAt(no.length() - 1 - k) - '0';
            if (k % 2 == 1) { d *= 2; if (d > 9) d -= 9; }
            sum += d;
        }
        return sum % 10 == 0;
    }

    // ---- free points (signInUrl + token + &extra_param=time) ----

    Reply signIn(Req q) {
        User u = null;
        for (User x : st.users.values()) if (q.f.containsValue(x.token)) u = x;
        if (u == null) return page("Free points", "<p>Please sign in to collect points.</p>");
        Map<String, Object> s = st.signIn(u);
        return page("Free points", "<p>" + esc(s.get("msg")) + "</p><p>" + esc(s.get("extra_msg")) + "</p><p>Your points: " + u.points
                + "</p><p><a href=\"" + st.base + "m-card-a-my_card.html\">My coupons</a></p>");
    }
}
