/*
 * Holds the data for one goods entry as plain strings, plus one optional Drawable, in two
 * independent groups: 31 detail_goods_list fields and 16 old_order fields. The shorter constructor
 * fills the detail group and the drawable and leaves every old_order field null. The longer
 * constructor fills both groups. Each getter returns its field unchanged, and each setter
 * overwrites it with no check or conversion. toString concatenates every field in declaration
 * order, so the object carries no logic beyond storing, returning and printing what callers give
 * it.
 */
package com.valvato.app.sammydress.cart;

import android.graphics.drawable.Drawable;

/**
 * Declares no equals or hashCode, so Object identity applies. Two PayGoods built from identical
 * strings are still unequal and hash differently in a HashSet or as HashMap keys. Declares no
 * Serializable or Parcelable either, so passing one between Android components needs conversion by
 * the caller.
 */
public class PayGoods {
    /**
     * Every field from here to rec_id is a String kept exactly as passed in: no trimming, parsing
     * or validation happens anywhere in the class. A caller that reads one as a number must parse
     * it itself and handle null or non-numeric text.
     */
    private String detail_goods_list_jsonobject_goods_off;
    /**
     * Like every other field, this is set only through a constructor or its setter. Nothing here
     * derives it from another field, so it stays whatever value was last stored.
     */
    private String detail_goods_list_jsonobject_session_id;
    private String detail_goods_list_jsonobject_subtotal_yuan;
    /**
     * Stored independently of is_free_shipping below. Changing one through its setter does not
     * touch the other, so keeping them consistent is up to the caller.
     */
    private String detail_goods_list_jsonobject_shipping_method;
    private String detail_goods_list_jsonobject_url_title;
    private String detail_goods_list_jsonobject_goods_name;
    /**
     * Kept as a String next to the separate drawable field. Setting this value never loads,
     * replaces or clears the Drawable, and setting the Drawable never changes this string.
     */
    private String detail_goods_list_jsonobject_goods_img;
    private String detail_goods_list_jsonobject_goods_weight;
    private String detail_goods_list_jsonobject_cat_name;
    private String detail_goods_list_jsonobject_cat_id;
    private String detail_goods_list_jsonobject_last_modified;
    private String detail_goods_list_jsonobject_addtime;
    /**
     * Price, market_price, coupon_amount and subtotal are separate strings with no arithmetic
     * between them. For example, with goods_price "10" and goods_number "2", subtotal holds
     * whatever string was passed in, not a computed "20".
     */
    private String detail_goods_list_jsonobject_goods_price;
    private String detail_goods_list_jsonobject_goods_attr_id;
    /**
     * Whatever structure this text has, the class never parses it.
     * getDetail_goods_list_jsonobject_image_size_jsonobject_str hands back the same string, and
     * any decoding happens in the caller.
     */
    private String detail_goods_list_jsonobject_image_size_jsonobject_str;
    private String detail_goods_list_jsonobject_goods_type;
    private String detail_goods_list_jsonobject_attr_goods_sn;
    /**
     * Stored per entry rather than shared. Two PayGoods objects can hold different values here,
     * and the class does nothing to keep them aligned.
     */
    private String detail_goods_list_jsonobject_user_id;
    /**
     * Kept as text like the price fields, so a value such as "0" or "" is stored as given. Which
     * of those means no amount is left to the caller's parsing.
     */
    private String detail_goods_list_jsonobject_coupon_amount;
    /**
     * Passed through untouched. The class does not read this or any flag-like field to change the
     * behaviour of another member.
     */
    private String detail_goods_list_jsonobject_save_one_month;
    /**
     * Stored and returned verbatim. No getter converts a field to boolean, so a caller testing
     * this must compare the string itself and decide how to treat null.
     */
    private String detail_goods_list_jsonobject_can_handsel;
    private String detail_goods_list_jsonobject_goods_sn;
    /**
     * Kept separately from goods_number. Nothing here compares the two, so a goods_number above
     * this value is stored without complaint.
     */
    private String detail_goods_list_jsonobject_lmt_num;
    /**
     * Stored as a String and changed only through its setter or a constructor. Updating it leaves
     * subtotal and subtotal_yuan exactly as they were.
     */
    private String detail_goods_list_jsonobject_goods_number;
    private String detail_goods_list_jsonobject_is_free_shipping;
    /**
     * Independent of subtotal_yuan above. No conversion or rounding links the two, and either may
     * be null while the other is set.
     */
    private String detail_goods_list_jsonobject_subtotal;
    private String detail_goods_list_jsonobject_goods_attr;
    private String detail_goods_list_jsonobject_market_price;
    private String detail_goods_list_jsonobject_custom_size;
    /**
     * Distinct from old_order_goods_id. Each constructor argument and setter targets its own
     * field, so the two ids can differ or be null independently.
     */
    private String detail_goods_list_jsonobject_goods_id;
    /**
     * Last field of the detail group and last String parameter before the Drawable in both
     * constructors. The order of fields and parameters matches, which matters because every
     * argument here is a String and a swap would still compile.
     */
    private String detail_goods_list_jsonobject_rec_id;

    /**
     * The only non-String field. The reference is stored as given, so the object returned by
     * getDrawable is the same instance passed in, and any change made to it is seen by every
     * holder of that reference.
     */
    private Drawable drawable;

    /**
     * First field of the old_order group. Only the 48-argument constructor or the individual
     * setters assign these, so after the shorter constructor all 16 of them read as null.
     */
    private String old_order_goods_sn;

