/*
 * Carries one product for listing and detail screens and passes it between Android components as a
 * Parcelable. Values arrive through one of three constructors or the setters and are kept as
 * strings, apart from the int whichPage; no prices or ids are parsed here. getImageForScreen picks
 * between the original and the regular image by screen width and is the only read path for
 * goodsImg. writeToParcel and the Parcel constructor move all 22 fields in one shared order.
 */
package com.valvato.app.sammydress.mode;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valvato.library.util.ScreenUtils;

public class Goods implements Parcelable {

    private String goodsSn;
    private String goodsNumber;
    private String goodsName;
    private String originalImg;
    private String goodsImg;
    private String catName;
    private String catId;
    /**
     * Prices, discounts and counts such as savePerce, shopPrice and goodsNumber are stored as text
     * exactly as supplied; any arithmetic needs parsing by the caller.
     */
    private String savePerce;
    private String shopPrice;
    private String marketPrice;
    private String imageSizeJsonobjectStr;
    private String goodsGrid;
    private String goodsId;
    private String savePrice;
    private String goodsTag;
    /**
     * The only int field; it stays 0 unless the sixteen-argument constructor or setWhichPage sets
     * it.
     */
    private int whichPage;//商品列表从哪个页面跳转至商品详情
    private String shopExtraPrice;// 加价
    private String promoteZhekou;// 折扣
    private String goodsBrief;// 商品概述
    private String tag;// 商品是否有标签
    private String isCollect;// 是否已经收藏
    private String viewTimes;

    /**
     * Leaves every String null and whichPage 0, for callers that fill the object through setters.
     */
    public Goods() {

    }

    /**
     * Sets goodsTag to an empty string rather than null and leaves whichPage at 0; shopExtraPrice,
     * promoteZhekou, goodsBrief, tag, isCollect and viewTimes stay null. Its fourteen String
     * parameters are positional, so swapped arguments compile silently.
     */
    public Goods(String goodsSn, String goodsNumber, String goodsName,
                 String originalImg, String goodsImg, String catName, String catId,
                 String savePerce, String shopPrice, String marketPrice,
                 String imageSizeJsonobjectStr, String goodsGrid, String goodsId,
                 String savePrice) {
        super();
        this.goodsSn = goodsSn;
        this.goodsNumber = goodsNumber;
        this.goodsName = goodsName;
        this.originalImg = originalImg;
        this.goodsImg = goodsImg;
        this.catName = catName;
        this.catId = catId;
        this.savePerce = savePerce;
        this.shopPrice = shopPrice;
        this.marketPrice = marketPrice;
        this.imageSizeJsonobjectStr = imageSizeJsonobjectStr;
        this.goodsGrid = goodsGrid;
        this.goodsId = goodsId;
        this.savePrice = savePrice;
        this.goodsTag = "";
    }

    /**
     * Same as the fourteen-argument form plus goodsTag and whichPage; here goodsTag is stored as
     * given, so it can be null.
     */
    public Goods(String goodsSn, String goodsNumber, String goodsName,
                 String originalImg, String goodsImg, String catName, String catId,
                 String savePerce, String shopPrice, String marketPrice,
                 String imageSizeJsonobjectStr, String goodsGrid, String goodsId,
                 String savePrice, String goodsTag, int whichPage) {
        super();
        this.goodsSn = goodsSn;
        this.goodsNumber = goodsNumber;
        this.goodsName = goodsName;
        this.originalImg = originalImg;
        this.goodsImg = goodsImg;
        this.catName = catName;
        this.catId = catId;
        this.savePerce = savePerce;
        this.shopPrice = shopPrice;
        this.marketPrice = marketPrice;
        this.imageSizeJsonobjectStr = imageSizeJsonobjectStr;
        this.goodsGrid = goodsGrid;
        this.goodsId = goodsId;
        this.savePrice = savePrice;
        this.goodsTag = goodsTag;
        this.whichPage = whichPage;
    }

    public String getGoodsSn() {
        return goodsSn;
    }

