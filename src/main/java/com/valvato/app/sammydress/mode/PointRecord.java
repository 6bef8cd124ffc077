/*
 * Holds one S points history entry, made of eleven server values kept as text in final fields and
 * read through getters. Amounts such as income, outgo and balance stay strings, so a caller that
 * sums or compares them must parse them itself.
 */
package com.valvato.app.sammydress.mode;

/**
 * One line of the S points history.
 */
public class PointRecord {
    private final String id;
    private final String addDate;
    private final String userId;
    private final String income;
    private final String outgo;
    private final String balance;
    private final String note;
    private final String type;
    private final String remark;
    private final String createTime;

    /** in the order of the server's fields: rid, adddate, user_id, income, outgo, balance, note, note_id, note_parameter_values, order_sn (not kept), adddate_int */
    public PointRecord(String id, String addDate, String userId, String income, String outgo, String balance, String note,
                       String type, String remark, String orderSn, String createTime) {
        // All eleven parameters are Strings, so two arguments passed in swapped order still
        // compile; the mapping to fields relies only on position.
        this.id = id;
        this.addDate = addDate;
        this.userId = userId;
        this.income = income;
        this.outgo = outgo;
        this.balance = balance;
        this.note = note;
        this.type = type;
        this.remark = remark;
        this.createTime = createTime;
    }

    public String getId() {
        return id;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getUserId() {
        return userId;
    }

    public String getIncome() {
        return income;
    }

    public String getOutgo() {
        return outgo;
    }

    public String getBalance() {
        return balance;
    }

    public String getNote() {
        return note;
    }

    public String getType() {
        return type;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreateTime() {
        return createTime;
    }
}
