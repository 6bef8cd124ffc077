/*
 * Collects a subject, a body and a star rating for one goods item and posts them to the common API
 * as an "add_review" call. onCreate reads the item id and review type from the launch intent and
 * wires the submit button to onClick. onClick checks the text, builds the request and shows the
 * loading state. The callback hides that state on both the success and error paths, and it closes
 * the screen only when the server accepts.
 */
package com.valvato.app.sammydress.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.RequestParams;
import com.valvato.app.sammydress.config.UrlConstants;
import com.valvato.app.sammydress.utils.AppBroadcastSender;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.library.model.http.HandlerHttpCallback;
import com.valvato.library.model.IHttpModel;
import com.valvato.library.model.http.OkHttpModel;

import org.json.JSONObject;

/**
 * Review of a bought goods, opened from EditGoodsForPointsActivity with "upload_type" ("photo" or
 * "video") and "upload_goodsId". The review is sent to the common script as "add_review"; the body
 * "1" means it was kept, and the list of goods to review is then reloaded.
 */
public class WriteReviewActivity extends BaseActivity implements View.OnClickListener {
	String upload_type;
	String goods_id;
	EditText mSubjectEditText;
	EditText mContentEditText;
	RatingBar mRatingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_review_activity);
		upload_type = getIntent().getStringExtra("upload_type");
		goods_id = getIntent().getStringExtra("upload_goodsId");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Only the exact string "video" picks the video title; "photo", any other value or a
		// missing extra gives the photo title, and putting the constant first keeps a null extra
		// from throwing.
		setToolbarTitle(getString("video".equals(upload_type) ? R.string.write_video_review : R.string.write_photo_review));
		mSubjectEditText = (EditText) findViewById(R.id.review_subject_edittext);
		mContentEditText = (EditText) findViewById(R.id.review_content_edittext);
		mRatingBar = (RatingBar) findViewById(R.id.review_ratingbar);
		Button submit = (Button) findViewById(R.id.submit_review_button);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String subject = mSubjectEditText.getText().toString().trim();
		String content = mContentEditText.getText().toString().trim();
		// Both fields are trimmed first, so text made only of spaces counts as empty and no
		// request goes out.
		if ("".equals(subject) || "".equals(content)) {
			showToast(getString(R.string.review_empty), Toast.LENGTH_SHORT);
			return;
		}
		try {
			RequestParams params = new RequestParams();
			// RequestParams writes m_param last whatever the put order, so the body reads
			// m_action=add_review&m_param={...} with the JSON text unencoded.
			params.put("m_action", "add_review");
			JSONObject m_param = new JSONObject();
			// When no user is stored, this key reads as "", so the review is sent with an empty
			// user_id.
			m_param.put("user_id", PrefsManager.getInstance().getString(context, "prefs_user_id", ""));
			m_param.put("goods_id", goods_id);
			m_param.put("type", upload_type);
			m_param.put("subject", subject);
			m_param.put("content", content);
			// The star value is truncated, not rounded: 3.5 stars sends "3" and 5.0 sends "5".
			m_param.put("rate", String.valueOf((int) mRatingBar.getRating()));
			params.put("m_param", m_param);
			showLoading();
			OkHttpModel.getInstance().enqueueRequest(IHttpModel.HttpMethod.POST, UrlConstants.COMMON_API_URL, params, String.class,
					new HandlerHttpCallback<String>() {
						@Override
						public void onSuccess(String key, String url, int statusCode, String response) {
							hideLoading();
							// Any body other than "1", such as "0" or an empty reply, shows the
							// failure toast and leaves the screen open with the typed text, so the
							// user can send again.
							if ("1".equals(response)) {
								showToast(getString(R.string.review_sent), Toast.LENGTH_SHORT);
								// The broadcast goes out before finish(), so screens listening for
								// it reload their list of goods to review.
								AppBroadcastSender.getInstance().sendReviewGoods(context);
								finish();
							} else {
								showToast(getString(R.string.review_failed), Toast.LENGTH_SHORT);
							}
						}

						@Override
						public void onError(String key, String url, int errorNo, String strMsg, String result) {
							hideLoading();
							showToast(getString(R.string.review_failed), Toast.LENGTH_SHORT);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
