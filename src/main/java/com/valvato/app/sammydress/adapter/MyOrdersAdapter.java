/*
 * Shows the user's orders in a RecyclerView, one row per order, followed by a single footer that
 * shows paging progress. The constructor reads the currency rate and symbol from stored
 * preferences once, and every bound row formats its total with them. getItemViewType marks the
 * position after the last order as the footer, onCreateViewHolder inflates the footer or order
 * layout, and onBindViewHolder maps each order's status code to a text, colour and optional icon
 * or badge, then fills in the order number, price and date. Callers supply data with setOrders or
 * addOrders and report progress with setLoadState, and must notify the adapter themselves because
 * none of these do it.
 */
package com.valvato.app.sammydress.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.mode.MyOrder;
import com.valvato.app.sammydress.object.RefreshListener;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.app.sammydress.utils.TimeUtils;
import com.valvato.app.sammydress.utils.PrefsManager;
import com.valvato.library.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Log tag passed to Logger in each adapter callback.
     */
    public static String tag = "MyOrdersAdapter";
    private Context context;
    private Resources resources;

    /**
     * The rows shown, in order; setOrders swaps in the caller's own list, and addOrders appends to
     * whichever list is current.
     */
    private List<MyOrder> orders;
    /**
     * Null until set; order taps are ignored while it is null.
     */
    private OrderClickListener orderClickListener;

    /**
     * Receives onTryAgain from the footer's retry button; null means retry taps do nothing.
     */
    private RefreshListener loadMoreListener;

    /**
     * Count of footer rows added after the orders; nothing here changes it from 1.
     */
    private int footerCount;
    /**
     * Controls what the footer of a non-empty list shows; starts as LOADING.
     */
    private LOAD_STATE loadState;

    /**
     * Exchange rate kept as a string, read once in the constructor and passed to formatPrice for
     * every row.
     */
    private String rateValue;
    private String currencySymbol;

    public MyOrdersAdapter(Context context) {
        this.context = context;
        resources = this.context.getResources();

        orders = new ArrayList<>();
        footerCount = 1;
        loadState = LOAD_STATE.LOADING;

        // The defaults "1" and "$" apply when nothing is stored. Both values are cached here, so a
        // later change to the stored preferences reaches only adapters built afterwards.
        rateValue = PrefsManager.getInstance()
                .getString(context, "prefs_ratevalue", "1");
        currencySymbol = PrefsManager.getInstance()
                .getString(context, "prefs_currencyvalue", "$");
    }

    public List<MyOrder> getOrders() {
        return orders;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes the caller makes to that
     * list show in the adapter; no notify call is made.
     */
    public void setOrders(List<MyOrder> orders) {
        this.orders = orders;
    }

    /**
     * Appends to the current list, which after setOrders is the caller's own list; the caller must
     * notify the adapter afterwards.
     */
    public void addOrders(List<MyOrder> orders) {
        this.orders.addAll(orders);
    }

    /**
     * Implemented by the screen to respond to a tapped order row; it receives the order bound to
     * that row.
     */
    public interface OrderClickListener {
        void onOrderClick(MyOrder order);
    }

    public void setOrderClickListener(OrderClickListener orderClickListener) {
        this.orderClickListener = orderClickListener;
    }

    public void setLoadMoreListener(RefreshListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Only stores the state; the footer reflects it the next time it is bound.
     */
    public void setLoadState(LOAD_STATE loadState) {
        this.loadState = loadState;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.debug(tag,"onCreateViewHolder");
        // -2147483647 (Integer.MIN_VALUE + 1) is the footer type from getItemViewType; any other
        // type gets an order row.
        if (viewType == -2147483647) { // footer
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_footerview, parent, false);
            return new OrdersFooterViewHolder(footerView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_my_orders_item, parent, false);
            return new OrderViewHolder(itemView);
        }
    }

    /**
     * Order rows and the footer are told apart by holder class, so the holder built in
     * onCreateViewHolder decides which branch runs.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.debug(tag,"onBindViewHolder");
        if (holder instanceof OrderViewHolder) {
            final OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
            // There is no heading row here, so the position indexes the order list directly.
            final MyOrder order = orders.get(position);
            final String orderId = order.getOrderId();
            final String orderSn = order.getOrderSn();
            final String orderTime = order.getOrderTime();
            final String orderTimeInt = order.getOrderTimeInt();
            final String orderStatus = order.getOrderStatus();
            final String orderStatusStr = order.getOrderStatusStr();
            final String totalFee = order.getTotalFee();
            final String isReviewed = order.getIsReviewed();

            // Set on each bind so a recycled row reports the order it now shows;
            // orderClickListener is read at tap time.
            orderViewHolder.getOrderLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderClickListener != null) {
                        orderClickListener.onOrderClick(order);
                    }
                }
            });

            // Both images are hidden first because holders are reused: a status that sets neither
            // image, or a code not listed below, would otherwise keep the icon or badge from the
            // order this holder showed before.
            orderViewHolder.getStatusIcon().setVisibility(View.GONE);
            // The branches below then give each status its look: 0 red with the red icon; 1 green
            // with the green icon; 3, 15, 16 and 20 green with the shipped badge; 6 red with the
            // payment-processing badge; 8 payment-status colour with the green icon; 2, 4 and 11
            // payment-status colour and 10 light black, all with no image.
            orderViewHolder.getStatusBadge().setVisibility(View.GONE);

            /**
             * 根据KEY来判断对应状态文字说明及图标
             */
            if (orderStatus.equals("0")) {
                orderViewHolder.getStatusText().setText(context.getString(R.string.order_status_0));
                orderViewHolder.getStatusText().setTextColor(ContextCompat.getColor(context, R.color.red));
                orderViewHolder.getStatusIcon().setVisibility(View.VISIBLE);
                orderViewHolder.getStatusIcon().setImageResource(R.drawable.ic_red_icon);
                orderViewHolder.getStatusBadge().setVisibility(View.GONE);
            } else if (orderStatus.equals("1")) {
                orderViewHolder.getStatusText().setText(context.getString(R.string.order_status_1));
                orderViewHolder.getStatusText().setTextColor(ContextCompat.getColor(context, R.color.green));
                orderViewHolder.getStatusIcon().setVisibility(View.VISIBLE);
                orderViewHolder.getStatusIcon().setImageResource(R.drawable.ic_green_icon);
                orderViewHolder.getStatusBadge().setVisibility(View.GONE);
            } else if (orderStatus.equals("2")) {
                orderViewHolder.getStatusText().setText(context.getString(R.string.order_status_2));
                orderViewHolder.getStatusText().setTextColor(ContextCompat.getColor(context, R.color.my_orders_payment_status_textview));
                orderViewHolder.getStatusIcon().setVisibility(View.GONE);
                orderViewHolder.getStatusBadge().setVisibility(View.GONE);
            } else if (orderStatus.equals("3")) {
                orderViewHolder.getStatusText().setText(context.getString(R.string.order_status_3));
                orderViewHolder.getStatusText().setTextColor(ContextCompat.getColor(context, R.color.green));
                orderViewHolder.getStatusIcon().setVisibility(View.GONE);
                orderViewHolder.getStatusBadge().setVisibility(View.VISIBLE);
                orderViewHolder.getStatusBadge().setImageResource(R.drawable.ic_shiped_out);
            } else if (orderStatus.equals("4")) {
                orderViewHolder.getStatusText().setText(context.getString(R.string.order_status_4));
                orderViewHolder.getStatusText().setTextColor(ContextCompat.getColor(context, R.color.my_orders_payment_status_textview));
                orderViewHolder.getStatusIcon().setVisibility(View.GONE);
                orderViewHolder.getStatusBadge().setVisibility(View.GONE);
            } else if (orderStatus.equals("6")) {
                orderViewHolder.getStatusText().setText(context.getString(R.string.order_status_6));
                orderViewHolder.getStatusText().setTextColor(ContextCompat.getColor(context, R.color.red));
                orderViewHolder.getStatusIcon().setVisibility(View.GONE);
                orderViewHolder.getStatusBadge().setVisibility(View.VISIBLE);
                orderViewHolder.getStatusBadge().setImageResource(R.drawable.ic_payment_procesing);
            } else if (orderStatus.equals("8")) {
                orderViewHolder.getStatusText().setText(context.getString(R.string.order_status_8));
                orderViewHolder.getStatusText().setTextColor(ContextCompat.getColor(context, R.color.my_orders_payment_status_textview));
                orderViewHolder.getStatusIcon().setVisibility(View.VISIBLE);
                orderViewHolder.getStatusIcon().setImageResource(R.drawable.ic_green_icon);
                orderViewHolder.getStatusBadge().setVisibility(View.GONE);
            } else if (orderStatus.equals("10")) {
                orderViewHolder.getStatusText().setText(context.getString(R.string.order_status_10));
                orderViewHolder.getStatusText().setTextColor(ContextCompat.getColor(context, R.color.text_color_black_light));
                orderViewHolder.getStatusIcon().setVisibility(View.GONE);
                orderViewHolder.getStatusBadge().setVisibility(View.GONE);
            } else if (orderStatus.equals("11")) {
                orderViewHolder.getStatusText().setText(context.getString(R.string.order_status_11));
                orderViewHolder.getStatusText().setTextColor(ContextCompat.getColor(context, R.color.my_orders_payment_status_textview));
                orderViewHolder.getStatusIcon().setVisibility(View.GONE);
                orderViewHolder.getStatusBadge().setVisibility(View.GONE);
            } else if (orderStatus.equals("15")) {
                orderViewHolder.getStatusText().setText(context.getString(R.string.order_status_15));
                orderViewHolder.getStatusText().setTextColor(ContextCompat.getColor(context, R.color.green));
                orderViewHolder.getStatusIcon().setVisibility(View.GONE);
                orderViewHolder.getStatusBadge().setVisibility(View.VISIBLE);
                orderViewHolder.getStatusBadge().setImageResource(R.drawable.ic_shiped_out);
            } else if (orderStatus.equals("16")) {
                orderViewHolder.getStatusText().setText(context.getString(R.string.order_status_16));
                orderViewHolder.getStatusText().setTextColor(ContextCompat.getColor(context, R.color.green));
                orderViewHolder.getStatusIcon().setVisibility(View.GONE);
                orderViewHolder.getStatusBadge().setVisibility(View.VISIBLE);
                orderViewHolder.getStatusBadge().setImageResource(R.drawable.ic_shiped_out);
            } else if (orderStatus.equals("20")) {
                orderViewHolder.getStatusText().setText(context.getString(R.string.order_status_20));
                orderViewHolder.getStatusText().setTextColor(ContextCompat.getColor(context, R.color.green));
                orderViewHolder.getStatusIcon().setVisibility(View.GONE);
                orderViewHolder.getStatusBadge().setVisibility(View.VISIBLE);
                orderViewHolder.getStatusBadge().setImageResource(R.drawable.ic_shiped_out);
            }

            // The order number is shown exactly as received.
            orderViewHolder.getOrderSn().setText(orderSn);
            // Passes the raw total together with the cached symbol and rate; the conversion and
            // formatting are done by SammydressUtils.
            orderViewHolder.getOrderAmount().setText(SammydressUtils.getInstance()
                    .formatPrice(totalFee, currencySymbol, rateValue));
            // The date comes from orderTimeInt, not orderTime, formatted as year-month-day
            // hours:minutes:seconds.
            try {
                orderViewHolder.getOrderDate().setText(TimeUtils.formatTime(orderTimeInt, "yyyy-MM-dd HH:mm:ss"));
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while formatting blanks the date instead of failing the bind, which
                // also clears a date left over from the holder's previous order.
                orderViewHolder.getOrderDate().setText("");
            }
        } else if (holder instanceof OrdersFooterViewHolder) {
            OrdersFooterViewHolder footerViewHolder = (OrdersFooterViewHolder) holder;
            // An empty list hides both the indicator and the retry area whatever the load state,
            // so the lone footer shows nothing.
            if (orders != null && orders.size() == 0) {
                footerViewHolder.getIndicatorContainer().setVisibility(View.GONE);
                footerViewHolder.getTryAgainContainer().setVisibility(View.GONE);
            } else {
                // LOADING shows the indicator, LOAD_FAILED the retry area, LOAD_END neither.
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
            // Retry taps go to the load-more listener, looked up at tap time, which receives
            // onTryAgain.
            footerViewHolder.getTryAgainButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onTryAgain();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        Logger.debug(tag,"getItemCount");
        // Orders plus the footer: 4 orders give 5 rows, with orders at 0 to 3 and the footer at 4;
        // no orders give 1 row, the footer alone.
        return orders.size() + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        Logger.debug(tag,"getItemViewType");
        // The footer sits at position orders.size(), right after the last order; with no orders
        // every position reports the footer type.
        if (orders != null && orders.size() > 0) {
            if (position == orders.size()) {
                return -2147483647;
            } else {
                // Integer.MIN_VALUE marks an order row; onCreateViewHolder treats any type other
                // than the footer's this way.
                return Integer.MIN_VALUE;
            }
        } else {
            return -2147483647;
        }
    }

    /**
     * Caches the views of one order row: the clickable layout, the status text, the small status
     * icon, the status badge, and the number, amount and date texts.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout orderLayout;
        private final TextView statusText;
        private final ImageView statusIcon;
        private final ImageView statusBadge;
        private final TextView orderSnView;
        private final TextView amountView;
        private final TextView dateView;

        public OrderViewHolder(View itemView) {
            super(itemView);
            orderLayout = (LinearLayout) itemView.findViewById(R.id.my_orders_layout);
            statusText = (TextView) itemView.findViewById(R.id.payment_statu_textview);
            statusIcon = (ImageView) itemView.findViewById(R.id.payment_statu_imageview1);
            statusBadge = (ImageView) itemView.findViewById(R.id.payment_statu_imageview2);
            orderSnView = (TextView) itemView.findViewById(R.id.order_sn_textview);
            amountView = (TextView) itemView.findViewById(R.id.order_amount_textview);
            dateView = (TextView) itemView.findViewById(R.id.order_date_textview);
        }

        public LinearLayout getOrderLayout() {
            return orderLayout;
        }

        public TextView getStatusText() {
            return statusText;
        }

        public ImageView getStatusIcon() {
            return statusIcon;
        }

        public ImageView getStatusBadge() {
            return statusBadge;
        }

        public TextView getOrderSn() {
            return orderSnView;
        }

        public TextView getOrderAmount() {
            return amountView;
        }

        public TextView getOrderDate() {
            return dateView;
        }
    }

    /**
     * Footer views from the shared footer layout: the retry area (stored as container), the
     * loading indicator and the retry button.
     */
    class OrdersFooterViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout container;
        private final LinearLayout indicatorContainer;
        private final Button tryAgainButton;

        public OrdersFooterViewHolder(View footerView) {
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

    /**
     * Paging state for this adapter's footer; a separate type from the same-named enums in the
     * coupon and points adapters.
     */
    public enum LOAD_STATE {
        LOADING, LOAD_END, LOAD_FAILED
    }
}
