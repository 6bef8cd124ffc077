/*
 * Holds one user's push settings (id, user id, email, order-message and promotion values, create
 * and update times) and passes them between Android components as a Parcelable. Objects start
 * empty from the public constructor and are filled through setters. The Parcel constructor
 * restores them in exactly the order writeToParcel wrote them.
 */
package com.valvato.app.sammydress.mode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推送开关的model
 */
public class PushBean implements Parcelable {
    /**
     * A boxed Long so it can be null, which is why it goes through writeValue and readValue
     * instead of writeLong.
     */
    private Long id;
    private String userId;
    private String email;
    private String orderMessages;
    private String promotions;
    private String createDateTime;
    private String updateDateTime;

    @Override
    public String toString() {
        return "PushBean{" +
                "id=" + id +
                ", user_id='" + userId + '\'' +
                ", email='" + email + '\'' +
                ", orderMessages='" + orderMessages + '\'' +
                ", promotions='" + promotions + '\'' +
                ", create_date_time='" + createDateTime + '\'' +
                ", update_date_time='" + updateDateTime + '\'' +
                '}';
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOrderMessages() {
        return orderMessages;
    }

    public void setOrderMessages(String orderMessages) {
        this.orderMessages = orderMessages;
    }

    public String getPromotions() {
        return promotions;
    }

    public void setPromotions(String promotions) {
        this.promotions = promotions;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag before the value, so a null id round-trips as null.
        dest.writeValue(this.id);
        // The six strings follow in a fixed order that the Parcel constructor matches one for one;
        // null strings come back as null.
        dest.writeString(this.userId);
        dest.writeString(this.email);
        dest.writeString(this.orderMessages);
        dest.writeString(this.promotions);
        dest.writeString(this.createDateTime);
        dest.writeString(this.updateDateTime);
    }

    public PushBean() {
    }

    protected PushBean(Parcel in) {
        // The cast relies on the stored value being a Long or null, which holds when writeToParcel
        // produced the Parcel.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.userId = in.readString();
        this.email = in.readString();
        this.orderMessages = in.readString();
        this.promotions = in.readString();
        this.createDateTime = in.readString();
        this.updateDateTime = in.readString();
    }

    public static final Creator<PushBean> CREATOR = new Creator<PushBean>() {
        @Override
        public PushBean createFromParcel(Parcel source) {
            return new PushBean(source);
        }

        @Override
        public PushBean[] newArray(int size) {
            return new PushBean[size];
        }
    };
}
