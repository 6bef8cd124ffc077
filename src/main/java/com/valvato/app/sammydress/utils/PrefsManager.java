/*
 * Stores user state in two SharedPreferences files and picks the file by key prefix. Keys starting
 * with "special_" go to the file that survives a logout; all other keys go to the one that
 * clearLoginInfo wipes. Reads return the caller's default, or "" for the private get, when a key
 * is missing. Setters write with apply(), which is asynchronous, while setLoginCallback and
 * clearLoginInfo use commit(), which blocks until the write ends.
 */
package com.valvato.app.sammydress.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvato.library.BaseApplication;

/**
 * The user's stored state. Keys "special_*" live in SpecialSammydressPrefsFile, which a logout
 * keeps (remembered e-mail, advertising id); every other key lives in SammydressPrefsFile, which a
 * logout clears. The setters without a Context store what the login reply gives.
 */
public class PrefsManager {
    public static final String PREFS_NAME = "SammydressPrefsFile";
    public static final String SPECIAL_PREFS_NAME = "SpecialSammydressPrefsFile";
    /**
     * The key starts with "prefs_", so it lives in the main file and a logout clears it.
     */
    public static final String PREFS_HOT_SEARCH = "prefs_hot_search";

    /**
     * The instance holds no state of its own; every call opens the file again through the given or
     * application Context.
     */
    private static PrefsManager instance;

    private PrefsManager() {
    }

    public static synchronized PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    /**
     * "special_save_email" routes to SpecialSammydressPrefsFile and "prefs_email" to
     * SammydressPrefsFile; only the "special_" prefix matters, and the match is case-sensitive.
     */
    private static SharedPreferences prefs(Context context, String key) {
        return context.getSharedPreferences(key.startsWith("special_") ? SPECIAL_PREFS_NAME : PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defValue) {
        return prefs(context, key).getString(key, defValue);
    }

    public void putString(Context context, String key, String value) {
        // apply() changes memory at once but writes to disk later, so a process killed right
        // afterwards may lose the value.
        prefs(context, key).edit().putString(key, value).apply();
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context, key).getBoolean(key, defValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context, key).edit().putBoolean(key, value).apply();
    }