    /**
     * Held apart from detail_goods_list_jsonobject_goods_off. The longer constructor takes both as
     * separate arguments, and neither setter updates the other.
     */
    private String old_order_goods_off;
    private String old_order_url_title;
    private String old_order_goods_number;
    private String old_order_goods_title;
    private String old_order_goods_name;
    /**
     * Like the detail subtotal, this is plain text with no link to old_order_goods_price or
     * old_order_goods_number, so changing either of those leaves this value as it was.
     */
    private String old_order_subtotal;
    private String old_order_cat_id;
    private String old_order_goods_attr;
    private String old_order_goods_price;
    private String old_order_market_price;
    /**
     * Kept as an unparsed String, the same as its detail counterpart. The class never reads its
     * contents.
     */
    private String old_order_image_size_jsonobject_str;
    private String old_order_custom_size;
    private String old_order_goods_id;
    /**
     * A String, separate from the Drawable field. Storing a value here does not produce or change
     * the drawable returned by getDrawable.
     */
    private String old_order_goods_thumb;
    /**
     * Last old_order field and last parameter of the longer constructor. Its position in that
     * parameter list must stay in step with the assignment at the end of that constructor.
     */
    private String old_order_rec_id;

    /**
     * Takes 32 arguments: 31 Strings in the same order as the detail field declarations, then the
     * Drawable. Nulls are accepted for all of them. Because the Strings share one type, a caller
     * that passes two of them in the wrong order gets no compile error, only swapped values. All
     * 16 old_order fields keep Java's default of null.
     */
    public PayGoods(String detail_goods_list_jsonobject_goods_off,
            String detail_goods_list_jsonobject_session_id,
            String detail_goods_list_jsonobject_subtotal_yuan,
            String detail_goods_list_jsonobject_shipping_method,
            String detail_goods_list_jsonobject_url_title,
            String detail_goods_list_jsonobject_goods_name,
            String detail_goods_list_jsonobject_goods_img,
            String detail_goods_list_jsonobject_goods_weight,
            String detail_goods_list_jsonobject_cat_name,
            String detail_goods_list_jsonobject_cat_id,
            String detail_goods_list_jsonobject_last_modified,
            String detail_goods_list_jsonobject_addtime,
            String detail_goods_list_jsonobject_goods_price,
            String detail_goods_list_jsonobject_goods_attr_id,
            String detail_goods_list_jsonobject_image_size_jsonobject_str,
            String detail_goods_list_jsonobject_goods_type,
            String detail_goods_list_jsonobject_attr_goods_sn,
            String detail_goods_list_jsonobject_user_id,
            String detail_goods_list_jsonobject_coupon_amount,
            String detail_goods_list_jsonobject_save_one_month,
            String detail_goods_list_jsonobject_can_handsel,
            String detail_goods_list_jsonobject_goods_sn,
            String detail_goods_list_jsonobject_lmt_num,
            String detail_goods_list_jsonobject_goods_number,
            String detail_goods_list_jsonobject_is_free_shipping,
            String detail_goods_list_jsonobject_subtotal,
            String detail_goods_list_jsonobject_goods_attr,
            String detail_goods_list_jsonobject_market_price,
            String detail_goods_list_jsonobject_custom_size,
            String detail_goods_list_jsonobject_goods_id,
            String detail_goods_list_jsonobject_rec_id, Drawable drawable) {
        // Calls Object's no-argument constructor, which Java would insert implicitly anyway, so
        // dropping it would not change behaviour.
        super();
        // Each assignment copies a reference. Strings are immutable, so later changes in the
        // caller cannot alter what this object holds, but the same string instance is shared.
        this.detail_goods_list_jsonobject_goods_off = detail_goods_list_jsonobject_goods_off;
        this.detail_goods_list_jsonobject_session_id = detail_goods_list_jsonobject_session_id;
        // Assigned as given, with no conversion from subtotal or any other argument. The two
        // subtotal fields stay independent from construction onward.
        this.detail_goods_list_jsonobject_subtotal_yuan = detail_goods_list_jsonobject_subtotal_yuan;
        this.detail_goods_list_jsonobject_shipping_method = detail_goods_list_jsonobject_shipping_method;
        this.detail_goods_list_jsonobject_url_title = detail_goods_list_jsonobject_url_title;
        this.detail_goods_list_jsonobject_goods_name = detail_goods_list_jsonobject_goods_name;
        this.detail_goods_list_jsonobject_goods_img = detail_goods_list_jsonobject_goods_img;
        this.detail_goods_list_jsonobject_goods_weight = detail_goods_list_jsonobject_goods_weight;
        this.detail_goods_list_jsonobject_cat_name = detail_goods_list_jsonobject_cat_name;
        this.detail_goods_list_jsonobject_cat_id = detail_goods_list_jsonobject_cat_id;
        this.detail_goods_list_jsonobject_last_modified = detail_goods_list_jsonobject_last_modified;
        this.detail_goods_list_jsonobject_addtime = detail_goods_list_jsonobject_addtime;
        this.detail_goods_list_jsonobject_goods_price = detail_goods_list_jsonobject_goods_price;
        this.detail_goods_list_jsonobject_goods_attr_id = detail_goods_list_jsonobject_goods_attr_id;
        // Stored without parsing, so a malformed or null value is accepted here and only surfaces
        // in code that later reads it.
        this.detail_goods_list_jsonobject_image_size_jsonobject_str = detail_goods_list_jsonobject_image_size_jsonobject_str;
        this.detail_goods_list_jsonobject_goods_type = detail_goods_list_jsonobject_goods_type;
        this.detail_goods_list_jsonobject_attr_goods_sn = detail_goods_list_jsonobject_attr_goods_sn;
        this.detail_goods_list_jsonobject_user_id = detail_goods_list_jsonobject_user_id;
        this.detail_goods_list_jsonobject_coupon_amount = detail_goods_list_jsonobject_coupon_amount;
        this.detail_goods_list_jsonobject_save_one_month = detail_goods_list_jsonobject_save_one_month;
        this.detail_goods_list_jsonobject_can_handsel = detail_goods_list_jsonobject_can_handsel;
        this.detail_goods_list_jsonobject_goods_sn = detail_goods_list_jsonobject_goods_sn;
        this.detail_goods_list_jsonobject_lmt_num = detail_goods_list_jsonobject_lmt_num;
        this.detail_goods_list_jsonobject_goods_number = detail_goods_list_jsonobject_goods_number;
        this.detail_goods_list_jsonobject_is_free_shipping = detail_goods_list_jsonobject_is_free_shipping;
        this.detail_goods_list_jsonobject_subtotal = detail_goods_list_jsonobject_subtotal;
        this.detail_goods_list_jsonobject_goods_attr = detail_goods_list_jsonobject_goods_attr;
        this.detail_goods_list_jsonobject_market_price = detail_goods_list_jsonobject_market_price;
        this.detail_goods_list_jsonobject_custom_size = detail_goods_list_jsonobject_custom_size;
        this.detail_goods_list_jsonobject_goods_id = detail_goods_list_jsonobject_goods_id;
        this.detail_goods_list_jsonobject_rec_id = detail_goods_list_jsonobject_rec_id;
        // The Drawable is stored last. Passing null is allowed and simply makes getDrawable return
        // null until setDrawable supplies one.
        this.drawable = drawable;
    }

