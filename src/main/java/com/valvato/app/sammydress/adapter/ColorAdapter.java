/*
 * Shows each GoodsColor name as a text row and reports taps by position to an optional listener.
 * getView inflates a new row on every call and never reuses convertView, so nothing from an
 * earlier row carries over.
 */
package com.valvato.app.sammydress.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.mode.GoodsColor;

import java.util.List;

/**
* @Description:商品页详情颜色适配器
*/

public class ColorAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<GoodsColor> colors;
    private OnColorClickListener listener;
    public ColorAdapter(Context context, List<GoodsColor> colors) {
        this.context=context;
        inflater=LayoutInflater.from(context);
        this.colors=colors;
    }

    public void setOnColorClickListener(OnColorClickListener listener){
        this.listener=listener;
    }
    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.goods_color_item,null);
        TextView colorTextview = (TextView) convertView.findViewById(R.id.color_name_textview);
        GoodsColor goodsColor = (GoodsColor) getItem(position);
        colorTextview.setText(goodsColor.getName());
        // The click is taken on the text view, not on the whole row, and passes the position
        // captured at bind time; the listener maps it back with getItem.
        colorTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so setOnColorClickListener may be
                // called after the rows are shown.
                if (listener!=null){
                    listener.onColorClick(position);
                }
            }
        });
        return convertView;
    }
    public interface OnColorClickListener{
        void onColorClick(int position);
    }
}
