/*
 * Describes one region entry as ten private String fields, each set separately. Only regionId,
 * regionName and state can be read through getters; the other seven, including key, code and
 * isDelete, come back out only through toString. Nothing is parsed, so isDelete and the shipping
 * and payment values stay text and are null until set.
 */
package com.valvato.app.sammydress.mode;

public class Country{

    private String key;
    private String regionId;
    private String uniqueId;
    private String shipping;
    private String regionName;
    private String payment;
    private String regionCode;
    private String state;
    private String isDelete;
    /**
     * There is no constructor, so each field starts null, and a partly filled Country prints null
     * for every value never set.
     */
    private String code;
    public void setKey(String key) {
         this.key = key;
     }
     public String getRegionId() {
         return regionId;
     }

    public void setRegionId(String regionId) {
         this.regionId = regionId;
     }

    public void setUniqueId(String uniqueId) {
         this.uniqueId = uniqueId;
     }

    public void setShipping(String shipping) {
         this.shipping = shipping;
     }

    public String getRegionName() {
         return regionName;
     }

    public void setRegionName(String regionName) {
         this.regionName = regionName;
     }

    public void setPayment(String payment) {
         this.payment = payment;
     }

    public void setRegionCode(String regionCode) {
         this.regionCode = regionCode;
     }

    public String getState() {
         return state;
     }

    public void setState(String state) {
         this.state = state;
     }

    public void setIsDelete(String isDelete) {
         this.isDelete = isDelete;
     }

    public void setCode(String code) {
         this.code = code;
     }


    @Override
    public String toString() {
        // Keys are printed in snake_case, such as region_id for regionId, in declaration order.
        return "Country{" +
                "key='" + key + '\'' +
                ", region_id='" + regionId + '\'' +
                ", unique_id='" + uniqueId + '\'' +
                ", shipping='" + shipping + '\'' +
                ", region_name='" + regionName + '\'' +
                ", payment='" + payment + '\'' +
                ", region_code='" + regionCode + '\'' +
                ", state='" + state + '\'' +
                ", is_delete='" + isDelete + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