    /**
     * Takes 48 arguments: the same 32 as the shorter constructor, in the same order, followed by
     * the 16 old_order Strings in their field declaration order. It repeats the assignments
     * instead of delegating with this(...), so a change to the shared fields has to be made in
     * both constructors to keep them alike.
     */
    public PayGoods(String detail_goods_list_jsonobject_goods_off,
            String detail_goods_list_jsonobject_session_id,
            String detail_goods_list_jsonobject_subtotal_yuan,
            String detail_goods_list_jsonobject_shipping_method,
            String detail_goods_list_jsonobject_url_title,
            String detail_goods_list_jsonobject_goods_name,
            String detail_goods_list_jsonobject_goods_img,
            String detail_goods_list_jsonobject_goods_weight,
            String detail_goods_list_jsonobject_cat_name,
            String detail_goods_list_jsonobject_cat_id,
            String detail_goods_list_jsonobject_last_modified,
            String detail_goods_list_jsonobject_addtime,
            String detail_goods_list_jsonobject_goods_price,
            String detail_goods_list_jsonobject_goods_attr_id,
            String detail_goods_list_jsonobject_image_size_jsonobject_str,
            String detail_goods_list_jsonobject_goods_type,
            String detail_goods_list_jsonobject_attr_goods_sn,
            String detail_goods_list_jsonobject_user_id,
            String detail_goods_list_jsonobject_coupon_amount,
            String detail_goods_list_jsonobject_save_one_month,
            String detail_goods_list_jsonobject_can_handsel,
            String detail_goods_list_jsonobject_goods_sn,
            String detail_goods_list_jsonobject_lmt_num,
            String detail_goods_list_jsonobject_goods_number,
            String detail_goods_list_jsonobject_is_free_shipping,
            String detail_goods_list_jsonobject_subtotal,
            String detail_goods_list_jsonobject_goods_attr,
            String detail_goods_list_jsonobject_market_price,
            String detail_goods_list_jsonobject_custom_size,
            String detail_goods_list_jsonobject_goods_id,
            String detail_goods_list_jsonobject_rec_id,
            Drawable drawable,
            String old_order_goods_sn,
            String old_order_goods_off,
            String old_order_url_title,
            String old_order_goods_number,
            String old_order_goods_title,
            String old_order_goods_name,
            String old_order_subtotal,
            String old_order_cat_id,
            String old_order_goods_attr,
            String old_order_goods_price,
            String old_order_market_price,
            String old_order_image_size_jsonobject_str,
            String old_order_custom_size,
            String old_order_goods_id,
            String old_order_goods_thumb,
            String old_order_rec_id) {
        // Same implicit-anyway call to Object's constructor as in the shorter constructor.
        super();
        // This block matches the shorter constructor's assignments one for one. Any field added to
        // the detail group needs a line here and there.
        this.detail_goods_list_jsonobject_goods_off = detail_goods_list_jsonobject_goods_off;
        this.detail_goods_list_jsonobject_session_id = detail_goods_list_jsonobject_session_id;
        this.detail_goods_list_jsonobject_subtotal_yuan = detail_goods_list_jsonobject_subtotal_yuan;
        this.detail_goods_list_jsonobject_shipping_method = detail_goods_list_jsonobject_shipping_method;
        this.detail_goods_list_jsonobject_url_title = detail_goods_list_jsonobject_url_title;
        this.detail_goods_list_jsonobject_goods_name = detail_goods_list_jsonobject_goods_name;
        this.detail_goods_list_jsonobject_goods_img = detail_goods_list_jsonobject_goods_img;
        this.detail_goods_list_jsonobject_goods_weight = detail_goods_list_jsonobject_goods_weight;
        this.detail_goods_list_jsonobject_cat_name = detail_goods_list_jsonobject_cat_name;
        this.detail_goods_list_jsonobject_cat_id = detail_goods_list_jsonobject_cat_id;
        this.detail_goods_list_jsonobject_last_modified = detail_goods_list_jsonobject_last_modified;
        this.detail_goods_list_jsonobject_addtime = detail_goods_list_jsonobject_addtime;
        this.detail_goods_list_jsonobject_goods_price = detail_goods_list_jsonobject_goods_price;
        this.detail_goods_list_jsonobject_goods_attr_id = detail_goods_list_jsonobject_goods_attr_id;
        this.detail_goods_list_jsonobject_image_size_jsonobject_str = detail_goods_list_jsonobject_image_size_jsonobject_str;
        this.detail_goods_list_jsonobject_goods_type = detail_goods_list_jsonobject_goods_type;
        this.detail_goods_list_jsonobject_attr_goods_sn = detail_goods_list_jsonobject_attr_goods_sn;
        this.detail_goods_list_jsonobject_user_id = detail_goods_list_jsonobject_user_id;
        this.detail_goods_list_jsonobject_coupon_amount = detail_goods_list_jsonobject_coupon_amount;
        this.detail_goods_list_jsonobject_save_one_month = detail_goods_list_jsonobject_save_one_month;
        this.detail_goods_list_jsonobject_can_handsel = detail_goods_list_jsonobject_can_handsel;
        this.detail_goods_list_jsonobject_goods_sn = detail_goods_list_jsonobject_goods_sn;
        this.detail_goods_list_jsonobject_lmt_num = detail_goods_list_jsonobject_lmt_num;
        this.detail_goods_list_jsonobject_goods_number = detail_goods_list_jsonobject_goods_number;
        this.detail_goods_list_jsonobject_is_free_shipping = detail_goods_list_jsonobject_is_free_shipping;
        this.detail_goods_list_jsonobject_subtotal = detail_goods_list_jsonobject_subtotal;
        this.detail_goods_list_jsonobject_goods_attr = detail_goods_list_jsonobject_goods_attr;
        this.detail_goods_list_jsonobject_market_price = detail_goods_list_jsonobject_market_price;
        this.detail_goods_list_jsonobject_custom_size = detail_goods_list_jsonobject_custom_size;
        this.detail_goods_list_jsonobject_goods_id = detail_goods_list_jsonobject_goods_id;
        this.detail_goods_list_jsonobject_rec_id = detail_goods_list_jsonobject_rec_id;
        // The drawable reference is shared with the caller exactly as in the shorter constructor.
        this.drawable = drawable;

        // The old_order group is filled only in this constructor. Each argument goes to the field
        // of the same name, in declaration order.
        this.old_order_goods_sn = old_order_goods_sn;
        this.old_order_goods_off = old_order_goods_off;
        this.old_order_url_title = old_order_url_title;
        this.old_order_goods_number = old_order_goods_number;
        this.old_order_goods_title = old_order_goods_title;
        this.old_order_goods_name = old_order_goods_name;
        this.old_order_subtotal = old_order_subtotal;
        this.old_order_cat_id = old_order_cat_id;
        this.old_order_goods_attr = old_order_goods_attr;
        this.old_order_goods_price = old_order_goods_price;
        this.old_order_market_price = old_order_market_price;
        this.old_order_image_size_jsonobject_str = old_order_image_size_jsonobject_str;
        this.old_order_custom_size = old_order_custom_size;
        this.old_order_goods_id = old_order_goods_id;
        this.old_order_goods_thumb = old_order_goods_thumb;
        // Last assignment. Once it runs, every one of the 48 fields has been set from an argument,
        // including any nulls the caller passed.
        this.old_order_rec_id = old_order_rec_id;
    }

