/*
 * Shows the signed-in user's messages as a paged list fetched from the server, twenty per page,
 * and opens a detail screen when a row is tapped. onCreate sets up the list and asks for page 1.
 * After that, onLoadMore asks for the next page only while no request is pending, and each
 * response appends its parsed messages to the adapter. curPos and mHasRequestedMore are shared
 * between the request callbacks and onLoadMore, so a failed load rolls the page number back for a
 * retry.
 */
package com.valvato.app.sammydress.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.SammydressRestClient;
import com.valvato.app.sammydress.util.LogUtils;
import com.valvato.app.sammydress.util.TimeUtils;
import com.valvato.app.sammydress.view.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AccountMessagesActivity extends Activity implements XListView.IXListViewListener{
	public final static String TAG = "AccountMessagesActivity";
	
	private Context mContext;
	private LayoutInflater mInflater;
	private MessageAdapter mAdapter;
	
	private View mLoading;
	private View mEmptyView;
	
	/**
	 * True while a page request is in flight; onLoadMore skips fetching until a callback clears
	 * it, so the footer cannot fire two requests for the same page.
	 */
	private Boolean mHasRequestedMore = true;
	private Boolean mIsFooterAdded = false;
	private int mOffset = 3;
	
	private XListView mListView;
	/**
	 * One-based number of the page last requested. Load-more raises it and a failed load lowers it
	 * again, e.g. 1 becomes 2 on load-more and returns to 1 on failure, so the next load retries
	 * page 2.
	 */
	private int curPos = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mInflater = LayoutInflater.from(mContext);
		setContentView(R.layout.account_message);
		
		mLoading = findViewById(R.id.loading_data_layout);
		mListView = (XListView) findViewById(R.id.messages_listviedw);
		mEmptyView = findViewById(R.id.empty_data_layout);
		
		// Only footer load-more is enabled; onRefresh does nothing, so pull-to-refresh stays off.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.getmFooterView().setState(4);
		
		findViewById(R.id.topbar_left_imageview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			} });
		
		mAdapter = new MessageAdapter();
		
		mListView.setXListViewListener(this);
		mListView.setAdapter(mAdapter);
		
		// Initial fetch; the loading view stays on screen until a successful response hides it.
		getUserMessage(curPos);
	}
	
	/**
	 * Posts to user.php with the app_users_msg action and a JSON m_param holding the user id, the
	 * page and the page size, then handles the reply in the callbacks. pos is sent as cur_page,
	 * while the callbacks adjust curPos, not pos.
	 */
	public void getUserMessage(int pos){
		// Set before posting so onLoadMore ignores further requests until this one ends.
		mHasRequestedMore = true;
		try {
			String url = "user.php";
			
			String app = "1";
			String m_action = "app_users_msg";
			
			//get userid
			String user_id = UserInformation.getInstance().getStringByPrefsKey(mContext, "prefs_user_id", "");
			
			RequestParams params = new RequestParams();
			params.put("app", app);
			params.put("m_action",m_action);
			
			JSONObject paramJsonObject = new JSONObject();
			paramJsonObject.accumulate("user_id",user_id);
			paramJsonObject.accumulate("cur_page", pos);
			paramJsonObject.accumulate("page_size", "20");
			
			// The page details travel as one JSON string in m_param rather than as separate form
			// fields.
			params.put("m_param", paramJsonObject.toString());
			
			SammydressRestClient.post(mContext, url, params, new TextHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LogUtils.d(TAG, "failed,statusCode:"+statusCode+",error:"+responseString);
					// Rolls back the page that load-more advanced, so the same page is asked for
					// next time.
					curPos--;
					mHasRequestedMore = false;
                    mIsFooterAdded = false;
                    
                    mListView.stopLoadMore();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					LogUtils.d(TAG, "succeed,statusCode:"+statusCode);
					
					ArrayList<MessageModel> messageListView = new ArrayList<>();
					
					try {
						// The reply must hold a "list" value that parses as a JSON array. Each
						// item must carry all seven keys, or getString throws and the catch below
						// runs.
						JSONObject object = new JSONObject(responseString);
						String listString = object.getString("list");
						JSONArray mArray = new JSONArray(listString);
						for(int i = 0;i < mArray.length(); i ++){
							JSONObject item = (JSONObject) mArray.get(i);
							String picture = item.getString("picture");
							String content = item.getString("content");
							String title = item.getString("title");
							String id = item.getString("id");
							String add_time = item.getString("add_time");
							String issue_time = item.getString("issue_time");
							String is_view = item.getString("is_view");	
							MessageModel message = new MessageModel(picture, content, id, title, add_time, issue_time, is_view);
							messageListView.add(message);
						}
						
						// Messages are added only after the whole array parses, so one bad item
						// drops the entire page; an empty page leaves the adapter untouched.
						if(messageListView.size() != 0){
							mAdapter.addMessageModel(messageListView);
							mAdapter.notifyDataSetChanged();
						}
						
						mLoading.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						mListView.stopLoadMore();

					} catch (Exception e) {
						e.printStackTrace();
						// A parse failure is handled like a network failure: the page number is
						// rolled back for a retry.
						curPos--;
						
						mListView.stopLoadMore();
					}
					finally {
						// Cleared after both parse success and failure so later load-more requests
						// are accepted.
						mHasRequestedMore = false;
					}
					
					// Checked against the whole accumulated list, so an empty later page keeps
					// earlier messages visible; only a user with no messages at all sees the empty
					// view.
					if(mAdapter.getArrayList().size() == 0){
						mEmptyView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}

			});  
		} catch (Exception e) {
			// Reached when building the JSON parameters throws; only the footer's loading state is
			// stopped.
			mListView.stopLoadMore();
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Ignored while a request is pending; otherwise the page number is advanced and that page
		// requested.
		if(!mHasRequestedMore) {
            curPos++;
			getUserMessage(curPos);
		}
	}
	
	/**
	 * Holds every message loaded so far across pages, in arrival order, and renders one row for
	 * each.
	 */
	public class MessageAdapter extends BaseAdapter{

		private ArrayList<MessageModel> messageList;
		private DisplayImageOptions defaultOptions;
		
		public MessageAdapter() {
            messageList = new ArrayList<MessageModel>();
            
			defaultOptions =
					new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.considerExifParams(true)
							.build();
			
		}
		
		public void addMessageModel(ArrayList<MessageModel> messageListView){
            messageList.addAll(messageListView);
        }
		
		public ArrayList<MessageModel> getArrayList(){
			return messageList;
		}

		public void cleanAllData(){
			messageList.clear();
		}
		
		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public Object getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are list positions, which stay stable because messages are only appended or
			// cleared.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Rows are recycled: a new row is inflated and its child views cached in a ViewHolder
			// tag only when no old row is offered.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.account_message_item,null);
				holder = new ViewHolder();
				
				holder.mTitle = (TextView) convertView.findViewById(R.id.message_title);
				holder.mIssueTime = (TextView) convertView.findViewById(R.id.message_issum_time);
				holder.mPicture = (ImageView) convertView.findViewById(R.id.message_icon);
				convertView.setTag(holder);
                
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final MessageModel model = (MessageModel) getItem(position);
			
			final String title = model.getTitle();
			final String content = model.getContent();
			// Converts the Unix issue timestamp into 12-hour date text with an AM/PM marker; the
			// same text is passed on to the detail screen.
			final String time = TimeUtils.getTimeFromUnixTimeStamp(model.getIssue_time(),"MM/dd/yyyy hh:mm:ss a");
			
			holder.mTitle.setText(title);
			holder.mIssueTime.setText(time);
			
			// Pictures are cached in memory and on disk, and EXIF orientation is honoured.
			ImageLoader.getInstance().displayImage(model.getPicture(), holder.mPicture, defaultOptions);
			
			// The listener is set on every bind so a recycled row opens the message it now shows;
			// the picture is read back from the adapter list at that position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MessageModel model = (MessageModel) mAdapter.getArrayList().get(position);
					
					Intent intent = new Intent(mContext,AccountMessagesDetailActivity.class);
					Bundle bundler = new Bundle();
					bundler.putString("title", title);
					bundler.putString("issue_time", time);
					bundler.putString("content", content);
					bundler.putString("picture", model.getPicture());
					intent.putExtras(bundler);
					startActivity(intent);
				}
			});
			
			return convertView;
		}
		
		class ViewHolder {
			public TextView mIssueTime;
			public TextView mTitle;
			public ImageView mPicture;
		}
		
	}
}
