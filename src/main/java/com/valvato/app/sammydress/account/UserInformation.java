/*
 * Holds the signed-in user's profile as an in-memory singleton and writes it to Android
 * SharedPreferences, along with typed read helpers and a few single-key writers. Profile fields
 * are filled through setters and then written in one batch by saveUserInformation into the main
 * preferences file. The email and the save-email flag also go to a second file that logout leaves
 * alone. Login state comes only from whether the stored email and password are both non-empty in
 * the main file. A push registration ID is stored together with the app versionCode, and it is
 * returned only while that versionCode still matches the running app.
 */
package com.valvato.app.sammydress.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.valvato.app.sammydress.util.LogUtils;

/**
 * 用于保存用户信息
 */
public class UserInformation {
	/**
	 * Main preferences file, opened in private mode (0). It holds the profile keys, the goods
	 * address id and the registration ID, and logout wipes all of it.
	 */
	public static final String PREFS_NAME = "SammydressPrefsFile";
	/**
	 * Second preferences file, holding the email copy, the save-email flag and the last message
	 * time. Logout does not clear it, so these values outlive a sign-out.
	 */
	public static final String SPECIAL_PREFS_NAME = "SpecialSammydressPrefsFile";
    /**
     * Each prefs_ constant is the key under which saveUserInformation stores the field of the same
     * suffix in PREFS_NAME.
     */
    public static final String prefs_visit_count = "prefs_visit_count";
    public static final String prefs_phone = "prefs_phone";
    public static final String prefs_last_ip = "prefs_last_ip";
    public static final String prefs_lastname = "prefs_lastname";
    public static final String prefs_firstname = "prefs_firstname";
	public static final String prefs_avatar = "prefs_avatar";
    public static final String prefs_sex = "prefs_sex";
    public static final String prefs_is_facebook = "prefs_is_facebook";
    public static final String prefs_com_rate = "prefs_com_rate";
    public static final String prefs_last_time = "prefs_last_time";
    public static final String prefs_lang = "prefs_lang";
    public static final String prefs_password = "prefs_password";
    public static final String prefs_dingyue_ip = "prefs_dingyue_ip";
    public static final String prefs_avaid_point = "prefs_avaid_point";
    public static final String prefs_paypal_account = "prefs_paypal_account";
    public static final String prefs_address_id = "prefs_address_id";
    public static final String prefs_is_sync_to_mailsys = "prefs_is_sync_to_mailsys";
    public static final String prefs_dingyue_time = "prefs_dingyue_time";
    public static final String prefs_user_id = "prefs_user_id";
    public static final String prefs_dingyue_from = "prefs_dingyue_from";
    public static final String prefs_msn = "prefs_msn";
    public static final String prefs_status = "prefs_status";
    public static final String prefs_user_type = "prefs_user_type";
    public static final String prefs_wj_linkid = "prefs_wj_linkid";
    public static final String prefs_reg_time = "prefs_reg_time";
    public static final String prefs_is_dao = "prefs_is_dao";
    public static final String prefs_is_unsub = "prefs_is_unsub";
	public static final String prefs_verify_code = "prefs_verify_code";
	public static final String prefs_last_login = "prefs_last_login";
	public static final String prefs_email = "prefs_email";
	public static final String prefs_user_rank = "prefs_user_rank";
	public static final String prefs_is_validated = "prefs_is_validated";
	public static final String prefs_is_need_chknum = "prefs_is_need_chknum";
	public static final String prefs_is_dingyue_success = "prefs_is_dingyue_success";
	public static final String prefs_facebook_user_src = "prefs_facebook_user_src";
	public static final String prefs_send_mail = "prefs_send_mail";
	public static final String prefs_introduction = "prefs_introduction";	
	/**
	 * The special_ keys belong in SPECIAL_PREFS_NAME. Only special_prefs_email and
	 * special_save_email are written by this class; the others are just defined here.
	 */
	public static final String special_prefs_email = "special_prefs_email";	
	public static final String special_save_email = "special_save_email";
	public static final String special_prefs_rdid = "special_prefs_rdid";
	
	public static final String special_prefs_mobvista_campuuid = "special_prefs_mobvista_campuuid";
	//最后一次获取消息的时间
	public static final String prefs_last_message_time = "prefs_last_message_time";