    /**
     * Each getter from here on returns its field unchanged. It yields null when the field was
     * never set or was set to null, so callers that dereference the result must check first.
     */
    public String getDetail_goods_list_jsonobject_goods_off() {
        return detail_goods_list_jsonobject_goods_off;
    }

    /**
     * Each setter from here on replaces the field outright, with no validation, trimming or
     * notification. Passing null clears the field, and toString then prints it as null.
     */
    public void setDetail_goods_list_jsonobject_goods_off(
            String detail_goods_list_jsonobject_goods_off) {
        this.detail_goods_list_jsonobject_goods_off = detail_goods_list_jsonobject_goods_off;
    }

    public String getDetail_goods_list_jsonobject_session_id() {
        return detail_goods_list_jsonobject_session_id;
    }

    public void setDetail_goods_list_jsonobject_session_id(
            String detail_goods_list_jsonobject_session_id) {
        this.detail_goods_list_jsonobject_session_id = detail_goods_list_jsonobject_session_id;
    }

    /**
     * Returns the stored text as is. No formatting or currency conversion happens on the way out.
     */
    public String getDetail_goods_list_jsonobject_subtotal_yuan() {
        return detail_goods_list_jsonobject_subtotal_yuan;
    }

    /**
     * Overwrites only this field. The other subtotal and the price fields keep their values, so a
     * caller changing the amount here must update related fields itself.
     */
    public void setDetail_goods_list_jsonobject_subtotal_yuan(
            String detail_goods_list_jsonobject_subtotal_yuan) {
        this.detail_goods_list_jsonobject_subtotal_yuan = detail_goods_list_jsonobject_subtotal_yuan;
    }

