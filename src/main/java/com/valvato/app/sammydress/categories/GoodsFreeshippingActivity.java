/*
 * Lists the free-shipping categories passed in as JSON and stores the one the user taps as the
 * current category filter. onCreate runs init() to read the json_data extra and the saved category
 * id, then parses the free_shipping_cat_arr object into a sorted Category list. That same list
 * backs both the adapter and the row click handler, so a list position means the same row in both.
 * Choosing a row or Clear writes prefs_category_id and prefs_category_name to SammydressPrefsFile,
 * broadcasts ACTION_UPDATE_BY_FILTER so listeners can reload, and closes the screen. Cancel closes
 * without writing.
 */
package com.valvato.app.sammydress.categories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.account.UserInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsFreeshippingActivity extends Activity implements View.OnClickListener {

	private LayoutInflater mInflater;
	private List<Category> categoryList;//商品运输列表
	private Button mSearchBarCancel;
	private Button mSearchBarClear;
	private ListView goodsFreeshoppingView;
	private Context mContext;
	private String jsonData;
	/**
	 * Holds the cat_id of the saved filter; the adapter shows the icon only on the row whose
	 * cat_id equals it.
	 */
	private int currentCurrentId =-1;
	private SharedPreferences settings;
	public static final String TAG="GoodsFreeshippingActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_freeshipping_filter);
		//init
		init();
		//parser json data
		try {
			parserJsonData();
		} catch (JSONException json_e) {
			json_e.printStackTrace();
		}
		//bind list view
		goodsFreeshoppingView.setAdapter(new MyFreeshoppingAdapter());
		//set listener
		mSearchBarCancel.setOnClickListener(this);
		mSearchBarClear.setOnClickListener(this);
		goodsFreeshoppingView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				Category category=categoryList.get(position);
				int categoryId=category.getCat_id();
				String categoryName=category.getName();
				sendGoodsInfoFilter(categoryId,categoryName);
			}
		});
	}
	
	/**
	 * Must run first in onCreate: parserJsonData needs the empty categoryList and jsonData, and
	 * the adapter needs mInflater.
	 */
	public void init(){
		mContext = this;
		mInflater = LayoutInflater.from(mContext);
		settings = mContext.getSharedPreferences("SammydressPrefsFile", MODE_PRIVATE);
		//init variable
		categoryList = new ArrayList<>();
		currentCurrentId = UserInformation.getInstance().getIntByPrefsKey(mContext,"prefs_category_id",0);
		//find view
		goodsFreeshoppingView = (ListView) findViewById(R.id.freeshopping_listview);
		mSearchBarCancel = (Button) findViewById(R.id.searched_bar_filter_cancel);
		mSearchBarClear = (Button) findViewById(R.id.searched_bar_filter_clear);
		Bundle bundleArgs = getIntent().getExtras();
		jsonData = bundleArgs.getString("json_data");
	}
	
	/**
	 * Each key of free_shipping_cat_arr becomes the Category id, and its value supplies cat_id and
	 * cat_name; image, sort, level and parent id are set to "" and 0. A key that is not a number
	 * is logged and leaves id at 0. A value without cat_id or cat_name throws out of the method,
	 * keeping the entries already added but unsorted. If the key is absent, the list stays empty.
	 */
	private void parserJsonData() throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonData);
		if(jsonObject.has("free_shipping_cat_arr")){
			JSONObject shoppingObj = jsonObject.getJSONObject("free_shipping_cat_arr");
			Iterator<String> iterator = shoppingObj.keys();
            while (iterator.hasNext()) {
				String id_j_str = iterator.next();
				JSONObject jsonObj = shoppingObj.getJSONObject(id_j_str);
				int id=0;
				try {
					id=Integer.valueOf(id_j_str);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String image="";
				int sort=0;
				int level=0;
				int parent_id=0;
				int cat_id=jsonObj.getInt("cat_id");
				String name=jsonObj.getString("cat_name");
				Category categoryItem=new Category(id, cat_id, image, sort, level, parent_id, name);
				categoryList.add(categoryItem);
			}
            //set sorting
            Collections.sort(categoryList,new FreeshippingComparator());
        }
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		// Clear stores id 0 and an empty name, so init() reads 0 as currentCurrentId next time; it
		// then broadcasts just like a selection.
		case R.id.searched_bar_filter_clear:
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("prefs_category_id", 0);
			editor.putString("prefs_category_name", "");
			editor.commit();
			//send brodcase
			mContext.sendBroadcast(new Intent("com.valvato.app.sammydress.action.ACTION_UPDATE_BY_FILTER"));
			//finish view
			this.finish();
			break;
		case R.id.searched_bar_filter_cancel:
			this.finish();
			break;
		}
	}
	
	public void sendGoodsInfoFilter(int currentCategoryId,String currentCategoryName){
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("prefs_category_id", currentCategoryId);
		editor.putString("prefs_category_name", currentCategoryName);
		// commit() writes synchronously, so receivers of the broadcast sent next read the new id
		// and name.
		editor.commit();
		//send broadcast
		mContext.sendBroadcast(new Intent("com.valvato.app.sammydress.action.ACTION_UPDATE_BY_FILTER"));
		//finish
		GoodsFreeshippingActivity.this.finish();
	}
	
	public class MyFreeshoppingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return categoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return categoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Views are recycled, so both branches below set the icon visibility on every call;
			// INVISIBLE rather than GONE keeps the icon's space so the titles stay aligned.
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.freeshipping_filter_item,null);
				viewHolder = new ViewHolder();
				viewHolder.freeshippingTilter = (TextView) convertView.findViewById(R.id.freeshipping_item_title);
				viewHolder.freeshippingIV = (ImageView) convertView.findViewById(R.id.freeshipping_item_icon);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Category category=categoryList.get(position);
			int categoryId=category.getCat_id();
			viewHolder.freeshippingTilter.setText(category.getName());
			if(categoryId==currentCurrentId){
				viewHolder.freeshippingIV.setVisibility(View.VISIBLE);
			}else{
				viewHolder.freeshippingIV.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView freeshippingTilter;
			ImageView freeshippingIV;
		}
	}
}
