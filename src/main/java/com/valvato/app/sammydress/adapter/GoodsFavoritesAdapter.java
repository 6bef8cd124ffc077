/*
 * Backs the favorites list: each Favorite becomes a card with image, name, prices formatted with
 * the stored currency rate and symbol, size text and an exclusive badge, followed by a single
 * footer row that shows a loading indicator, a retry button or nothing. getItemViewType marks the
 * footer with -2147483647 and cards with Integer.MIN_VALUE, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it according to the holder's class. Menu and card
 * taps go to an ItemListener, and retry taps go to a RefreshListener. Only setCurrency refreshes
 * the list itself; after the other mutators, the caller must notify the RecyclerView.
 */
package com.valvato.app.sammydress.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.mode.Favorite;
import com.valvato.app.sammydress.object.RefreshListener;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.library.util.log.Logger;
import com.valvato.library.util.NumberUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GoodsFavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String logTag = GoodsFavoritesAdapter.class.getSimpleName();

    private List<Favorite> products;
    private Context context;
    /**
     * Fixed at 1, so the footer row is counted even when there are no favorites; in that case it
     * binds with both of its containers hidden.
     */
    private int footerCount;
    private LOAD_STATE loadState;

    private String rateValue;
    private String currencySymbol;

    /**
     * Five placeholder colors; each bind picks one at random for the card image while it loads.
     */
    private int[] backgroundColors;

    RefreshListener retryListener;
    ItemListener itemListener;

    public GoodsFavoritesAdapter(Context context) {
        this.context = context;
        products = new ArrayList<>();
        footerCount = 1;
        loadState = LOAD_STATE.LOADING;

        backgroundColors = new int[]{R.color.goods_item_bg_one, R.color.goods_item_bg_two,
                R.color.goods_item_bg_three, R.color.goods_item_bg_four, R.color.goods_item_bg_five};

        // Rate and symbol come from preferences as strings, with "1" and "$" when nothing is
        // stored, and are handed unchanged to formatPrice for every price.
        rateValue = PrefsManager.getInstance().getString(context, "prefs_ratevalue", "1");
        currencySymbol = PrefsManager.getInstance().getString(context, "prefs_currencyvalue", "$");
    }

    /**
     * Calls notifyDataSetChanged so every visible card formats its prices again with the new rate
     * and symbol.
     */
    public void setCurrency(String rate, String currencySymbol) {
        this.rateValue = rate;
        this.currencySymbol = currencySymbol;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so edits through it change what the adapter
     * shows.
     */
    public List<Favorite> getProducts() {
        return products;
    }

    /**
     * Out-of-range indexes are ignored, e.g. with 3 favorites an index of 3 or -1 removes nothing;
     * no change is announced, so the caller must notify the RecyclerView.
     */
    public void removeProduct(int index) {
        if (index < 0) {
            return;
        }

        if (products != null && index < products.size()) {
            products.remove(index);
        }
    }

    /**
     * Keeps the caller's list object itself, so the caller's later edits to it change what the
     * adapter shows.
     */
    public void setProducts(List<Favorite> products) {
        this.products = products;
    }

    public void clearProducts() {
        if (products != null) {
            products.clear();
        }
    }

    /**
     * Appends after the current entries, which pushes the footer down; a null argument makes
     * addAll throw.
     */
    public void addProducts(List<Favorite> addProducts) {
        this.products.addAll(addProducts);
    }

    public void setLoadState(LOAD_STATE state) {
        this.loadState = state;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // footer view type
        if (viewType == -2147483647) {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_footerview, parent, false);
            return new FooterViewHolder(footerView);
        }

        // Any other view type, in practice Integer.MIN_VALUE, gets a favorite card.
        View goodsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_favorites_item, parent, false);
        return new GoodsViewHolder(goodsView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof GoodsViewHolder) {
            GoodsViewHolder viewHolder = (GoodsViewHolder) holder;
            // There is no header row, so the adapter position is the list index; the footer
            // position equals products.size() and never binds as a card.
            final Favorite favorite = products.get(position);

            String iconUri = favorite.getGoodsGrid();
            String goodsName = favorite.getGoodsTitle();
            String marketPrice = favorite.getMarketPrice();
            String shopPrice = favorite.getShopPrice();
            String briefMes = favorite.getGoodsSize();

            // A new random index from 0 to 4 is drawn on every bind, so a recycled card can show a
            // different placeholder color each time.
            Random random = new Random();
            int backgroundIndex = random.nextInt(5);

            viewHolder.getNameView().setText(goodsName);
            viewHolder.getMarkPriceView().setText(SammydressUtils.getInstance().formatPrice(marketPrice, currencySymbol, rateValue));
            // The market price is formatted but its view is hidden on every card, so only the shop
            // price is visible.
            viewHolder.getMarkPriceView().setVisibility(View.GONE);
            viewHolder.getAttrView().setText(briefMes);
            viewHolder.getShopPriceView().setText(SammydressUtils.getInstance().formatPrice(shopPrice, currencySymbol, rateValue));

            Picasso.with(context).load(iconUri).placeholder(backgroundColors[backgroundIndex]).into(viewHolder.getIcon());

            // The position passed to onMenuClick is the one captured when this holder was last
            // bound.
            viewHolder.getMenuLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onMenuClick(v, position, favorite);
                    }
                }
            });
            viewHolder.getCardView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemClick(favorite);
                    }
                }
            });

            // The note field is read as a number, and only values above 0 show the badge; the else
            // branch matters because a recycled holder may still have the badge visible from
            // another favorite.
            double exclusive = NumberUtils.toDouble(favorite.getNote());
            if (exclusive > 0.0d) {
                viewHolder.getExclusiveIcon().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getExclusiveIcon().setVisibility(View.GONE);
            }

            Logger.debug(logTag, favorite.toString());
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            // With no favorites, the footer shows neither the spinner nor the retry button,
            // whatever loadState is.
            if (products != null && products.size() == 0) {
                viewHolder.getIndicatorContainer().setVisibility(View.GONE);
                viewHolder.getTryAgainContainer().setVisibility(View.GONE);
            } else {
                // Otherwise the footer follows loadState: LOADING shows the spinner, LOAD_FAILED
                // shows the retry container, and LOAD_END hides both.
                if (loadState == LOAD_STATE.LOADING) {
                    viewHolder.getIndicatorContainer().setVisibility(View.VISIBLE);
                    viewHolder.getTryAgainContainer().setVisibility(View.GONE);
                } else if (loadState == LOAD_STATE.LOAD_FAILED) {
                    viewHolder.getIndicatorContainer().setVisibility(View.GONE);
                    viewHolder.getTryAgainContainer().setVisibility(View.VISIBLE);
                } else if (loadState == LOAD_STATE.LOAD_END) {
                    viewHolder.getIndicatorContainer().setVisibility(View.GONE);
                    viewHolder.getTryAgainContainer().setVisibility(View.GONE);
                }
            }

            // Retry is delegated to onTryAgain on the retry listener; with no listener set the
            // button does nothing.
            viewHolder.getTryAgainButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryListener != null) {
                        retryListener.onTryAgain();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One row per favorite plus the footer, e.g. 4 favorites give 5 rows with the footer at
        // position 4.
        return products.size() + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // -2147483647: footer view, Integer.MIN_VALUE: goods item view
        if (products == null || products.size() <= 0) {
            return -2147483647;
        }

        // The position just past the last favorite is the footer, e.g. with 4 favorites positions
        // 0 to 3 are cards and 4 is the footer.
        if (position == products.size()) {
            return -2147483647;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    public void setRetryListener(RefreshListener listener) {
        this.retryListener = listener;
    }

    public void setItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    /**
     * Looks up the card's child views once when the holder is created, so binds do not repeat
     * findViewById.
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder {

        private final ImageView icon;
        private final TextView nameView;
        private final CardView cardView;
        private final TextView markPriceView;
        private final TextView shopPriceView;
        private final TextView attrView;
        private final LinearLayout menuLayout;
        private final ImageView exclusiveIcon;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardView_goods);
            icon = (ImageView) itemView.findViewById(R.id.goods_icon);
            nameView = (TextView) itemView.findViewById(R.id.goods_name_tv);
            shopPriceView = (TextView) itemView.findViewById(R.id.goods_shop_price_tv);
            markPriceView = (TextView) itemView.findViewById(R.id.goods_mark_price_tv);
            // The strike-through is set once per holder here rather than on every bind, so it
            // stays when the holder is recycled.
            markPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            attrView = (TextView) itemView.findViewById(R.id.goods_attr_tv);
            menuLayout = (LinearLayout) itemView.findViewById(R.id.show_menu_layout);
            exclusiveIcon = (ImageView) itemView.findViewById(R.id.iv_mobile_exclusive);
        }

        public CardView getCardView() {
            return cardView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public TextView getShopPriceView() {
            return shopPriceView;
        }

        public TextView getMarkPriceView() {
            return markPriceView;
        }

        public TextView getAttrView() {
            return attrView;
        }

        public ImageView getIcon() {
            return icon;
        }

        public LinearLayout getMenuLayout() {
            return menuLayout;
        }

        public ImageView getExclusiveIcon() {
            return exclusiveIcon;
        }
    }

    /**
     * Holds the footer's spinner container, retry container and retry button, whose visibility
     * onBindViewHolder switches.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout tryAgainContainer;
        private final LinearLayout indicatorContainer;
        private final Button tryAgainButton;

        public FooterViewHolder(View itemView) {
            super(itemView);
            tryAgainContainer = (LinearLayout) itemView.findViewById(R.id.footer_try_again_container);
            indicatorContainer = (LinearLayout) itemView.findViewById(R.id.footer_indicator_container);
            tryAgainButton = (Button) itemView.findViewById(R.id.footer_try_again_button);
        }

        public LinearLayout getTryAgainContainer() {
            return tryAgainContainer;
        }

        public LinearLayout getIndicatorContainer() {
            return indicatorContainer;
        }

        public Button getTryAgainButton() {
            return tryAgainButton;
        }
    }

    /**
     * Read only when the footer is bound; it is set through setLoadState, which does not refresh
     * the footer itself.
     */
    public enum LOAD_STATE {
        LOADING,
        LOAD_END,
        LOAD_FAILED
    }

    /**
     * Receives card taps: the menu area reports the view, the bound position and the favorite,
     * while the whole card reports only the favorite.
     */
    public interface ItemListener {
        void onMenuClick(View buttonView, int position, Favorite favorite);

        void onItemClick(Favorite favorite);
    }

}
