/*
 * Lists gift cards as rows of card number plus balance in dollars, with a red check icon on cards
 * marked selected. The adapter starts with an empty list, so it shows nothing until setGiftCards
 * supplies one and the caller refreshes the list. Rows reuse inflated views through a ViewHolder
 * in the view tag.
 */
package com.valvato.app.sammydress.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.mode.GiftCard;

import java.util.LinkedList;
import java.util.List;

/**
* @Description:礼卡适配器
*/

public class GiftCardAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<GiftCard> giftCards;
    public GiftCardAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Empty at first, so getCount returns 0 before setGiftCards is called.
        giftCards=new LinkedList<>();
    }

    @Override
    public int getCount() {
        return giftCards.size();
    }

    @Override
    public Object getItem(int position) {
        // On the initial LinkedList, each call walks the list up to position.
        return giftCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if (convertView==null){
            convertView=inflater.inflate(R.layout.giftcard_content_item,null);
            viewHolder=new ViewHolder();
            viewHolder.informationText = (TextView) convertView.findViewById(R.id.gift_card_information_textview);
            viewHolder.selectedImage = (ImageView) convertView.findViewById(R.id.selected_or_not_imageview);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // Exceptions while binding are printed, and the row keeps whatever the recycled view held.
        try {
            GiftCard giftCard = (GiftCard) getItem(position);
            String cardNo=giftCard.getCardNo();
            String balance=giftCard.getBalance();
            String limitTime=giftCard.getLimitTime();
            boolean isSelected=giftCard.isSelected();
            // E.g. card "A1" with balance "12.5" shows "A1($ 12.50)". String.format uses the
            // default locale for the decimal mark. A non-numeric balance is shown as it is.
            String balanceText;
            try {
                balanceText = String.format("%.2f", Double.valueOf(balance));
            } catch (Exception ex) {
                balanceText = balance;
            }
            viewHolder.informationText.setText(cardNo+"($ "+ balanceText+")");
            // The icon is set again on every selected bind, and unselected rows use GONE, so a
            // recycled row never keeps a stale check mark.
            if (isSelected){
                viewHolder.selectedImage.setVisibility(View.VISIBLE);
                viewHolder.selectedImage.setImageResource(R.drawable.ic_check_red);
            }else{
                viewHolder.selectedImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        TextView informationText;
        ImageView selectedImage;
    }

    /**
     * Swaps the list reference without notifying, so the caller calls notifyDataSetChanged
     * afterwards for the change to show.
     */
    public void setGiftCards(List<GiftCard> giftCards){
        this.giftCards = giftCards;
    }
}
