/*
 * Binds the shopping cart list: one row per CartItem followed by a single footer row that shows
 * the total price. Each row shows image, name, converted price, colour and size, a quantity
 * spinner, a sync-error banner and a mobile-only badge. A QuantityChangeListener is created for
 * each bound row; a touched quantity change by a logged-in user writes the new quantity through
 * the cart ContentProvider, updates the item in memory, refreshes the footer and reports the whole
 * list through CartListener.onItemsUpdated. Prices go through SammydressUtils.formatPrice with a
 * rate and currency symbol read from preferences, which setRateAndCurrency can replace.
 */
package com.valvato.app.sammydress.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.db.CartUri;
import com.valvato.app.sammydress.mode.CartItem;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.app.sammydress.view.activity.account.LoginActivity;
import com.valvato.library.util.log.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two view-type constants are distinct values, and only onCreateViewHolder compares
     * against them, to choose between the footer layout and the goods row layout.
     */
    private static final int NORMAL_TYPE = Integer.MIN_VALUE;
    private static final int FOOTER_TYPE = -Integer.MAX_VALUE;
    /**
     * Held by reference: setItems stores the caller's list and clearItems empties that same list.
     * Adapter position i maps to items.get(i) for every i below items.size().
     */
    List<CartItem> items;
    Context context;
    /**
     * Strings "1" to "1000", so spinner position p always means quantity p + 1. The one
     * ArrayAdapter built over them is shared by every row's spinner.
     */
    List<String> quantities;
    ArrayAdapter<String> quantityAdapter;
    /**
     * Adds the footer to getItemCount; the footer sits at position items.size().
     */
    int footerCount;
    private CartListener listener;
    /**
     * Five colour resources; each row bind picks one at random as the image placeholder.
     */
    int[] placeholderColors;
    private String rateValue;
    private String currencyValue;

    /**
     * Replaces the price conversion values and rebinds every row and the footer, so all shown
     * prices use the new rate and symbol.
     */
    public void setRateAndCurrency(String rateValue,String currencyValue) {
        this.rateValue = rateValue;
        this.currencyValue = currencyValue;
        notifyDataSetChanged();
    }

    public CartAdapter(Context context) {
        this.context = context;
        placeholderColors = new int[]{
                R.color.goods_item_bg_one,
                R.color.goods_item_bg_two,
                R.color.goods_item_bg_three,
                R.color.goods_item_bg_four,
                R.color.goods_item_bg_five
        };

        // Defaults used when the preferences are missing: a rate of "1" and the "$" symbol.
        rateValue = PrefsManager.getInstance().getString(context,"prefs_ratevalue","1");
        currencyValue = PrefsManager.getInstance().getString(context,"prefs_currencyvalue","$");

        quantities = new ArrayList<>();
        for (int i = 1; i <= 1000; i++) {
            quantities.add(i + "");
        }
        quantityAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, quantities){
            // The closed spinner shows the number right-aligned with 30dp of right padding; the
            // dropdown list below centres the same text instead.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setGravity(Gravity.RIGHT);
                tv.setPadding(0, 0,
                        SammydressUtils.dpToPx(context, 30.0F), 0);
                return v;
            }

            @Override
               public View getDropDownView(int position, View convertView, ViewGroup parent) {
                     View v = super.getDropDownView(position, convertView, parent);
                     return centerText(v);
               }

            private View centerText(View v) {
                TextView tv = ((TextView) v.findViewById(android.R.id.text1));
                tv.setGravity(Gravity.CENTER);
                return v;
            }

        };
        quantityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        footerCount = 1;
        items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer holder is marked non-recyclable, so it is never handed back to bind a goods
        // row.
        if (viewType == FOOTER_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.fragment_cart_footer, parent, false);
            view.setClickable(false);
            FooterViewHolder vh = new FooterViewHolder(view);
            vh.setIsRecyclable(false);
            return vh;
        } else {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.fragment_cart_goods_item, parent, false);
            return new NormalViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        if (holder instanceof NormalViewHolder) {
            final NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
            final CartItem item = items.get(pos);
            // bind content
            // image_url
            String imageUrl = item.getGoodsImg();
            // The index is drawn in 0..4, matching the five placeholder colours; rebinding the
            // same row can show a different placeholder colour.
            int colorIndex = new Random().nextInt(5);
            Picasso.with(context).load(imageUrl).placeholder(placeholderColors[colorIndex]).
                    into(
                            normalViewHolder.getGoodsImage()
                    );
            // goods name
            String goodsName = item.getGoodsName();
            normalViewHolder.getGoodsName().setText(goodsName);
            // goods price
            String shopPrice = item.getShopPrice();
            normalViewHolder.getShopPrice().setText(SammydressUtils.getInstance().formatPrice(shopPrice, currencyValue, rateValue));
            // goods color & size
            String goodsColor = item.getColor();
            String goodsSize = item.getSize();
            // Four cases: no colour and no size hides the text but keeps its space (INVISIBLE);
            // only one of them shows that value upper-cased; both show colour then size joined by
            // ", ", e.g. "red" and "xl" give "RED, XL".
            if (goodsColor == null || "".equals(goodsColor)) {
                if (goodsSize == null || "".equals(goodsSize)) {
                    normalViewHolder.getColorSize().setVisibility(View.INVISIBLE);
                } else {
                    normalViewHolder.getColorSize().setVisibility(View.VISIBLE);
                    normalViewHolder.getColorSize().setText(Html.fromHtml("<font color='#333'>" + goodsSize.toUpperCase() + "</font>"));
                }
            } else {
                if (goodsSize == null || "".equals(goodsSize)) {
                    normalViewHolder.getColorSize().setVisibility(View.VISIBLE);
                    normalViewHolder.getColorSize().setText(Html.fromHtml("<font color='#333'>" + goodsColor.toUpperCase() + "</font>"));
                } else {
                    normalViewHolder.getColorSize().setVisibility(View.VISIBLE);
                    normalViewHolder.getColorSize().setText(Html.fromHtml("<font color='#333'>" + goodsColor.toUpperCase() + "</font>" + ", " +
                            "<font color='#333'>" + goodsSize.toUpperCase() + "</font>"));
                }
            }
            //goods_number
            String quantity = item.getQty();
            // Re-setting the shared adapter on each bind makes a recycled spinner start from the
            // same list of quantities.
            normalViewHolder.getQtySpinner().setAdapter(quantityAdapter);
            // Quantity "3" selects position 2, because position p stands for quantity p + 1.
            normalViewHolder.getQtySpinner().setSelection(Integer.valueOf(quantity) - 1, true);
            // Captured after setSelection so the cancel callback can restore the quantity this row
            // was bound with.
            final int selectedItemPosition = normalViewHolder.getQtySpinner().getSelectedItemPosition();
            Logger.debug("CartFragment", "selectedItemPosition:" + selectedItemPosition);

            // The setSelection call above also reaches onItemSelected; without a prior touch it is
            // ignored. A touched pick by a logged-out user is cancelled: the captured position is
            // re-selected, and the user is sent to the login screen.
            QuantityChangeListener listener = new QuantityChangeListener(item, new SelectionCallback() {
                @Override
                public void onSelectionCancelled() {
                    Logger.debug("CartFragment", "current position:" + normalViewHolder.getQtySpinner().getSelectedItemPosition() + ",selectedItemPosition:" + selectedItemPosition);
                    normalViewHolder.getQtySpinner().setSelection(selectedItemPosition, true);
                    if (!PrefsManager.getInstance().isLoggedIn(context)) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                }
            });
            // The same object handles touch and selection: onTouch arms its flag and
            // onItemSelected only acts when the flag is set.
            normalViewHolder.getQtySpinner().setOnTouchListener(listener);
            normalViewHolder.getQtySpinner().setOnItemSelectedListener(listener);

            // The menu receives the adapter position captured at this bind; a delete passes that
            // same number to CartListener.onItemDeleted.
            normalViewHolder.getShowMenuLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemMenu(v, item, pos);
                }
            });

            String errorType = item.getErrorType();
            Logger.debug("CartFragment", "errorType-->" + errorType);
            // No error type hides the banner and enables the spinner. "0" means out of stock and
            // locks the spinner. "1" means a stock limit carried in the error description. Any
            // other value shows the banner but sets no new text here.
            if (errorType == null) {
                normalViewHolder.getSyncErrorLayout().setVisibility(View.GONE);
                normalViewHolder.getQtySpinner().setEnabled(true);
                normalViewHolder.getQtySpinner().setClickable(true);
            } else {
                normalViewHolder.getSyncErrorLayout().setVisibility(View.VISIBLE);
                if ("0".equals(errorType)) {
                    normalViewHolder.getQtySpinner().setEnabled(false);
                    normalViewHolder.getQtySpinner().setClickable(false);
                    normalViewHolder.getSyncErrorText().setText(context.getString(R.string.synch_error_out_of_stock));
                } else if ("1".equals(errorType)) {
                    String errorDescription = item.getErrorDescription();
                    // The limit is the text after the first "|": "x|5" gives "5". With no "|",
                    // indexOf returns -1, so the whole description is used. A limit of "0" is
                    // handled like out of stock.
                    String stockLimit = errorDescription.substring(errorDescription.indexOf("|") + 1);
                    if ("0".equals(stockLimit)) {
                        normalViewHolder.getQtySpinner().setEnabled(false);
                        normalViewHolder.getQtySpinner().setClickable(false);
                        normalViewHolder.getSyncErrorText().setText(context.getString(R.string.synch_error_out_of_stock));
                    } else {
                        normalViewHolder.getSyncErrorText().setText(context.getString(R.string.synch_error_stock_limit) + " " + stockLimit);
                    }
                }
            }

            normalViewHolder.getCardView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row taps reach the outer CartListener; without a listener the tap does
                    // nothing.
                    if (CartAdapter.this.listener != null) {
                        CartAdapter.this.listener.onItemClicked(item);
                    }
                }
            });

            // 判断是否为(0,1)手机专享商品
            String is_shop_extra_price = item.getIsShopExtraPrice();
            Logger.debug("jdoe","cartadapter,is_shop_extra_price:"+is_shop_extra_price);
            if("1".equals(is_shop_extra_price)){
                normalViewHolder.getMobileExclusiveIcon().setVisibility(View.VISIBLE);
            }else{
                normalViewHolder.getMobileExclusiveIcon().setVisibility(View.GONE);
            }

        } else if (holder instanceof FooterViewHolder) {

            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;

            // Sums price × quantity over every item as a double before formatting. Example: "10.5"
            // × "2" plus "3" × "1" gives 24.0, which formatPrice then converts with the current
            // rate and symbol.
            double shopPrice = 0;
            for (int i = 0; i < items.size(); i++) {
                CartItem item = items.get(i);
                shopPrice += Double.valueOf(item.getShopPrice()) * Integer.valueOf(item.getQty());
            }

            String totalTxt = SammydressUtils.getInstance().formatPrice(String.valueOf(shopPrice),currencyValue,rateValue);
            footerViewHolder.getTotalText().setText(totalTxt);
            footerViewHolder.getCardView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }
    }

    /**
     * Shows the popup menu from cart_popup_menu anchored at the tapped view. The two handled
     * entries return true. Any other item id returns false and the menu does not treat it as
     * handled.
     */
    private void showItemMenu(View v, final CartItem item, final int pos) {
        //创建弹出式菜单对象
        PopupMenu popup = new PopupMenu(context, v);//第二个参数是绑定的那个view
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.item_add_favorites:
                        if (listener != null) {
                            listener.onItemFavorited(item);
                        }
                        return true;
                    case R.id.item_delete:
                        if (listener != null) {
                            listener.onItemDeleted(pos);
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });

        popup.inflate(R.menu.cart_popup_menu);
        popup.show();
    }

    @Override
    public int getItemCount() {
        // Example: 3 items give a count of 4, with rows at positions 0–2 and the footer at
        // position 3. An empty list still gives 1, so the footer alone is shown.
        return items.size() + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // With no items, position 0 is the footer, so the total of 0 is shown on its own.
        if (items == null || items.size() <= 0) {
            return FOOTER_TYPE;
        }
        if (position == items.size()) {
            return FOOTER_TYPE;
        }
        return NORMAL_TYPE;
    }

    /**
     * Holds the footer's card and total text view, looked up once when the footer view is
     * inflated.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        private final TextView totalText;
        private final CardView cardView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardview);
            totalText = (TextView) itemView.findViewById(R.id.cart_total_tv);
        }

        public CardView getCardView() {
            return cardView;
        }

        public TextView getTotalText() {
            return totalText;
        }

    }

    /**
     * Caches each goods row's views at creation so that onBindViewHolder avoids repeated
     * findViewById calls.
     */
    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;
        private final ImageView goodsImage;
        private final TextView goodsName;
        private final TextView shopPrice;
        private final TextView colorSize;
        private final Spinner qtySpinner;
        private final LinearLayout syncErrorLayout;
        private final TextView syncErrorText;
        private final LinearLayout showMenuLayout;
        private final ImageView mobileExclusiveIcon;

        public NormalViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardView_goods);
            goodsImage = (ImageView) itemView.findViewById(R.id.goods_img_iv);
            goodsName = (TextView) itemView.findViewById(R.id.goods_name_tv);
            shopPrice = (TextView) itemView.findViewById(R.id.shop_price_tv);
            colorSize = (TextView) itemView.findViewById(R.id.color_size_tv);
            qtySpinner = (Spinner) itemView.findViewById(R.id.qty_spinner);
            syncErrorLayout = (LinearLayout) itemView.findViewById(R.id.synchronize_error_layout);
            syncErrorText = (TextView) itemView.findViewById(R.id.synchronize_error_decription_textviewt);
            showMenuLayout = (LinearLayout) itemView.findViewById(R.id.show_menu_layout);
            mobileExclusiveIcon = (ImageView) itemView.findViewById(R.id.iv_mobile_exclusive);
        }

        public CardView getCardView() {
            return cardView;
        }

        public ImageView getGoodsImage() {
            return goodsImage;
        }

        public TextView getGoodsName() {
            return goodsName;
        }

        public TextView getShopPrice() {
            return shopPrice;
        }

        public TextView getColorSize() {
            return colorSize;
        }

        public Spinner getQtySpinner() {
            return qtySpinner;
        }

        public LinearLayout getSyncErrorLayout() {
            return syncErrorLayout;
        }

        public TextView getSyncErrorText() {
            return syncErrorText;
        }

        public LinearLayout getShowMenuLayout() {
            return showMenuLayout;
        }

        public ImageView getMobileExclusiveIcon() {
            return mobileExclusiveIcon;
        }
    }

    public void setListener(CartListener listener) {
        this.listener = listener;
    }

    /**
     * Does not notify the RecyclerView; the caller must call a notify method afterwards for the
     * new list to show.
     */
    public void setItems(List<CartItem> items) {
        this.items = items;
    }

    /**
     * Empties the stored list in place, which also empties the list the caller passed to setItems;
     * it does not notify either.
     */
    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
        }
    }

    public List<CartItem> getItems() {
        return items;
    }

    /**
     * Callbacks to the hosting screen; every call in this adapter is skipped while no listener is
     * set.
     */
    public interface CartListener {
        void onItemDeleted(int pos);

        void onItemFavorited(CartItem item);

        void onItemClicked(CartItem item);

        /**
         * Called after a quantity change, with the adapter's whole item list, whose changed item
         * already holds the new quantity.
         */
        void onItemsUpdated(List<CartItem> items);
    }

    /**
     * Called when a touched quantity change is rejected because the user is not logged in.
     */
    public interface SelectionCallback {
        void onSelectionCancelled();
    }

    /**
     * Bound to one CartItem. userTouched separates selections made by the user from those caused
     * by setSelection, since both arrive through onItemSelected.
     */
    public class QuantityChangeListener implements View.OnTouchListener, AdapterView.OnItemSelectedListener {
        CartItem item;
        boolean userTouched = false;
        SelectionCallback callback;

        public QuantityChangeListener(CartItem item, SelectionCallback callback) {
            this.item = item;
            this.callback = callback;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch to the spinner, so it still opens its dropdown.
            userTouched = true;
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
            // update db
            if (userTouched && PrefsManager.getInstance().isLoggedIn(context)) {
                try {
                    CartItem cartItem = item;
                    String goodsId = cartItem.getGoodsId();
                    ContentValues values = new ContentValues();
                    // The selected entry is the quantity itself as a string, e.g. "4" at position
                    // 3.
                    String selectedQty = String.valueOf(adapterView.getSelectedItem());
                    values.put("qty", selectedQty);
                    values.put("last_modified_time",
                            SammydressUtils.getInstance().getTimeInSeconds2());
                    // Updates the cart row matching both the stored user id (default "0") and this
                    // goods id, setting the new quantity and a last-modified time.
                    int affectedRows = context.getContentResolver().update(CartUri.CONTENT_URI,
                            values, "user_id=? and goods_id=?",
                            new String[]{PrefsManager.getInstance().getString(context, "prefs_user_id", "0"), goodsId});
                    Logger.debug("CartFragment", "商品" + goodsId + "购买数量更改为:" + selectedQty + ",受影响行数:" + affectedRows);
                    cartItem.setQty(selectedQty);
                    // The footer sits at position items.size(), so this rebinds only the total.
                    notifyItemChanged(items.size());

                    // 判断之前是否显示STOKER LIMIT
                    if ("1".equals(item.getErrorType())) {
                        // Compares the new quantity with the limit taken from the error
                        // description the same way as in onBindViewHolder: "x|5" allows up to 5.
                        int selectedQuantity = Integer.valueOf((String) adapterView.getSelectedItem());
                        String errorDescription = item.getErrorDescription();
                        int maxQuantity = Integer.valueOf(errorDescription.substring(errorDescription.indexOf("|") + 1));
                        Logger.debug("CartFragment", "此商品为库存不足商品，当前数量为:" + selectedQuantity + ",允许购买的最大数量为:" + maxQuantity);
                        //当前所选数量不超过最大允许购买数量
                        if (selectedQuantity <= maxQuantity) {
                            Logger.debug("CartFragment", "已将商品数量修改为小于或等于库存量，取消显示STOCK LIMIT");
                            // Clearing the error type makes the next bind of this row hide the
                            // banner and enable the spinner.
                            item.setErrorType(null);
                            // refresh the row of this cart item, not the spinner's position
                            int itemPosition = items.indexOf(item);
                            if (itemPosition >= 0) {
                                notifyItemChanged(itemPosition);
                            }
                        }else{
                            Logger.debug("CartFragment", "商品数量大于库存量，显示STOCK LIMIT");
                        }
                    }

                    if (listener != null) {
                        Logger.debug("CartFragment", "对商品" + goodsId + "修改数量后，该商品与服务器进行同步");
                        listener.onItemsUpdated(items);
                    }
                    // Disarms the flag so later programmatic selections are not taken as user
                    // changes. If any other exception is thrown above, the flag stays set.
                    userTouched = false;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onItemsUpdated(items);
                    }
                    userTouched = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Disarms the flag before the callback: the callback's own setSelection call then
                // comes back here with the flag unset and is ignored.
                if (callback != null && userTouched) {
                    userTouched = false;
                    callback.onSelectionCancelled();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }
}
