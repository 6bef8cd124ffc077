/*
 * Shows shipping addresses as rows whose name part is styled larger and dark, followed by phone
 * and address lines, and changes each row's icons and click handling by two flags. In edit mode
 * with delete mode on, a delete icon reports the address for deletion; with delete mode off, an
 * arrow shows and a row tap reports it as selected. Outside edit mode, a radio icon mirrors the
 * selected flag: tapping its area makes that address the only selected one, and tapping the rest
 * of the row reports it as selected. The setters do not redraw, so changes show only once rows are
 * rebound.
 */
package com.valvato.app.sammydress.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.mode.ShippingAddress;
import com.valvato.library.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ShippingAddressAdapter extends BaseAdapter {

    private Context context;
    private List<ShippingAddress> addresses;
    private LayoutInflater inflater;
    /**
     * Only read inside edit mode, where it picks the delete icon over the arrow and blocks row
     * selection.
     */
    private boolean deleteMode;
    private boolean editMode;
    /**
     * Package-private; while null, selection and delete taps are not reported.
     */
    OnAddressActionListener listener;

    public ShippingAddressAdapter(Context context) {
        this.context = context;
        this.addresses = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Rows are recycled, with the four child views cached in a holder stored as the tag, so
        // each branch below must reset every visibility and click listener that another address
        // may have left on the reused row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.address_selection_item, null);
            viewHolder = new ViewHolder();
            viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_address_imageview);
            viewHolder.addressText = (TextView) convertView.findViewById(R.id.exists_address_textview);
            viewHolder.selectLayout = (LinearLayout) convertView.findViewById(R.id.selected_address_layout);
            viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.selected_address_imageview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding, such as a null first or last name reaching length(), is
        // printed and the view is returned with whatever text it showed before.
        try {
            final ShippingAddress address = (ShippingAddress) getItem(position);
            // Example: first name A, last name B and phone 1 give text starting A,B,\r\n1,\r\n, so
            // the phone and the address each begin a new line.
            String addr = address.getFirstname() + "," + address.getLastname() + ",\r\n" + address.getTel() + ",\r\n" + address.getAddressline1() + "," + address.getCity() + "," + address.getProvince() + "," + address.getCountryStr() + "," + address.getZipcode();
            // Length of the first and last name and the two commas after them. With names of 4 and 5
            // chars this is 11, which styles indexes 0 to 10 of addr.
            int nameLength = address.getFirstname().length() + address.getLastname().length() + 2;
            SpannableString spannableString = new SpannableString(addr);
            /* 设置字体与颜色*/
            spannableString.setSpan(
                    new TextAppearanceSpan(context, android.R.style.TextAppearance_Medium), 0,
                    nameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_color_black)), 0,
                    nameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.addressText.setText(spannableString);
            if (editMode) {
                if (deleteMode) {
                    viewHolder.deleteIcon.setVisibility(View.VISIBLE);
                    viewHolder.selectIcon.setVisibility(View.GONE);
                    viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.debug("ShippingAddressAdapter", "detailAddress:" + address.toString());
                            if (listener != null) {
                                listener.onAddressDeleted(address);
                            }
                        }
                    });
                } else {
                    viewHolder.deleteIcon.setVisibility(View.GONE);
                    viewHolder.selectIcon.setVisibility(View.VISIBLE);
                    viewHolder.selectIcon.setImageResource(R.drawable.ic_arrow_right);
                }
                // Removes the radio-mode toggle a recycled row may still carry, so the select area
                // cannot change the selection in edit mode.
                viewHolder.selectLayout.setOnClickListener(null);
                viewHolder.selectLayout.setClickable(false);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // deleteMode is read at tap time, not bind time, so turning it on blocks
                        // selection even before the rows are redrawn.
                        if (!deleteMode) {
                            Logger.debug("ShippingAddressAdapter", "detailAddress:" + address.toString());
                            if (listener != null) {
                                listener.onAddressSelected(address);
                            }
                        }
                    }
                });
            } else {
                viewHolder.deleteIcon.setVisibility(View.GONE);
                viewHolder.selectIcon.setVisibility(View.VISIBLE);
                // Snapshot taken at bind time that the handler below relies on; it stays current
                // because that handler always ends with a redraw that rebinds the row.
                final boolean selected = address.isSelected();
                if (selected) {
                    viewHolder.selectIcon.setImageResource(R.drawable.ic_radio_button_on);
                } else {
                    viewHolder.selectIcon.setImageResource(R.drawable.ic_radio_button_off);
                }
                viewHolder.selectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the flag on every address in the list and sets it on this one, so
                        // after the tap only this address is selected; tapping the already
                        // selected row changes no flags but still redraws.
                        if (!selected) {
                            for (ShippingAddress addr : addresses) {
                                addr.setSelected(false);
                            }
                            address.setSelected(true);//设置新的地址
                        }
                        notifyDataSetChanged();
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.debug("ShippingAddressAdapter", "detailAddress:" + address.toString());
                        if (listener != null) {
                            listener.onAddressSelected(address);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Keeps the caller's list by reference; the radio handler changes the selected flags of its
     * items in place.
     */
    public void setAddresses(List<ShippingAddress> addresses) {
        this.addresses = addresses;
    }

    public void setOnAddressActionListener(OnAddressActionListener listener) {
        this.listener = listener;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * onAddressSelected comes from row taps, onAddressDeleted only from the delete icon in delete
     * mode.
     */
    public interface OnAddressActionListener {
        void onAddressSelected(ShippingAddress address);

        void onAddressDeleted(ShippingAddress address);
    }

    class ViewHolder {
        ImageView deleteIcon;
        TextView addressText;
        LinearLayout selectLayout;
        ImageView selectIcon;
    }
}