    public boolean isLoggedIn(Context context) {
        // setLoggedIn writes this key through the application context, and both name the same
        // file, so the two agree whatever Context is passed here.
        return getBoolean(context, "prefs_logged_in", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        putBoolean(BaseApplication.getContext(), "prefs_logged_in", loggedIn);
    }

    /**
     * Ends a login: writes the stored user to disk before the login screen closes.
     */
    public void setLoginCallback(Context context) {
        // commit() on an empty editor blocks until the file is written, unlike the apply() calls
        // the setters made before.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().commit();
        context.getSharedPreferences(SPECIAL_PREFS_NAME, Context.MODE_PRIVATE).edit().commit();
    }

    /**
     * Logout: forgets the user (and the rest of SammydressPrefsFile). true if written.
     */
    public boolean clearLoginInfo(Context context) {
        // Only the main file is cleared, so remembered e-mail and other "special_" values stay.
        // SammydressApplication.signOut deletes the local cart and recent goods only when this
        // returns true.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** whether the login screen shows the last e-mail again */
    public void setRememberEmail(boolean remember) {
        Context context = BaseApplication.getContext();
        putBoolean(context, "special_save_email", remember);
        // This copies the e-mail already stored under "prefs_email", so setEmail must run first,
        // or "" is copied. The copy lives in the special file, so it survives the logout that
        // clears the original.
        putString(context, "special_prefs_email", getString(context, "prefs_email", ""));
    }

    public void saveLastMessageTime(Context context, String time) {
        // The key has no "special_" prefix, so the last message time is forgotten at logout.
        putString(context, "prefs_last_message_time", time);
    }

    public String getUserId() {
        // Returns "" when no user is stored, for example after a logout.
        return get("prefs_user_id");
    }

    /** the encrypted e-mail the server gives, which identifies the user to its web pages */
    public String getLoginToken() {
        return get("prefs_encrypt_email");
    }

    /**
     * Reads through the application context and defaults to "", so callers cannot tell a missing
     * key from an empty value.
     */
    private String get(String key) {
        return getString(BaseApplication.getContext(), key, "");
    }

    private void set(String key, String value) {
        putString(BaseApplication.getContext(), key, value);
    }

    /**
     * Each setter writes one "prefs_" key with its own apply(), and all of them land in the main
     * file that a logout clears.
     */
    public void setUserId(String value) { set("prefs_user_id", value); }
    public void setRankName(String value) { set("prefs_rank_name", value); }
    public void setEmail(String value) { set("prefs_email", value); }
    public void setEncryptEmail(String value) { set("prefs_encrypt_email", value); }
    public void setPassword(String value) { set("prefs_password", value); }
    public void setSex(String value) { set("prefs_sex", value); }
    public void setValidated(String value) { set("prefs_is_validated", value); }
    public void setFirstName(String value) { set("prefs_firstname", value); }
    public void setLastName(String value) { set("prefs_lastname", value); }
    public void setPhone(String value) { set("prefs_phone", value); }
    public void setAvatar(String value) { set("prefs_avatar", value); }
    public void setAvaidPoint(String value) { set("prefs_avaid_point", value); }
    public void setUserOtherInfo(String value) { set("prefs_user_other_info", value); }
    public void setAddressId(String value) { set("prefs_goods_address_id", value); }
    public void setRegTime(String value) { set("prefs_reg_time", value); }
    public void setLastLogin(String value) { set("prefs_last_login", value); }
    public void setLastTime(String value) { set("prefs_last_time", value); }
    public void setLastIp(String value) { set("prefs_last_ip", value); }
    public void setLastOrderTime(String value) { set("prefs_last_order_time", value); }
    public void setVisitCount(String value) { set("prefs_visit_count", value); }
    public void setUserRank(String value) { set("prefs_user_rank", value); }
    public void setMsn(String value) { set("prefs_msn", value); }
    public void setUnsub(String value) { set("prefs_is_unsub", value); }
    public void setNeedChkNum(String value) { set("prefs_is_need_chknum", value); }
    public void setComRate(String value) { set("prefs_com_rate", value); }
    public void setUserType(String value) { set("prefs_user_type", value); }
    public void setIntroduction(String value) { set("prefs_introduction", value); }
    public void setPaypalAccount(String value) { set("prefs_paypal_account", value); }
    public void setWjLinkId(String value) { set("prefs_wj_linkid", value); }
    public void setIsDao(String value) { set("prefs_is_dao", value); }
    public void setDingyueSuccess(String value) { set("prefs_is_dingyue_success", value); }
    public void setDingyueTime(String value) { set("prefs_dingyue_time", value); }
    public void setDingyueFrom(String value) { set("prefs_dingyue_from", value); }
    public void setDingyueIp(String value) { set("prefs_dingyue_ip", value); }
    public void setSendMail(String value) { set("prefs_send_mail", value); }
    public void setLang(String value) { set("prefs_lang", value); }
    public void setSyncToMailsys(String value) { set("prefs_is_sync_to_mailsys", value); }
    public void setFacebook(String value) { set("prefs_is_facebook", value); }
    public void setFacebookUserSrc(String value) { set("prefs_facebook_user_src", value); }
    public void setPaypalUserSrc(String value) { set("prefs_paypal_user_src", value); }
    public void setResetPasswordVerifyCode(String value) { set("prefs_reset_password_verifycode", value); }
    public void setFbuid(String value) { set("prefs_fbuid", value); }
    public void setPayPassword(String value) { set("prefs_pay_password", value); }
    public void setResetPayPasswordVerifyCode(String value) { set("prefs_reset_pay_password_verifycode", value); }
    public void setWalletEffectiveAmount(String value) { set("prefs_wallet_effective_amount", value); }
    public void setWalletInvalidAmount(String value) { set("prefs_wallet_invalid_amount", value); }
    public void setStatus(String value) { set("prefs_status", value); }
    public void setVerifyCode(String value) { set("prefs_verify_code", value); }
}