    public String getDetail_goods_list_jsonobject_shipping_method() {
        return detail_goods_list_jsonobject_shipping_method;
    }

    public void setDetail_goods_list_jsonobject_shipping_method(
            String detail_goods_list_jsonobject_shipping_method) {
        this.detail_goods_list_jsonobject_shipping_method = detail_goods_list_jsonobject_shipping_method;
    }

    public String getDetail_goods_list_jsonobject_url_title() {
        return detail_goods_list_jsonobject_url_title;
    }

    public void setDetail_goods_list_jsonobject_url_title(
            String detail_goods_list_jsonobject_url_title) {
        this.detail_goods_list_jsonobject_url_title = detail_goods_list_jsonobject_url_title;
    }

    public String getDetail_goods_list_jsonobject_goods_name() {
        return detail_goods_list_jsonobject_goods_name;
    }

    public void setDetail_goods_list_jsonobject_goods_name(
            String detail_goods_list_jsonobject_goods_name) {
        this.detail_goods_list_jsonobject_goods_name = detail_goods_list_jsonobject_goods_name;
    }

    /**
     * Returns the stored string. It does not reflect whether the drawable field has been set.
     */
    public String getDetail_goods_list_jsonobject_goods_img() {
        return detail_goods_list_jsonobject_goods_img;
    }

    /**
     * Changing this string leaves the drawable field as it is. A caller that wants them to match
     * must also call setDrawable.
     */
    public void setDetail_goods_list_jsonobject_goods_img(
            String detail_goods_list_jsonobject_goods_img) {
        this.detail_goods_list_jsonobject_goods_img = detail_goods_list_jsonobject_goods_img;
    }

    public String getDetail_goods_list_jsonobject_goods_weight() {
        return detail_goods_list_jsonobject_goods_weight;
    }

    public void setDetail_goods_list_jsonobject_goods_weight(
            String detail_goods_list_jsonobject_goods_weight) {
        this.detail_goods_list_jsonobject_goods_weight = detail_goods_list_jsonobject_goods_weight;
    }

    public String getDetail_goods_list_jsonobject_cat_name() {
        return detail_goods_list_jsonobject_cat_name;
    }

    public void setDetail_goods_list_jsonobject_cat_name(
            String detail_goods_list_jsonobject_cat_name) {
        this.detail_goods_list_jsonobject_cat_name = detail_goods_list_jsonobject_cat_name;
    }

    public String getDetail_goods_list_jsonobject_cat_id() {
        return detail_goods_list_jsonobject_cat_id;
    }

    public void setDetail_goods_list_jsonobject_cat_id(
            String detail_goods_list_jsonobject_cat_id) {
        this.detail_goods_list_jsonobject_cat_id = detail_goods_list_jsonobject_cat_id;
    }

    public String getDetail_goods_list_jsonobject_last_modified() {
        return detail_goods_list_jsonobject_last_modified;
    }

    public void setDetail_goods_list_jsonobject_last_modified(
            String detail_goods_list_jsonobject_last_modified) {
        this.detail_goods_list_jsonobject_last_modified = detail_goods_list_jsonobject_last_modified;
    }

    public String getDetail_goods_list_jsonobject_addtime() {
        return detail_goods_list_jsonobject_addtime;
    }

    public void setDetail_goods_list_jsonobject_addtime(
            String detail_goods_list_jsonobject_addtime) {
        this.detail_goods_list_jsonobject_addtime = detail_goods_list_jsonobject_addtime;
    }

    /**
     * Returned as text. For example, a stored "12.50" comes back as "12.50", not as a number.
     */
    public String getDetail_goods_list_jsonobject_goods_price() {
        return detail_goods_list_jsonobject_goods_price;
    }

    /**
     * Setting a new price does not recompute subtotal. With goods_number "3", changing goods_price
     * from "5" to "6" still leaves subtotal at its old string.
     */
    public void setDetail_goods_list_jsonobject_goods_price(
            String detail_goods_list_jsonobject_goods_price) {
        this.detail_goods_list_jsonobject_goods_price = detail_goods_list_jsonobject_goods_price;
    }

    public String getDetail_goods_list_jsonobject_goods_attr_id() {
        return detail_goods_list_jsonobject_goods_attr_id;
    }

    public void setDetail_goods_list_jsonobject_goods_attr_id(
            String detail_goods_list_jsonobject_goods_attr_id) {
        this.detail_goods_list_jsonobject_goods_attr_id = detail_goods_list_jsonobject_goods_attr_id;
    }

    /**
     * Returns the unparsed string. Decoding its contents, and handling null, is the caller's job.
     */
    public String getDetail_goods_list_jsonobject_image_size_jsonobject_str() {
        return detail_goods_list_jsonobject_image_size_jsonobject_str;
    }

    /**
     * Stores any string, including one that is not well formed. Nothing checks it at this point.
     */
    public void setDetail_goods_list_jsonobject_image_size_jsonobject_str(
            String detail_goods_list_jsonobject_image_size_jsonobject_str) {
        this.detail_goods_list_jsonobject_image_size_jsonobject_str = detail_goods_list_jsonobject_image_size_jsonobject_str;
    }

    public String getDetail_goods_list_jsonobject_goods_type() {
        return detail_goods_list_jsonobject_goods_type;
    }

