/*
 * Pairs a card number, balance and limit time, all kept as text, with a selected flag that starts
 * false and changes only through setSelected.
 */
package com.valvato.app.sammydress.mode;

public class GiftCard {
    private String cardNo;
    private String balance;
    private String limitTime;
    /**
     * toString prints this flag unquoted under isSelected, while the three String fields appear
     * quoted under snake_case keys.
     */
    private boolean selected;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(String limitTime) {
        this.limitTime = limitTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "GiftCard{" +
                "card_no='" + cardNo + '\'' +
                ", balance='" + balance + '\'' +
                ", limit_time='" + limitTime + '\'' +
                ", isSelected=" + selected +
                '}';
    }
}
