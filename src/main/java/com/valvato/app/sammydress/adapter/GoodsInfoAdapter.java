/*
 * Shows a map of goods details as key and value rows. The map's entries are copied into a list
 * once, in the constructor, in the map's iteration order, so entries put into the map later do not
 * appear.
 */
package com.valvato.app.sammydress.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvato.app.sammydress.R;

import java.util.ArrayList;
import java.util.Map;

public class GoodsInfoAdapter extends BaseAdapter {
	private final ArrayList mEntries = new ArrayList();

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	public GoodsInfoAdapter(Map<String, String> info) {
		mEntries.addAll(info.entrySet());
	}

	@Override
	public int getCount() {
		return mEntries.size();
	}

	public Map.Entry<String, String> getEntry(int position) {
		// The list is raw, so each entry is cast back here; getItem and getView both go through
		// this method.
		return (Map.Entry<String, String>) mEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated from the parent's context, since the adapter keeps no context of its own.
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.goods_info_detail_item, null);
			holder.keyText = (TextView) view.findViewById(R.id.goods_info_item_key);
			holder.valueText = (TextView) view.findViewById(R.id.goods_info_item_value);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		Map.Entry<String, String> entry = getEntry(position);
		holder.keyText.setText(entry.getKey());
		holder.valueText.setText(entry.getValue());
		return view;
	}

	class ViewHolder {
		TextView keyText;
		TextView valueText;
	}
}
