/*
 * Lets the signed-in user edit their nickname, sex and avatar, then send them to the server.
 * onCreate restores the camera path, initData loads the stored profile values and avatar size, and
 * initViews fills the form from them. Tapping the avatar offers gallery or camera behind runtime
 * permission requests. onActivityResult turns the picked image into a Base64 string in
 * avatarAndroid and shows a round preview. The toolbar save action checks the input, posts userId,
 * nickname, sex and avatarAndroid through UserBusinessUtil, and on a "1" reply broadcasts the
 * update, deletes the camera file and leaves the screen.
 */
package com.valvato.app.sammydress.view.activity.account;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.object.CircleTransform;
import com.valvato.app.sammydress.utils.AppBroadcastSender;
import com.valvato.app.sammydress.utils.ImageSizeUtils;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.library.model.http.HandlerHttpCallback;
import com.valvato.library.permissions.ActionType;
import com.valvato.library.permissions.PermissionCallback;
import com.valvato.library.permissions.PermissionManager;
import com.valvato.library.util.ImageEncoder;
import com.valvato.library.util.ImageUtils;
import com.valvato.library.util.NetworkChecker;
import com.valvato.library.util.log.Logger;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PersonalDataActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private String TAG = PersonalDataActivity.class.getSimpleName();

    private RadioGroup sexRadioGroup;// 性别
    private EditText nicknameEditText;// 昵称
    private ImageView avatarView;// 用户头像

    private String firstName;// 用户昵称
    /**
     * Holds "0", "1" or "2" (privacy, male, female) as mapped in onCheckedChanged. It starts from
     * the stored preference, so it is sent unchanged if the user never touches the radio group.
     */
    private String sex;// 用户性别
    private String email;// email
    private String userId;

    /**
     * Pixel size from the circle dimension resources, used as the target size when scaling a
     * picked or captured image before encoding.
     */
    private int avatarHeight;
    private int avatarWidth;

    /**
     * Base64 text of the newly chosen avatar. It is null unless an image was chosen on this
     * screen, and is passed as is to saveSettings.
     */
    private String avatarAndroid;
    private String nickname;
    /**
     * Set only in onActivityResult for a camera result, so the captured file can be deleted after
     * a successful save.
     */
    private File photoFile;

    //图片路径
    String mPhotoPath;
    /**
     * Set true in initData and false in onDestroy. The save callback checks it before calling
     * onBackPressed, so a late server reply does not navigate a destroyed screen.
     */
    boolean isActivityAlive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        // The camera app may run while this activity is recreated; without restoring the path, the
        // camera result on API 21+ would have no file to read.
        if (savedInstanceState != null) {
            mPhotoPath = savedInstanceState.getString("mPhotoPath");
        }
        // initData must run first because initViews reads sex and firstName that initData loads.
        initData();
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; mPhotoPath is the only state kept across recreation.
        outState.putString("mPhotoPath", mPhotoPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityAlive = false;
    }

    @Override
    public boolean onToolbarMenuItemSelected(@IdRes int itemId, @NonNull MenuItem item) {
        // Only the save item is handled here; every item still falls through to super. Any
        // exception from savePersonalData is logged and the loading indicator is hidden, so the
        // screen is not left blocked.
        if (itemId == R.id.action_save_person_data) {
            nickname = nicknameEditText.getText().toString().trim();
            try {
                savePersonalData();
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
            }
        }

        return super.onToolbarMenuItemSelected(itemId, item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Supplies the save item that onToolbarMenuItemSelected reacts to.
        getMenuInflater().inflate(R.menu.men_person_data, menu);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.debug(TAG, "requestCode:" + requestCode);
        Uri uri;
        // Request code 0 comes from openGallery and 1 from openCamera; other codes are ignored.
        switch (requestCode) {
            case 0:// 从图库选择照片
                if (resultCode == Activity.RESULT_OK) {
                    Logger.debug(TAG, "从图库选择照片成功，准备执行上传操作");
                    if (data != null) {
                        try {
                            uri = data.getData();
                            try {
                                Logger.debug("uri:" + uri);
                                // The content URI is scaled down to the avatar size before
                                // encoding, so the upload string stays small. The preview, by
                                // contrast, is loaded from the original URI with a circle crop.
                                avatarAndroid = ImageSizeUtils.encodeImage(ImageSizeUtils.scaleUri(context, uri, avatarWidth, avatarHeight));

                                Picasso.with(context).load(uri).transform(new CircleTransform()).into(avatarView);

                                Logger.debug("mAvatarAndroid:" + avatarAndroid);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 1:// 从相机选择照片
                Logger.debug(TAG, "从相机选择照片，准备获取照片路径 ");
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        String path;
                        // On API 21+ the camera wrote to the FileProvider temp file whose path was
                        // kept in mPhotoPath. Older versions use the fixed save path that
                        // openCamera handed to the camera.
                        if (Build.VERSION.SDK_INT >= 21) {
                            path = mPhotoPath;
                        } else {
                            path = SammydressUtils.getInstance().getSaveDirPath();
                        }

                        Logger.debug(TAG, "setCoverFrmCamera(),mPhotoPath:" + path);
                        photoFile = new File(path);

                        // If the camera wrote nothing, for example when capture failed, the method
                        // returns early and any earlier avatarAndroid value is kept.
                        if (!photoFile.exists()) {
                            return;
                        }

                        Picasso.with(context).load(photoFile).transform(new CircleTransform()).into(avatarView);

                        // Decodes a sampled bitmap at about the avatar size, compresses it, then
                        // Base64-encodes it with 70 as the encoder setting. The result replaces
                        // any earlier gallery choice.
                        Bitmap uploadBitmap = ImageUtils.decodeSampledBitmap(path, avatarWidth, avatarHeight, true);
                        uploadBitmap = ImageUtils.compressBitmap(uploadBitmap);
                        avatarAndroid = ImageEncoder.toBase64(uploadBitmap, 70);

                        Logger.debug("mAvatarAndroid:" + avatarAndroid);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                break;
            default:
                break;
        }
    }


    public void initData() {
        isActivityAlive = true;

        // Shows the up arrow and home icon in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 显示应用程序图标
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Each value is read with "" as the default. An empty sex matches none of the codes in
        // initViews, so no radio button starts checked.
        firstName = PrefsManager.getInstance().getString(context, "prefs_firstname", "");
        sex = PrefsManager.getInstance().getString(context, "prefs_sex", "");
        email = PrefsManager.getInstance().getString(context, "prefs_email", "");
        userId = PrefsManager.getInstance().getString(context, "prefs_user_id", "");

        // getDimension returns pixels as a float. The cast truncates it, so 80.6 becomes 80.
        avatarHeight = (int) getResources().getDimension(R.dimen.circle_height);
        avatarWidth = (int) getResources().getDimension(R.dimen.circle_width);

        // Reports this screen to analytics once per creation.
        AnalyticsHelper.getInstance().sendScreenView(context, getResources().getString(R.string.screen_name_personal_data), null);

    }

    public void initViews() {
        sexRadioGroup = (RadioGroup) findViewById(R.id.sex_radioGroup);
        nicknameEditText = (EditText) findViewById(R.id.nickname_edittext);
        avatarView = (ImageView) findViewById(R.id.avatar_iv);

        String avatarUri = PrefsManager.getInstance().getString(context, "prefs_avatar", null);
        Logger.debug(TAG, "个人头像avatarUri-->" + avatarUri);

        // The grey default icon is shown when no avatar URL is stored, the URL is empty, or the
        // user is not logged in. Otherwise Picasso shows the same icon as a placeholder until the
        // round avatar loads.
        if (avatarUri == null || "".equals(avatarUri) || !PrefsManager.getInstance().isLoggedIn(context)) {
            avatarView.setImageResource(R.drawable.ic_account_grey);
        } else {
            Picasso.with(context).load(avatarUri)
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.ic_account_grey)
                    .into(avatarView);
        }

        // Inverse of the mapping in onCheckedChanged.
        if ("0".equals(sex)) {
            RadioButton privacyRadioButton = (RadioButton) findViewById(R.id.privacy_rbt);
            privacyRadioButton.setChecked(true);
        } else if ("1".equals(sex)) {
            RadioButton maleRadioButton = (RadioButton) findViewById(R.id.male_rbt);
            maleRadioButton.setChecked(true);
        } else if ("2".equals(sex)) {
            RadioButton femaleRadioButton = (RadioButton) findViewById(R.id.female_rbt);
            femaleRadioButton.setChecked(true);
        }

        nicknameEditText.setText(firstName);
        // Puts the cursor after the prefilled nickname.
        nicknameEditText.setSelection(nicknameEditText.length());

        avatarView.setOnClickListener(this);
        // The listener is attached after the initial setChecked above, so filling the form does
        // not run onCheckedChanged.
        sexRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id leaves sex unchanged.
        switch (checkedId) {
            case R.id.female_rbt:// 女
                sex = "2";
                break;
            case R.id.male_rbt:// 男
                sex = "1";
                break;
            case R.id.privacy_rbt:// 保密
                sex = "0";
                break;
        }
    }

    /**
     * 修改 - 保存用户信息
     */
    private void savePersonalData() throws Exception {
        // Nothing is shown or sent when the nickname is empty or there is no network.
        if (!validateInput()) {
            return;
        }

        Logger.debug(TAG, "保存个人信息,"
                + "userId-->" + userId
                + ",firstname-->" + nickname
                + ",sex-->" + sex
                + ",avatar_android-->" + avatarAndroid);
        // Both callback paths hide this indicator again, whether the call succeeds or fails.
        showLoading();
        UserBusinessUtil.getInstance().saveSettings(userId, nickname, sex, avatarAndroid, new HandlerHttpCallback<String>() {
            @Override
            public void onSuccess(String url, String body, int httpCode, String response) {
                Logger.debug(TAG, "save_settings succeed,responseString:" + response);
                // Success requires the body to be exactly "1". Any other reply just hides the
                // loading indicator and keeps the user on the screen with no message.
                if ("1".equals(new String(response))) {
                    hideLoading();
                    showToast(R.string.tip_post_user_data_success, Toast.LENGTH_SHORT);
                    //发广播更新view
                    AppBroadcastSender.getInstance().sendUpdateUserInfo(context);

                    // The captured photo is no longer needed once its Base64 form has been
                    // accepted by the server.
                    if (photoFile != null && photoFile.exists()) {
                        photoFile.delete();
                    }
                    // Closes the screen only if onDestroy has not run yet.
                    if (isActivityAlive) {
                        onBackPressed();
                    }

                } else {
                    hideLoading();
                }
            }

            @Override
            public void onError(String url, String body, int httpCode, String errorMsg, String response) {
                Logger.debug(TAG, "save_settings failed,responseString:" + response);
                hideLoading();
            }
        });
    }


    /**
     * 验证输入
     */
    private boolean validateInput() {
        // Re-reads and trims the field, so a nickname of only spaces counts as empty. The network
        // check is passed true and runs only when a nickname is present.
        nickname = nicknameEditText.getText().toString().trim();
        if ("".equals(nickname)) {
            showToast(R.string.tip_nickname_null, Toast.LENGTH_SHORT);
            return false;
        } else if (!NetworkChecker.checkNetworkWithTip(true)) {
            return false;
        }
        return true;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.avatar_iv:
                // The list comes from the choose_picture array; index 0 leads to the gallery and 1
                // to the camera.
                new AlertDialog.Builder(this).setTitle(R.string.choose_upload_photo).setItems(R.array.choose_picture, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:// 从图库选择照片
                                // The gallery path requests only storage write permission.
                                // onAllGranted opens the picker, and onResult shows the denial
                                // text built from the first returned permission.
                                PermissionManager.getInstance().requestPermissions(PersonalDataActivity.this
                                        , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                        , new PermissionCallback() {
                                            @Override
                                            public void onAllGranted() {
                                                openGallery();
                                            }

                                            @Override
                                            public void onResult(ActionType actionType, String[] strings) {
                                                Log.i(TAG, "onDenied: Write Storage: " + strings);
                                                // Formats strings[0] into the denial message, so the
                                                // callback relies on at least one permission being
                                                // passed.
                                                String message = String.format(Locale.getDefault(), getString(R.string.message_denied), strings[0]);
                                                showToast(message, Toast.LENGTH_SHORT);
                                            }

                                            @Override
                                            public void onGranted(String[] grantedPermissions) {
                                                // This callback shows a dialog whose OK button opens
                                                // the system settings page for this app, where
                                                // permissions can be changed by hand.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                builder.setMessage(getString(R.string.rationale_ask_again));
                                                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // A "package:" URI points the settings intent at
                                                        // this app's own details page.
                                                        Uri uri = Uri.parse("package:" + context.getPackageName());
                                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                                                        context.startActivity(intent);
                                                    }
                                                });
                                                builder.setNegativeButton(R.string.dialog_cancel, null);
                                                builder.create().show();
                                            }
                                        });
                                break;
                            case 1:// 从相机选择照片
                                // The camera path requests both storage and camera permission. Its
                                // callbacks behave like the gallery ones.
                                PermissionManager.getInstance().requestPermissions(PersonalDataActivity.this
                                        , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}
                                        , new PermissionCallback() {
                                            @Override
                                            public void onAllGranted() {
                                                openCamera();
                                            }

                                            @Override
                                            public void onResult(ActionType actionType, String[] strings) {
                                                Log.i(TAG, "onDenied: Write Storage: " + strings);
                                                String message = String.format(Locale.getDefault(), getString(R.string.message_denied), strings[0]);
                                                showToast(message);
                                            }

                                            @Override
                                            public void onGranted(String[] grantedPermissions) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                builder.setMessage(getString(R.string.rationale_ask_again));
                                                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Uri uri = Uri.parse("package:" + context.getPackageName());
                                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                                                        context.startActivity(intent);
                                                    }
                                                });
                                                builder.setNegativeButton(R.string.dialog_cancel, null);
                                                builder.create().show();
                                            }
                                        });
                                break;
                        }
                    }
                }).create().show();

                break;
        }
    }


    /**
     * 从图库选择照片
     */
    private void openGallery() {
        Logger.debug(TAG, "从图库选择照片");

        String IMAGE_UNSPECIFIED = "image/*";
        Intent intent = new Intent();
        intent.setType(IMAGE_UNSPECIFIED);
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(intent, 0);
    }

    private File createImageFile() throws IOException {
        // The timestamp gives a prefix such as JPEG_yyyyMMdd_HHmmss_. createTempFile adds its own
        // unique part, so two captures in the same second still get separate files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Uses the app's own external pictures folder, which FileProvider can expose to the camera
        // app.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(
                imageFileName,        /* 前缀 */
                ".jpg",         /* 后缀 */
                storageDir            /* 路径 */
        );

        // 保存此文件路径，供拍照返回时读取
        mPhotoPath = imageFile.getAbsolutePath();
        // mPhotoPath is set just before this return so onActivityResult can find the file.
        return imageFile;
    }

    /**
     * 使用相机拍照
     */
    private void openCamera() {

        // On API 21+ the camera gets a FileProvider content URI for a new temp file. The authority
        // string must match a provider declared for this app.
        if (Build.VERSION.SDK_INT >= 21) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Skips the launch when no app can handle image capture, so no activity-not-found
            // error is raised.
            if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // 创建文件失败
                }
                // If the temp file could not be created, the IOException above is swallowed and
                // the camera is simply not started.
                if (photoFile != null) {
                    Uri photoURI = FileProvider.getUriForFile(context, "com.valvato.app.sammydress.fileprovider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, 1);
                }
            }
        } else {
            Logger.info(TAG, "PersonalDataFragment>>>onGranted: ");
            Logger.debug(TAG, "使用执行拍照操作");

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Any old file at the fixed path is deleted first, so the exists() check in
            // onActivityResult passes only when the camera has written a new photo.
            File file = new File(SammydressUtils.getInstance().getSaveDirPath());
            if (file.exists()) {
                file.delete();
            }
            // Older versions pass a plain file URI to the camera app.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(cameraIntent, 1);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to PermissionManager, which calls the PermissionCallback passed in
        // onClick.
        PermissionManager.getInstance().onRequestPermissionsResult(this, permissions, grantResults);
    }
}
