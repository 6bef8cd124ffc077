/*
 * Keeps the AVOSCloud push installation in step with the app's login state and the user's push
 * preferences. initAVOSCloud initializes the SDK on the US node and tags the installation with the
 * stored user id, plus default settings when no one is logged in. It then saves the installation
 * in the background and sets MainActivity as the push target. syncInstallation reads the user's
 * saved push rows from the local PushBeanUri provider, creates a default row when none exists, and
 * copies the chosen settings onto the installation. logout resets the installation to user id 0
 * with both options "YES", and each save's callback only logs the outcome.
 */
package com.valvato.app.sammydress.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.valvato.app.sammydress.config.ServerConfig;
import com.valvato.app.sammydress.db.PushBeanUri;
import com.valvato.app.sammydress.mode.PushBean;
import com.valvato.app.sammydress.view.activity.system.MainActivity;
import com.valvato.library.BaseApplication;
import com.valvato.library.util.ParseUtils;
import com.valvato.library.util.StringUtils;
import com.valvato.library.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * AVOSCloud推送工具类。<br>
 * <ul>
 * <li>初始化AVOSCloud</li>
 * <li>同步推送设置到installation</li>
 * <li>注销时重置installation</li>
 * </ul>
 */
public final class AvosCloudUtil {

	/**
	 * 初始化AVOSCloud
	 * 
	 * @param context
	 */
	public static void initAVOSCloud(Context context) {
		// 初始化AVOSCloud
		String avosCloudApiKey = ServerConfig.apiKey;
		// Initialization and the choice of node both happen before the installation is read below.
		String avosCloudApiToken = ServerConfig.apiToken;
		AVOSCloud.initialize(context, avosCloudApiKey, avosCloudApiToken);

		// 使用美国节点
		AVOSCloud.useAVCloudUS();

		AVInstallation currentInstallation = AVInstallation
				.getCurrentInstallation();

		// 未登录时使用默认推送设置
		if (!PrefsManager.getInstance().isLoggedIn(context)) {
			currentInstallation.put("orderMessages", "YES");
			currentInstallation.put("promotions", "YES");
			currentInstallation.put("user", "");
		}
		// With no stored id the default "0" is used, which gives userId 0, the same value logout
		// writes.
		String userId = PrefsManager.getInstance().getString(context, "prefs_user_id",
				"0");
		currentInstallation.put("userId", ParseUtils.toInt(userId));
		Logger.log("initAVOSCloud>>>>>userId:" + userId);

		// 保存到服务器端
		currentInstallation.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					Logger.log(">>>>>installationId:"
							+ AVInstallation.getCurrentInstallation()
									.getInstallationId());
				} else {
					Logger.log(">>>>>errorMessage:" + e.getMessage());
				}
			}
		});

		// 指定推送默认打开MainActivity
		PushService.setDefaultPushCallback(context, MainActivity.class);
	}

	/**
	 * 同步用户的推送设置到installation。
	 * 
	 * @param userId
	 * @param email
	 */
	public static void syncInstallation(String userId, String email) {
		// The provider query runs on the caller's thread, then a background save of the
		// installation is started.
		syncPushSettings(userId, email);
	}

	/**
	 * 注销当前用户，将installation的userId重置为0并恢复默认推送设置。
	 */
	public static void logout() {
		AVUser.getCurrentUser();
		// 注销本地AVUser
		AVUser.logOut();
		// The current user is checked again after logOut only to log whether the local session was
		// cleared; the installation is reset in either case.
		if (AVUser.getCurrentUser() == null) {
			Logger.log("saveInBackground>>>>:用户注销成功！！！！！");
		} else {

			Logger.log("logOutInBackground>>>>:用户注销失败！！！！！");
		}
		// 重置installation字段并保存到服务器端
		AVInstallation installation = AVInstallation.getCurrentInstallation();
		// These match the defaults initAVOSCloud applies to a logged-out installation, with userId
		// 0 matching the default "0" id.
		installation.put("userId", 0);
		installation.put("orderMessages", "YES");
		installation.put("promotions", "YES");
		installation.put("user", "");
		installation.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					Logger.log("AVOSCloudUtil>>>>>installationId:"
							+ AVInstallation.getCurrentInstallation()
									.getInstallationId());
				} else {
					Logger.log("AVOSCloudUtil>>>>>errorMessage:" + e.getMessage());
				}
			}
		});
	}

	/**
	 * 将本地数据库中的推送设置同步到installation。
	 */
	private static void syncPushSettings(String userId, String email) {
		readPushBeans(userId, email);
	}

	/**
	 * 读取本地数据库中该用户的推送设置，然后应用到installation
	 */
	private static void readPushBeans(String userId, String email) {
		List<PushBean> pushBeans = new ArrayList<PushBean>();
		Cursor cursor = null;
		try {
			// Rows are matched on user_id as text, so userId must be passed in the same form it
			// was stored with.
			cursor = BaseApplication
					.getContext()
					.getContentResolver()
					.query(PushBeanUri.CONTENT_URI, null,
							"user_id=?",
							new String[] { userId }, null);
			// On an empty result the cursor is already after the last row, so the loop is skipped
			// and an empty list reaches applyPushSettings, which then creates the default row.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PushBean pushBean = new PushBean();
				pushBean.setId(cursor.getLong(cursor
						.getColumnIndex("_id")));
				pushBean.setUserId(cursor.getString(cursor
						.getColumnIndex("user_id")));
				pushBean.setEmail(cursor.getString(cursor
						.getColumnIndex("email")));

				pushBean.setOrderMessages(cursor.getString(cursor
						.getColumnIndex("orderMessages")));
				pushBean.setPromotions(cursor.getString(cursor
						.getColumnIndex("promotions")));
				pushBean.setCreateDateTime(cursor.getString(cursor
						.getColumnIndex("create_date_time")));
				pushBean.setUpdateDateTime(cursor.getString(cursor
						.getColumnIndex("update_date_time")));
				pushBeans.add(pushBean);
				cursor.moveToNext();
			}
			applyPushSettings(pushBeans, userId, email);
		} finally {
			// The cursor is closed even if reading a column or applying the settings throws.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 如果数据库中没有记录，则创建一个新的并保存到本地数据库；否则使用第一条记录的设置。最后更新AVInstallation实例并保存。
	 * 
	 * @param pushBeans
	 */
	private static void applyPushSettings(List<PushBean> pushBeans,
			String userId, String email) {
		AVInstallation currentInstallation = AVInstallation
				.getCurrentInstallation();
		String orderMessage = "YES";
		String promotion = "YES";
		// Only the first matching row is used; any extra rows for the same user are ignored.
		if (pushBeans != null && pushBeans.size() > 0) {
			// 使用第一条记录
			PushBean pushBean = pushBeans.get(0);
			orderMessage = pushBean.getOrderMessages();
			promotion = pushBean.getPromotions();
		} else {
			// 创建一个新的记录
			PushBean pushBean = new PushBean();
			pushBean.setUserId(userId);
			pushBean.setEmail(email);
			pushBean.setOrderMessages("YES");
			pushBean.setPromotions("YES");
			// The current local time is used when the installation has no server timestamp yet.
			if (currentInstallation.getCreatedAt() != null) {
				pushBean.setCreateDateTime(currentInstallation.getCreatedAt()
						.toString());
			} else {
				pushBean.setCreateDateTime(TimeUtils.getCurrentDateTime());
			}
			if (currentInstallation.getUpdatedAt() != null) {
				pushBean.setCreateDateTime(currentInstallation.getUpdatedAt()
						.toString());
			} else {
				pushBean.setCreateDateTime(TimeUtils.getCurrentDateTime());
			}
			// 保存PushBean至数据库中
			ContentValues values = new ContentValues();
			// Only user id, email and the two options are written; the date fields set on the bean
			// are not part of the inserted row.
			values.put("user_id", pushBean.getUserId());
			values.put("email", pushBean.getEmail());
			values.put("orderMessages",
					pushBean.getOrderMessages());
			values.put("promotions",
					pushBean.getPromotions());
			BaseApplication
					.getContext()
					.getContentResolver()
					.insert(PushBeanUri.CONTENT_URI,
							values);
		}
		StringUtils.isBlank(userId);
		int avUserId = ParseUtils.toInt(userId);
		// A blank stored option falls back to "YES", so the installation never receives a blank
		// setting.
		if (StringUtils.isBlank(orderMessage)) {
			orderMessage = "YES";
		}
		if (StringUtils.isBlank(promotion)) {
			promotion = "YES";
		}
		currentInstallation.put("orderMessages", orderMessage);
		currentInstallation.put("promotions", promotion);
		// The id is sent as an int; the raw string appears only in the log line.
		currentInstallation.put("userId", avUserId);
		Logger.log("AVOSCloudUtil>>>>>orderMessages:"
				+ orderMessage + ",promotions:" + promotion);
		Logger.log("AVOSCloudUtil>>>>>avUserId:"
				+ avUserId + ",avUserName:" + userId);
		Logger.log("AVOSCloudUtil>>>>>email:" + email);
		currentInstallation.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				String saveState = "";
				if (e != null) {
					saveState = "保存参数失败error：" + e.getMessage();
				} else {
					saveState = "保存参数成功！！！！！";
				}
				Logger.log("AVOSCloudUtil>>>saveInBackground>>>>:" + saveState);
			}
		});
	}

}
