/*
 * Backs a staggered-grid home feed whose rows are three full-width headers (banner pager,
 * horizontally scrolling categories, three promotion tiles), then one goods card per product, then
 * one full-width loading footer. getItemViewType maps each position to a reserved type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. The header
 * holders read adapter fields (banner adapter, categories, promotions, sizes) in their
 * constructors, so those setters must be called before the RecyclerView first creates them. The
 * list setters and setLoadState do not notify the RecyclerView themselves, so callers must refresh
 * it after changing data.
 */
package com.valvato.app.sammydress.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.config.UrlConstants;
import com.valvato.app.sammydress.mode.Category;
import com.valvato.app.sammydress.mode.Goods;
import com.valvato.app.sammydress.mode.PromotionItem;
import com.valvato.app.sammydress.object.ItemClickListener;
import com.valvato.app.sammydress.object.RefreshListener;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.app.sammydress.view.activity.community.CommunityActivity;
import com.valvato.app.sammydress.view.activity.product.GoodsByCategoryIdActivity;
import com.valvato.app.sammydress.view.activity.product.HomePromotionActivity;
import com.valvato.library.util.NumberUtils;
import com.valvato.library.util.log.Logger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeStaggeredGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Log tag; it is public and non-final, so other code can read or reassign it.
     */
    public static String TAG = HomeStaggeredGridAdapter.class.getSimpleName();

    /**
     * Used to inflate views, start activities from click handlers and give Picasso its context.
     */
    private Context context;
    private Resources resources;
    /**
     * Chooses the image density suffix for header images and sets the category scroll animation's
     * start offset.
     */
    private int screenWidth;
    /**
     * goods image and item view width
     */
    private int itemWidth;
    /**
     * goods item view height
     */
    private int itemHeight;
    /**
     * Height applied to the banner ViewPager on each bind of the banner row.
     */
    private int headerHeight;
    /**
     * half the height of the first promotion image
     */
    private int promotionHeight;
    /**
     * Read only when a banner holder is constructed, so setting it later has no effect on a holder
     * that already exists.
     */
    private BannerPagerAdapter bannerAdapter;
    private ItemClickListener goodsClickListener;
    /**
     * Told when the footer's try-again button is tapped.
     */
    private RefreshListener loadMoreListener;
    /**
     * goods data list
     */
    private ArrayList<Goods> goodsList;
    /**
     * Starts as an empty list; the category holder loops over it without a null check, so it must
     * never be set to null.
     */
    private ArrayList<Category> categories;
    /**
     * Has no default and is iterated without a null check when the promotion row is created, so
     * setPromotions must run first.
     */
    private ArrayList<PromotionItem> promotions;
    /**
     * Fixed at three rows (banner, category, promotion); goods indices are adapter positions minus
     * this value.
     */
    private int headerCount;
    private int footerCount;
    /**
     * Set after the first category bind and never reset, so the slide-in animation runs once per
     * adapter instance.
     */
    private boolean categoryAnimated;
    /**
     * Theme resource id for selectableItemBackground, or 0 if the theme does not define it.
     */
    private int selectableBackground;
    /**
     * Chooses what the footer shows when the goods list is non-empty.
     */
    private LOAD_STATE loadState;
    /**
     * Exchange rate and symbol passed to formatPrice; both are kept as strings.
     */
    private String rateValue;
    private String currencySymbol;
    //goods item image placeholder colors
    private int[] placeholderColors;

    /**
     * Footer states: LOADING shows the spinner, LOAD_FAILED shows the try-again row, LOAD_END
     * hides both.
     */
    public enum LOAD_STATE {
        LOADING, LOAD_END, LOAD_FAILED
    }

    /**
     * Calls notifyDataSetChanged so every visible card reformats its price with the new rate and
     * symbol.
     */
    public void setRateAndCurrency(String rate, String currencySign){
        this.rateValue = rate;
        this.currencySymbol = currencySign;
        notifyDataSetChanged();
    }

    /**
     * Sets the fixed header and footer counts, resolves theme and color resources, and loads the
     * saved rate and currency, using "1" and "$" when nothing is stored.
     */
    public HomeStaggeredGridAdapter(Context context){
        this.context = context;
        this.resources = context.getResources();
        this.goodsList = new ArrayList<Goods>();
        this.headerCount = 3;
        this.footerCount = 1;
        this.categoryAnimated = false;
        // obtainStyledAttributes resolves the attribute against the context's theme; recycle
        // releases the TypedArray once the id has been read.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        this.selectableBackground = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        this.loadState = LOAD_STATE.LOADING;
        this.categories = new ArrayList<Category>();
        // Five placeholder colors, matching the Random.nextInt(5) indices used when loading
        // images.
        this.placeholderColors = new int[] {R.color.goods_item_bg_one, R.color.goods_item_bg_two, R.color.goods_item_bg_three,
        R.color.goods_item_bg_four, R.color.goods_item_bg_five};
        PrefsManager prefsManager = PrefsManager.getInstance();
        this.rateValue = prefsManager.getString(context, "prefs_ratevalue", "1");
        this.currencySymbol = prefsManager.getString(context, "prefs_currencyvalue", "$");
    }

    /**
     * Returns the live list, not a copy, so edits made by the caller change what the adapter
     * shows.
     */
    public ArrayList<Goods> getGoods() {
        return this.goodsList;
    }

    /**
     * Keeps the caller's list by reference. Passing null would make getItemCount throw.
     */
    public void setGoods(ArrayList<Goods> goods) {
        this.goodsList = goods;
    }

    /**
     * Empties the list in place without notifying; getItemViewType then marks every row as footer.
     */
    public void clearGoods() {
        if (this.goodsList != null) {
            this.goodsList.clear();
        }
    }

    /**
     * Appends to the current list without notifying, so the caller must signal the inserted range.
     */
    public void addGoods(ArrayList<Goods> goods) {
        this.goodsList.addAll(goods);
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public void setPromotions(ArrayList<PromotionItem> promotions) {
        this.promotions = promotions;
    }


    public void setItemClickListener(ItemClickListener listener){
        this.goodsClickListener = listener;
    }

    public void setLoadMoreListener(RefreshListener listener) {
        this.loadMoreListener = listener;
    }

    public void setLoadState(LOAD_STATE loadState) {
        this.loadState = loadState;
    }

    /**
     * Card width in pixels; every photo height is scaled from it.
     */
    public void setItemWidth(int itemWidth) {
        Logger.debug(TAG, "goods image width:" + itemWidth);
        this.itemWidth = itemWidth;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public void setPromotionHeight(int promotionHeight) {
        this.promotionHeight = promotionHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setBannerAdapter(BannerPagerAdapter bannerAdapter) {
        Logger.debug(TAG, "setBannerAdapter");
        this.bannerAdapter = bannerAdapter;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        Logger.debug(TAG, "onCreateViewHolder");
        // The reserved type values are Integer.MIN_VALUE plus 1 (footer), 2 (banner), 3 (category)
        // and 4 (promotion); goods cards use Integer.MIN_VALUE itself and fall into the final
        // branch.
        if (type == -2147483647) {
            // footer
            View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.goods_footerview, viewGroup, false);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) v1.getLayoutParams();
            layoutParams.setFullSpan(true);
            v1.setLayoutParams(layoutParams);
            return new FooterViewHolder(v1);
        } else if (type == -2147483646) {
            // banner header
            View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_header_banner, viewGroup, false);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) v1.getLayoutParams();
            layoutParams.setFullSpan(true);
            v1.setLayoutParams(layoutParams);
            return new BannerViewHolder(v1);
        } else if (type == -2147483645) {
            // category header
            View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_header_category, viewGroup, false);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) v1.getLayoutParams();
            layoutParams.setFullSpan(true);
            v1.setLayoutParams(layoutParams);
            return new CategoryViewHolder(v1);
        } else if (type == -2147483644) {
            // promotion header
            View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_header_promotion, viewGroup, false);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) v1.getLayoutParams();
            layoutParams.setFullSpan(true);
            v1.setLayoutParams(layoutParams);
            return new PromotionViewHolder(v1);
        } else {
            View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_goods_item, viewGroup, false);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) v1.getLayoutParams();
            layoutParams.setFullSpan(false);
            v1.setLayoutParams(layoutParams);
            return new GoodsViewHolder(v1);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        Logger.debug(TAG, "onBindViewHolder");
        if (viewHolder instanceof GoodsViewHolder) {
            final GoodsViewHolder goodsHolder = (GoodsViewHolder) viewHolder;
            // Goods index is the position minus the three header rows, so position 3 is goods 0.
            Goods goods = goodsList.get(position-headerCount);
            String itemPriceStr = goods.getShopPrice();
            String goodsPhotoUri = goods.getImageForScreen(this.context);
            Logger.debug(TAG, "homefragment goodsPhotoUri:" + goodsPhotoUri);
            int itemImageHeight = 0;
            int itemImageWidth = 0;
            String goodsImageSize = goods.getImageSizeJsonobjectStr();
            // A non-numeric or null discount throws and is caught here. The save badge is then
            // hidden.
            try {
                String bestSavePricePercent = goods.getPromoteZhekou();
                // A discount of "15" shows the badge with "15%"; "0" or a negative value hides it.
                if (Integer.parseInt(bestSavePricePercent) > 0) {
                    goodsHolder.getSavePriceLayout().setVisibility(View.VISIBLE);
                    goodsHolder.getSavePercentText().setText(bestSavePricePercent+ "%");
                } else {
                    goodsHolder.getSavePriceLayout().setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                goodsHolder.getSavePriceLayout().setVisibility(View.GONE);
            }

            Random random = new Random();
            // Random index from 0 to 4 into placeholderColors, so placeholder colors vary between
            // binds.
            final int placeholderColor = random.nextInt(5);
            
            Logger.debug(TAG, "goodsImageSize:" + goodsImageSize);
            Logger.debug(TAG, "goodsPhotoUri:" + goodsPhotoUri);
            /* extended data get width and Height */
            if (!"".equals(goodsImageSize)) {
                try {
                    JSONObject obj = new JSONObject(goodsImageSize);
                    goodsImageSize = obj.optString("goods_img");
                    // A bare "x" would split into an empty array, so it is skipped and the card
                    // stays square.
                    if (!"x".equals(goodsImageSize)) {
                        String[] sizes = goodsImageSize.split("x");
                        itemImageWidth = Integer.valueOf(sizes[0]);
                        itemImageHeight = Integer.valueOf(sizes[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // itemHeight is shared scratch: each bind and each finished image load overwrites it.
            // With width 300 and a 600x800 image, integer math gives 300 * 800 / 600 = 400 pixels
            // high.
            if (itemImageHeight == 0) {
                itemHeight = itemWidth;
            } else {
                itemHeight = (int) (itemWidth * itemImageHeight / itemImageWidth);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
            Logger.debug(TAG, "Home item height:" + itemHeight);
            goodsHolder.getPhoto().setLayoutParams(layoutParams);

            goodsHolder.getPriceText().setText(SammydressUtils.getInstance().formatPrice(itemPriceStr, currencySymbol, rateValue));
            // The listener receives the adapter position captured at bind time, which includes the
            // header offset; the goods index is position minus headerCount.
            goodsHolder.getCardView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (goodsClickListener != null) {
                        goodsClickListener.onItemClick(goodsHolder.getCardView(), position);
                    }
                }
            });

            // Loads the photo with a random color placeholder. When it succeeds the callback crops
            // white margins and resizes the view to the cropped proportions.
            Picasso.with(context).load(goodsPhotoUri).placeholder(placeholderColors[placeholderColor])
                    .into(goodsHolder.getPhoto(), new Callback() {
                        @Override
                        public void onSuccess() {
                            // A non-bitmap drawable fails the cast and ends the callback, leaving
                            // Picasso's image and the size set at bind time.
                            Drawable d = goodsHolder.getPhoto().getDrawable();
                            BitmapDrawable bd;
                            try {
                                bd = (BitmapDrawable) d;
                            } catch (Exception e) {
                                e.printStackTrace();
                                bd = null;
                            }
                            if (bd == null) {
                                return;
                            }
                            // Only a cropped bitmap that differs from the loaded one, by hashCode,
                            // and is not recycled replaces the image. Float division keeps the
                            // ratio exact: width 300 with a 500x700 crop gives 420.
                            SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(SammydressUtils.cropWhiteMargin(bd.getBitmap()));
                            if (bitmap.get() != null && bd.getBitmap() != null &&
                            bitmap.get().hashCode() != bd.getBitmap().hashCode() && !bitmap.get().isRecycled()) {
                                itemHeight = (int)(itemWidth * bitmap.get().getHeight() / Float.valueOf(bitmap.get().getWidth()));
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                                d = new BitmapDrawable(bitmap.get());
                                goodsHolder.getPhoto().setImageDrawable(d);
                                goodsHolder.getPhoto().setLayoutParams(layoutParams);
                            }
                        }

                        @Override
                        public void onError() {
                            
                        }
                    });

            /** check whether a goods is exclusive for mobile */
            double priceMobile = NumberUtils.toDouble(goods.getShopExtraPrice());
            // A mobile-only extra price above zero shows the exclusive icon. The parsed value is
            // compared with 0, so any value parsing to 0 or less hides it.
            if (priceMobile > 0) {
                goodsHolder.getMobileExclusiveIcon().setVisibility(View.VISIBLE);
            } else {
                goodsHolder.getMobileExclusiveIcon().setVisibility(View.GONE);
            }

        } else if (viewHolder instanceof BannerViewHolder) {
            Logger.debug(TAG, "HeaderViewHolder");
            BannerViewHolder headerHolder = (BannerViewHolder) viewHolder;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerHolder.getPager().getLayoutParams();
            // Sets the pager height on every bind so the banner follows the latest headerHeight.
            layoutParams.height = headerHeight;
            headerHolder.getPager().setLayoutParams(layoutParams);
        } else if (viewHolder instanceof FooterViewHolder) {
            final FooterViewHolder footerHolder = (FooterViewHolder) viewHolder;
            // With no goods both footer parts are hidden whatever loadState is; this also applies
            // while every row is typed as footer.
            if (goodsList != null && goodsList.size() == 0) {
                footerHolder.getIndicatorContainer().setVisibility(View.GONE);
                footerHolder.getTryAgainContainer().setVisibility(View.GONE);
            } else if (loadState == LOAD_STATE.LOADING) {
                footerHolder.getIndicatorContainer().setVisibility(View.VISIBLE);
                footerHolder.getTryAgainContainer().setVisibility(View.GONE);
            } else if (loadState == LOAD_STATE.LOAD_FAILED) {
                footerHolder.getIndicatorContainer().setVisibility(View.GONE);
                footerHolder.getTryAgainContainer().setVisibility(View.VISIBLE);
            } else if (loadState == LOAD_STATE.LOAD_END) {
                footerHolder.getIndicatorContainer().setVisibility(View.GONE);
                footerHolder.getTryAgainContainer().setVisibility(View.GONE);
            }
            // The listener is replaced on each bind. Tapping shows the spinner at once, before the
            // listener's callback, so the footer looks busy during the retry.
            footerHolder.getTryAgainButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadMoreListener != null) {
                        footerHolder.getIndicatorContainer().setVisibility(View.VISIBLE);
                        footerHolder.getTryAgainContainer().setVisibility(View.GONE);
                        loadMoreListener.onTryAgain();
                    }
                }
            });

        } else if (viewHolder instanceof CategoryViewHolder) {
            CategoryViewHolder categoryHolder = (CategoryViewHolder) viewHolder;
            // Scrolls the category strip from screenWidth pixels back to 0 over 1200 ms, once per
            // adapter.
            if (!categoryAnimated) {
                categoryAnimated = true;
                ObjectAnimator animator = ObjectAnimator.ofInt(categoryHolder.getScrollView(), "scrollX", screenWidth, 0);
                animator.setDuration(1200).start();
            }
        }
    }


    @Override
    public int getItemCount() {
        // Always three headers and one footer, so 10 goods give 14 rows and an empty list gives 4.
        return goodsList.size() + headerCount + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        Logger.debug(TAG, "getItemViewType");
        if (goodsList != null && goodsList.size() > 0) {
            if (position == 0) {
                return -2147483646;
            } else if (position == 1) {
                return -2147483645;
            } else if (position == 2) {
                return -2147483644;
            } else if (position == goodsList.size() + headerCount) {
                return -2147483647;
            } else {
                return Integer.MIN_VALUE;
            }
        }
        return -2147483647;
    }


    /**
     * Holds the footer's spinner container, the try-again container and the retry button.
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
     * Builds the three promotion tiles in its constructor from the promotions list and
     * promotionHeight. Each item's type string "1", "2" or "3" picks its tile, and items with
     * other types are skipped.
     */
    class PromotionViewHolder extends RecyclerView.ViewHolder {
        private final ImageView promotionOneView;
        private final ImageView promotionTwoView;
        private final ImageView promotionThreeView;
        private final View rippleOneView;
        private final View rippleTwoView;
        private final View rippleThreeView;

        public PromotionViewHolder(View itemView) {
            super(itemView);

            promotionOneView = (ImageView) itemView.findViewById(R.id.promotion_one);
            promotionTwoView = (ImageView) itemView.findViewById(R.id.promotion_two);
            promotionThreeView = (ImageView) itemView.findViewById(R.id.promotion_three);
            rippleOneView = (View) itemView.findViewById(R.id.ripple_promotion_one);
            rippleTwoView = (View) itemView.findViewById(R.id.ripple_promotion_two);
            rippleThreeView = (View) itemView.findViewById(R.id.ripple_promotion_three);

            // The first tile is twice promotionHeight, matching the field's note that it stores
            // half that image's height.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) promotionOneView.getLayoutParams();
            layoutParams.height = promotionHeight * 2;
            promotionOneView.setLayoutParams(layoutParams);

            for (int i = 0; i < promotions.size(); i++) {
                PromotionItem item = promotions.get(i);
                String imagename = item.getImageName();
                String promoteType = item.getType();
                String formatPromoter;
                // Widths of 1020 and above load the "@3x" image, 680 to 1019 load "@2x", and
                // narrower screens load the plain ".jpg".
                if (screenWidth >= 1020) {
                    formatPromoter = UrlConstants.appBaseUrl + "temp/default/images/home/promote/" + imagename + "@3x.jpg";
                } else if (screenWidth >= 680) {
                    formatPromoter = UrlConstants.appBaseUrl + "temp/default/images/home/promote/" + imagename + "@2x.jpg";
                } else {
                    formatPromoter = UrlConstants.appBaseUrl +  "temp/default/images/home/promote/" + imagename + ".jpg";
                }
                Logger.debug(TAG, "formatPromoter:" + formatPromoter);
                // When several items share a type, each later load targets the same view, so that
                // tile shows whichever image Picasso delivers last.
                if ("1".equals(promoteType)) {
                    Random random = new Random();
                    int placeholderColor = random.nextInt(5);
                    if (!"".equals(formatPromoter)) {
                        Picasso.with(context).load(formatPromoter).placeholder(placeholderColors[placeholderColor]).into(promotionOneView);
                    } else {
                        promotionOneView.setImageResource(placeholderColors[placeholderColor]);
                    }
                } else if ("2".equals(promoteType)) {
                    Random random = new Random();
                    int placeholderColor = random.nextInt(5);
                    if (!"".equals(formatPromoter)) {
                        Picasso.with(context).load(formatPromoter).placeholder(placeholderColors[placeholderColor]).into(promotionTwoView);
                    } else {
                        promotionTwoView.setImageResource(placeholderColors[placeholderColor]);
                    }
                } else if ("3".equals(promoteType)) {
                    Random random = new Random();
                    int placeholderColor = random.nextInt(5);
                    if (!"".equals(formatPromoter)) {
                        Picasso.with(context).load(formatPromoter).placeholder(placeholderColors[placeholderColor]).into(promotionThreeView);
                    } else {
                        promotionThreeView.setImageResource(placeholderColors[placeholderColor]);
                    }
                }
            }

            // One listener class serves all three ripple overlays and tells them apart by view id.
            rippleOneView.setOnClickListener(new PromotionClickListener());
            rippleTwoView.setOnClickListener(new PromotionClickListener());
            rippleThreeView.setOnClickListener(new PromotionClickListener());
        }
    }

    /**
     * Starts HomePromotionActivity with a title and action key for the first two tiles, or
     * CommunityActivity for the third. Clicks from any other view id do nothing.
     */
    public class PromotionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ripple_promotion_one:
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Free Shipping");
                    bundle.putString("action", "free_shipping");
                    Intent intent = new Intent(context, HomePromotionActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    break;
                case R.id.ripple_promotion_two:
                    bundle = new Bundle();
                    bundle.putString("title", "Clearance");
                    bundle.putString("action", "clearance");
                    intent = new Intent(context, HomePromotionActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    break;
                case R.id.ripple_promotion_three:
                    intent = new Intent(context, CommunityActivity.class);
                    context.startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Inflates one menu item per category into the horizontal list when the holder is created. The
     * strip therefore reflects the categories set before creation and does not change on
     * rebinding.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final HorizontalScrollView scrollView;
        private final LinearLayout categoryList;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            scrollView = (HorizontalScrollView) itemView.findViewById(R.id.home_header_scrollview);
            categoryList = (LinearLayout) itemView.findViewById(R.id.home_header_horizontal_list);

            for (int i = 0; i < categories.size(); i++) {
                final int categoryId;
                final String categoryName;
                Category category = categories.get(i);
                categoryId = category.getCatId();
                categoryName = category.getName();
                // Inflated with a null parent, so the item's root layout params from XML are not
                // applied before addView gives it the LinearLayout's defaults.
                View view = LayoutInflater.from(context).inflate(R.layout.home_custom_menu_item, null);
                ImageView categoryIconView = (ImageView) view.findViewById(R.id.home_banner_category_icon);
                TextView categoryNameView = (TextView) view.findViewById(R.id.home_banner_category_title);
                View categoryRipple = (View) view.findViewById(R.id.home_banner_category_ripple);

                String formatCategory = "";
                try {
                    // The name is URI-encoded so spaces and symbols can form part of the image
                    // path; if encoding throws, the path uses the empty name.
                    formatCategory = Uri.encode(categoryName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.debug(TAG, "Home Category Name:" + formatCategory);

                String url;
                // Same density thresholds as the promotion images: 1020 and above load @3x, 680
                // and above load @2x.
                if (screenWidth >= 1020) {
                    url = UrlConstants.appBaseUrl + "temp/default/images/home/cat/" + formatCategory + "@3x.jpg";
                } else if (screenWidth >= 680) {
                    url = UrlConstants.appBaseUrl + "temp/default/images/home/cat/" + formatCategory + "@2x.jpg";
                } else {
                    url = UrlConstants.appBaseUrl + "temp/default/images/home/cat/" + formatCategory + ".jpg";
                }
                Logger.debug(TAG, "formatCategory:" + url);

                Random random = new Random();
                int placeholderColor = random.nextInt(5);
                if (!"".equals(url)) {
                    Picasso.with(context).load(url).placeholder(placeholderColors[placeholderColor]).into(categoryIconView);
                } else {
                    categoryIconView.setImageResource(placeholderColors[placeholderColor]);
                }

                // The label is upper-cased for display, while the unchanged name and its id are
                // put in the extras for the category screen.
                categoryNameView.setText(categoryName.toUpperCase());
                categoryRipple.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("CATEGORY_NAME", categoryName);
                        bundle.putInt("CATEGORY_ID", categoryId);
                        Intent intent = new Intent(context, GoodsByCategoryIdActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                categoryList.addView(view);
            }

        }

        public HorizontalScrollView getScrollView() {
            return scrollView;
        }
    }

    /**
     * Connects the shared banner adapter and page indicator once at creation, or hides the whole
     * container when no adapter is set or it has no pages.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        private final ViewPager pager;
        private final RelativeLayout container;
        private final CirclePageIndicator indicator;

        public BannerViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.home_banner_header_container);
            pager = (ViewPager) itemView.findViewById(R.id.home_banner_pager);
            indicator = (CirclePageIndicator) itemView.findViewById(R.id.home_banner_indicator);

            if (bannerAdapter != null && bannerAdapter.getCount() > 0) {
                pager.setAdapter(bannerAdapter);
                indicator.setViewPager(pager);
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }
        }

        public ViewPager getPager() {
            return pager;
        }
    }

    /**
     * Looks up a goods card's views once so each bind can reuse them.
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout root;
        private final TextView priceText;
        private final LinearLayout savePriceLayout;
        private final ImageView photo;
        private final TextView savePercentText;
        private final CardView cardView;
        private final ImageView mobileExclusiveIcon;

        public GoodsViewHolder(View itemView) {
            super(itemView);

            root = (RelativeLayout) itemView.findViewById(R.id.goods_root);
            cardView = (CardView) itemView.findViewById(R.id.cardView_goods);
            priceText = (TextView) itemView.findViewById(R.id.goods_price);
            savePercentText = (TextView) itemView.findViewById(R.id.goods_save_price_percent);
            savePriceLayout = (LinearLayout) itemView.findViewById(R.id.goods_save_price_layout);
            photo = (ImageView) itemView.findViewById(R.id.goods_photo);
            mobileExclusiveIcon = (ImageView) itemView.findViewById(R.id.iv_mobile_exclusive);
        }

        public LinearLayout getSavePriceLayout() {
            return savePriceLayout;
        }

        public TextView getPriceText() {
            return priceText;
        }

        public ImageView getPhoto() {
            return photo;
        }

        public TextView getSavePercentText() {
            return savePercentText;
        }

        public CardView getCardView() {
            return cardView;
        }

        public ImageView getMobileExclusiveIcon() {
            return this.mobileExclusiveIcon;
        }
    }
}