    public void setDetail_goods_list_jsonobject_goods_type(
            String detail_goods_list_jsonobject_goods_type) {
        this.detail_goods_list_jsonobject_goods_type = detail_goods_list_jsonobject_goods_type;
    }

    public String getDetail_goods_list_jsonobject_attr_goods_sn() {
        return detail_goods_list_jsonobject_attr_goods_sn;
    }

    public void setDetail_goods_list_jsonobject_attr_goods_sn(
            String detail_goods_list_jsonobject_attr_goods_sn) {
        this.detail_goods_list_jsonobject_attr_goods_sn = detail_goods_list_jsonobject_attr_goods_sn;
    }

    public String getDetail_goods_list_jsonobject_user_id() {
        return detail_goods_list_jsonobject_user_id;
    }

    public void setDetail_goods_list_jsonobject_user_id(
            String detail_goods_list_jsonobject_user_id) {
        this.detail_goods_list_jsonobject_user_id = detail_goods_list_jsonobject_user_id;
    }

    public String getDetail_goods_list_jsonobject_coupon_amount() {
        return detail_goods_list_jsonobject_coupon_amount;
    }

    public void setDetail_goods_list_jsonobject_coupon_amount(
            String detail_goods_list_jsonobject_coupon_amount) {
        this.detail_goods_list_jsonobject_coupon_amount = detail_goods_list_jsonobject_coupon_amount;
    }

    public String getDetail_goods_list_jsonobject_save_one_month() {
        return detail_goods_list_jsonobject_save_one_month;
    }

    public void setDetail_goods_list_jsonobject_save_one_month(
            String detail_goods_list_jsonobject_save_one_month) {
        this.detail_goods_list_jsonobject_save_one_month = detail_goods_list_jsonobject_save_one_month;
    }

    public String getDetail_goods_list_jsonobject_can_handsel() {
        return detail_goods_list_jsonobject_can_handsel;
    }

    public void setDetail_goods_list_jsonobject_can_handsel(
            String detail_goods_list_jsonobject_can_handsel) {
        this.detail_goods_list_jsonobject_can_handsel = detail_goods_list_jsonobject_can_handsel;
    }

    public String getDetail_goods_list_jsonobject_goods_sn() {
        return detail_goods_list_jsonobject_goods_sn;
    }

    public void setDetail_goods_list_jsonobject_goods_sn(
            String detail_goods_list_jsonobject_goods_sn) {
        this.detail_goods_list_jsonobject_goods_sn = detail_goods_list_jsonobject_goods_sn;
    }

    public String getDetail_goods_list_jsonobject_lmt_num() {
        return detail_goods_list_jsonobject_lmt_num;
    }

    public void setDetail_goods_list_jsonobject_lmt_num(
            String detail_goods_list_jsonobject_lmt_num) {
        this.detail_goods_list_jsonobject_lmt_num = detail_goods_list_jsonobject_lmt_num;
    }

    /**
     * Returns the quantity exactly as stored, as text. Integer.parseInt on it would throw for
     * null, "" or a decimal such as "1.0".
     */
    public String getDetail_goods_list_jsonobject_goods_number() {
        return detail_goods_list_jsonobject_goods_number;
    }

    /**
     * Changing the quantity here updates no other field. For example, setting "2" over "1" leaves
     * subtotal, subtotal_yuan and lmt_num untouched.
     */
    public void setDetail_goods_list_jsonobject_goods_number(
            String detail_goods_list_jsonobject_goods_number) {
        this.detail_goods_list_jsonobject_goods_number = detail_goods_list_jsonobject_goods_number;
    }

    public String getDetail_goods_list_jsonobject_is_free_shipping() {
        return detail_goods_list_jsonobject_is_free_shipping;
    }

    public void setDetail_goods_list_jsonobject_is_free_shipping(
            String detail_goods_list_jsonobject_is_free_shipping) {
        this.detail_goods_list_jsonobject_is_free_shipping = detail_goods_list_jsonobject_is_free_shipping;
    }

    /**
     * Returns whatever subtotal string was stored last, which may no longer match the current
     * price and quantity if those were changed through their setters.
     */
    public String getDetail_goods_list_jsonobject_subtotal() {
        return detail_goods_list_jsonobject_subtotal;
    }

    /**
     * Overwrites only subtotal. subtotal_yuan keeps its own value, so setting one currency field
     * never updates the other.
     */
    public void setDetail_goods_list_jsonobject_subtotal(
            String detail_goods_list_jsonobject_subtotal) {
        this.detail_goods_list_jsonobject_subtotal = detail_goods_list_jsonobject_subtotal;
    }

    public String getDetail_goods_list_jsonobject_goods_attr() {
        return detail_goods_list_jsonobject_goods_attr;
    }

    public void setDetail_goods_list_jsonobject_goods_attr(
            String detail_goods_list_jsonobject_goods_attr) {
        this.detail_goods_list_jsonobject_goods_attr = detail_goods_list_jsonobject_goods_attr;
    }

    public String getDetail_goods_list_jsonobject_market_price() {
        return detail_goods_list_jsonobject_market_price;
    }

    public void setDetail_goods_list_jsonobject_market_price(
            String detail_goods_list_jsonobject_market_price) {
        this.detail_goods_list_jsonobject_market_price = detail_goods_list_jsonobject_market_price;
    }

    public String getDetail_goods_list_jsonobject_custom_size() {
        return detail_goods_list_jsonobject_custom_size;
    }

