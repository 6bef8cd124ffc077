/*
 * Holds one cart line as plain String fields, read and written through accessors with no
 * validation or conversion. Numbers such as qty and shopPrice stay as text, so any arithmetic must
 * parse them and cope with null, which each field holds until it is set. Thirteen fields have
 * package access and the two error fields are private, so code in the same package can reach the
 * first group without accessors. toString prints all fifteen values for logging.
 */
package com.valvato.app.sammydress.mode;

public class CartItem {
    String color;
    String size;
    String shopPrice;
    String goodsName;
    String goodsImg;
    String lastModifyTime;
    String qty;
    String goodsId;
    String recId;
    /**
     * id and userId have setters but no getters, so outside this package their values show up only
     * in toString.
     */
    String id;
    String userId;
    String status;
    String isShopExtraPrice;
    /**
     * errorType and errorDescription are the only private fields. They stay null unless set, and
     * string concatenation in toString prints them as the text null.
     */
    private String errorType;
    private String errorDescription;

    @Override
    public String toString() {
        // The output is tagged Cart and starts with id, out of declaration order. isShopExtraPrice
        // is printed under the key is_shop_extra_price, while the other keys match their field
        // names.
        return "Cart{" +
                "id='" + id + '\'' +
                ", color='" + color + '\'' +
                ", size='" + size + '\'' +
                ", shopPrice='" + shopPrice + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", goodsImg='" + goodsImg + '\'' +
                ", lastModifyTime='" + lastModifyTime + '\'' +
                ", userId='" + userId + '\'' +
                ", qty='" + qty + '\'' +
                ", goodsId='" + goodsId + '\'' +
                ", recId='" + recId + '\'' +
                ", status='" + status + '\'' +
                ", is_shop_extra_price='" + isShopExtraPrice + '\'' +
                ", errorType='" + errorType + '\'' +
                ", errorDescription='" + errorDescription + '\'' +
                '}';
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(String shopPrice) {
        this.shopPrice = shopPrice;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getQty() {
        return qty;
    }

    /**
     * Accepts any text, including null or a value that is not a number; nothing here checks that
     * the quantity parses.
     */
    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getRecId() {
        return recId;
    }

    public String getStatus() {
        return status;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getIsShopExtraPrice() {
        return isShopExtraPrice;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setIsShopExtraPrice(String isShopExtraPrice) {
        this.isShopExtraPrice = isShopExtraPrice;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
