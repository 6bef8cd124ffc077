/*
 * Fills each row of a checkout goods list from a list of CheckoutGoods: a Picasso image with a
 * random placeholder color, the name, the quantity, the price converted with the stored rate and
 * currency, optional HTML size and color text, a share button and an exclusive badge. Rows reuse
 * inflated views through a ViewHolder kept in the view tag. Taps on the row and on the share
 * button pass the row's goods to listeners installed through the two setters. The setters may be
 * called before or after binding, because the listeners are read only when a click happens. The
 * rate and currency are read from preferences once, in the constructor.
 */
package com.valvato.app.sammydress.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.mode.CheckoutGoods;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Random;

/**
 * @Description:确认订单页面的商品item适配器
 */

public class CheckoutGoodsAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes the caller makes to this list show up only after
     * notifyDataSetChanged.
     */
    private List<CheckoutGoods> goodsList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Chooses the share button state in getView: "0" or "1" hides it, and "2" shows it and wires
     * it up; any other value leaves the button as inflated, or as a recycled row last had it.
     */
    private String shareMode;
    /**
     * Five placeholder color resources; getView picks one at random on every bind with nextInt(5),
     * which covers indices 0 to 4.
     */
    int[] placeholderColors;
    OnShareClickListener shareListener;
    OnItemActionListener itemClickListener;
    private String rateValue;
    private String currencyValue;

    public CheckoutGoodsAdapter(Context context, List<CheckoutGoods> goodsList,String shareMode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.goodsList = goodsList;
        this.shareMode = shareMode;
        placeholderColors = new int[]{R.color.goods_item_bg_one, R.color.goods_item_bg_two, R.color.goods_item_bg_three, R.color.goods_item_bg_four, R.color.goods_item_bg_five};
        // Read once here, with defaults "1" and "$", so a rate or currency changed later in
        // preferences is not seen by this adapter.
        rateValue = PrefsManager.getInstance().getString(context, "prefs_ratevalue", "1");
        currencyValue = PrefsManager.getInstance().getString(context, "prefs_currencyvalue", "$");
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.checkout_goods_item, null);
            viewHolder = new ViewHolder();
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.goods_container_layout);
            viewHolder.goodsImage = (ImageView) convertView.findViewById(R.id.goods_imageview);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.goods_name_textview);
            viewHolder.quantityText = (TextView) convertView.findViewById(R.id.goods_number_textview);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.goods_price_textview);
            viewHolder.sizeColorText = (TextView) convertView.findViewById(R.id.size_color_textview);
            viewHolder.shareButton = (Button) convertView.findViewById(R.id.shared_goods_btn);
            viewHolder.exclusiveImage = (ImageView) convertView.findViewById(R.id.iv_mobile_exclusive);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding is only printed, so fields not yet set keep whatever a
        // recycled view last showed.
        try {
            final CheckoutGoods goods = (CheckoutGoods) getItem(position);
            Random random = new Random();
            int colorIndex = random.nextInt(5);
            String goodsImg = goods.getGoodsImg();
            // A null or empty main image falls back to the thumbnail.
            if(goodsImg == null || "".equals(goodsImg)){
                goodsImg = goods.getGoodsThumb();
            }
            Picasso.with(context).load(goodsImg).placeholder(placeholderColors[colorIndex]).into(viewHolder.goodsImage);
            String name = goods.getGoodsName();
            viewHolder.nameText.setText(name);
            String number = goods.getGoodsNumber();
            viewHolder.quantityText.setText("Qty: " + number);

            String price = goods.getGoodsPrice();
            viewHolder.priceText.setText(SammydressUtils.getInstance().formatPrice(price, currencyValue, rateValue));
            String attr = goods.getGoodsAttr();
            // INVISIBLE rather than GONE keeps the space of this line, so rows with and without
            // attributes keep the same layout.
            if (attr != null && !"".equals(attr)) {
                viewHolder.sizeColorText.setVisibility(View.VISIBLE);
                viewHolder.sizeColorText.setText(Html.fromHtml(attr));
            } else {
                viewHolder.sizeColorText.setVisibility(View.INVISIBLE);
            }
            if ("0".equals(shareMode) || "1".equals(shareMode)) {
                viewHolder.shareButton.setVisibility(View.INVISIBLE);
            } else if ("2".equals(shareMode)) {
                viewHolder.shareButton.setVisibility(View.VISIBLE);
                // A new listener is set on every bind so that a recycled button reports the goods
                // of the row it now shows.
                viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (shareListener != null) {
                            shareListener.onShareClick(goods);
                        }
                    }
                });
            }
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemAction(goods);
                    }
                }
            });
            // Only the exact string "1" shows the badge; null or any other value hides it with
            // GONE.
            String goodsType = goods.getIsShopExtraPrice();
            if ("1".equals(goodsType)) {
                viewHolder.exclusiveImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.exclusiveImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void setOnShareClickListener(OnShareClickListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setOnItemClickListener(OnItemActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnShareClickListener {
        void onShareClick(CheckoutGoods goods);
    }

    public interface OnItemActionListener {
        void onItemAction(CheckoutGoods goods);
    }

    public class ViewHolder {
        LinearLayout container;
        ImageView goodsImage;
        TextView nameText;
        TextView quantityText;
        TextView priceText;
        TextView sizeColorText;
        Button shareButton;
        ImageView exclusiveImage;
    }
}
