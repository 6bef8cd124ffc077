/*
 * Shows a user's coupons in a RecyclerView as a heading row of three column titles, one row per
 * coupon, and a paging footer at the end. Callers append pages with addCoupons, choose which of
 * three layouts to show with setCouponType, and report paging progress with setLoadState. None of
 * these call a notify method, so the caller must tell the adapter its data changed.
 * getItemViewType maps each position to a footer, title or item type, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills it from the shared coupon list, couponType and
 * loadState. Coupon taps and footer retry taps go to listeners set from outside.
 */
package com.valvato.app.sammydress.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.mode.TemplateBean;
import com.valvato.app.sammydress.object.RefreshListener;
import com.valvato.library.util.log.Logger;

import java.util.ArrayList;

public class MyCouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String tag = MyCouponAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<TemplateBean> coupons;

    /**
     * Number of footer rows counted after the title and coupons in getItemCount; nothing here
     * changes it from 1.
     */
    private int footerCount;
    /**
     * Selects which column headings and which coupon field the rows show: types 1 and 3 show the
     * note, type 2 shows the extra text; it starts at 1.
     */
    private int couponType;
    /**
     * Drives the footer of a non-empty list: LOADING shows the indicator, LOAD_FAILED the retry
     * area, LOAD_END neither. It is read only when the footer is bound, so a change shows once
     * that row is rebound.
     */
    private LOAD_STATE loadState;
    /**
     * May stay null; coupon taps are dropped until one is set.
     */
    CouponClickListener clickListener;

    /**
     * Receives onTryAgain when the footer retry button is tapped; while null, those taps do
     * nothing.
     */
    RefreshListener loadMoreListener;

    public MyCouponAdapter(Context context) {
        this.context = context;
        coupons = new ArrayList<>();
        footerCount = 1;
        couponType = 1;

        loadState = LOAD_STATE.LOADING;
    }

    /**
     * Changes how title and coupon rows are bound; rows already on screen keep their text until
     * they are rebound.
     */
    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it alter what the
     * adapter shows.
     */
    public ArrayList<TemplateBean> getCoupons() {
        return coupons;
    }

    /**
     * Appends a page after the existing coupons; no notify call is made here, so the caller must
     * notify the adapter before the new rows appear.
     */
    public void addCoupons(ArrayList<TemplateBean> coupons) {
        this.coupons.addAll(coupons);
    }

    /**
     * Empties the list in place, so the list object handed out by getCoupons stays the one the
     * adapter uses.
     */
    public void clearCoupons(){
        if (coupons!=null){
            coupons.clear();
        }
    }

    public void setLoadState(LOAD_STATE loadState) {
        this.loadState = loadState;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -2147483647 is Integer.MIN_VALUE + 1, the footer type from getItemViewType, and
        // -2147483646 below is MIN_VALUE + 2 for the title; any other type, which getItemViewType
        // gives as Integer.MIN_VALUE, gets the coupon layout.
        if (viewType == -2147483647) { // footer
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_footerview, parent, false);
            return new CouponFooterViewHolder(footerView);
        } else if (viewType == -2147483646) { // title row
            View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_coupon_title, parent, false);
            return new CouponTitleViewHolder(titleView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_coupon_fragment_item, parent, false);
            return new CouponItemViewHolder(itemView);
        }
    }

    /**
     * Rows are told apart by holder class rather than position, so the holder built in
     * onCreateViewHolder decides which branch runs.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CouponItemViewHolder) {
            CouponItemViewHolder itemViewHolder = (CouponItemViewHolder) holder;
            // Row 0 is the title, so the coupon index is one less than the position: position 1
            // shows coupons.get(0).
            final TemplateBean coupon = coupons.get(position - 1);
            String code = coupon.getCaption();
            String expiry = coupon.getNote();
            String described = coupon.getExtra();
            String restriction = coupon.getTemplate();


            itemViewHolder.getCode().setText(code);

            // Types 1 and 3 show the note in the expiry column and type 2 the extra text; any
            // other type leaves the view's previous text in place.
            switch (couponType) {
                case 1:
                case 3:
                    itemViewHolder.getExpiry().setText(expiry);
                    break;
                case 2:
                    itemViewHolder.getExpiry().setText(described);
                    break;
            }

            // The template text is parsed as HTML, so markup in it is rendered rather than shown
            // as tags.
            itemViewHolder.getStatus().setText(Html.fromHtml(restriction));

            // A new listener is set on each bind so a recycled row reports the coupon it now
            // shows; clickListener is read at tap time, so one set after binding still receives
            // taps.
            itemViewHolder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onCouponClick(v, coupon);
                    }
                }
            });

            Logger.debug(tag, coupon.toString());
        }else if (holder instanceof CouponTitleViewHolder) {
            CouponTitleViewHolder titleViewHolder = (CouponTitleViewHolder) holder;
            // Each coupon type has its own three headings from string resources; other types leave
            // the headings unchanged.
            switch (couponType) {
                case 1:
                    titleViewHolder.getColumnOne().setText(R.string.coupont_type1_column1);
                    titleViewHolder.getColumnTwo().setText(R.string.coupont_type1_column2);
                    titleViewHolder.getColumnThree().setText(R.string.coupont_type1_column3);
                    break;
                case 2:
                    titleViewHolder.getColumnOne().setText(R.string.coupont_type2_column1);
                    titleViewHolder.getColumnTwo().setText(R.string.coupont_type2_column2);
                    titleViewHolder.getColumnThree().setText(R.string.coupont_type2_column3);
                    break;
                case 3:
                    titleViewHolder.getColumnOne().setText(R.string.coupont_type3_column1);
                    titleViewHolder.getColumnTwo().setText(R.string.coupont_type3_column2);
                    titleViewHolder.getColumnThree().setText(R.string.coupont_type3_column3);
                    break;
            }
        }else if (holder instanceof CouponFooterViewHolder){
            CouponFooterViewHolder footerViewHolder = (CouponFooterViewHolder)holder;
            // With no coupons, both the indicator and the retry area are hidden whatever loadState
            // holds.
            if (coupons!=null&&coupons.size()==0) {
                footerViewHolder.getIndicatorContainer().setVisibility(View.GONE);
                footerViewHolder.getTryAgainContainer().setVisibility(View.GONE);
            }else {
                if (loadState == LOAD_STATE.LOADING) {
                    footerViewHolder.getIndicatorContainer().setVisibility(View.VISIBLE);
                    footerViewHolder.getTryAgainContainer().setVisibility(View.GONE);
                } else if (loadState == LOAD_STATE.LOAD_FAILED) {
                    footerViewHolder.getIndicatorContainer().setVisibility(View.GONE);
                    footerViewHolder.getTryAgainContainer().setVisibility(View.VISIBLE);
                } else if (loadState == LOAD_STATE.LOAD_END) {
                    footerViewHolder.getIndicatorContainer().setVisibility(View.GONE);
                    footerViewHolder.getTryAgainContainer().setVisibility(View.GONE);
                }
            }
            // The retry button forwards to the load-more listener, which is looked up at tap time.
            footerViewHolder.getTryAgainButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadMoreListener!=null){
                        loadMoreListener.onTryAgain();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        Logger.debug(tag,"getItemCount");
        // Title row plus coupons plus footer: 3 coupons give 3 + 1 + 1 = 5 rows, with the title at
        // 0, coupons at 1 to 3 and the footer at 4.
        return coupons.size() + 1 + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        Logger.debug(tag,"getItemViewType");
        // With coupons present, position 0 is the title, coupons.size() + 1 the footer and the
        // rest are items; with none, every position reports the footer type.
        if (coupons!=null&&coupons.size()>0) {
            if (position == 0) {
                return -2147483646;
            } else if (position == coupons.size() + 1) {
                return -2147483647;
            } else {
                return Integer.MIN_VALUE;
            }
        }else {
            return -2147483647;
        }
    }

    public void setClickListener(CouponClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Implemented by the screen to react to a tapped coupon row; it receives the tapped view and
     * the coupon bound to that row.
     */
    public interface CouponClickListener {
        void onCouponClick(View view, TemplateBean coupon);
    }
    /**
     * Holds the views of one coupon row, looked up once when the holder is created so binding
     * avoids repeated findViewById calls.
     */
    class CouponItemViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout itemLayout;
        private final TextView codeView;
        private final TextView expiryView;
        private final TextView statusView;

        public CouponItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.coupon_item_layout);
            codeView = (TextView) itemView.findViewById(R.id.coupon_code);
            expiryView = (TextView) itemView.findViewById(R.id.coupon_expiry);
            statusView = (TextView) itemView.findViewById(R.id.coupon_status);

        }

        public RelativeLayout getItemLayout() {
            return itemLayout;
        }

        public TextView getCode() {
            return codeView;
        }

        public TextView getExpiry() {
            return expiryView;
        }

        public TextView getStatus() {
            return statusView;
        }
    }

    /**
     * Holds the three heading views of the title row, filled according to couponType.
     */
    class CouponTitleViewHolder extends RecyclerView.ViewHolder{

        private final TextView columnOne;
        private final TextView columnTwo;
        private final TextView columnThree;

        public CouponTitleViewHolder(View itemView) {
            super(itemView);
            columnOne = (TextView) itemView.findViewById(R.id.column_one_textview);
            columnTwo = (TextView) itemView.findViewById(R.id.column_two_textview);
            columnThree = (TextView) itemView.findViewById(R.id.column_three_textview);
        }

        public TextView getColumnOne() {
            return columnOne;
        }

        public TextView getColumnTwo() {
            return columnTwo;
        }

        public TextView getColumnThree() {
            return columnThree;
        }
    }

    /**
     * Holds the footer's retry area, loading indicator and retry button; getTryAgainContainer
     * returns the retry area stored in the field named container.
     */
    class CouponFooterViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout container;
        private final LinearLayout indicatorContainer;
        private final Button tryAgainButton;

        public CouponFooterViewHolder(View footerView) {
            super(footerView);
            container = (LinearLayout) footerView.findViewById(R.id.footer_try_again_container);
            indicatorContainer = (LinearLayout) footerView.findViewById(R.id.footer_indicator_container);
            tryAgainButton = (Button) footerView.findViewById(R.id.footer_try_again_button);
        }

        public LinearLayout getTryAgainContainer() {
            return container;
        }

        public LinearLayout getIndicatorContainer() {
            return indicatorContainer;
        }

        public Button getTryAgainButton() {
            return tryAgainButton;
        }
    }

    public void setLoadMoreListener(RefreshListener listener){
        this.loadMoreListener = listener;
    }

    /**
     * Paging state for this adapter's footer; it is a separate type from the same-named enums in
     * the order and points adapters, so callers must pass this adapter's own constant.
     */
    public enum LOAD_STATE {
        LOADING, LOAD_END, LOAD_FAILED
    }
}
