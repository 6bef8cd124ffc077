/*
 * Carries one checkout line item as thirty-nine private String fields, each filled through its own
 * setter. Only eight fields can be read back through getters: goodsId, goodsName, goodsPrice,
 * goodsNumber, goodsAttr, goodsImg, isShopExtraPrice and goodsThumb. The rest are visible only in
 * the toString output. No value is parsed or checked, so prices, counts, weights and yes/no flags
 * all remain text, and each field is null until its setter runs. The class holds no shared state
 * and needs no call order beyond setting a field before reading it.
 */
package com.valvato.app.sammydress.mode;

public class CheckoutGoods {
    /**
     * Fields follow the toString order. Each is camelCase here and printed in snake_case there,
     * for example shelfDownType as shelf_down_type.
     */
    private String shelfDownType;
    private String recId;
    private String userId;
    private String sessionId;
    private String goodsId;
    private String goodsSn;
    private String goodsName;
    /**
     * marketPrice and goodsPrice are kept as text. Comparing or summing them needs a parse by the
     * caller, which must also handle null and non-numeric values.
     */
    private String marketPrice;
    private String goodsPrice;
    /**
     * goodsNumber is a count held as a String, so the quantity reaches callers through
     * getGoodsNumber as text such as "2", not as an int.
     */
    private String goodsNumber;
    private String goodsAttr;
    private String customSize;
    private String canHandsel;
    private String goodsAttrId;
    private String goodsOff;
    private String lmtNum;
    /**
     * addtime and lastModified are stored exactly as set; no date parsing or time zone handling
     * happens here.
     */
    private String addtime;
    private String attrGoodsSn;
    private String shippingMethod;
    private String goodsType;
    private String lastModified;
    private String wjLinkid;
    private String wjLinkidSource;
    private String saveOneMonth;
    private String mobileExclusive;
    /**
     * goodsWeight is text like the prices, so any weight total must parse it first.
     */
    private String goodsWeight;
    /**
     * isFreeShipping, is24hShip and isShopExtraPrice are flags stored as Strings. A check against
     * them is a text comparison, and an unset flag is null rather than false.
     */
    private String isFreeShipping;
    private String is24hShip;
    private String catId;
    private String catName;
    /**
     * couponAmount, subtotalYuan and subtotal are separate text values. Nothing here derives one
     * from another or keeps them consistent, so each must be set on its own.
     */
    private String couponAmount;
    private String subtotalYuan;
    private String subtotal;
    /**
     * goodsImg, goodsThumb and imageSize are independent fields; setting one leaves the others
     * untouched.
     */
    private String goodsImg;
    private String urlTitle;
    private String imageSize;
    private String isShopExtraPrice;
    private String goodsTitle;
    private String goodsThumb;

