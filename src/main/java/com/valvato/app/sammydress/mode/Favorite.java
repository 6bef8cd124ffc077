/*
 * Stores one saved product as fifteen String fields and one int quantity, each set through its own
 * setter. Prices and goodsNumber remain text, so comparing shopPrice with marketPrice or
 * promotePrice needs a parse by the caller. Getters exist for shopPrice, marketPrice, goodsTitle,
 * goodsId, goodsGrid, promoteLabel, goodsSize, quantity and note. id, urlTitle, imageSizeJsonStr,
 * goodsNumber, isAttention, promotePrice and recId can be read back only through toString.
 */
package com.valvato.app.sammydress.mode;

public class Favorite {
    private String id;
    private String shopPrice;
    private String urlTitle;
    private String marketPrice;
    /**
     * imageSizeJsonStr is stored as raw text and never parsed here, so whatever string is set is
     * kept unchecked.
     */
    private String imageSizeJsonStr;
    private String goodsNumber;
    private String goodsTitle;
    private String goodsId;
    private String goodsGrid;
    /**
     * isAttention is a String flag with a setter only; its value is never read back except in
     * toString.
     */
    private String isAttention;
    private String promotePrice;
    private String recId;
    private String promoteLabel;
    private String goodsSize;
    private String note;
    /**
     * quantity is the only int field, so an unset Favorite reports 0 from getQuantity rather than
     * null.
     */
    private int quantity;

    public void setId(String id) {
        this.id = id;
    }

    public String getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(String shopPrice) {
        this.shopPrice = shopPrice;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public void setUrlTitle(String urlTitle) {
        this.urlTitle = urlTitle;
    }


    public String getGoodsTitle() {
        return goodsTitle;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setImageSizeJsonStr(String imageSizeJsonStr) {
        this.imageSizeJsonStr = imageSizeJsonStr;
    }

    public String getGoodsGrid() {
        return goodsGrid;
    }

    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public String getPromoteLabel() {
        return promoteLabel;
    }

    public void setGoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

    public String getGoodsSize() {
        return goodsSize;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setGoodsGrid(String goodsGrid) {
        this.goodsGrid = goodsGrid;
    }

    public String getNote() {
        return note;
    }

    public void setIsAttention(String isAttention) {
        this.isAttention = isAttention;
    }

    public void setPromotePrice(String promotePrice) {
        this.promotePrice = promotePrice;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public void setPromoteLabel(String promoteLabel) {
        this.promoteLabel = promoteLabel;
    }

    public void setGoodsSize(String goodsSize) {
        this.goodsSize = goodsSize;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        // Prints only the first twelve fields. promoteLabel, goodsSize, note and quantity are left
        // out, and imageSizeJsonStr appears under image_size_jsonobject_str.
        return "Favorite [id=" + id + ", shop_price=" + shopPrice + ", url_title=" + urlTitle + ", market_price="
                + marketPrice + ", image_size_jsonobject_str=" + imageSizeJsonStr + ", goods_number=" + goodsNumber
                + ", goods_title=" + goodsTitle + ", goods_id=" + goodsId + ", goods_grid=" + goodsGrid
                + ", is_attention=" + isAttention + ", promote_price=" + promotePrice + ", rec_id=" + recId + "]";
    }
}
