/*
 * Feeds a RecyclerView in a staggered grid with one cell per Goods and a single full-span footer
 * after them, so the item count is the goods count plus footerCount. Each goods cell gets an image
 * whose height follows the width from setGoodsImageWidth and the size string in the goods data.
 * After Picasso loads the picture, the bitmap goes through cropWhiteMargin and the height may be
 * set again. The footer shows a loading indicator, a retry button or nothing, depending on
 * loadState and on whether any goods exist. setGoodsList, addGoodsList, clearGoodsList and
 * setLoadState do not notify the RecyclerView, so the caller notifies after them;
 * setRateAndCurrency does notify.
 */
package com.valvato.app.sammydress.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.mode.Goods;
import com.valvato.app.sammydress.object.ItemClickListener;
import com.valvato.app.sammydress.object.RefreshListener;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.library.util.NumberUtils;
import com.valvato.library.util.log.Logger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class StaggeredGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static String TAG = "StaggeredGridAdapter";
    /**
     * The two view types only need to differ from each other; getItemViewType returns
     * VIEWTYPE_ITEM for goods positions and VIEWTYPE_FOOTER for every position after them.
     */
    private static final int VIEWTYPE_ITEM = Integer.MIN_VALUE;
    private static final int VIEWTYPE_FOOTER = Integer.MIN_VALUE + 1;
    private Context context;
    private ArrayList<Goods> goodsList;
    /**
     * Set from outside with setGoodsImageWidth; until then it is 0, and every image is given a 0
     * by 0 size.
     */
    private int goodsImageWidth;
    /**
     * Written on every bind and in each load callback just before it is used, so it holds no
     * lasting value for any one cell.
     */
    private int goodsImageHeight;
    /**
     * Set to 1 in the constructor and not changed by any method of this class, so exactly one
     * footer follows the goods.
     */
    private int footerCount;
    private int[] placeholderColors;
    private LOAD_STATE loadState;
    private RefreshListener footerClickListener;
    private ItemClickListener goodsClickListener;
    private boolean footerHidden;
    private String rateValue;
    private String currencyValue;

    /**
     * Replaces the rate and currency read from preferences and rebinds every cell, so prices are
     * formatted again.
     */
    public void setRateAndCurrency(String rateValue, String currencyValue) {
        this.rateValue = rateValue;
        this.currencyValue = currencyValue;
        notifyDataSetChanged();
    }

    public StaggeredGridAdapter(Context context) {
        this.context = context;
        goodsList = new ArrayList<>();
        footerCount = 1;
        // Starts in LOADING, so once goods exist the footer shows the indicator until the first
        // setLoadState.
        loadState = LOAD_STATE.LOADING;
        placeholderColors = new int[]{R.color.goods_item_bg_one, R.color.goods_item_bg_two, R.color.goods_item_bg_three, R.color.goods_item_bg_four, R.color.goods_item_bg_five};
        // The defaults "1" and "$" apply when the preferences hold no value.
        rateValue = PrefsManager.getInstance().getString(context, "prefs_ratevalue", "1");
        currencyValue = PrefsManager.getInstance().getString(context, "prefs_currencyvalue", "$");
    }

    public ArrayList<Goods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(ArrayList<Goods> goodsList) {
        this.goodsList = goodsList;
    }

    /**
     * Appends to the current list; the caller notifies the RecyclerView, for example with
     * notifyItemRangeInserted, since this method does not.
     */
    public void addGoodsList(ArrayList<Goods> goodsList) {
        this.goodsList.addAll(goodsList);
    }

    /**
     * Empties the same list object, so a list obtained earlier from getGoodsList is emptied too.
     */
    public void clearGoodsList() {
        if (goodsList != null) {
            goodsList.clear();
        }
    }

    public void setGoodsClickListener(ItemClickListener goodsClickListener) {
        this.goodsClickListener = goodsClickListener;
    }

    public void setFooterClickListener(RefreshListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    /**
     * The footer shows the new state only when it is bound again, so a notify call for the footer
     * position follows this.
     */
    public void setLoadState(LOAD_STATE loadState) {
        this.loadState = loadState;
    }

    public void setGoodsImageWidth(int width) {
        Logger.debug(TAG, "goods image width:" + width);
        this.goodsImageWidth = width;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.debug(TAG, "onCreateViewHolder");
        if (viewType == VIEWTYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_footerview, parent, false);
            // Full span stretches the footer across all columns of the staggered grid, while goods
            // cells below take a single column.
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            params.setFullSpan(true);
            view.setLayoutParams(params);
            return new FooterViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_goods_item, parent, false);
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        params.setFullSpan(false);
        view.setLayoutParams(params);
        return new GoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Logger.debug(TAG, "onBindViewHolder");
        if (holder instanceof GoodsViewHolder) {
            final GoodsViewHolder goodsHolder = (GoodsViewHolder) holder;
            // getItemViewType returns the item type only for positions below goodsList.size(), so
            // this index is in range.
            Goods goods = goodsList.get(position);
            String goodsName = goods.getGoodsTag();
            String goodsPrice = goods.getShopPrice();
            String goodsPhotoUri = goods.getImageForScreen(context);
            final String goodsImageSize = goods.getImageSizeJsonobjectStr();
            try {
                String promoteZhekou = goods.getPromoteZhekou();
                // promoteZhekou must be an integer string; e.g. "30" shows "30%", while "0", a
                // negative value, null or a non-number hides the layout, the last two through the
                // catch.
                if (Integer.parseInt(promoteZhekou) > 0) {
                    goodsHolder.getSavePriceLayout().setVisibility(View.VISIBLE);
                    goodsHolder.getSavePercentTextView().setText(promoteZhekou + "%");
                } else {
                    goodsHolder.getSavePriceLayout().setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                goodsHolder.getSavePriceLayout().setVisibility(View.GONE);
            }
            Random random = new Random();
            // A random placeholder color is chosen on every bind, so a cell may change color when
            // it is rebound.
            int colorIndex = random.nextInt(5);
            Logger.debug(TAG, "goodsImageSize:" + goodsImageSize);
            Logger.debug(TAG, "goodsPhotoUri:" + goodsPhotoUri);
            int width = 0;
            int height = 0;
            if (!"".equals(goodsImageSize) && goodsImageSize != null) {
                try {
                    JSONObject object = new JSONObject(goodsImageSize);
                    String goodsImg = object.optString("goods_img");
                    // goods_img holds WIDTHxHEIGHT, e.g. "400x600" gives width 400 and height 600;
                    // the bare "x" and a missing key both leave the two values at 0.
                    if (!"x".equals(goodsImg)) {
                        String[] split = goodsImg.split("x");
                        width = Integer.valueOf(split[0]);
                        height = Integer.valueOf(split[1]);
                    }
                } catch (JSONException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    // A malformed value is only printed; height then stays 0, which selects the
                    // square fallback below.
                    e.printStackTrace();
                }
            }
            // Without a height the cell is square; otherwise the integer ratio applies, e.g. width
            // 360 with size 400x600 gives 360 * 600 / 400 = 540.
            if (height == 0) {
                goodsImageHeight = goodsImageWidth;
            } else {
                goodsImageHeight = goodsImageWidth * height / width;
            }
            // Sizing the view before the load gives the cell an estimated height while the
            // placeholder shows.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(goodsImageWidth, goodsImageHeight);
            Logger.debug(TAG, "Home item height:" + goodsImageHeight);
            goodsHolder.getPhotoImageView().setLayoutParams(params);
            goodsHolder.getPriceTextView().setText(SammydressUtils.getInstance().formatPrice(goodsPrice, currencyValue, rateValue));
            goodsHolder.getCardView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (goodsClickListener != null) {
                        // Reports the card view with the adapter position captured at this bind.
                        goodsClickListener.onItemClick(goodsHolder.getCardView(), position);
                    }
                }
            });
            // After a successful load, the loaded bitmap is passed to cropWhiteMargin, and the
            // cell height is recomputed from the aspect ratio of the result when the result is
            // used.
            Picasso.with(context).load(goodsPhotoUri).placeholder(placeholderColors[colorIndex]).into(goodsHolder.getPhotoImageView(), new Callback() {
                @Override
                public void onSuccess() {
                    Drawable drawable = goodsHolder.getPhotoImageView().getDrawable();
                    BitmapDrawable bitmapDrawable;
                    try {
                        // A drawable that is not a BitmapDrawable makes the cast fail, and the
                        // callback then leaves the image as loaded.
                        bitmapDrawable = (BitmapDrawable) drawable;
                    } catch (Exception e) {
                        e.printStackTrace();
                        bitmapDrawable = null;
                    }
                    if (bitmapDrawable == null) {
                        return;
                    }
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    // The SoftReference is read again before each use below; a null result or a
                    // null loaded bitmap ends the callback with the image unchanged.
                    SoftReference<Bitmap> bitmapSoftReference = new SoftReference<Bitmap>(SammydressUtils.cropWhiteMargin(bitmap));
                    if (bitmapSoftReference.get() == null || bitmap == null) {
                        return;
                    }
                    // The image is replaced only by a returned bitmap whose hash code differs from
                    // that of the loaded one and that is not recycled; e.g. width 360 with a
                    // 300x450 result gives 360 * 450 / 300.0 = 540.
                    if (bitmapSoftReference.get().hashCode() != bitmap.hashCode() && !bitmapSoftReference.get().isRecycled()) {
                        goodsImageHeight = (int) (goodsImageWidth * bitmapSoftReference.get().getHeight() / Float.valueOf(bitmapSoftReference.get().getWidth()));
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(goodsImageWidth, goodsImageHeight);
                        BitmapDrawable bitmapDrawable2 = new BitmapDrawable(bitmapSoftReference.get());
                        goodsHolder.getPhotoImageView().setImageDrawable(bitmapDrawable2);
                        goodsHolder.getPhotoImageView().setLayoutParams(params);
                    }
                }

                @Override
                public void onError() {

                }
            });

            if (NumberUtils.toDouble(goods.getShopExtraPrice()) > 0) {
                goodsHolder.getExclusiveImageView().setVisibility(View.VISIBLE);
            } else {
                goodsHolder.getExclusiveImageView().setVisibility(View.GONE);
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // An empty goods list hides both indicators whatever loadState is, so an empty grid
            // shows no spinner.
            if (goodsList != null && goodsList.size() == 0) {
                //两个indicator都不显示
                footerViewHolder.getIndicatorContainer().setVisibility(View.GONE);
                footerViewHolder.getTryAgainContainer().setVisibility(View.GONE);
            } else if (loadState == LOAD_STATE.LOADING) {
                //显示正在导入数据indicator
                footerViewHolder.getIndicatorContainer().setVisibility(View.VISIBLE);
                footerViewHolder.getTryAgainContainer().setVisibility(View.GONE);
            } else if (loadState == LOAD_STATE.LOAD_FAILED) {
                //显示点击重新导入数据的布局
                footerViewHolder.getIndicatorContainer().setVisibility(View.GONE);
                footerViewHolder.getTryAgainContainer().setVisibility(View.VISIBLE);
            } else if (loadState == LOAD_STATE.LOAD_END) {
                //两个indicator都不显示
                footerViewHolder.getIndicatorContainer().setVisibility(View.GONE);
                footerViewHolder.getTryAgainContainer().setVisibility(View.GONE);
            }
            // The retry button forwards to onTryAgain on the footer listener, if one is set.
            footerViewHolder.getTryAgainButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (footerClickListener != null) {
                        footerClickListener.onTryAgain();
                    }
                }
            });
            if (footerHidden) {
                footerViewHolder.getRootView().setVisibility(View.GONE);
            } else {
                footerViewHolder.getRootView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        Logger.debug(TAG, "getItemCount");
        // With no goods the count is 1, so the footer alone is shown, at position 0.
        return goodsList.size() + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        Logger.debug(TAG, "getItemViewType");
        // Every position from goodsList.size() on is the footer; with an empty or null list, even
        // position 0 is.
        if (goodsList != null && goodsList.size() > 0 && position < goodsList.size()) {
            return VIEWTYPE_ITEM;
        }
        return VIEWTYPE_FOOTER;
    }

    /**
     * Looks up the views of the cell once, so each bind only sets content.
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rootLayout;
        private final CardView cardView;
        private final TextView priceTextView;
        private final TextView savePercentTextView;
        private final LinearLayout savePriceLayout;
        private final ImageView photoImageView;
        private final ImageView exclusiveImageView;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.goods_root);
            cardView = (CardView) itemView.findViewById(R.id.cardView_goods);
            priceTextView = (TextView) itemView.findViewById(R.id.goods_price);
            savePercentTextView = (TextView) itemView.findViewById(R.id.goods_save_price_percent);
            savePriceLayout = (LinearLayout) itemView.findViewById(R.id.goods_save_price_layout);
            photoImageView = (ImageView) itemView.findViewById(R.id.goods_photo);
            exclusiveImageView = (ImageView) itemView.findViewById(R.id.iv_mobile_exclusive);
        }

        public LinearLayout getSavePriceLayout() {
            return savePriceLayout;
        }

        public TextView getPriceTextView() {
            return priceTextView;
        }

        public TextView getSavePercentTextView() {
            return savePercentTextView;
        }

        public ImageView getPhotoImageView() {
            return photoImageView;
        }

        public CardView getCardView() {
            return cardView;
        }

        public ImageView getExclusiveImageView() {
            return exclusiveImageView;
        }
    }

    /**
     * Keeps the footer root, so a bind can hide the whole footer, along with its indicator and
     * retry views.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout indicatorContainer;
        private final LinearLayout tryAgainContainer;
        private final Button tryAgainButton;
        private View rootView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            tryAgainContainer = (LinearLayout) itemView.findViewById(R.id.footer_try_again_container);
            indicatorContainer = (LinearLayout) itemView.findViewById(R.id.footer_indicator_container);
            tryAgainButton = (Button) itemView.findViewById(R.id.footer_try_again_button);
        }

        public View getRootView() {
            return rootView;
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
     * Drives the footer in onBindViewHolder: LOADING shows the indicator, LOAD_FAILED shows the
     * retry button and LOAD_END shows neither.
     */
    public enum LOAD_STATE {
        LOADING, LOAD_END, LOAD_FAILED
    }
}
