/*
 * Holds one promotional banner (schedule timestamps, image, name, deep-link action and url, plus a
 * few extra text fields) and passes it between Android components as a Parcelable. The JSON
 * constructor fills the schedule, name, image, action type and url. label, subtitle, source and
 * campaignParams come only from setters or from a Parcel. isActive and isNoSchedule derive state
 * from the timestamps, and isNoSchedule also stores its result in noSchedule.
 */
package com.valvato.app.sammydress.mode;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvato.app.sammydress.enums.DeepLinkActionType;
import com.valvato.library.util.NumberUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路由消息的model
 */
public class BannerBean implements Parcelable {
    /**
     * The four timestamps are read with optLong, so a key missing from the JSON leaves its value
     * at 0.
     */
    private long endTime;
    private long startTime;
    private long serverTime;
    private long leftTime;
    /**
     * Null after the no-argument constructor or when a Parcel carries -1 for it; isGoodsBanner and
     * isCategoryBanner then both return false.
     */
    private DeepLinkActionType actionType;
    private String url;
    private String image;
    private String bannerName;
    /**
     * Overwritten by every isNoSchedule call, so a value given to setNoSchedule lasts only until
     * the next such call.
     */
    private boolean noSchedule;
    private String label;
    private String subtitle;
    private String source;
    private String campaignParams;

    public BannerBean() {
    }

    /**
     * image is the only key read with getString, so a missing image throws JSONException; every
     * other key falls back to 0 or an empty string.
     */
    public BannerBean(JSONObject bannerJsonSt) throws JSONException {
        if (bannerJsonSt == null) {
            throw new NullPointerException("bannerJsonSt == null");
        }
        this.endTime = bannerJsonSt.optLong("endTime");
        this.startTime = bannerJsonSt.optLong("startTime");
        this.serverTime = bannerJsonSt.optLong("serverTime");
        this.leftTime = bannerJsonSt.optLong("leftTime");
        this.bannerName = bannerJsonSt.optString("name");
        this.image = bannerJsonSt.getString("image");
        String actionType = bannerJsonSt.optString("actionType");
        // The raw actionType text is passed twice: once converted by NumberUtils.toInteger with -1
        // as its fallback, and once unchanged; choosing between them is left to
        // findByPositionOrName.
        this.actionType = DeepLinkActionType.findByPositionOrName(NumberUtils.toInteger(actionType, -1).intValue(), actionType);
        this.url = bannerJsonSt.optString("url");
    }

    /**
     * @return true 活动未结束 false 活动已结束
     */
    public boolean isActive() {
        // Start is inclusive and end exclusive: with startTime 100, endTime 200 and leftTime 5,
        // serverTime 100 gives true and serverTime 200 gives false; a leftTime of 0 gives false
        // whatever the window.
        return serverTime >= startTime && serverTime < endTime
                && leftTime > 0;
    }

    public boolean isNoSchedule() {
        // Recomputed from the timestamps on each call: startTime 0 and endTime 0 give true,
        // startTime 0 and endTime 50 give false.
        setNoSchedule(startTime <= 0 && endTime <= 0);
        return noSchedule;
    }

    public void setNoSchedule(boolean noSchedule) {
        this.noSchedule = noSchedule;
    }

    public DeepLinkActionType getActionType() {
        return actionType;
    }

    public void setActionType(DeepLinkActionType actionType) {
        this.actionType = actionType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCampaignParams() {
        return campaignParams;
    }

    public void setCampaignParams(String campaignParams) {
        this.campaignParams = campaignParams;
    }

    public boolean isGoodsBanner() {
        return actionType == DeepLinkActionType.PRODUCT_DETAIL;
    }

    public boolean isCategoryBanner() {
        return actionType == DeepLinkActionType.CATEGORY;
    }

    @Override
    public String toString() {
        return "BannerBean{" +
                "endTime=" + endTime +
                ", startTime=" + startTime +
                ", serverTime=" + serverTime +
                ", leftTime=" + leftTime +
                ", bannerName='" + bannerName + '\'' +
                ", image='" + image + '\'' +
                ", actionType='" + actionType + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in a fixed order that the Parcel constructor reads back one for one;
        // adding or moving a field means changing both methods at the same position.
        dest.writeLong(this.endTime);
        dest.writeLong(this.startTime);
        dest.writeLong(this.serverTime);
        dest.writeLong(this.leftTime);
        // The enum travels as its ordinal, with -1 for null, and is mapped back through
        // DeepLinkActionType.values(), so writer and reader must share the same constant order.
        dest.writeInt(this.actionType == null ? -1 : this.actionType.ordinal());
        dest.writeString(this.url);
        dest.writeString(this.image);
        dest.writeString(this.bannerName);
        // noSchedule travels as a byte, 1 for true and 0 for false; on reading, any nonzero byte
        // becomes true.
        dest.writeByte(this.noSchedule ? (byte) 1 : (byte) 0);
        dest.writeString(this.label);
        dest.writeString(this.subtitle);
        dest.writeString(this.source);
        dest.writeString(this.campaignParams);
    }

    protected BannerBean(Parcel in) {
        this.endTime = in.readLong();
        this.startTime = in.readLong();
        this.serverTime = in.readLong();
        this.leftTime = in.readLong();
        int tmpActionType = in.readInt();
        this.actionType = tmpActionType == -1 ? null : DeepLinkActionType.values()[tmpActionType];
        this.url = in.readString();
        this.image = in.readString();
        this.bannerName = in.readString();
        this.noSchedule = in.readByte() != 0;
        this.label = in.readString();
        this.subtitle = in.readString();
        this.source = in.readString();
        this.campaignParams = in.readString();
    }

    public static final Creator<BannerBean> CREATOR = new Creator<BannerBean>() {
        @Override
        public BannerBean createFromParcel(Parcel source) {
            return new BannerBean(source);
        }

        @Override
        public BannerBean[] newArray(int size) {
            return new BannerBean[size];
        }
    };
}