    public void setGoodsSn(String goodsSn) {
        this.goodsSn = goodsSn;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getOriginalImg() {
        return originalImg;
    }

    /**
     * 原图url地址
     */
    public void setOriginalImg(String originalImg) {
        this.originalImg = originalImg;
    }

    /**
     * Returns originalImg only when ScreenUtils.getScreenWidth() is at least 960 and originalImg
     * is non-empty; otherwise it returns goodsImg, which may itself be null. Width 720 returns
     * goodsImg, and width 1080 with an empty originalImg also returns goodsImg, because
     * TextUtils.isEmpty treats null and empty alike.
     */
    public String getImageForScreen(Context context) {
        if (ScreenUtils.getScreenWidth() >= 960 && !TextUtils.isEmpty(getOriginalImg())) {
            return getOriginalImg();
        }
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getSavePerce() {
        return savePerce;
    }

    public void setSavePerce(String savePerce) {
        this.savePerce = savePerce;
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

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getImageSizeJsonobjectStr() {
        return imageSizeJsonobjectStr;
    }

    public void setImageSizeJsonobjectStr(String imageSizeJsonobjectStr) {
        this.imageSizeJsonobjectStr = imageSizeJsonobjectStr;
    }

    public String getGoodsGrid() {
        return goodsGrid;
    }

    public void setGoodsGrid(String goodsGrid) {
        this.goodsGrid = goodsGrid;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getSavePrice() {
        return savePrice;
    }

    public void setSavePrice(String savePrice) {
        this.savePrice = savePrice;
    }

    public String getGoodsTag() {
        return goodsTag;
    }

    /**
     * goodsBrief, tag, isCollect and viewTimes have setters only; their values leave the object
     * through writeToParcel and toString.
     */
    public void setGoodsBrief(String goodsBrief) {
        this.goodsBrief = goodsBrief;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public int getWhichPage() {
        return whichPage;
    }

    public void setWhichPage(int whichPage) {
        this.whichPage = whichPage;
    }


    public void setViewTimes(String viewTimes) {
        this.viewTimes = viewTimes;
    }

    public String getShopExtraPrice() {
        return shopExtraPrice;
    }

    public void setShopExtraPrice(String shopExtraPrice) {
        this.shopExtraPrice = shopExtraPrice;
    }

    public String getPromoteZhekou() {
        return promoteZhekou;
    }

    public void setPromoteZhekou(String promoteZhekou) {
        this.promoteZhekou = promoteZhekou;
    }

    /**
     * Prints all 22 fields; most keys use snake_case, such as goods_sn, and differ from the field
     * names.
     */
    @Override
    public String toString() {
        return "Goods{" +
                "goods_sn='" + goodsSn + '\'' +
                ", goods_number='" + goodsNumber + '\'' +
                ", goods_name='" + goodsName + '\'' +
                ", original_img='" + originalImg + '\'' +
                ", goods_img='" + goodsImg + '\'' +
                ", cat_name='" + catName + '\'' +
                ", cat_id='" + catId + '\'' +
                ", saveperce='" + savePerce + '\'' +
                ", shop_price='" + shopPrice + '\'' +
                ", market_price='" + marketPrice + '\'' +
                ", image_size_jsonobject_str='" + imageSizeJsonobjectStr + '\'' +
                ", goods_grid='" + goodsGrid + '\'' +
                ", goods_id='" + goodsId + '\'' +
                ", saveprice='" + savePrice + '\'' +
                ", goodsTag='" + goodsTag + '\'' +
                ", whichPage=" + whichPage +
                ", shop_extra_price='" + shopExtraPrice + '\'' +
                ", promote_zhekou='" + promoteZhekou + '\'' +
                ", goods_brief='" + goodsBrief + '\'' +
                ", tag='" + tag + '\'' +
                ", is_collect='" + isCollect + '\'' +
                ", viewTimes='" + viewTimes + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format: the Parcel constructor reads the same 22 values in the same
     * sequence, and any mismatch shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.goodsSn);
        dest.writeString(this.goodsNumber);
        dest.writeString(this.goodsName);
        dest.writeString(this.originalImg);
        dest.writeString(this.goodsImg);
        dest.writeString(this.catName);
        dest.writeString(this.catId);
        dest.writeString(this.savePerce);
        dest.writeString(this.shopPrice);
        dest.writeString(this.marketPrice);
        dest.writeString(this.imageSizeJsonobjectStr);
        dest.writeString(this.goodsGrid);
        dest.writeString(this.goodsId);
        dest.writeString(this.savePrice);
        dest.writeString(this.goodsTag);
        // whichPage is the only int in the sequence; moving it on one side alone misaligns every
        // value after it.
        dest.writeInt(this.whichPage);
        dest.writeString(this.shopExtraPrice);
        dest.writeString(this.promoteZhekou);
        dest.writeString(this.goodsBrief);
        dest.writeString(this.tag);
        dest.writeString(this.isCollect);
        dest.writeString(this.viewTimes);
    }

    /**
     * Mirrors writeToParcel exactly; a null string written there comes back as null.
     */
    protected Goods(Parcel in) {
        this.goodsSn = in.readString();
        this.goodsNumber = in.readString();
        this.goodsName = in.readString();
        this.originalImg = in.readString();
        this.goodsImg = in.readString();
        this.catName = in.readString();
        this.catId = in.readString();
        this.savePerce = in.readString();
        this.shopPrice = in.readString();
        this.marketPrice = in.readString();
        this.imageSizeJsonobjectStr = in.readString();
        this.goodsGrid = in.readString();
        this.goodsId = in.readString();
        this.savePrice = in.readString();
        this.goodsTag = in.readString();
        this.whichPage = in.readInt();
        this.shopExtraPrice = in.readString();
        this.promoteZhekou = in.readString();
        this.goodsBrief = in.readString();
        this.tag = in.readString();
        this.isCollect = in.readString();
        this.viewTimes = in.readString();
    }

    public static final Creator<Goods> CREATOR = new Creator<Goods>() {
        @Override
        public Goods createFromParcel(Parcel source) {
            return new Goods(source);
        }

        @Override
        public Goods[] newArray(int size) {
            return new Goods[size];
        }
    };
}
