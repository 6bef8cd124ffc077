/*
 * Shows a filter screen for a goods list and reports the user's choice back by broadcast. The JSON
 * passed in the launching intent is parsed into parallel lists: the Price group first, if present,
 * then one group per attribute. An ExpandableListView displays these lists, with four toggle rows
 * in its header. Selections are kept in SharedPreferences under "selectedAttrList",
 * "selectedPriceKey" and "aditionalString". Every choice writes them, sends
 * ACTION_UPDATE_BY_FILTER with the new values and finishes, so each visit applies at most one
 * change.
 */
package com.valvato.app.sammydress.categories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.account.UserInformation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsbyCatIdFilterActivity extends Activity implements View.OnClickListener{
	
	public final static String TAG = "GoodsbyCatIdFilterActivity";
	private Context mContext;
	private SharedPreferences settings;
	private String jsonData;
	private ExpandableListView expandableListView;
	/**
	 * One child list per group, at the same index as its group in groupData; the adapter and click
	 * handler depend on the two lists staying aligned.
	 */
	private List<List<GoodsChildFilter>> childData;
	private List<GoodsGroupFilter> groupData;
	private View mSearchFilterHeaderView;
	private TextView mOnSale, mShippingIn24, mFreeShipping, mMobileExclusive;
	private Button mSearchBarCancel, mSearchBarClear;
	
	private String rateValue;//汇率
	private String currencyValue;//货币单位
	/**
	 * Four flags as "x,x,x,x", with the digits at indices 0, 2, 4 and 6 (on sale, 24h shipping,
	 * free shipping, mobile exclusive); the commas are never touched.
	 */
	private StringBuffer aditionalString = new StringBuffer();
	/**
	 * Selected attributes as "brief_keyword" tokens joined by "~", for example "3_Red~5_XL".
	 */
	private StringBuffer selectedAttrList = new StringBuffer();
	private String selectedPriceKey;//选择的Price项
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_filter_main);
		// init() must run after setContentView, because it looks up the cancel and clear buttons
		// in the content view, and before the listeners are set, because it assigns the views they
		// are set on.
		init();
		mOnSale.setOnClickListener(this);
		mShippingIn24.setOnClickListener(this);
		mFreeShipping.setOnClickListener(this);
		mMobileExclusive.setOnClickListener(this);
		mSearchBarCancel.setOnClickListener(this);
		mSearchBarClear.setOnClickListener(this);
		/*
		 * 把展开View的数据
		 */
		try {
			// A parse failure is only logged; the list then shows whatever groups were added
			// before the exception.
			parserJsonData();
		} catch (JSONException json_e) {
			json_e.printStackTrace();
		}
		
		expandableListView = (ExpandableListView)findViewById(R.id.expandable_view);
		
		// The header holding the four toggles is added before setAdapter; group positions given to
		// the listeners below are adapter positions and do not count it.
		expandableListView.addHeaderView(mSearchFilterHeaderView, null, true);
		expandableListView.setAdapter(new MyExpandableListAdapter());
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				//同时只展开一种过滤条件Style,Size等
				for (int i = 0; i < groupData.size(); i++) { 
					if (groupPosition != i) {
						// Collapsing every other group keeps only one filter category open at a
						// time.
						expandableListView.collapseGroup(i);
					}
				}
			}
        });
		
		// 绑定事件
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Starts from the stored list; the buffer is empty at this point because the
				// activity finishes after the first click.
				selectedAttrList.append(settings.getString("selectedAttrList", ""));
				GoodsGroupFilter groupFilter = groupData.get(groupPosition);
				GoodsChildFilter childFilter = childData.get(groupPosition).get(childPosition);
				
				StringBuffer selectedAttrListTmp = new StringBuffer();
				// Only price children carry a price key, so a null key marks an attribute child.
				if (childFilter.getPriceKey() == null) {
					selectedAttrListTmp.append(groupFilter.getBriefNum())
						.append("_").append(childFilter.getKeyword());
					
					if (!selectedAttrList.toString().equals("")) {
						// Wrapping both strings in "~" matches only whole tokens, and the index
						// found in the wrapped string equals the token's start in the unwrapped
						// one. Example: in "3_Red~5_XL", "~5_XL~" is found at 6, which is where
						// "5_XL" starts.
						int start = ("~" + selectedAttrList + "~").indexOf("~" + selectedAttrListTmp + "~");
						if (start >= 0) {
							if (start == 0) {
								// Token at the front: remove it with the "~" after it. For a
								// single token, the end index runs past the length, and
								// StringBuffer.delete clamps it.
								selectedAttrList.delete(start, selectedAttrListTmp.length()+start+1);
							} else {
								// Token later in the list: remove the "~" before it along with the
								// token. For "3_Red~5_XL" with start 6, this deletes [5, 10) and
								// leaves "3_Red".
								selectedAttrList.delete(start-1, selectedAttrListTmp.length()+start);
							}
						} else {
							// The token was not present, so this tap adds it.
							selectedAttrList.append("~").append(selectedAttrListTmp);
						}
						
					} else {
						selectedAttrList.append(selectedAttrListTmp);
					}
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("selectedAttrList", selectedAttrList.toString());
					editor.commit();
				} else {
					String priceKeyTmp = childFilter.getPriceKey();
					// Tapping the price that is already selected clears it, and stores and
					// broadcasts an empty key.
					if ((null != priceKeyTmp) && (priceKeyTmp.equals(selectedPriceKey))) {
						priceKeyTmp = "";
						selectedPriceKey = "";
					} else {
						selectedPriceKey = priceKeyTmp;
					}
					
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("selectedPriceKey", priceKeyTmp);
					editor.commit();
				}

				Bundle bundle = new Bundle();
				// This broadcast carries no "aditionalString" extra, unlike the other two senders.
				bundle.putString("selectedAttrList", selectedAttrList.toString());
				bundle.putString("selectedPriceNum", selectedPriceKey);
				Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_UPDATE_BY_FILTER");
				intent.putExtras(bundle);
				mContext.sendBroadcast(intent);
				
				finish();
				return true;
			}
        });
		
	}
	
	public void init() {
		mContext = this;
		// Mode 0 is Context.MODE_PRIVATE; the same file holds all three filter keys read and
		// written in this class.
		settings = mContext.getSharedPreferences("SammydressPrefsFile", 0);
		groupData = new ArrayList<GoodsGroupFilter>();
		childData = new ArrayList<List<GoodsChildFilter>>();
		// Defaults: a rate of "1" and "$" leave prices unconverted when no currency has been
		// stored.
		rateValue = UserInformation.getInstance().getStringByPrefsKey(mContext, "prefs_ratevalue", "1");
		currencyValue = UserInformation.getInstance().getStringByPrefsKey(mContext, "prefs_currencyvalue", "$");
		//布局
		mSearchFilterHeaderView = getLayoutInflater().inflate(R.layout.expandableview_head, null);
		//初始化控件
		mOnSale = (TextView)mSearchFilterHeaderView.findViewById(R.id.filter_on_sale);
		mShippingIn24 = (TextView)mSearchFilterHeaderView.findViewById(R.id.filter_shipping_24);
		mFreeShipping = (TextView)mSearchFilterHeaderView.findViewById(R.id.filter_free_shipping);
		mMobileExclusive = (TextView)mSearchFilterHeaderView.findViewById(R.id.filter_mobile_exclusive);
		mSearchBarCancel = (Button)findViewById(R.id.searched_bar_filter_cancel);
		mSearchBarClear = (Button)findViewById(R.id.searched_bar_filter_clear);
		
		//取数据
		jsonData = getIntent().getExtras().getString("json_data");
		selectedPriceKey = settings.getString("selectedPriceKey", "");
		// The stored flag string must be at least 7 characters, or the substring calls below
		// throw.
		aditionalString.append(settings.getString("aditionalString", "0,0,0,0"));//开始提供全部值
		
		Drawable select = getResources().getDrawable(R.drawable.item_select);
		// A flag of "1" shows the check drawable on the right of its header row.
		if (aditionalString.substring(0, 1).equals("1")) {
			mOnSale.setCompoundDrawablesWithIntrinsicBounds(null, null, select, null);
		}
		if (aditionalString.substring(2, 3).equals("1")) {
			mShippingIn24.setCompoundDrawablesWithIntrinsicBounds(null, null, select, null);
		}
		if (aditionalString.substring(4, 5).equals("1")) {
			mFreeShipping.setCompoundDrawablesWithIntrinsicBounds(null, null, select, null);
		}
		if (aditionalString.substring(6, 7).equals("1")) {
			mMobileExclusive.setCompoundDrawablesWithIntrinsicBounds(null, null, select, null);
		}
		
	}
	//数据解析为ExpandableListView控件格式的数据
	private void parserJsonData() throws JSONException {
		// Builds groupData and childData in step; any group added here also gets its child list at
		// the same index.
		JSONObject jsonObject = new JSONObject(jsonData);
		if (jsonObject.has("price_list")) {
			JSONObject priceObj = jsonObject.getJSONObject("price_list");
			// Price entries appear in key-iteration order and are sorted below.
			Iterator<String> iterator = priceObj.keys();
			
			//价格列表
			List<GoodsChildFilter> children = new ArrayList<GoodsChildFilter>();
			String checkPrice = null;
			while (iterator.hasNext()) {
				String temp_sub_1,temp_sub_2,parsePrice,goods_num;
				GoodsChildFilter childFilter = new GoodsChildFilter();
				String key = iterator.next();
				
				// The key is kept so a tap can report and match it; the price group gets no brief
				// number.
				childFilter.setPriceKey(key);
				childFilter.setPriceItem(true);
				JSONObject jsonObj = priceObj.getJSONObject(key);
				// Fields "1" and "0" are both multiplied by the rate; field "0" is shown in
				// front of field "1".
				temp_sub_1 = jsonObj.getString("0");
				temp_sub_2 = jsonObj.getString("1");
				goods_num = jsonObj.getString("goods_num");
				
				// Yen amounts are rounded to whole numbers with DecimalFormat("0"), which rounds
				// half-even. Example: "1" = 10.5 and rate 2 gives 21, so the label is " 21円"; "0"
				// = 5 gives "10", and the keyword is "10 21円".
				if ("円".equals(currencyValue)) {
					Double new_temp_sub_2 = (Double.valueOf(temp_sub_2)*Double.valueOf(rateValue));

					int new_price = Integer.parseInt(new DecimalFormat("0").format(new_temp_sub_2));
					parsePrice = new StringBuilder(" ").append(new_price).append("円").toString();
					temp_sub_1 = new DecimalFormat("0").format(Double.valueOf(temp_sub_1)*Double.valueOf(rateValue));
				} else {
					// Other currencies use two decimals. Example: currency "$", rate 1, "0" = 5
					// and "1" = 10 give the keyword "5.00 $ 10.00".
					parsePrice = new StringBuilder().append(" ").append(currencyValue)
						.append(" ").append(String.format("%.2f", (Double.valueOf(temp_sub_2))*(Double.valueOf(rateValue)))).toString();
					temp_sub_1 = String.format("%.2f", (Double.valueOf(temp_sub_1))*(Double.valueOf(rateValue)));
				}
				
				// Remembers the label of the stored selected price so it can be shown as the group
				// summary.
				if ((selectedPriceKey != null) && (selectedPriceKey.equals(key))) {
					checkPrice = new StringBuilder(String.valueOf(temp_sub_1)).append(parsePrice).toString();
				}
				
				childFilter.setGoodsNum(goods_num);
				childFilter.setKeyword(new StringBuilder(String.valueOf(temp_sub_1)).append(parsePrice).toString());
				
				children.add(childFilter);
			}
			Collections.sort(children, new CategoriesComparator());

			GoodsGroupFilter groupFilter = new GoodsGroupFilter();
			groupFilter.setGroupName("Price");
			if (checkPrice != null) {
				groupFilter.setChildSelect(checkPrice);
			}
			
			groupData.add(groupFilter);
			childData.add(children);
		}
		
		if (jsonObject.has("attr_list")) {
			JSONArray listArray = jsonObject.getJSONArray("attr_list");
			for (int i = 0; i < listArray.length(); i++) {
				JSONObject jsonObj = listArray.getJSONObject(i);
				JSONArray searchArray = jsonObj.getJSONArray("search_key");
				
				//do the list here
				List<GoodsChildFilter> children = new ArrayList<GoodsChildFilter>();
				boolean ifChecked;
				StringBuffer checkString = new StringBuffer();
				for (int j = 0; j < searchArray.length(); j++) {
					JSONObject searchObj = searchArray.getJSONObject(j);
					
					// Entries lacking goods_num or keyword are skipped; a present keyword with a
					// missing "style" still throws.
					if (searchObj.has("goods_num") && searchObj.has("keyword")) {
						String goods_num  = searchObj.getString("goods_num");
						String goods_key  = searchObj.getString("keyword");
						String style = searchObj.getString("style");
						
						// Values with a count of "0" are not offered.
						if (!"0".equals(goods_num)) {
							// Any style other than "0" marks a value as already applied; checked
							// keywords are joined with ", " for the group summary.
							ifChecked = !style.equals("0");
							if (ifChecked) {
								if (checkString.length() == 0) {
									checkString.append(goods_key);
								} else {
									checkString.append(", ").append(goods_key);
								}
							}
							
							GoodsChildFilter childFilter = new GoodsChildFilter();
							childFilter.setKeyword(goods_key);
							childFilter.setGoodsNum(goods_num);
							childFilter.setChecked(ifChecked);
							children.add(childFilter);
						}
						
					}
				}
				
				// An attribute with no offerable values gets no group, so that group and child
				// indices stay aligned.
				if (children.size() > 0) {
					String groupName = jsonObj.getString("search_attr_name");
					String briefName = jsonObj.getString("search_attr_brief");
					GoodsGroupFilter groupFilter = new GoodsGroupFilter();
					groupFilter.setGroupName(groupName);
					groupFilter.setBriefNum(briefName);
					if (null != checkString && !checkString.equals("")) {//get the selected value
						groupFilter.setChildSelect(checkString.toString());
					}
					
					groupData.add(groupFilter);
					childData.add(children);
				}
			}
		}

	}
	
	//Expandable Adapter
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Positions double as ids, matching hasStableIds() returning true while the lists stay
			// unchanged for the activity's lifetime.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call; convertView is not reused.
			LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(mContext)
					.inflate(R.layout.expandable_item, null);
			TextView textView = (TextView)linearLayout.findViewById(R.id.expandable_item_title);
			GoodsChildFilter filter = (GoodsChildFilter)getChild(groupPosition, childPosition);
			textView.setText(new StringBuilder(String.valueOf(filter.getKeyword())).append(" ").append("(")
					.append(filter.getGoodsNum()).append(")").toString());
			// The check icon shows either for an attribute value marked by the server's "style"
			// field or for the price whose key equals selectedPriceKey.
			if (filter.isChecked()) {
				ImageView imageView = (ImageView)linearLayout.findViewById(R.id.expandable_item_icon);
				imageView.setVisibility(View.VISIBLE);
			}
			if ((filter.getPriceKey() != null) && (filter.getPriceKey().equals(selectedPriceKey))) {
				ImageView imageView = (ImageView)linearLayout.findViewById(R.id.expandable_item_icon);
				imageView.setVisibility(View.VISIBLE);
			}
			// Hiding the divider on the last child stops a line from being drawn under the end of
			// the group.
			if (isLastChild) {
				linearLayout.findViewById(R.id.expandable_item_divider).setVisibility(View.GONE);
			}
			return linearLayout;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {			
			LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(mContext)
					.inflate(R.layout.expandable_group, null);
			TextView textView = (TextView)linearLayout.findViewById(R.id.expandable_group_title);
			GoodsGroupFilter filter = (GoodsGroupFilter)getGroup(groupPosition);
			textView.setText(filter.getGroupName());
			ImageView imageView = (ImageView)linearLayout.findViewById(R.id.expandable_group_icon);
			if (isExpanded) {
				imageView.setImageResource(R.drawable.narrow);
			} else {
				imageView.setImageResource(R.drawable.add);
			}
			
			// The summary shows the selected price label or the checked attribute keywords, when
			// one was recorded during parsing.
			String checkString = filter.getChildSelect();
			if (null != checkString) {
				TextView summary = (TextView)linearLayout.findViewById(R.id.expandable_group_summary);
				summary.setText(checkString);
			}
			
			return linearLayout;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}	
	}

	//添加onClick事件
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.searched_bar_filter_cancel:
			finish();
			break;
		case R.id.searched_bar_filter_clear:
			// Clear resets all three stored filters to their empty states and broadcasts the same
			// values.
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("selectedAttrList", "");
			editor.putString("selectedPriceKey", "");
			editor.putString("aditionalString", "0,0,0,0");
			editor.commit();
				
			Bundle bundle = new Bundle();
			bundle.putString("selectedAttrList", "");
			bundle.putString("selectedPriceNum", "");
			bundle.putString("aditionalString", "0,0,0,0");
			Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_UPDATE_BY_FILTER");
			intent.putExtras(bundle);
			mContext.sendBroadcast(intent);

			finish();
			
			break;
			
		//对additionalString进行处理,发送Intent刷新GoodsList
		case R.id.filter_on_sale:
			// Each toggle flips one digit. Example: "0,0,0,0" with free shipping tapped becomes
			// "0,0,1,0". Any digit other than 0 or 1 is left unchanged, but the string is still
			// sent.
			if (aditionalString.substring(0, 1).equals("0")) {
				aditionalString.replace(0, 1, "1");
			} else if(aditionalString.substring(0, 1).equals("1")) {
				aditionalString.replace(0, 1, "0");
			}
			sendGoodsInfoFilter(aditionalString.toString());
			break;
		case R.id.filter_shipping_24:
			if (aditionalString.substring(2, 3).equals("0")) {
				aditionalString.replace(2, 3, "1");
			} else if(aditionalString.substring(2, 3).equals("1")) {
				aditionalString.replace(2, 3, "0");
			}
			sendGoodsInfoFilter(aditionalString.toString());
			break;
		case R.id.filter_free_shipping:
			if (aditionalString.substring(4, 5).equals("0")) {
				aditionalString.replace(4, 5, "1");
			} else if(aditionalString.substring(4, 5).equals("1")) {
				aditionalString.replace(4, 5, "0");
			}
			sendGoodsInfoFilter(aditionalString.toString());
			break;
		case R.id.filter_mobile_exclusive:
			if (aditionalString.substring(6, 7).equals("0")) {
				aditionalString.replace(6, 7, "1");
			} else if(aditionalString.substring(6, 7).equals("1")) {
				aditionalString.replace(6, 7, "0");
			}
			sendGoodsInfoFilter(aditionalString.toString());
			break;
		default:
			
			break;
		}
		
	}
	
	/**
	 * Persists the flag string, then broadcasts it with the stored attribute list and the current
	 * price key, and finishes. The parameter shadows the field of the same name.
	 */
	public void sendGoodsInfoFilter(String aditionalString) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("aditionalString", aditionalString);
		editor.commit();
		
		Bundle bundle = new Bundle();
		// The attribute list is read from preferences, not from the buffer, which stays empty
		// unless a child was clicked.
		bundle.putString("selectedAttrList", settings.getString("selectedAttrList", ""));
		bundle.putString("selectedPriceNum", selectedPriceKey);
		bundle.putString("aditionalString", aditionalString);
		Intent intent = new Intent("com.valvato.app.sammydress.action.ACTION_UPDATE_BY_FILTER");
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);
		
		finish();
	}

}