	/**
	 * Not final, so it can be reassigned at runtime, and every caller using it then reads and
	 * writes a different key.
	 */
	public static String prefs_hot_search = "prefs_hot_search";
	
	/**
	 * Written only by saveAddressId, separately from prefs_address_id, which saveUserInformation
	 * writes from the address_id field.
	 */
	public static final String prefs_goods_address_id = "prefs_goods_address_id";
	public static final String prefs_huilv = "prefs_huilv";
	/**
	 * The stored key string is prefs_huilv_discount and differs from the constant's name; anything
	 * reading the file directly must use that string.
	 */
	public static final String prefs_discount = "prefs_huilv_discount";	
	public static final String prefs_get_huilv_date = "prefs_get_huilv_date";

	/**
	 * The literal key repeats its prefix, so the stored name is exactly this string, not the
	 * constant's name.
	 */
	public static final String prefs_refresh_my_orders_time = "prefs_prefs_refresh_my_orders_time";
	public static final String prefs_refresh_my_posts_time = "prefs_refresh_my_posts_time";

    /**
     * prefs_reg_id and prefs_app_version are written as a pair by storeRegistrationId and checked
     * as a pair by getRegistrationId.
     */
    public static final String prefs_reg_id = "prefs_reg_id";
    public static final String prefs_app_version = "prefs_app_version";
    public static final String prefs_refresh_all_posts_time = "prefs_refresh_all_posts_time";
    public static final String prefs_refresh_activity_timeline = "prefs_refresh_activity_timeline";
    public static final String prefs_category_id = "prefs_category_id";
    public static final String prefs_ratename = "prefs_ratename";
    public static final String prefs_ratevalue  = "prefs_ratevalue";
    public static final String prefs_currencyvalue="prefs_currencyvalue";
    public static final String prefs_category_name = "prefs_category_name";
    
    /**
     * These fields exist only in memory until saveUserInformation runs. No method in this class
     * loads them back from preferences, so the getters return only what the setters stored during
     * this process.
     */
    private String visit_count;
    private String phone;
    private String sex;   
    private String is_facebook;
    private String com_rate;
    private String lastname;
    private String last_time;
    private String lang;
    private String password;
    private String dingyue_ip;
    private String avaid_point;
    private String paypal_account;
    private String address_id;
    private String is_sync_to_mailsys;
    private String dingyue_time;
    private String user_id;
    private String dingyue_from;
    private String last_ip;
    private String msn;
    private String status;
    private String user_type;
    private String wj_linkid;
    private String reg_time;
    private String is_dao;
    private String is_unsub;
    private String firstname;
    private String avatar;
    private String verify_code;
    private String last_login;
    private String email;
    private String user_rank;
    private String is_validated;
    private String is_need_chknum;
    private String is_dingyue_success;
    private String facebook_user_src;
    private String send_mail;
    private String introduction;
    /**
     * Set only through setLogin and read only by toString; isLogin(Context) ignores it and checks
     * the stored preferences instead.
     */
    private boolean isLogin;
    /**
     * Defaults to true, so saveUserInformation records true unless setIsSaveEmail(false) was
     * called first.
     */
    private boolean isSaveEmail = true;
    /**
     * volatile lets the unlocked null check in getInstance see a fully built object once another
     * thread has published it.
     */
    private static volatile UserInformation instance = null;

	public String getVisit_count() {
		return visit_count;
	}

