/*
 * Immutable snapshot of one product review: each field is set once by the constructor and read
 * through getters, with no setters. Text, ids, counts and the embedded picture, video, user and
 * image-size data are kept as strings; only rateOverall is numeric. It is Serializable without a
 * declared serialVersionUID, so the version is derived from the class structure.
 */
package com.valvato.app.sammydress.mode;

import java.io.Serializable;

public class GoodsReviews implements Serializable{

    private String subject;
    private String content;
    private String date;
    private String goodsId;
    private String reviewId;
    /**
     * A primitive double, so a rating is always present; there is no null to mark a missing one.
     */
    private double rateOverall;
    private String isLike;
    /**
     * reviewReplyNum and reviewLikeNum are text, so comparing or adding them needs parsing by the
     * caller.
     */
    private String reviewReplyNum;
    private String reviewLikeNum;
    private String picJsonArray;
    private String videoJsonObject;
    private String userJsonObject;
    private String imageSizeJsonObject;

    /**
     * Thirteen positional parameters, twelve of them Strings, so two swapped arguments compile
     * without complaint; rateOverall sits sixth and is the only double.
     */
    public GoodsReviews(String subject, String content, String date, String goodsId, String reviewId, double rateOverall, String isLike, String reviewReplyNum, String reviewLikeNum, String picJsonArray, String videoJsonObject, String userJsonObject, String imageSizeJsonObject) {
        this.subject = subject;
        this.content = content;
        this.date = date;
        this.goodsId = goodsId;
        this.reviewId = reviewId;
        this.rateOverall = rateOverall;
        this.isLike = isLike;
        this.reviewReplyNum = reviewReplyNum;
        this.reviewLikeNum = reviewLikeNum;
        this.picJsonArray = picJsonArray;
        this.videoJsonObject = videoJsonObject;
        this.userJsonObject = userJsonObject;
        this.imageSizeJsonObject = imageSizeJsonObject;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getReviewId() {
        return reviewId;
    }

    public double getRateOverall() {
        return rateOverall;
    }

    public String getIsLike() {
        return isLike;
    }

    public String getReviewReplyNum() {
        return reviewReplyNum;
    }

    public String getReviewLikeNum() {
        return reviewLikeNum;
    }

    public String getPicJsonArray() {
        return picJsonArray;
    }

    public String getUserJsonObject() {
        return userJsonObject;
    }

    public String getImageSizeJsonObject() {
        return imageSizeJsonObject;
    }

    @Override
    public String toString() {
        // rateOverall is printed inside quotes like the string fields. videoJsonObject has no
        // getter and surfaces only here.
        return "GoodsReviews{" +
                "subject='" + subject + '\'' +
                ", content='" + content + '\'' +
                ", date='" + date + '\'' +
                ", goodsId='" + goodsId + '\'' +
                ", reviewId='" + reviewId + '\'' +
                ", rateOverall='" + rateOverall + '\'' +
                ", isLike='" + isLike + '\'' +
                ", reviewReplyNum='" + reviewReplyNum + '\'' +
                ", reviewLikeNum='" + reviewLikeNum + '\'' +
                ", picJsonArray='" + picJsonArray + '\'' +
                ", videoJsonObject='" + videoJsonObject + '\'' +
                ", userJsonObject='" + userJsonObject + '\'' +
                ", imageSizeJsonObject='" + imageSizeJsonObject + '\'' +
                '}';
    }
}
