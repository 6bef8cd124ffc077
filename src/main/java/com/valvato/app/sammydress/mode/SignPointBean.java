/*
 * Carries day, point and status as ints plus msg and extraMsg as text. It is built from a
 * JSONObject, or through JsonUtils.parse via fromJsonWithMode, and round-trips through an Android
 * Parcel via CREATOR. The parcel constructor must read day, extraMsg, msg, status and point in
 * exactly the order writeToParcel writes them.
 */
package com.valvato.app.sammydress.mode;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvato.app.sammydress.utils.JsonUtils;

import org.json.JSONObject;

public class SignPointBean implements Parcelable {

    private String extraMsg;
    private String msg;
    private int status;
    private int point;

    private int day;

    /**
     * Reordering these reads would put values in the wrong fields; for example, swapping the
     * status and point reads swaps the two numbers.
     */
    protected SignPointBean(Parcel in) {
        day = in.readInt();
        extraMsg = in.readString();
        msg = in.readString();
        status = in.readInt();
        point = in.readInt();
    }

    public static final Creator<SignPointBean> CREATOR = new Creator<SignPointBean>() {
        @Override
        public SignPointBean createFromParcel(Parcel in) {
            return new SignPointBean(in);
        }

        @Override
        public SignPointBean[] newArray(int size) {
            return new SignPointBean[size];
        }
    };

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public int getPoint() {
        return point;
    }

    /**
     * Missing keys do not fail: optInt yields 0 and optString yields an empty string. An empty
     * object therefore gives day, status and point of 0 and both messages empty.
     */
    public SignPointBean(JSONObject jsonObject) {
        if (jsonObject == null) {
            throw new NullPointerException("jsonObject == null");
        }
        day = jsonObject.optInt("day");
        extraMsg = jsonObject.optString("extra_msg");
        msg = jsonObject.optString("msg");
        status = jsonObject.optInt("status");
        point = jsonObject.optInt("point");
    }

    /**
     * A null object returns null in either mode. The old mode uses the JSON constructor; otherwise
     * the object's text goes to JsonUtils.parse and the result is cast to SignPointBean.
     */
    public static SignPointBean fromJsonWithMode(JSONObject jsonObject, boolean isOldMode) {
        SignPointBean signPointBean = null;
        if (jsonObject != null) {
            if (isOldMode) {
                signPointBean = fromJson(jsonObject);
            } else {
                signPointBean = (SignPointBean) JsonUtils.parse(SignPointBean.class, jsonObject.toString());
            }
        }
        return signPointBean;
    }

    public static SignPointBean fromJson(JSONObject jsonObject) {
        return jsonObject != null ? new SignPointBean(jsonObject) : null;
    }

    @Override
    public String toString() {
        return "SignPointBean{" +
                "day=" + day +
                ", extra_msg='" + extraMsg + '\'' +
                ", msg='" + msg + '\'' +
                ", status=" + status +
                ", point=" + point +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(day);
        dest.writeString(extraMsg);
        dest.writeString(msg);
        dest.writeInt(status);
        dest.writeInt(point);
    }
}
