package com.valvato.app.sammydress.view.activity.cart;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.config.UrlConstants;
import com.valvato.app.sammydress.service.ChangeOrderStatuIntentService;
import com.valvato.app.sammydress.utils.TimeUtils;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.library.util.NetworkChecker;
import com.valvato.library.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付--输入卡号支付
 */
public class WebCollectActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    /**
     * Set only when onPageStarted sees a URL under the payment URL; until then onPageFinished
     * never reveals the bottom bar, so the initial data page cannot show it.
     */
    private boolean pageLoaded;
    /**
     * Both are copied from the Intent in buildFormHtml and read back in handlePaySuccess, so
     * setupWebView must have run before any success message arrives.
     */
    private String itemNumber,amount;
    /**
     * State from the last intercepted message; -1 matches no switch case, and the field keeps its
     * previous value when the JSON fails to parse.
     */
    private int payState=-1;
    /**
     * Text from the last message's msg field; showErrorDialog swaps an empty value for a fallback.
     */
    private String message="";
    private LinearLayout bottomLayout;
    private Button continueButton;
    TextView cardNoHint;
    /**
     * True from setupWebView until onDestroy.
     */
    boolean inPayment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("WebCollectActivity", "onCreate()");
        setContentView(R.layout.activity_pay_with_webcollect);
        // Views must be bound first: setupWebView installs callbacks that use webView,
        // bottomLayout and cardNoHint.
        initViews();
        setupWebView();
    }


    /**
     * Every menu item is reported as handled, but only Up does anything, by asking whether to
     * cancel the payment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            showCancelDialog();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the pages the payment flow visited. Only when the WebView has no
        // history left does it offer to cancel. The key is consumed either way, so Back never
        // closes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.debug("WebCollectActivity","PayPal支付当前页面是否可后退-->"+ webView.canGoBack());
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                showCancelDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inPayment = false;
    }

    private void initViews(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示返回
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setToolbarTitle(getString(R.string.order_payment));
        cardNoHint= (TextView) findViewById(R.id.show_test_cardno_textview);
        webView = (WebView) findViewById(R.id.webView1);
        // JavaScript must be on: the generated page submits its form from a script, and the
        // Continue button calls upForm().
        webView.getSettings().setJavaScriptEnabled(true);
        bottomLayout= (LinearLayout) findViewById(R.id.webcollect_bottom_root);
        continueButton= (Button) findViewById(R.id.webcollect_continue);
        continueButton.setOnClickListener(this);
    }

    /** 加载页面 */
    private void setupWebView(){
        inPayment = true;

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug("WebCollectActivity","onPageStarted,URL:"+url);
                // Only pages under the payment URL start the spinner and arm pageLoaded; the
                // about:blank data page does not.
                if (url.startsWith(UrlConstants.paymentUrl)){
                    pageLoaded=true;
                    showLoading();
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Decoding first lets the braces and quotes of the JSON be found even when the
                // page percent-encodes them, e.g. %7B becomes {.
                String urlString=Uri.decode(url);
                Logger.debug("WebCollectActivity","shouldoveride,url:"+urlString);
                // Message URLs are never loaded; returning true below keeps the WebView on its
                // current page.
                if (urlString.startsWith("https://msg/?content=")){

                    int startIndex=urlString.indexOf("{",0);
                    int endIndex=urlString.lastIndexOf("}");
                    String subUrl =urlString.substring(startIndex,endIndex+1);
                    Log.d("WebCollectActivity","webcollect:parse url="+subUrl);
                    try {
                        JSONObject jsonObject=new JSONObject(subUrl);
                        // optInt gives 0 for a missing state and optString gives an empty string,
                        // so a message without a state is handled as a failure.
                        payState = jsonObject.optInt("state");
                        message= jsonObject.optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d("WebCollectActivity","webcollect:parse state="+payState);
                    // 0 shows the error text, 1 records success, and 2 only stops the spinner. Any
                    // other value leaves the page as it is, spinner included.
                    switch (payState) {
                        case 0:
                            hideLoading();
                            showErrorDialog();
                            break;
                        case 1:
                            handlePaySuccess();
                            break;
                        case 2:
                            hideLoading();
                            break;
                    }
                    return  true;
                }




                // Other URLs go to the default handling, which lets the WebView load them itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug("WebCollectActivity","onPageFinished,URL:"+url+",loaded_page:"+pageLoaded);
                // The bar appears only after a payment page has started loading at least once, and
                // only for payment-URL or about:blank pages. The test card hint is hidden at the
                // same moment.
                if (pageLoaded&&(url.contains("about:blank")||url.startsWith(UrlConstants.paymentUrl))){
                    hideLoading();
                    bottomLayout.setVisibility(View.VISIBLE);
                    cardNoHint.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }
        });

        // With a null base URL the page runs as about:blank, so the form's POST to the absolute
        // payment URL is the first real navigation.
        String webcollectHtmlData=buildFormHtml(getIntent());
        Logger.debug("WebCollectActivity","webcollectHtmlData-->"+ webcollectHtmlData);
        webView.loadDataWithBaseURL(null, webcollectHtmlData, "text/html", "utf-8", null);
    }

    /** HTML-escapes a value for use in an attribute; null is written as "null". */
    private static String escapeHtml(String value) {
        return value == null ? "null" : TextUtils.htmlEncode(value);
    }

    /**
     * Every field is read as a String extra, so a missing extra, or one stored under another type,
     * comes back null and is written as the text "null". As a side effect, amount and itemNumber
     * are stored in fields.
     */
    private String buildFormHtml(Intent intent) {
        String address2 = intent.getStringExtra("address2");
        String city = intent.getStringExtra("city");
        String zip = intent.getStringExtra("zip");
        String state = intent.getStringExtra("state");
        String CURRENCYCODE = intent.getStringExtra("CURRENCYCODE");
        String orderid = intent.getStringExtra("orderid");
        String firstName = intent.getStringExtra("firstName");
        String lastName = intent.getStringExtra("lastName");
        String cancel_return = intent.getStringExtra("cancel_return");
        String goods_amount = intent.getStringExtra("goods_amount");
        String phone = intent.getStringExtra("phone");
        String languagecode = intent.getStringExtra("languagecode");
        String BackUrl = intent.getStringExtra("BackUrl");
        String email = intent.getStringExtra("email");
        String shipping_fee = intent.getStringExtra("shipping_fee");
        String Need_Traking_number = intent.getStringExtra("Need_Traking_number");
        amount = intent.getStringExtra("amount");
        String insure_fee = intent.getStringExtra("insure_fee");
        String data_notify_url = intent.getStringExtra("data_notify_url");
        String country = intent.getStringExtra("country");
        itemNumber = intent.getStringExtra("item_number");

        String address1 = intent.getStringExtra("address1");
        // Keeps the first 49 characters of address1. A null address, or one shorter than 49
        // characters, makes substring throw; the exception is swallowed and the value is sent
        // unchanged.
        try {
            address1 = address1.substring(0, 49);
        } catch (Exception e){

        }
        String point_money = intent.getStringExtra("point_money");
        String countrycode = intent.getStringExtra("countrycode");
        String md5sign = intent.getStringExtra("md5sign");
        String site = intent.getStringExtra("site");
        String yuan_goods_amount = intent.getStringExtra("yuan_goods_amount");

        // Colour 0 is fully transparent, so the auto-submitting blank page shows the layout behind
        // it.
        webView.setBackgroundColor(0);
        StringBuilder sBuilder = new StringBuilder();
        // Every value except the fixed source=app passes through escapeHtml. The unnamed "Pay by
        // Credit Card" input is never submitted, because forms send only named controls. The
        // trailing script posts the first form as soon as the page runs, so the user never sees
        // the form.
        sBuilder.append("<html>")
                .append("<head></head>")
                .append("<body>")
                .append("<form METHOD=\"POST\" ACTION=\"")
                .append(UrlConstants.paymentUrl)
                .append("\" name=\"formsub\">").append("<input type=\"hidden\" name=\"source\" value=\"app\">")
                .append("<input type=\"hidden\" name=\"address2\" id=\"address2\" value=\"")
                .append(escapeHtml(address2))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"city\" id=\"city\" value=\"")
                .append(escapeHtml(city))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"zip\" id=\"zip\" value=\"")
                .append(escapeHtml(zip))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"state\" id=\"state\" value=\"")
                .append(escapeHtml(state))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"CURRENCYCODE\" id=\"CURRENCYCODE\" value=\"")
                .append(escapeHtml(CURRENCYCODE))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"orderid\" id=\"orderid\" value=\"")
                .append(escapeHtml(orderid))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"firstName\" id=\"firstName\" value=\"")
                .append(escapeHtml(firstName))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"lastName\" id=\"lastName\" value=\"")
                .append(escapeHtml(lastName))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"cancel_return\" id=\"cancel_return\" value=\"")
                .append(escapeHtml(cancel_return))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"goods_amount\" id=\"goods_amount\" value=\"")
                .append(escapeHtml(goods_amount))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"phone\" id=\"phone\" value=\"")
                .append(escapeHtml(phone))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"languagecode\" id=\"languagecode\" value=\"")
                .append(escapeHtml(languagecode))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"BackUrl\" id=\"BackUrl\" value=\"")
                .append(escapeHtml(BackUrl))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"email\" id=\"email\" value=\"")
                .append(escapeHtml(email))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"shipping_fee\" id=\"shipping_fee\" value=\"")
                .append(escapeHtml(shipping_fee))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"Need_Traking_number\" id=\"Need_Traking_number\" value=\"")
                .append(escapeHtml(Need_Traking_number))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"amount\" id=\"amount\" value=\"")
                .append(escapeHtml(amount))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"insure_fee\" id=\"insure_fee\" value=\"")
                .append(escapeHtml(insure_fee))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"data_notify_url\" id=\"data_notify_url\" value=\"")
                .append(escapeHtml(data_notify_url))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"country\" id=\"country\" value=\"")
                .append(escapeHtml(country))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"item_number\" id=\"item_number\" value=\"")
                .append(escapeHtml(itemNumber))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"address1\" id=\"address1\" value=\"")
                .append(escapeHtml(address1))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"point_money\" id=\"point_money\" value=\"")
                .append(escapeHtml(point_money))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"countrycode\" id=\"countrycode\" value=\"")
                .append(escapeHtml(countrycode))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"md5sign\" id=\"md5sign\" value=\"")
                .append(escapeHtml(md5sign))
                .append("\" />")
                .append("<input type=\"hidden\" name=\"site\" id=\"site\" value=\"")
                .append(escapeHtml(site))
                .append("\" />")
                .append("<input type=\"hidden\" value=\"Pay by Credit Card\" class =\"formsubbotton\">")
                .append("<input type=\"hidden\" name=\"yuan_goods_amount\" value=\"")
                .append(escapeHtml(yuan_goods_amount))
                .append("\">")
                .append("</form>")
                .append("</body>")
                .append("<script>var f=document.getElementsByTagName('form')[0];f.submit();</script>")
                .append("</html>");
        return new String(sBuilder);
    }

    /**
     * The message lives in a field, so an empty msg becomes "Unknown reason." and stays so until a
     * later message overwrites it. The dialog only informs, and the payment page stays open for
     * another attempt.
     */
    private void showErrorDialog(){
        if (message.equals("")){
            message="Unknown reason.";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * The status update goes to an IntentService before the dialog appears, so it starts even if
     * the user leaves the dialog open. The timestamp is the current time divided by 1000, e.g.
     * 1234567 becomes "1234".
     */
    private void handlePaySuccess(){
        Logger.debug("WebCollectActivity","订单支付成功");
        Intent intent = new Intent(context, ChangeOrderStatuIntentService.class);
        intent.putExtra("orderSn", itemNumber);
        intent.putExtra("orderAmount", amount);
        intent.putExtra("timeStamps", String.valueOf(TimeUtils.getCurrentTime() / 1000L));
        startService(intent);

        showFinishDialog();

    }

    /**
     * Not cancelable, so the only way out is the button, which returns RESULT_OK to the caller.
     */
    private void showFinishDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(resources.getString(R.string.pay_done));
        builder.setPositiveButton(R.string.dialog_finish, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK);
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Yes finishes with RESULT_CANCELED; No just dismisses the dialog and leaves the payment page
     * untouched.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(resources.getString(R.string.cancel_pay_order));
        builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // Nothing happens unless NetworkChecker.checkNetworkWithTip(true) returns true, so no
        // spinner is left running offline. Otherwise the spinner stays up until a payment page
        // finishes or a state 0 or 2 message hides it.
        if (v.getId()== R.id.webcollect_continue) {
            if (NetworkChecker.checkNetworkWithTip(true)) {
                showLoading();
                webView.loadUrl("javascript:upForm()");//调用js方法
            }
        }
    }
}
