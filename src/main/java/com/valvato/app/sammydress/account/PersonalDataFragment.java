/*
 * Lets the user edit their nickname, gender and avatar, starting from values read from
 * UserInformation prefs in onCreateView, and posts them to user.php with m_action save_settings. A
 * save starts from the Save button or right after a new avatar is picked from the gallery or
 * camera. save() posts MSG_SAVE_BEGIN to mHandler, which opens a blocking progress dialog, and the
 * HTTP callbacks close it with a success or fail code. On success the user info is fetched again,
 * written to prefs and to the AccountFragment views, and this fragment is popped. mGender and
 * mAvatar_android are shared state: the radio listener and the photo handlers set them, and save()
 * sends whatever they hold.
 */
package com.valvato.app.sammydress.account;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.util.HttpUtils;
import com.valvato.app.sammydress.util.ImageUtils;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.SammydressUtil;
import com.valvato.app.sammydress.util.UserBusinessUtil;
import com.valvato.app.sammydress.view.CircleImageView;
import com.valvato.app.sammydress.view.CustomToast;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class PersonalDataFragment extends Fragment implements View.OnClickListener,View.OnTouchListener,IChoosePhotoDialogListener {
	public static final String TAG = "PersonalDataFragment";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int REQUESTCODE_SET_HEAD_FROM_GALLERY = 0;
	public static final int REQUESTCODE_SET_HEAD_FROM_CAMERA = 1;
	
	/**
	 * Read from dimens in onCreateView and used as the target size when a picked or captured
	 * picture is shrunk.
	 */
	int circleHeight;
    int circleWidth;
	
	DisplayImageOptions defaultOptions;
	ProgressDialogFragment mProgressDialog;
	CustomToast mToast;
	
	Context context;
	EditText mNickNameEditText;
	RadioGroup mGenderRadioGroup;
	CircleImageView mAvatarImageView;
	
	/**
	 * Loaded from prefs in onCreateView; mGender is then kept in step with the radio group, and
	 * mUser_id and mGender go into every save request.
	 */
	String mFirstName;
	String mGender;
	String mUser_id;
	String mAvatar;
	
	/**
	 * Starts empty, so a save made before any photo is picked sends an empty avatar_android. Once
	 * a photo is picked it holds the encoded bitmap and stays set, so later saves from this
	 * instance send it again.
	 */
	String mAvatar_android = "";
	
	/**
	 * Registered in onCreateView and unregistered in onDetach. On a network-error broadcast it
	 * closes the dialog with -1, which matches no case in dismissProgressDialog, so nothing else
	 * runs.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR")){
				dismissProgressDialog(-1);
			}
		}
	};
	
	/**
	 * MSG_SAVE_BEGIN opens the dialog, and both other codes close it, but only MSG_SAVE_SUCCESS
	 * also reloads the user info.
	 */
	final int MSG_SAVE_BEGIN = 1;
	final int MSG_SAVE_SUCCESS = 2;
	final int MSG_SAVE_FAIL = 3;
	
	private void showProgressDialog(int what){
		// The what argument is ignored. Not cancelable, so the dialog stays until
		// dismissProgressDialog runs from an HTTP callback or the network-error receiver.
		mProgressDialog = (ProgressDialogFragment)ProgressDialogFragment.createBuilder(context, getFragmentManager()).setMessage(R.string.loading).setCancelable(false).show();
	}
	
	private void dismissProgressDialog(int what){
		if(mProgressDialog != null){
			//使用dismissAllowingStateLoss，避免引起java.lang.IllegalStateException: Can not perform this action after onSaveInstanceState
			mProgressDialog.dismissAllowingStateLoss();
		}
		
		// Only a successful save refreshes the user data; for MSG_SAVE_FAIL or -1 the dialog
		// closes and the screen stays as it is.
		switch(what){
		case MSG_SAVE_SUCCESS:
			try{
				// The failure callback is empty, so if the refresh fails the dialog is already
				// closed and this fragment stays open.
				UserBusinessUtil.getInstance().get_users_info(context,new MyUserInfoCallback() {
					
					@Override
					public void onGetMyUserInfoSucceed(final String result) {
						// Posting to mHandler runs the parsing and view updates on the thread that
						// created the handler, the one that built this fragment.
						mHandler.post(new Runnable(){

							@Override
							public void run() {
								try{
									JSONObject users_info_jsonobject = new JSONObject(result);
									
									String returnCode = users_info_jsonobject.getString("returnCode");
									// Any returnCode other than "1" leaves the prefs, the account
									// views and the back stack untouched.
									if("1".equals(returnCode)){
										LogUtils.d(TAG,"sammydress_ip_address:"+UserInformation.getInstance().getStringByPrefsKey(context, "sammydress_ip_address", ""));
												
										
										JSONObject returninfo_jsonobject = users_info_jsonobject.getJSONObject("returnInfo");
										String rank_name = returninfo_jsonobject.get("rank_name").toString();
										String email = returninfo_jsonobject.getString("email");
										String sex = returninfo_jsonobject.getString("sex");
										String firstname = returninfo_jsonobject.getString("firstname");
										String phone = returninfo_jsonobject.get("phone").toString();
										String avatar = returninfo_jsonobject.getString("avatar");
										String avaid_point = returninfo_jsonobject.getString("avaid_point");
										
										LogUtils.d(TAG,"rank_name:"+rank_name+",email:"+email+",sex:"+sex+",firstname:"+firstname+",phone:"+phone+",avatar:"+avatar+",avaid_point:"+avaid_point);
										
										// The account screen under this one is updated directly so
										// its avatar, nickname and points already show the saved
										// values when the back stack is popped below.
										AccountFragment accountFragment = ((AccountFragment)getFragmentManager().findFragmentById(R.id.account_fragment));
										//头像
										UserInformation.getInstance().saveSpecialStringPrefsByKey(context, "prefs_avatar", avatar);
										accountFragment.mAccountHeadImageView.setTag(avatar);
										ImageLoader.getInstance().displayImage(avatar, accountFragment.mAccountHeadImageView, defaultOptions);
										//昵称
										accountFragment.mNicknameTextView.setText(firstname);
										UserInformation.getInstance().saveSpecialStringPrefsByKey(context, "prefs_firstname", firstname);
										//积分
										accountFragment.mMySPointsTextView.setText(avaid_point);
										UserInformation.getInstance().saveSpecialStringPrefsByKey(context, "prefs_avaid_point", avaid_point);
										UserInformation.getInstance().saveSpecialStringPrefsByKey(context, "prefs_sex", sex);
										
										// The pop happens only after the refreshed data has been
										// applied.
										getFragmentManager().popBackStack();
									}
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						});
					}
					@Override
					public void onGetMyUserInfoFailed(String result) {
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
		}	
	}
	
	/**
	 * Pending messages with the same code are removed before sending, so at most one of each code
	 * waits in the queue.
	 */
	public void sendMessageToHandler(int what) {
		Message msg = mHandler.obtainMessage(what);
		mHandler.removeMessages(what);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Only MSG_SAVE_BEGIN reaches this handler from the code shown here; the HTTP callbacks call
	 * dismissProgressDialog directly.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SAVE_BEGIN:
				showProgressDialog(msg.what);
				break;
			case MSG_SAVE_SUCCESS:
			case MSG_SAVE_FAIL:
				dismissProgressDialog(msg.what);
				break;

			default:
				break;
			}
		}
	};
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personal_data_fragment, null, false);
		
		context = this.getActivity();
		// These options cache in memory and on disk and apply EXIF rotation. They are reused when
		// the avatar is drawn here and on AccountFragment.
		defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		
		circleHeight = (int) getResources().getDimension(R.dimen.circle_height);
        circleWidth = (int) getResources().getDimension(R.dimen.circle_width);
		
		mToast = new CustomToast(context);
		
		UserInformation userInformation = UserInformation.getInstance();
		mFirstName = userInformation.getStringByPrefsKey(context, "prefs_firstname", null);
		mGender = userInformation.getStringByPrefsKey(context, "prefs_sex", null);
		mUser_id= userInformation.getStringByPrefsKey(context, "prefs_user_id",null);
		mAvatar= userInformation.getStringByPrefsKey(context, "prefs_avatar", null);
		//头像
		mAvatarImageView = (CircleImageView)view.findViewById(R.id.avatar_imageview);
		if(mAvatar != null && !"".equals(mAvatar)){
			ImageLoader.getInstance().displayImage(mAvatar, mAvatarImageView, defaultOptions);
		}
		mAvatarImageView.setOnClickListener(this);
		//昵称
		mNickNameEditText = (EditText)view.findViewById(R.id.nickname_edittext);
		mNickNameEditText.setText(mFirstName);
		LogUtils.d(TAG, "mFirstName:"+mFirstName+",mGender:"+mGender+",mUser_id:"+mUser_id+",mAvatar:"+mAvatar);
		//性别
		if("0".equals(mGender)){
			RadioButton radioButton = (RadioButton)view.findViewById(R.id.female_radiobutton);
			radioButton.setChecked(true);
		}else if("1".equals(mGender)){
			RadioButton radioButton = (RadioButton)view.findViewById(R.id.male_radiobutton);
			radioButton.setChecked(true);
		}else if("2".equals(mGender)){
			RadioButton radioButton = (RadioButton)view.findViewById(R.id.privacy_radiobutton);
			radioButton.setChecked(true);
		}
		
		mGenderRadioGroup = (RadioGroup)view.findViewById(R.id.sex_radiogroup);
		mGenderRadioGroup.setOnCheckedChangeListener(new GenderChangedListener());
		//返回
		view.findViewById(R.id.topbar_left_layout).setOnClickListener(this);
		view.findViewById(R.id.topbar_left_imageview).setOnClickListener(this);
		//title name
		TextView textView = (TextView)view.findViewById(R.id.topbar_module_name_textview);
		textView.setText("Personal Data");
		//right
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.topbar_right_layout);
		layout.setOnClickListener(this);
		Button textView2 = (Button)view.findViewById(R.id.topbar_right_button);
		textView2.setText("Save");
		textView2.setOnClickListener(this);
		
		IntentFilter filter = new IntentFilter();
	    filter.addAction("com.valvato.app.sammydress.action.ACTION_NETWORK_ERROR");
	    // Registered on the activity, and paired with the unregisterReceiver call in onDetach.
	    getActivity().registerReceiver(mReceiver, filter);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The root view consumes every touch that reaches it, so touches are not passed on to
		// views behind this fragment.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Hides the keyboard when the fragment stops, so it does not stay open over the next
		// screen.
		hideInputMethod();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		getActivity().unregisterReceiver(mReceiver);
	}

	private void hideInputMethod(){
		// The null check covers onStop running before the views were created.
		if(mNickNameEditText != null){
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mNickNameEditText.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch(viewId){
		case R.id.topbar_left_imageview:
		case R.id.topbar_left_layout:
			// Going back discards unsaved edits, because they live only in this fragment's views
			// and fields.
			getFragmentManager().popBackStack();
			break;
		case R.id.avatar_imageview:
			// This fragment implements IChoosePhotoDialogListener, whose
			// onChoosePhotoListItemSelected handles the chosen option.
			ChoosePhotoDialogFragment.show(getActivity());
			break;
		case R.id.topbar_right_layout:
		case R.id.topbar_right_button:
			try{
				// JSON errors from building the request are caught here so a tap on Save cannot
				// crash the screen.
				save();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
	}
	
	private void save() throws Exception{
		// When validation fails, no dialog is shown and no request is sent.
		if(validate()){
			sendMessageToHandler(MSG_SAVE_BEGIN);
			
			String url = "user.php";
			String app = "1";
			String m_action = "save_settings";
			
			RequestParams params = new RequestParams();
			params.put("app", app);
			params.put("m_action", m_action);
			
			// m_param carries the four fields as one JSON string; for example, a nickname typed as
			// "  Ann " is sent as "Ann".
			JSONObject paramJsonObject = new JSONObject();
			paramJsonObject.accumulate("user_id", mUser_id);
			paramJsonObject.accumulate("firstname", mNickNameEditText.getText().toString().trim());
			paramJsonObject.accumulate("sex", mGender);
			paramJsonObject.accumulate("avatar_android", mAvatar_android);
			
			params.put("m_param", paramJsonObject.toString());
			SammydressRestClient.post(context, url, params, new TextHttpResponseHandler(){
	
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					LogUtils.d(TAG, "failed,statusCode:"+statusCode+",error:"+responseString);
					
					//save failed
					dismissProgressDialog(MSG_SAVE_FAIL);
					
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					LogUtils.d(TAG, "succeed,statusCode:"+statusCode);
					
					//save succeed
					String responseStr = new String(responseString);
					// Success means the body is exactly "1". Any other body, even with status 200,
					// closes the dialog as a failure and leaves the screen open.
					if("1".equals(responseStr)){
						
						dismissProgressDialog(MSG_SAVE_SUCCESS);
						mToast.show("Success", Toast.LENGTH_SHORT);
						
					}else{
						dismissProgressDialog(MSG_SAVE_FAIL);
					}
				}});
			
			
		}
	}
	
	/**
	 * Fails with a toast when the trimmed nickname is empty (for example "   "), and fails without
	 * a toast when HttpUtils reports no connection.
	 */
	private boolean validate(){
		boolean validate = false;
		String nickname = mNickNameEditText.getText().toString().trim();
		//validate nickname
		if("".equals(nickname)){
			mToast.show("Nickname can not be empty.", Toast.LENGTH_SHORT);
			
		}else{
			validate = true;
		}
		
		if(!HttpUtils.isConnected(context)){
			validate = false;
		}
		
		return validate;
	}
	
	/**
	 * Maps the radio buttons to the gender codes female "0", male "1" and privacy "2", the same
	 * codes read from prefs in onCreateView.
	 */
	public class GenderChangedListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch(checkedId){
			case R.id.female_radiobutton:
				mGender = "0";
				break;
			case R.id.male_radiobutton:
				mGender = "1";
				break;
			case R.id.privacy_radiobutton:
				mGender = "2";
				break;
			default:
				break;
			}
		}
		
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	/**
	 * Shrinks the image at picPath to the circle size, shows it, stores its string form in
	 * mAvatar_android, and saves right away. Picking a photo therefore also submits the current
	 * nickname and gender.
	 */
	public void uploadHead(String picPath){

		try{
			//获取图片
			Bitmap bitmap = ImageUtils.getSmallBitmap(picPath, circleWidth,  circleHeight);
			//显示图片
			mAvatarImageView.setImageDrawable(ImageUtils.bitmapToDrawable(getResources(), bitmap));
			///把Bitmap图片转成字符串
			String data = ImageUtils.bitmapToString(bitmap);
			mAvatar_android = data;
			//保存图片
			save();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.d(TAG, "requestCode:"+requestCode);
		
		switch(requestCode){
		case REQUESTCODE_SET_HEAD_FROM_GALLERY:
			LogUtils.d(TAG, "从图库选择照片，准备获取照片路径 ");
			// When data is null, nothing is decoded or saved.
			if(data!=null){
				try{
					//获取照片路径
					Uri uri = data.getData();
					try{
						//获取图片
						Bitmap bm = ImageUtils.getSmallBitmapFromUri(context, uri, circleWidth, circleHeight);
						mAvatar_android = ImageUtils.bitmapToString(bm);
						//显示图片
						mAvatarImageView.setImageDrawable(ImageUtils.bitmapToDrawable(getResources(), bm));
						
						save();
					}catch(Exception e){
						e.printStackTrace();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			
			break;
		case REQUESTCODE_SET_HEAD_FROM_CAMERA:
			LogUtils.d(TAG, "从相机选择照片，准备获取照片路径 ");
			try{
				// The camera writes to the same storage path that was passed as EXTRA_OUTPUT when
				// the capture was started. If no file exists there, nothing is uploaded.
				File picFile = new File(SammydressUtil.getInstance().getStoragePhotoPath());
				if(picFile.exists()){
					// 从SD卡中找头像，转换成Bitmap
					PersonalDataFragment personalDataFragment = (PersonalDataFragment)getFragmentManager().findFragmentByTag("personaldatafragment");
					personalDataFragment.uploadHead(SammydressUtil.getInstance().getStoragePhotoPath());

					// The photo is already decoded and encoded by uploadHead, so the file is
					// deleted and the next capture starts from an empty path.
					if (picFile.exists()) {
						picFile.delete();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			break;
		}
	}

	@Override
	public void onChoosePhotoListItemSelected(int position) {
		// Position 0 opens the gallery and position 1 opens the camera; any other position is
		// ignored.
		switch(position){
		case 0:
			LogUtils.d(TAG, "从图库选择照片");
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, REQUESTCODE_SET_HEAD_FROM_GALLERY);
			break;
		case 1:
			LogUtils.d(TAG, "准备拍照");
			try{
				// 调用系统拍照，并将拍照的头像存到SD卡中
				Intent intentTmp = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT set, the camera app writes the full picture to this file
				// instead of returning it in the result intent.
				intentTmp.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SammydressUtil.getInstance().getStoragePhotoPath())));
				startActivityForResult(intentTmp, REQUESTCODE_SET_HEAD_FROM_CAMERA);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			break;
		}
		
	}
}
