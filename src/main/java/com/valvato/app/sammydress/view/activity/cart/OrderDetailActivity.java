/*
 * Shows either a checkout of the cart that is not yet an order, or an existing order, and lets an
 * unpaid one be paid. Both kinds of screen are filled from a server JSON reply of the same form,
 * which showOrder keeps in orderInfo. Every total is then derived again from orderInfo, the
 * tracking, insurance and points switches, and any gift card the server has accepted. Paying first
 * creates (or reopens) the order, keeps the reply in payableOrder, then goes straight to
 * OrderSuccessActivity when nothing is left to pay, or opens the PayPal or card page and waits for
 * its result. A shipped order fetches its first parcel's tracking on a worker thread and hands it
 * to OrderTravelActivity.
 */
package com.valvato.app.sammydress.view.activity.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.adapter.CheckoutGoodsAdapter;
import com.valvato.app.sammydress.adapter.GiftCardAdapter;
import com.valvato.app.sammydress.mode.CheckoutGoods;
import com.valvato.app.sammydress.mode.GiftCard;
import com.valvato.app.sammydress.mode.MyOrder;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.utils.AppBroadcastSender;
import com.valvato.app.sammydress.utils.CartOrderApi;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammyApi;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.app.sammydress.utils.TimeUtils;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.app.sammydress.view.dialog.PayWithGiftCardDialogFragment;
import com.valvato.library.model.http.SyncHttpCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已确认的订单
 * A new order (IsNewOrder) shows the checkout of the synced cart; an old one (detail_order) shows
 * the order. An unpaid order is paid through PayPalActivity or WebCollectActivity, then
 * OrderSuccessActivity follows; a shipped one opens its tracking.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "OrderDetailActivity";
    /**
     * Matched in onActivityResult, so only the payment page's result can lead on to the success
     * screen.
     */
    private static final int REQUEST_CODE_PAY = 1;

    /**
     * True unless the intent sets IsNewOrder. It chooses which server call fills the screen and
     * how every amount is read back from orderInfo.
     */
    private boolean oldOrder;
    /**
     * For a new checkout, orderSn and orderId start empty and are sent that way to createOrder,
     * whose reply then replaces them. orderStatus is set only for an existing order, where "0"
     * marks it unpaid.
     */
    private String orderSn = "", orderId = "", orderStatus;
    /** The checkout info or the order detail as the server gave it. */
    private JSONObject orderInfo;
    /** The created (or reopened) order, with the fields the payment pages take. */
    private JSONObject payableOrder;
    /**
     * Stays null until the server accepts a card, and is passed to createOrder as it stands.
     */
    private String giftCardNo;
    /**
     * The use_amount the server allowed for the accepted card; it is counted only for a new order.
     */
    private double giftCardAmount;
    /** The shipping method's name and the coupon code checkout_info last answered for. */
    private String shippingName, couponCode = "";
    /**
     * Read once in onCreate from preferences, defaulting to "1" and "$", and passed to formatPrice
     * for every amount on screen.
     */
    private String rateValue, currencySymbol;

    private TextView orderSnText, addressText, shippingText, goodsAmountText, shippingFeeText,
            trackingFeeText, insureFeeText, couponAmountText, pointMoneyText, giftCardAmountText, totalText;
    private ListView goodsListView, giftCardListView;
    private EditText giftCardNoInput, couponInput;
    private RadioGroup shippingGroup;
    private CompoundButton trackingSwitch, insureSwitch, pointSwitch;
    private RadioButton paypalRadio;
    private Button payButton, trackButton;
    /**
     * Holds at most the one card that the server has accepted; see verifyGiftCardPassword.
     */
    private GiftCardAdapter giftCardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(getString(R.string.order_detail_title));
        rateValue = PrefsManager.getInstance().getString(context, "prefs_ratevalue", "1");
        currencySymbol = PrefsManager.getInstance().getString(context, "prefs_currencyvalue", "$");

        orderSnText = (TextView) findViewById(R.id.order_sn_textview);
        addressText = (TextView) findViewById(R.id.order_address_textview);
        shippingText = (TextView) findViewById(R.id.order_shipping_textview);
        goodsAmountText = (TextView) findViewById(R.id.order_goods_amount_textview);
        shippingFeeText = (TextView) findViewById(R.id.order_shipping_fee_textview);
        trackingFeeText = (TextView) findViewById(R.id.order_tracking_fee_textview);
        insureFeeText = (TextView) findViewById(R.id.order_insure_fee_textview);
        couponAmountText = (TextView) findViewById(R.id.order_coupon_amount_textview);
        pointMoneyText = (TextView) findViewById(R.id.order_point_money_textview);
        giftCardAmountText = (TextView) findViewById(R.id.order_gift_card_amount_textview);
        totalText = (TextView) findViewById(R.id.order_total_textview);
        goodsListView = (ListView) findViewById(R.id.order_goods_listview);
        giftCardListView = (ListView) findViewById(R.id.order_giftcard_listview);
        giftCardNoInput = (EditText) findViewById(R.id.gift_card_no_edittext);
        couponInput = (EditText) findViewById(R.id.order_coupon_edittext);
        shippingGroup = (RadioGroup) findViewById(R.id.order_shipping_radiogroup);
        trackingSwitch = (CompoundButton) findViewById(R.id.order_tracking_switch);
        insureSwitch = (CompoundButton) findViewById(R.id.order_insure_switch);
        pointSwitch = (CompoundButton) findViewById(R.id.order_point_switch);
        paypalRadio = (RadioButton) findViewById(R.id.pay_paypal_radiobutton);
        payButton = (Button) findViewById(R.id.order_pay_button);
        trackButton = (Button) findViewById(R.id.order_track_button);
        payButton.setOnClickListener(this);
        trackButton.setOnClickListener(this);
        findViewById(R.id.gift_card_use_button).setOnClickListener(this);
        findViewById(R.id.order_coupon_apply_button).setOnClickListener(this);
        trackingSwitch.setOnClickListener(this);
        insureSwitch.setOnClickListener(this);
        pointSwitch.setOnClickListener(this);
        giftCardAdapter = new GiftCardAdapter(context);
        giftCardListView.setAdapter(giftCardAdapter);

		Intent intent = getIntent();
		// A missing IsNewOrder extra counts as false, so such an intent is treated as an existing
		// order and must carry a detail_order extra.
		oldOrder = !intent.getBooleanExtra("IsNewOrder", false);
		if (oldOrder) {
			MyOrder order = (MyOrder) intent.getSerializableExtra("detail_order");
			orderSn = order.getOrderSn();
			orderId = order.getOrderId();
			orderStatus = order.getOrderStatus();
			orderSnText.setText(orderSn + " " + order.getOrderStatusStr());
			// An existing order keeps only the read-only parts of the screen; its amounts are then
			// taken as charged rather than from the switches (see chosen).
			findViewById(R.id.order_choices_layout).setVisibility(View.GONE);
			loadOrderDetail();
		} else {
			// The first request for a new checkout carries no shipping choice and an empty coupon;
			// later requests come from the coupon button and the shipping buttons in onClick.
			loadCheckoutInfo(null, null, "");
		}
    }

    /** checkout_info and get_order_detail_1 answer in the same form: either fills the screen */
    private final PageCallback showOrderCallback = new PageCallback() {
        @Override
        public void loadUrl(String data) {
            hideLoading();
            showOrder(data);
        }

        @Override
        public void loadPage(int statusCode, String data) {
            hideLoading();
            showToast(getString(R.string.request_timeout_str));
        }
    };

    private void loadCheckoutInfo(String shippingId, String shippingName, String coupon) {
        showLoading();
        try {
            CartOrderApi.getInstance().fetchCheckoutInfo(context, shippingId, coupon, "", shippingName, showOrderCallback);
        } catch (Exception e) {
            e.printStackTrace();
            // Once the call has thrown, no callback can be counted on to end the loading view, so
            // it is ended here.
            hideLoading();
        }
    }

    private void loadOrderDetail() {
        showLoading();
        try {
            UserBusinessUtil.getInstance().getOrderDetail(context, orderId, showOrderCallback);
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * Fills the screen from checkout_info or get_order_detail_1. A reply with "msg" is an error
     * and is shown as a toast; so is a coupon checkout_info refuses, and the screen stays as it was.
     */
    private void showOrder(String data) {
        try {
            JSONObject info = new JSONObject(data);
            JSONObject coupon = info.optJSONObject("coupon");
            // A coupon that was sent (non-empty code) but whose msg is not "success" is raised to
            // a top-level msg, so the check below rejects the whole reply. Example: code "SAVE10"
            // with msg "expired" shows "expired" and keeps the previous orderInfo, couponCode and
            // views.
            if (coupon != null && coupon.optString("code").length() > 0 && !"success".equals(coupon.optString("msg"))) {
                info.put("msg", coupon.optString("msg"));
            }
            if (info.has("msg")) {
                showToast(info.optString("msg"));
                return;
            }
            // orderInfo is replaced only by a reply without msg, so the totals always use the last
            // good reply.
            orderInfo = info;
            // Records the code this reply priced; a later shipping change sends it back, so the
            // coupon stays applied.
            couponCode = coupon == null ? "" : coupon.optString("code");
            JSONObject address = info.optJSONObject("address");
            if (address != null) {
                addressText.setText(address.optString("firstname") + " " + address.optString("lastname") + "\n"
                        + address.optString("addressline1") + ", " + address.optString("city") + ", "
                        + address.optString("country_str") + "\n" + address.optString("tel"));
            }
            shippingName = info.optString("shipping_name");
            JSONArray shippingList = info.optJSONArray("shipping_list");
            // Radio buttons are built only while the group has no children, so later replies for a
            // shipping or coupon change leave the buttons, their texts and their checked state as
            // they are.
            boolean listShipping = shippingGroup.getChildCount() == 0;
            for (int i = 0; shippingList != null && i < shippingList.length(); i++) {
                JSONObject shipping = shippingList.optJSONObject(i);
                // The entry whose id matches shipping_id supplies the shown name, overriding the
                // reply's own shipping_name.
                if (shipping.optString("id").equals(info.optString("shipping_id"))) {
                    shippingName = shipping.optString("ship_name");
                }
                if (listShipping) {
                    RadioButton button = new RadioButton(context);
                    button.setText(shipping.optString("ship_name") + " " + formatPrice(shipping.optString("ship_price")));
                    // The tag holds the whole shipping entry, which the default branch of onClick
                    // reads back for its id and name.
                    button.setTag(shipping);
                    button.setOnClickListener(this);
                    shippingGroup.addView(button);
                    // Only the entry matching the reply's shipping_id starts checked.
                    button.setChecked(shipping.optString("id").equals(info.optString("shipping_id")));
                }
            }
            shippingText.setText(shippingName);
            // What the reply offers beside the goods and shipping, each with a switch.
            offer(trackingSwitch, R.string.order_detail_tracking, info.optDouble("Need_Traking_number", 0));
            offer(insureSwitch, R.string.order_detail_insure, info.optDouble("insure_fee", 0));
            // Point money offered is max_use_point divided by point_money_rate; see
            // getOfferedPointMoney for a worked number.
            offer(pointSwitch, R.string.order_detail_points, getOfferedPointMoney());

            List<CheckoutGoods> goodsList = new ArrayList<>();
            JSONArray goodsArray = info.optJSONArray("goods_list");
            // Each goods entry is copied field by field as text; a missing field becomes ""
            // through optString.
            for (int i = 0; goodsArray != null && i < goodsArray.length(); i++) {
                JSONObject item = goodsArray.optJSONObject(i);
                CheckoutGoods goods = new CheckoutGoods();
                goods.setGoodsId(item.optString("goods_id"));
                goods.setGoodsName(item.optString("goods_name"));
                goods.setGoodsPrice(item.optString("goods_price"));
                goods.setGoodsNumber(item.optString("goods_number"));
                goods.setGoodsAttr(item.optString("goods_attr"));
                goods.setGoodsImg(item.optString("goods_img"));
                goods.setGoodsThumb(item.optString("goods_thumb"));
                goodsList.add(goods);
            }
            goodsListView.setAdapter(new CheckoutGoodsAdapter(context, goodsList, "0"));
            SammydressUtils.getInstance().fitListViewHeight(goodsListView);

            goodsAmountText.setText(formatPrice(info.optString("goods_amount")));
            shippingFeeText.setText(formatPrice(info.optString("shipping_fee")));
            // Every amount line and the total are worked out again from the new orderInfo and the
            // switches' current states.
            showTotal();

            // Only an order that is still unpaid can be paid; only one with parcels can be tracked.
            boolean payable = !oldOrder || "0".equals(orderStatus);
            payButton.setVisibility(payable ? View.VISIBLE : View.GONE);
            findViewById(R.id.order_payment_layout).setVisibility(payable ? View.VISIBLE : View.GONE);
            JSONArray shipInfo = info.optJSONArray("ship_info");
            // Tracking is offered only when the reply lists at least one parcel in ship_info.
            trackButton.setVisibility(shipInfo != null && shipInfo.length() > 0 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void offer(CompoundButton choice, int textId, double amount) {
        // Each string is given the formatted amount and max_use_point; a string that uses only the
        // first argument ignores the second.
        choice.setText(getString(textId, formatPrice(String.valueOf(amount)), orderInfo.optString("max_use_point")));
        // Hidden when the reply offers nothing (amount 0 or missing), so that choice cannot be
        // switched on.
        choice.setVisibility(amount > 0 ? View.VISIBLE : View.GONE);
    }

    private double getOfferedPointMoney() {
        // Example: max_use_point 500 with point_money_rate 100 gives 5.0 before formatPrice
        // converts it; a missing rate falls back to 100, and missing points give 0.
        return orderInfo.optDouble("max_use_point", 0) / orderInfo.optDouble("point_money_rate", 100);
    }

    /** A reopened order's amount as it was charged; a new order's as offered, where its switch is on. */
    private double chosen(CompoundButton choice, double amount) {
        // For an existing order the switch is ignored, so its unchecked, hidden switches cannot
        // zero out amounts it was actually charged.
        return oldOrder || choice.isChecked() ? amount : 0;
    }

    private double getTrackingFee() {
        return chosen(trackingSwitch, orderInfo.optDouble("Need_Traking_number", 0));
    }

    private double getInsureFee() {
        return chosen(insureSwitch, orderInfo.optDouble("insure_fee", 0));
    }

    private double getPointMoney() {
        // An existing order uses the point_money it was charged; a new checkout uses the most that
        // its points can buy.
        return chosen(pointSwitch, oldOrder ? orderInfo.optDouble("point_money", 0) : getOfferedPointMoney());
    }

    /** A reopened order is paid with its own gift card amount; a new one with the card checked here. */
    private double getGiftCardAmount() {
        return oldOrder ? orderInfo.optDouble("gift_card_amount", 0) : giftCardAmount;
    }

    /**
     * The amount before the gift card. A reopened order's order_amount has all taken off; a new
     * order's (checkout_info) has the coupon taken off but not the switches' choices.
     */
    private double getOrderAmount() {
        // Also called from the gift card check and from createOrder, which may run before any
        // reply has set orderInfo.
        if (orderInfo == null) {
            return 0;
        }
        double amount = orderInfo.optDouble("order_amount", 0);
        // Example for a new checkout: order_amount 30, tracking 1.5 on, insurance 2 off and point
        // money 5 on gives 30 + 1.5 + 0 - 5 = 26.5. For an existing order with order_amount 20 and
        // gift_card_amount 10 it gives 30, so showTotal can take the card off again and show 20.
        return oldOrder ? amount + getGiftCardAmount() : amount + getTrackingFee() + getInsureFee() - getPointMoney();
    }

    private void showTotal() {
        showLine(trackingFeeText, "", getTrackingFee());
        showLine(insureFeeText, "", getInsureFee());
        // The coupon line is shown but not subtracted anywhere here, because order_amount already
        // has the coupon taken off.
        showLine(couponAmountText, "-", orderInfo.optDouble("coupon_amount", 0));
        showLine(pointMoneyText, "-", getPointMoney());
        // Unlike the lines above, the gift card line stays shown even at 0.
        giftCardAmountText.setText("-" + formatPrice(String.valueOf(getGiftCardAmount())));
        // Clamped at 0 so a card worth more than the order never shows a negative total. Example:
        // 26.5 before the card with a 30 card shows 0.
        totalText.setText(formatPrice(String.valueOf(Math.max(0, getOrderAmount() - getGiftCardAmount()))));
    }

    /** An amount line of the totals, hidden while nothing is on it. */
    private void showLine(TextView line, String sign, double amount) {
        line.setText(sign + formatPrice(String.valueOf(amount)));
        line.setVisibility(amount > 0 ? View.VISIBLE : View.GONE);
    }

    private String formatPrice(String price) {
        // Conversion by rate and the currency symbol are both left to SammydressUtils.
        return SammydressUtils.getInstance().formatPrice(price, currencySymbol, rateValue);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gift_card_use_button:
                // The dialog opens only once a card number has been typed; the number itself is
                // read again when the password comes back.
                if (giftCardNoInput.getText().toString().trim().length() > 0) {
                    PayWithGiftCardDialogFragment.newInstance().show(getSupportFragmentManager(), PayWithGiftCardDialogFragment.TAG);
                }
                break;
            case R.id.order_coupon_apply_button:
                // Re-prices with the current shipping choice and the typed coupon. Before any
                // reply has arrived orderInfo is null, so no shipping id is sent.
                loadCheckoutInfo(orderInfo == null ? null : orderInfo.optString("shipping_id"), shippingName, couponInput.getText().toString().trim());
                break;
            case R.id.order_tracking_switch:
            case R.id.order_insure_switch:
            case R.id.order_point_switch:
                // The switch has already toggled by the time its click listener runs, so the
                // totals are worked out locally with no request.
                showTotal();
                break;
            case R.id.order_pay_button:
                createOrder();
                break;
            case R.id.order_track_button:
                showTracking();
                break;
            default:
                // a shipping method: checkout_info is asked again for it
                JSONObject shipping = (JSONObject) v.getTag();
                // The coupon code last priced is sent back, so changing shipping keeps the coupon
                // already applied.
                loadCheckoutInfo(shipping.optString("id"), shipping.optString("ship_name"), couponCode);
                break;
        }
    }

    /**
     * Called by PayWithGiftCardDialogFragment with the password typed for the card number entered
     * here. A right card is listed as used and its amount comes off the total; a wrong one shows
     * the server's message.
     */
    public void verifyGiftCardPassword(String password) {
        // The number is taken from the field now, not as it was when the dialog opened.
        final String cardNo = giftCardNoInput.getText().toString().trim();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(giftCardNoInput.getWindowToken(), 0);
        try {
            // The current amount before the card, from getOrderAmount, is sent with the card; the
            // reply's use_amount becomes giftCardAmount.
            UserBusinessUtil.getInstance().checkGiftCard(context, password, cardNo, getOrderAmount(), new PageCallback() {
                @Override
                public void loadUrl(String data) {
                    try {
                        JSONObject result = new JSONObject(data);
                        GiftCard giftCard = new GiftCard();
                        giftCard.setCardNo(result.optString("card_no"));
                        giftCard.setBalance(result.optString("balance"));
                        giftCard.setLimitTime(result.optString("limit_time"));
                        giftCard.setSelected(true);
                        // The list is replaced by this one card, so checking a second card
                        // replaces the first rather than adding to it.
                        List<GiftCard> giftCards = new ArrayList<>();
                        giftCards.add(giftCard);
                        giftCardAdapter.setGiftCards(giftCards);
                        giftCardAdapter.notifyDataSetChanged();
                        giftCardNo = giftCard.getCardNo();
                        // A missing use_amount counts as 0 and leaves the total as it was.
                        giftCardAmount = result.optDouble("use_amount", 0);
                        showTotal();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void loadPage(int statusCode, String data) {
                    // The server's msg is shown when the body is JSON holding one; otherwise the
                    // fixed wrong-card text is shown.
                    String message = getString(R.string.order_detail_gift_card_wrong);
                    try {
                        message = new JSONObject(data).optString("msg", message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showToast(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * create_order turns the synced cart into an order, or gives back the unpaid old order named
     * by its order_sn; the order is then paid.
     */
    private void createOrder() {
        // No reply has filled the screen yet, so there is nothing to order.
        if (orderInfo == null) {
            return;
        }
        // Anything but the PayPal radio counts as card, and payId "1" or "2" follows the same
        // choice.
        final String payName = paypalRadio.isChecked() ? "PayPal" : "Credit Card";
        String payId = paypalRadio.isChecked() ? "1" : "2";
        JSONObject address = orderInfo.optJSONObject("address");
        if (address == null) {
            // A reply without an address still lets the call go ahead, with every address field
            // empty.
            address = new JSONObject();
        }
        showLoading();
        try {
            // The time is sent in unix seconds (milliseconds divided by 1000). The amounts sent
            // match those shown: the total before the gift card, tracking and insurance only as
            // chosen, and max_use_point as points spent only while point money is on.
            CartOrderApi.getInstance().createOrder(context, payName, payId,
                    String.valueOf(TimeUtils.getCurrentTime() / 1000), orderSn, orderId, "0", "0", "",
                    PrefsManager.getInstance().getString(context, "prefs_user_id", ""),
                    address.optString("country"), address.optString("province"), address.optString("city"),
                    address.optString("tel"), address.optString("zipcode"), address.optString("address_id"),
                    address.optString("email"), address.optString("firstname") + " " + address.optString("lastname"),
                    address.optString("addressline1"), String.valueOf(getOrderAmount()),
                    orderInfo.optString("goods_amount"), orderInfo.optString("yuan_goods_amount"),
                    orderInfo.optString("shipping_fee"), String.valueOf(getTrackingFee()), String.valueOf(getInsureFee()),
                    couponCode, getPointMoney() > 0 ? orderInfo.optString("max_use_point") : "0", String.valueOf(getPointMoney()),
                    orderInfo.optString("shipping_id"), shippingName, giftCardNo,
                    new PageCallback() {
                        @Override
                        public void loadUrl(String data) {
                            hideLoading();
                            try {
                                // The reply must be a JSON array whose first element is the order;
                                // any other shape, or a missing order_id or order_sn, lands in the
                                // catch and shows the create-failed toast.
                                JSONObject order = new JSONArray(data).getJSONObject(0);
                                orderId = order.getString("order_id");
                                orderSn = order.getString("order_sn");
                                // Kept for pay and showOrderSuccess, which read the server's
                                // order_amount and goods_list from it.
                                payableOrder = order;
                                // Cart clearing is broadcast only for a new checkout, since
                                // reopening an existing order leaves the cart as it was.
                                if (!oldOrder) {
                                    // The server has emptied the cart into the order.
                                    AppBroadcastSender.getInstance().sendClearCartInfo(context);
                                }
                                AppBroadcastSender.getInstance().sendRefreshMyOrders(context);
                                // payName is the choice captured when the pay button was tapped.
                                pay(payName);
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(getString(R.string.order_detail_create_failed));
                            }
                        }

                        @Override
                        public void loadPage(int statusCode, String data) {
                            hideLoading();
                            showToast(getString(R.string.order_detail_create_failed));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * An order the gift card pays in full is already paid; otherwise the chosen payment page opens.
     */
    private void pay(String payName) {
        // Checked against the amount in the server's order, not the local total. Example:
        // order_amount "0" after a gift card goes straight to the success screen with no payment
        // page.
        if (payableOrder.optDouble("order_amount", 0) <= 0) {
            showOrderSuccess(payName);
            return;
        }
        Intent intent;
        if (paypalRadio.isChecked()) {
            intent = new Intent(context, PayPalActivity.class);
            intent.putExtra("order_id", orderId);
            intent.putExtra("order_sn", orderSn);
            intent.putExtra("order_amount", payableOrder.optString("order_amount"));
        } else {
            intent = new Intent(context, WebCollectActivity.class);
            // Every field of the order is copied as a text extra under its own key; the address
            // fields are then added one by one under separate names.
            Iterator<String> keys = payableOrder.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                intent.putExtra(key, payableOrder.optString(key));
            }
            JSONObject address = payableOrder.optJSONObject("address");
            if (address != null) {
                intent.putExtra("address1", address.optString("addressline1"));
                intent.putExtra("address2", address.optString("addressline2"));
                intent.putExtra("city", address.optString("city"));
                intent.putExtra("zip", address.optString("zipcode"));
                intent.putExtra("state", address.optString("province"));
                intent.putExtra("firstName", address.optString("firstname"));
                intent.putExtra("lastName", address.optString("lastname"));
                intent.putExtra("phone", address.optString("tel"));
                intent.putExtra("email", address.optString("email"));
                intent.putExtra("country", address.optString("country_str"));
            }
            intent.putExtra("orderid", orderId);
        }
        startActivityForResult(intent, REQUEST_CODE_PAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful payment moves on; a cancelled or failed one leaves this screen as it
        // was.
        if (requestCode == REQUEST_CODE_PAY && resultCode == RESULT_OK) {
            AppBroadcastSender.getInstance().sendRefreshMyOrders(context);
            // The pay name is worked out again from the radio, the same way createOrder does.
            showOrderSuccess(paypalRadio.isChecked() ? "PayPal" : "Credit Card");
        }
    }

    private void showOrderSuccess(String payName) {
        Intent intent = new Intent(context, OrderSuccessActivity.class);
        intent.putExtra("order_sn", orderSn);
        // The amount is the order_amount from the server's order, not the local total.
        intent.putExtra("amount", payableOrder.optString("order_amount"));
        intent.putExtra("pay_way", payName);
        JSONArray goods = payableOrder.optJSONArray("goods_list");
        // Empty JSON array text is sent when the order has no goods_list.
        intent.putExtra("product_list", goods == null ? "[]" : goods.toString());
        startActivity(intent);
        // This screen is closed so that going back from the success screen does not return to it.
        finish();
    }

    /**
     * The first parcel's tracking is fetched here (get_tracking answers synchronously, so on a
     * worker thread); OrderTravelActivity shows it and fetches the other parcels itself.
     */
    private void showTracking() {
        // Reached only through the track button, which showOrder shows only for a non-empty
        // ship_info.
        final JSONArray shipInfo = orderInfo.optJSONArray("ship_info");
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the first parcel's number is asked for, along with the order sn.
                    SammyApi.getInstance().getTracking(shipInfo.optJSONObject(0).optString("shipping_no"), orderSn,
                            new SyncHttpCallback<String>() {
                                @Override
                                public void onSuccess(String key, String url, int statusCode, final String json) {
                                    // The callback runs on the worker thread, so the view work is
                                    // posted through the activity's handler rather than done here.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            Intent intent = new Intent(context, OrderTravelActivity.class);
                                            intent.putExtra("ship_info", shipInfo.toString());
                                            intent.putExtra("first_package_info", json);
                                            intent.putExtra("order_sn", orderSn);
                                            startActivity(intent);
                                        }
                                    });
                                }

                                @Override
                                public void onError(String key, String url, int errorNo, String strMsg, String result) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            showToast(getString(R.string.request_timeout_str));
                                        }
                                    });
                                }
                            });
                } catch (Exception e) {
                    // Any exception ends the same way as a failed request: the loading view is
                    // hidden and the timeout toast shown.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showToast(getString(R.string.request_timeout_str));
                        }
                    });
                }
            }
        }).start();
    }
}