    public void setShelfDownType(String shelfDownType) {
        this.shelfDownType = shelfDownType;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsSn(String goodsSn) {
        this.goodsSn = goodsSn;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    /**
     * No check keeps goodsNumber positive or numeric. Zero, negative numbers or empty text are
     * stored as given.
     */
    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public String getGoodsAttr() {
        return goodsAttr;
    }

    public void setGoodsAttr(String goodsAttr) {
        this.goodsAttr = goodsAttr;
    }

    public void setCustomSize(String customSize) {
        this.customSize = customSize;
    }

    public void setCanHandsel(String canHandsel) {
        this.canHandsel = canHandsel;
    }

    public void setGoodsAttrId(String goodsAttrId) {
        this.goodsAttrId = goodsAttrId;
    }

    public void setGoodsOff(String goodsOff) {
        this.goodsOff = goodsOff;
    }

    public void setLmtNum(String lmtNum) {
        this.lmtNum = lmtNum;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setAttrGoodsSn(String attrGoodsSn) {
        this.attrGoodsSn = attrGoodsSn;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public void setWjLinkid(String wjLinkid) {
        this.wjLinkid = wjLinkid;
    }

    public void setWjLinkidSource(String wjLinkidSource) {
        this.wjLinkidSource = wjLinkidSource;
    }

    public void setSaveOneMonth(String saveOneMonth) {
        this.saveOneMonth = saveOneMonth;
    }

    public void setMobileExclusive(String mobileExclusive) {
        this.mobileExclusive = mobileExclusive;
    }

    public void setGoodsWeight(String goodsWeight) {
        this.goodsWeight = goodsWeight;
    }

    public void setIsFreeShipping(String isFreeShipping) {
        this.isFreeShipping = isFreeShipping;
    }

    public void setIs24hShip(String is24hShip) {
        this.is24hShip = is24hShip;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setCouponAmount(String couponAmount) {
        this.couponAmount = couponAmount;
    }

    public void setSubtotalYuan(String subtotalYuan) {
        this.subtotalYuan = subtotalYuan;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    public void setUrlTitle(String urlTitle) {
        this.urlTitle = urlTitle;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * Hands back the flag text unchanged; callers decide which values count as set.
     */
    public String getIsShopExtraPrice() {
        return isShopExtraPrice;
    }

    public void setIsShopExtraPrice(String isShopExtraPrice) {
        this.isShopExtraPrice = isShopExtraPrice;
    }

    public void setGoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

    public String getGoodsThumb() {
        return goodsThumb;
    }

    public void setGoodsThumb(String goodsThumb) {
        this.goodsThumb = goodsThumb;
    }

    /**
     * Lists all thirty-nine fields in declaration order, with snake_case keys and single quotes
     * around each value. A null field prints as 'null' and an empty one as '', so the two can be
     * told apart in logs.
     */
    @Override
    public String toString() {
        return "CheckoutGoods{" +
                "shelf_down_type='" + shelfDownType + '\'' +
                ", rec_id='" + recId + '\'' +
                ", user_id='" + userId + '\'' +
                ", session_id='" + sessionId + '\'' +
                ", goods_id='" + goodsId + '\'' +
                ", goods_sn='" + goodsSn + '\'' +
                ", goods_name='" + goodsName + '\'' +
                ", market_price='" + marketPrice + '\'' +
                ", goods_price='" + goodsPrice + '\'' +
                ", goods_number='" + goodsNumber + '\'' +
                ", goods_attr='" + goodsAttr + '\'' +
                ", custom_size='" + customSize + '\'' +
                ", can_handsel='" + canHandsel + '\'' +
                ", goods_attr_id='" + goodsAttrId + '\'' +
                ", goods_off='" + goodsOff + '\'' +
                ", lmt_num='" + lmtNum + '\'' +
                ", addtime='" + addtime + '\'' +
                ", attr_goods_sn='" + attrGoodsSn + '\'' +
                ", shipping_method='" + shippingMethod + '\'' +
                ", goods_type='" + goodsType + '\'' +
                ", last_modified='" + lastModified + '\'' +
                ", wj_linkid='" + wjLinkid + '\'' +
                ", wj_linkid_source='" + wjLinkidSource + '\'' +
                ", save_one_month='" + saveOneMonth + '\'' +
                ", mobile_exclusive='" + mobileExclusive + '\'' +
                ", goods_weight='" + goodsWeight + '\'' +
                ", is_free_shipping='" + isFreeShipping + '\'' +
                ", is_24h_ship='" + is24hShip + '\'' +
                ", cat_id='" + catId + '\'' +
                ", cat_name='" + catName + '\'' +
                ", coupon_amount='" + couponAmount + '\'' +
                ", subtotal_yuan='" + subtotalYuan + '\'' +
                ", subtotal='" + subtotal + '\'' +
                ", goods_img='" + goodsImg + '\'' +
                ", url_title='" + urlTitle + '\'' +
                ", image_size='" + imageSize + '\'' +
                ", is_shop_extra_price='" + isShopExtraPrice + '\'' +
                ", goods_title='" + goodsTitle + '\'' +
                ", goods_thumb='" + goodsThumb + '\'' +
                '}';
    }
}