	public void setVisit_count(String visit_count) {
		this.visit_count = visit_count;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getIs_facebook() {
		return is_facebook;
	}

	public void setIs_facebook(String is_facebook) {
		this.is_facebook = is_facebook;
	}

	public String getCom_rate() {
		return com_rate;
	}

	public void setCom_rate(String com_rate) {
		this.com_rate = com_rate;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * 获取订阅邮件的ip
	 */
	public String getDingyue_ip() {
		return dingyue_ip;
	}

	public void setDingyue_ip(String dingyue_ip) {
		this.dingyue_ip = dingyue_ip;
	}

	public String getAvaid_point() {
		return avaid_point;
	}

	public void setAvaid_point(String avaid_point) {
		this.avaid_point = avaid_point;
	}

	public String getPaypal_account() {
		return paypal_account;
	}

	public void setPaypal_account(String paypal_account) {
		this.paypal_account = paypal_account;
	}

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public String getIs_sync_to_mailsys() {
		return is_sync_to_mailsys;
	}

	public void setIs_sync_to_mailsys(String is_sync_to_mailsys) {
		this.is_sync_to_mailsys = is_sync_to_mailsys;
	}

	public String getDingyue_time() {
		return dingyue_time;
	}

	public void setDingyue_time(String dingyue_time) {
		this.dingyue_time = dingyue_time;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getDingyue_from() {
		return dingyue_from;
	}

	public void setDingyue_from(String dingyue_from) {
		this.dingyue_from = dingyue_from;
	}

	public String getLast_ip() {
		return last_ip;
	}

	public void setLast_ip(String last_ip) {
		this.last_ip = last_ip;
	}

	public String getMsn() {
		return msn;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getWj_linkid() {
		return wj_linkid;
	}

	public void setWj_linkid(String wj_linkid) {
		this.wj_linkid = wj_linkid;
	}

	public String getReg_time() {
		return reg_time;
	}

	public void setReg_time(String reg_time) {
		this.reg_time = reg_time;
	}

	public String getIs_dao() {
		return is_dao;
	}

	public void setIs_dao(String is_dao) {
		this.is_dao = is_dao;
	}

	public String getIs_unsub() {
		return is_unsub;
	}

	public void setIs_unsub(String is_unsub) {
		this.is_unsub = is_unsub;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	
	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getVerify_code() {
		return verify_code;
	}

	public void setVerify_code(String verify_code) {
		this.verify_code = verify_code;
	}

	public String getLast_login() {
		return last_login;
	}

	public void setLast_login(String last_login) {
		this.last_login = last_login;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUser_rank() {
		return user_rank;
	}

	public void setUser_rank(String user_rank) {
		this.user_rank = user_rank;
	}

	public String getIs_validated() {
		return is_validated;
	}

	public void setIs_validated(String is_validated) {
		this.is_validated = is_validated;
	}

	public String getIs_need_chknum() {
		return is_need_chknum;
	}

	public void setIs_need_chknum(String is_need_chknum) {
		this.is_need_chknum = is_need_chknum;
	}

	public String getIs_dingyue_success() {
		return is_dingyue_success;
	}

	public void setIs_dingyue_success(String is_dingyue_success) {
		this.is_dingyue_success = is_dingyue_success;
	}

	public String getFacebook_user_src() {
		return facebook_user_src;
	}

	public void setFacebook_user_src(String facebook_user_src) {
		this.facebook_user_src = facebook_user_src;
	}
	

	public String getSend_mail() {
		return send_mail;
	}

	public void setSend_mail(String send_mail) {
		this.send_mail = send_mail;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	/**
	 * A private constructor means the only way to get an instance is getInstance.
	 */
	private UserInformation() {}
    public static UserInformation getInstance() {
        // The outer check skips locking once the instance exists. The inner check, made under the
        // class lock, stops two threads that both saw null from each creating an instance.
        if(instance == null) {
            synchronized (UserInformation.class) {
                if(instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }

    public boolean isLogin(Context context) {
    	String email = getStringByPrefsKey(context, UserInformation.prefs_email, "");
    	String password = getStringByPrefsKey(context, UserInformation.prefs_password, "");
    	if("".equals(email) || "".equals(password)){
    		return false;
    	}else{
    		return true;
    	}
    }
    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * Set whether to save the email
     */
    public void setIsSaveEmail(boolean isSave) {
        this.isSaveEmail = isSave;
    }

    /**
     * Determine whether to save the email
     */
    public boolean getIsSaveEmail() {
        return this.isSaveEmail;
    }

    /**
     * Writes every profile field in one editor batch. Android treats putString with a null value
     * like remove, so a null password or email deletes its key, and isLogin then reports false.
     */
    public void saveUserInformation(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(prefs_visit_count, visit_count);
        editor.putString(prefs_phone, phone);
        editor.putString(prefs_sex, sex);
        editor.putString(prefs_is_facebook, is_facebook);
        editor.putString(prefs_com_rate, com_rate);
        editor.putString(prefs_lastname, lastname);
        editor.putString(prefs_last_time, last_time);
        editor.putString(prefs_lang, lang);
        editor.putString(prefs_password, password);
        editor.putString(prefs_dingyue_ip, dingyue_ip);
        editor.putString(prefs_avaid_point, avaid_point);
        editor.putString(prefs_paypal_account, paypal_account);
        editor.putString(prefs_address_id, address_id);
        editor.putString(prefs_is_sync_to_mailsys, is_sync_to_mailsys);
        editor.putString(prefs_dingyue_time, dingyue_time);
        editor.putString(prefs_user_id, user_id);
        editor.putString(prefs_dingyue_from, dingyue_from);
        editor.putString(prefs_last_ip, last_ip);
        editor.putString(prefs_msn, msn);
        editor.putString(prefs_status, status);
        editor.putString(prefs_user_type, user_type);
        editor.putString(prefs_wj_linkid, wj_linkid);
        editor.putString(prefs_reg_time, reg_time);
        editor.putString(prefs_is_dao, is_dao);
        editor.putString(prefs_is_unsub, is_unsub);
        editor.putString(prefs_firstname, getFirstname());
        editor.putString(prefs_avatar, avatar);
        editor.putString(prefs_verify_code, verify_code);
        editor.putString(prefs_last_login, last_login);
        
        editor.putString(prefs_email, email);
        editor.putString(prefs_user_rank, user_rank);
        editor.putString(prefs_is_validated, is_validated);
        editor.putString(prefs_is_need_chknum, is_need_chknum);
        editor.putString(prefs_is_dingyue_success, is_dingyue_success);
        editor.putString(prefs_facebook_user_src, facebook_user_src);
        editor.putString(prefs_send_mail, send_mail);
        editor.putString(prefs_introduction, introduction);
        // commit writes synchronously and returns whether it succeeded; that result is dropped
        // here, and the second file is written even if this commit failed.
        editor.commit();

        // The email is copied here even when isSaveEmail is false; the flag is stored beside it.
        SharedPreferences new_settings = context.getSharedPreferences(SPECIAL_PREFS_NAME, 0);
        SharedPreferences.Editor new_editor = new_settings.edit();
        new_editor.putString(special_prefs_email,email);
        new_editor.putBoolean(special_save_email, this.isSaveEmail);
        new_editor.commit();
    }
    /**
     * Stores the id under prefs_goods_address_id in the main file only, so logout removes it; the
     * address_id field is left unchanged.
     */
    public void saveAddressId(Context context, String address_id) {
    	  SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
          SharedPreferences.Editor editor = settings.edit();
          editor.putString(prefs_goods_address_id, address_id);
          editor.commit();
	}
  /**
   * Goes to SPECIAL_PREFS_NAME, so the last message time survives logout.
   */
  public void saveCurrentMessage(Context mContext, String timeOffer) {
	        SharedPreferences settings = mContext.getSharedPreferences(SPECIAL_PREFS_NAME, 0);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putString(prefs_last_message_time, timeOffer);
	  		editor.commit();
	}
    /**
     * Clears only PREFS_NAME and returns the commit result. The special file keeps its email, flag
     * and message time. The singleton's in-memory fields are not reset, so a later
     * saveUserInformation writes the old profile back.
     */
    public boolean logout(Context context) {
    	SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
    	SharedPreferences.Editor editor = settings.edit();
    	boolean isLogout = editor.clear().commit();
    	LogUtils.d(TAG, "是否成功注销:" + isLogout);
    	return isLogout;
    }

    //##########提供取值接口######//

    public boolean getBooleanByPrefsKey(Context context, String prefsKey, boolean defValue) {
        // Each typed getter reads PREFS_NAME with the given default. Android throws
        // ClassCastException if the key holds a value of another type, for example a key written
        // with putString and read with getBoolean.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        boolean result = settings.getBoolean(prefsKey, defValue);
        return result;
    }
    public float getFloatByPrefsKey(Context context, String prefsKey, float defValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        float result = settings.getFloat(prefsKey, defValue);
        return result;
    }
    public int getIntByPrefsKey(Context context, String prefsKey, int defValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        int result = settings.getInt(prefsKey, defValue);
        return result;
    }

    /**
     * defValue is a boxed Long that is unboxed for getLong, so passing null throws
     * NullPointerException even when the key exists.
     */
    public long getLongByPrefsKey(Context context, String prefsKey, Long defValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        long result = settings.getLong(prefsKey, defValue);
        return result;
    }

    public String getStringByPrefsKey(Context context, String prefsKey, String defValue) {
		// A null context returns "" and ignores defValue; this is the only getter that guards
		// against a null context.
		if (context == null) {
			return "";
		} else {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			String result = settings.getString(prefsKey, defValue);
			return result;
		}
    }

    /**
     * Reads SPECIAL_PREFS_NAME and has no null-context guard, unlike getStringByPrefsKey.
     */
    public String getSpecialStringByPrefsKey(Context context, String prefsKey, String defValue){
    	SharedPreferences settings = context.getSharedPreferences(SPECIAL_PREFS_NAME, 0);
    	String result = settings.getString(prefsKey, defValue);
    	return result;
    }
    /**
     * Reads the special file, for example special_save_email as written by saveUserInformation.
     */
    public boolean getSpecialBooleanByPrefsKey(Context context, String prefsKey, boolean defValue){
    	SharedPreferences settings = context.getSharedPreferences(SPECIAL_PREFS_NAME, 0);
    	return settings.getBoolean(prefsKey, defValue);
    }
    /**
     * Writes to PREFS_NAME, not SPECIAL_PREFS_NAME, so values stored here are read back with
     * getStringByPrefsKey and are cleared by logout.
     */
    public void saveSpecialStringPrefsByKey(Context context, String prefsKey, String values){
    	SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
    	SharedPreferences.Editor editor = settings.edit();
        editor.putString(prefsKey, values);
        editor.commit();
    }
    /**
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    public void storeRegistrationId(Context context,String regId) {
        final SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, 0);
        // The versionCode is captured at store time so that getRegistrationId can later detect an
        // app update.
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefs_reg_id, regId);
        editor.putInt(prefs_app_version, appVersion);
        editor.commit();
    }
    public String getRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,0);
        String registrationId = prefs.getString(prefs_reg_id, "");
        // A missing key and a stored empty string both lead to "" here.
        if (registrationId.isEmpty()) {
            return "";
        }
        // Check if app was updated; if so, clear the registration ID
        int registeredVersion = prefs.getInt(prefs_app_version, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // For example, an ID stored under versionCode 3 and read while version 4 runs returns "".
        // The old ID stays in preferences until storeRegistrationId overwrites it.
        if (registeredVersion != currentVersion) {
        	Log.i("UserInformation","App version changed.");
            return "";
        }
        return registrationId;
    }
    public int getAppVersion(Context context) {
        try {
            // Looks up this app's own package with flags 0, so only the basic PackageInfo fields
            // such as versionCode are needed.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is wrapped as unchecked, so storeRegistrationId and
            // getRegistrationId propagate it without declaring it.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

	@Override
	public String toString() {
		// Joins every profile field, including the password, and reports the isLogin field rather
		// than the preference-based check.
		return "UserInformation [visit_count=" + visit_count + ", phone="
				+ phone + ", sex=" + sex + ", is_facebook=" + is_facebook
				+ ", com_rate=" + com_rate + ", lastname=" + lastname
				+ ", last_time=" + last_time + ", lang=" + lang + ", password="
				+ password + ", dingyue_ip=" + dingyue_ip + ", avaid_point="
				+ avaid_point + ", paypal_account=" + paypal_account
				+ ", address_id=" + address_id + ", is_sync_to_mailsys="
				+ is_sync_to_mailsys + ", dingyue_time=" + dingyue_time
				+ ", user_id=" + user_id + ", dingyue_from=" + dingyue_from
				+ ", last_ip=" + last_ip + ", msn=" + msn + ", status="
				+ status + ", user_type=" + user_type + ", wj_linkid="
				+ wj_linkid + ", reg_time=" + reg_time + ", is_dao=" + is_dao
				+ ", is_unsub=" + is_unsub + ", firstname=" + firstname
				+ ", avatar=" + avatar + ", verify_code=" + verify_code
				+ ", last_login=" + last_login + ", email=" + email
				+ ", user_rank=" + user_rank + ", is_validated=" + is_validated
				+ ", is_need_chknum=" + is_need_chknum
				+ ", is_dingyue_success=" + is_dingyue_success
				+ ", facebook_user_src=" + facebook_user_src + ", send_mail="
				+ send_mail + ", introduction=" + introduction + ", isLogin="
				+ isLogin + "]";
	}
 
	/**
	 * Used as the log tag in logout; getRegistrationId passes the same text to Log.i as a literal.
	 */
	public static final String TAG = "UserInformation";
}