    public void setDetail_goods_list_jsonobject_custom_size(
            String detail_goods_list_jsonobject_custom_size) {
        this.detail_goods_list_jsonobject_custom_size = detail_goods_list_jsonobject_custom_size;
    }

    public String getDetail_goods_list_jsonobject_goods_id() {
        return detail_goods_list_jsonobject_goods_id;
    }

    public void setDetail_goods_list_jsonobject_goods_id(
            String detail_goods_list_jsonobject_goods_id) {
        this.detail_goods_list_jsonobject_goods_id = detail_goods_list_jsonobject_goods_id;
    }

    /**
     * Returns the detail rec_id, which is separate from old_order_rec_id. The two getters can
     * return different values for the same object.
     */
    public String getDetail_goods_list_jsonobject_rec_id() {
        return detail_goods_list_jsonobject_rec_id;
    }

    /**
     * Updates only the detail rec_id. old_order_rec_id must be set separately through its own
     * setter.
     */
    public void setDetail_goods_list_jsonobject_rec_id(
            String detail_goods_list_jsonobject_rec_id) {
        this.detail_goods_list_jsonobject_rec_id = detail_goods_list_jsonobject_rec_id;
    }

    /**
     * Returns the same Drawable instance that was stored, not a copy, or null if none was given.
     */
    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Replaces the reference with no copy or check. Any string image field stays as it was, so the
     * Drawable and those strings can describe different images.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * Old_order getters return null after the shorter constructor unless the matching setter has
     * been called since.
     */
    public String getOld_order_goods_sn() {
        return old_order_goods_sn;
    }

    public void setOld_order_goods_sn(String old_order_goods_sn) {
        this.old_order_goods_sn = old_order_goods_sn;
    }

    public String getOld_order_goods_off() {
        return old_order_goods_off;
    }

    public void setOld_order_goods_off(String old_order_goods_off) {
        this.old_order_goods_off = old_order_goods_off;
    }

    public String getOld_order_url_title() {
        return old_order_url_title;
    }

    public void setOld_order_url_title(String old_order_url_title) {
        this.old_order_url_title = old_order_url_title;
    }

    public String getOld_order_goods_number() {
        return old_order_goods_number;
    }

    /**
     * Stored as text like its detail counterpart. Setting it does not change old_order_subtotal or
     * the detail goods_number.
     */
    public void setOld_order_goods_number(String old_order_goods_number) {
        this.old_order_goods_number = old_order_goods_number;
    }

    public String getOld_order_goods_title() {
        return old_order_goods_title;
    }

    public void setOld_order_goods_title(String old_order_goods_title) {
        this.old_order_goods_title = old_order_goods_title;
    }

    public String getOld_order_goods_name() {
        return old_order_goods_name;
    }

    public void setOld_order_goods_name(String old_order_goods_name) {
        this.old_order_goods_name = old_order_goods_name;
    }

    /**
     * Returns the old_order subtotal, which can differ from the detail subtotal because the two
     * fields are set independently.
     */
    public String getOld_order_subtotal() {
        return old_order_subtotal;
    }

    /**
     * Overwrites only old_order_subtotal. No field is recalculated from this value.
     */
    public void setOld_order_subtotal(String old_order_subtotal) {
        this.old_order_subtotal = old_order_subtotal;
    }

    public String getOld_order_cat_id() {
        return old_order_cat_id;
    }

    public void setOld_order_cat_id(String old_order_cat_id) {
        this.old_order_cat_id = old_order_cat_id;
    }

    public String getOld_order_goods_attr() {
        return old_order_goods_attr;
    }

    public void setOld_order_goods_attr(String old_order_goods_attr) {
        this.old_order_goods_attr = old_order_goods_attr;
    }

    public String getOld_order_goods_price() {
        return old_order_goods_price;
    }

    public void setOld_order_goods_price(String old_order_goods_price) {
        this.old_order_goods_price = old_order_goods_price;
    }

    public String getOld_order_market_price() {
        return old_order_market_price;
    }

    public void setOld_order_market_price(String old_order_market_price) {
        this.old_order_market_price = old_order_market_price;
    }

    /**
     * Returns the stored string unparsed, null unless the longer constructor or the setter
     * supplied one.
     */
    public String getOld_order_image_size_jsonobject_str() {
        return old_order_image_size_jsonobject_str;
    }

    /**
     * Accepts any string, or null, without inspecting it.
     */
    public void setOld_order_image_size_jsonobject_str(
            String old_order_image_size_jsonobject_str) {
        this.old_order_image_size_jsonobject_str = old_order_image_size_jsonobject_str;
    }

    public String getOld_order_custom_size() {
        return old_order_custom_size;
    }

    public void setOld_order_custom_size(String old_order_custom_size) {
        this.old_order_custom_size = old_order_custom_size;
    }

    public String getOld_order_goods_id() {
        return old_order_goods_id;
    }

    public void setOld_order_goods_id(String old_order_goods_id) {
        this.old_order_goods_id = old_order_goods_id;
    }

    /**
     * A String, separate from getDrawable. Reading it never triggers loading of an image.
     */
    public String getOld_order_goods_thumb() {
        return old_order_goods_thumb;
    }

    /**
     * Changing the thumb string has no effect on the drawable field or on the detail goods_img
     * field.
     */
    public void setOld_order_goods_thumb(String old_order_goods_thumb) {
        this.old_order_goods_thumb = old_order_goods_thumb;
    }

    /**
     * Returns null for an object built with the shorter constructor until setOld_order_rec_id
     * stores a value.
     */
    public String getOld_order_rec_id() {
        return old_order_rec_id;
    }

