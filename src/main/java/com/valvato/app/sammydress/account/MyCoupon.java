/*
 * Holds one coupon as nine strings, which MyCouponFragment fills from the keys of a JSON object,
 * leaving each missing key as an empty string. Getters and setters only read and write the fields.
 * The fragment's adapter shows the code, the formatted expiry time and the tips, and toString
 * lists every field for logging.
 */
package com.valvato.app.sammydress.account;

/**
 * <p>
 * Description: MyCoupon<br>
 * <p>
 * </p>
 */
public class MyCoupon {

	/**
	 * Raw value of the exp_time key; the list shows formatExpTime instead.
	 */
	private String id;				// id
	private String code;			// code
	private String expTime;			// exp_time
	private String ciShu;			// cishu
	private String times;			// times
	private String fangShi;			// fangshi
	private String youHuilv;		// youhuilv
	/**
	 * Read through getFortmatExpTime and shown as the expiry text of a coupon row.
	 */
	private String formatExpTime;	// format_exp_time
	/**
	 * Rendered in the list through Html.fromHtml, so it may carry markup.
	 */
	private String tips;			// tips
	
	public MyCoupon(String id, String code, String expTime, String ciShu,
			String times, String fangShi, String youHuilv,
			String formatExpTime, String tips) {
		super();
		this.id = id;
		this.code = code;
		this.expTime = expTime;
		this.ciShu = ciShu;
		this.times = times;
		this.fangShi = fangShi;
		this.youHuilv = youHuilv;
		this.formatExpTime = formatExpTime;
		this.tips = tips;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getExpTime() {
		return expTime;
	}

	public void setExpTime(String expTime) {
		this.expTime = expTime;
	}

	public String getCiShu() {
		return ciShu;
	}

	public void setCiShu(String ciShu) {
		this.ciShu = ciShu;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getFangShi() {
		return fangShi;
	}

	public void setFangShi(String fangShi) {
		this.fangShi = fangShi;
	}

	public String getYouHuilv() {
		return youHuilv;
	}

	public void setYouHuilv(String youHuilv) {
		this.youHuilv = youHuilv;
	}

	/**
	 * The getter and setter keep this spelling, and the coupon adapter calls them as written.
	 */
	public String getFortmatExpTime() {
		return formatExpTime;
	}

	public void setFortmatExpTime(String fortmatExpTime) {
		formatExpTime = fortmatExpTime;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	@Override
	public String toString() {
		return "MyCoupon [id=" + id + ", code=" + code + ", expTime="
				+ expTime + ", ciShu=" + ciShu + ", times=" + times
				+ ", fangShi=" + fangShi + ", youHuilv=" + youHuilv
				+ ", fortmatExpTime=" + formatExpTime + ", tips=" + tips + "]";
	}
	
}
