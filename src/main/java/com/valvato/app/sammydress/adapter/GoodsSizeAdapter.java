/*
 * Binds a list of sizes to rows that each show one size name, and reports a tap on that name to an
 * optional listener as the row's position. The list given to the constructor is kept by reference,
 * so getCount and getView read whatever the caller's list holds at that moment.
 */
package com.valvato.app.sammydress.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.mode.GoodsSize;

import java.util.List;

public class GoodsSizeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<GoodsSize> sizes;
    /**
     * Null until set; taps made while it is null are dropped.
     */
    private OnSizeClickListener listener;

    public GoodsSizeAdapter(Context context, List<GoodsSize> sizes) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sizes = sizes;
    }

    public void setOnSizeClickListener(OnSizeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return sizes.size();
    }

    @Override
    public Object getItem(int position) {
        return sizes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.goods_size_item, null);
        TextView sizeNameText = (TextView) view.findViewById(R.id.size_name_textview);
        GoodsSize size = (GoodsSize) getItem(position);
        sizeNameText.setText(size.getSizeName());
        sizeNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends the position fixed when this row was bound, so the receiver looks the
                    // size up in the same list the adapter holds.
                    listener.onSizeClick(position);
                }
            }
        });
        return view;
    }

    public interface OnSizeClickListener {
        void onSizeClick(int position);
    }
}