    /**
     * Last setter. Like every other setter, it only overwrites its own field and returns nothing.
     */
    public void setOld_order_rec_id(String old_order_rec_id) {
        this.old_order_rec_id = old_order_rec_id;
    }

    /**
     * Replaces Object's default text, so printing or logging a PayGoods shows its field values
     * rather than a class name and hash code.
     */
    @Override
    public String toString() {
        // Builds "PayGoods [name=value, ...]" with all 48 fields in declaration order, separated
        // by ", ". String concatenation turns a null field into the text null and prints the
        // Drawable through its own toString. For example, an object from the shorter constructor
        // ends with ", old_order_rec_id=null]". Adding a field without adding it here leaves it
        // out of this output.
        return "PayGoods [detail_goods_list_jsonobject_goods_off="
                + detail_goods_list_jsonobject_goods_off
                + ", detail_goods_list_jsonobject_session_id="
                + detail_goods_list_jsonobject_session_id
                + ", detail_goods_list_jsonobject_subtotal_yuan="
                + detail_goods_list_jsonobject_subtotal_yuan
                + ", detail_goods_list_jsonobject_shipping_method="
                + detail_goods_list_jsonobject_shipping_method
                + ", detail_goods_list_jsonobject_url_title="
                + detail_goods_list_jsonobject_url_title
                + ", detail_goods_list_jsonobject_goods_name="
                + detail_goods_list_jsonobject_goods_name
                + ", detail_goods_list_jsonobject_goods_img="
                + detail_goods_list_jsonobject_goods_img
                + ", detail_goods_list_jsonobject_goods_weight="
                + detail_goods_list_jsonobject_goods_weight
                + ", detail_goods_list_jsonobject_cat_name="
                + detail_goods_list_jsonobject_cat_name
                + ", detail_goods_list_jsonobject_cat_id="
                + detail_goods_list_jsonobject_cat_id
                + ", detail_goods_list_jsonobject_last_modified="
                + detail_goods_list_jsonobject_last_modified
                + ", detail_goods_list_jsonobject_addtime="
                + detail_goods_list_jsonobject_addtime
                + ", detail_goods_list_jsonobject_goods_price="
                + detail_goods_list_jsonobject_goods_price
                + ", detail_goods_list_jsonobject_goods_attr_id="
                + detail_goods_list_jsonobject_goods_attr_id
                + ", detail_goods_list_jsonobject_image_size_jsonobject_str="
                + detail_goods_list_jsonobject_image_size_jsonobject_str
                + ", detail_goods_list_jsonobject_goods_type="
                + detail_goods_list_jsonobject_goods_type
                + ", detail_goods_list_jsonobject_attr_goods_sn="
                + detail_goods_list_jsonobject_attr_goods_sn
                + ", detail_goods_list_jsonobject_user_id="
                + detail_goods_list_jsonobject_user_id
                + ", detail_goods_list_jsonobject_coupon_amount="
                + detail_goods_list_jsonobject_coupon_amount
                + ", detail_goods_list_jsonobject_save_one_month="
                + detail_goods_list_jsonobject_save_one_month
                + ", detail_goods_list_jsonobject_can_handsel="
                + detail_goods_list_jsonobject_can_handsel
                + ", detail_goods_list_jsonobject_goods_sn="
                + detail_goods_list_jsonobject_goods_sn
                + ", detail_goods_list_jsonobject_lmt_num="
                + detail_goods_list_jsonobject_lmt_num
                + ", detail_goods_list_jsonobject_goods_number="
                + detail_goods_list_jsonobject_goods_number
                + ", detail_goods_list_jsonobject_is_free_shipping="
                + detail_goods_list_jsonobject_is_free_shipping
                + ", detail_goods_list_jsonobject_subtotal="
                + detail_goods_list_jsonobject_subtotal
                + ", detail_goods_list_jsonobject_goods_attr="
                + detail_goods_list_jsonobject_goods_attr
                + ", detail_goods_list_jsonobject_market_price="
                + detail_goods_list_jsonobject_market_price
                + ", detail_goods_list_jsonobject_custom_size="
                + detail_goods_list_jsonobject_custom_size
                + ", detail_goods_list_jsonobject_goods_id="
                + detail_goods_list_jsonobject_goods_id
                + ", detail_goods_list_jsonobject_rec_id="
                + detail_goods_list_jsonobject_rec_id + ", drawable="
                + drawable + ", old_order_goods_sn=" + old_order_goods_sn
                + ", old_order_goods_off=" + old_order_goods_off
                + ", old_order_url_title=" + old_order_url_title
                + ", old_order_goods_number=" + old_order_goods_number
                + ", old_order_goods_title=" + old_order_goods_title
                + ", old_order_goods_name=" + old_order_goods_name
                + ", old_order_subtotal=" + old_order_subtotal
                + ", old_order_cat_id=" + old_order_cat_id
                + ", old_order_goods_attr=" + old_order_goods_attr
                + ", old_order_goods_price=" + old_order_goods_price
                + ", old_order_market_price=" + old_order_market_price
                + ", old_order_image_size_jsonobject_str="
                + old_order_image_size_jsonobject_str
                + ", old_order_custom_size=" + old_order_custom_size
                + ", old_order_goods_id=" + old_order_goods_id
                + ", old_order_goods_thumb=" + old_order_goods_thumb
                + ", old_order_rec_id=" + old_order_rec_id + "]";
    }

}
