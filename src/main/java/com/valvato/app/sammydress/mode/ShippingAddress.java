/*
 * Shipping address record filled through setters, with fifteen String fields and a boolean
 * selected flag, Serializable under a fixed version id. Fields use snake_case while accessors are
 * camelCase, so is_paypal_address is set by setIsPaypalAddress and country_str by setCountryStr.
 * No constructor is declared, so every String starts null and selected starts false.
 */
package com.valvato.app.sammydress.mode;

import java.io.Serializable;

public class ShippingAddress implements Serializable {
    private static final long serialVersionUID = 3072884093378293729L;
    /**
     * All values are text with no format checks; zipcode and tel in particular are stored exactly
     * as given.
     */
    private String address_id;
    private String user_id;
    private String firstname;
    private String lastname;
    private String email;
    /**
     * country and country_str are separate values set independently; nothing here keeps them in
     * step.
     */
    private String country;
    private String province;
    private String city;
    private String addressline1;
    private String addressline2;
    private String zipcode;
    private String tel;
    /**
     * user_id, email, code and is_paypal_address have setters but no getters; their values appear
     * in toString output.
     */
    private String code;
    private String is_paypal_address;
    private String country_str;
    /**
     * The only non-String field; it defaults to false and, not being transient, is saved and
     * restored with the rest when the object is serialized.
     */
    private boolean selected;

    public String getAddressId() {
        return address_id;
    }

    public void setAddressId(String address_id) {
        this.address_id = address_id;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddressline1() {
        return addressline1;
    }

    public void setAddressline1(String addressline1) {
        this.addressline1 = addressline1;
    }

    public String getAddressline2() {
        return addressline2;
    }

    public void setAddressline2(String addressline2) {
        this.addressline2 = addressline2;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIsPaypalAddress(String is_paypal_address) {
        this.is_paypal_address = is_paypal_address;
    }

    public String getCountryStr() {
        return country_str;
    }

    public void setCountryStr(String country_str) {
        this.country_str = country_str;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Prints every field, selected included, with each string value in single quotes and null
     * shown as null.
     */
    @Override
    public String toString() {
        return "ShippingAddress{" +
                "address_id='" + address_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", email='" + email + '\'' +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", addressline1='" + addressline1 + '\'' +
                ", addressline2='" + addressline2 + '\'' +
                ", zipcode='" + zipcode + '\'' +
                ", tel='" + tel + '\'' +
                ", code='" + code + '\'' +
                ", is_paypal_address='" + is_paypal_address + '\'' +
                ", country_str='" + country_str + '\'' +
                ", selected=" + selected +
                '}';
    }
}
