/*
 * Shows a points history in a RecyclerView: a fixed title row, one row per points record and a
 * footer that shows paging progress. Callers append records with addPoints and set the paging
 * state with setLoadState; neither notifies the adapter, so the caller must. getItemViewType
 * places the title at position 0 and the footer after the last record, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder writes each record's strings into its row and sets the
 * footer's visibility from loadState. Unlike the order and coupon adapters, it takes no click or
 * retry listener.
 */
package com.valvato.app.sammydress.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.mode.PointRecord;

import java.util.ArrayList;
import java.util.List;

public class MySPointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String tag = MySPointAdapter.class.getSimpleName();
    private Context context;
    private List<PointRecord> points;

    /**
     * Footer rows counted after the title and records in getItemCount; nothing here changes it
     * from 1.
     */
    private int footerCount;
    /**
     * Footer state for a non-empty list: LOADING shows the indicator, LOAD_FAILED the retry area,
     * LOAD_END neither; it starts as LOADING.
     */
    private LOAD_STATE loadState;

    public MySPointAdapter(Context context) {
        this.context = context;
        points = new ArrayList<>();

        footerCount = 1;
        loadState = LOAD_STATE.LOADING;
    }


    /**
     * Returns the adapter's own list, so edits made through it change what is shown.
     */
    public List<PointRecord> getPoints() {
        return points;
    }

    /**
     * Appends after the existing records; the caller must notify the adapter for the new rows to
     * appear.
     */
    public void addPoints(List<PointRecord> points) {
        this.points.addAll(points);
    }

    /**
     * Only stores the state; the footer reflects it when it is next bound.
     */
    public void setLoadState(LOAD_STATE loadState) {
        this.loadState = loadState;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -2147483647 (Integer.MIN_VALUE + 1) is the footer and -2147483646 (MIN_VALUE + 2) the
        // title; any other type becomes a record row.
        if (viewType == -2147483647) { // footer
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_footerview, parent, false);
            return new PointsFooterViewHolder(footerView);
        } else if (viewType == -2147483646) { // title row
            View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_s_point_title, parent, false);
            return new PointsTitleViewHolder(titleView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_s_points_item, parent, false);
            return new PointViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PointViewHolder) {
            PointViewHolder itemViewHolder = (PointViewHolder) holder;
            // Position 0 is the title, so record i sits at position i + 1 and position 1 shows
            // points.get(0).
            final PointRecord point = points.get(position - 1);
            final String id = point.getId();
            final String addDate = point.getAddDate();
            final String type = point.getType();
            final String income = point.getIncome();
            final String outgo = point.getOutgo();
            final String balance = point.getBalance();
            final String note = point.getNote();
            final String remark = point.getRemark();
            final String userId = point.getUserId();
            final String createTime = point.getCreateTime();

            // The values are shown exactly as received, with no number or date formatting.
            itemViewHolder.getIncome().setText(income);
            itemViewHolder.getOutgo().setText(outgo);
            itemViewHolder.getBalance().setText(balance);
            itemViewHolder.getNote().setText(note);
            itemViewHolder.getAddDate().setText(addDate);
        } else if (holder instanceof PointsFooterViewHolder) {
            PointsFooterViewHolder footerViewHolder = (PointsFooterViewHolder) holder;
            // With no records both footer parts are hidden regardless of loadState.
            if (points != null && points.size() == 0) {
                footerViewHolder.getIndicatorContainer().setVisibility(View.GONE);
                footerViewHolder.getTryAgainContainer().setVisibility(View.GONE);
            } else {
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
        }
    }

    @Override
    public int getItemCount() {
        // Title plus records plus footer: 2 records give 2 + 1 + 1 = 4 rows, with the title at 0,
        // records at 1 and 2 and the footer at 3.
        return points.size() + 1 + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // With records present, position 0 is the title, points.size() + 1 the footer and the rest
        // are records; with none, every position reports the footer type.
        if (points != null && points.size() > 0) {
            if (position == 0) {
                return -2147483646;
            } else if (position == points.size() + 1) {
                return -2147483647;
            } else {
                return Integer.MIN_VALUE;
            }
        } else {
            return -2147483647;
        }
    }

    /**
     * Caches the five text views of a record row so binding avoids repeated lookups.
     */
    class PointViewHolder extends RecyclerView.ViewHolder {
        private final TextView income;
        private final TextView outgo;
        private final TextView balance;
        private final TextView note;
        private final TextView addDate;

        public PointViewHolder(View itemView) {
            super(itemView);
            income = (TextView) itemView.findViewById(R.id.income_textview);
            outgo = (TextView) itemView.findViewById(R.id.outgo_textview);
            balance = (TextView) itemView.findViewById(R.id.balance_textview);
            note = (TextView) itemView.findViewById(R.id.note_textview);
            addDate = (TextView) itemView.findViewById(R.id.adddate_textview);
        }

        public TextView getIncome() {
            return income;
        }

        public TextView getOutgo() {
            return outgo;
        }

        public TextView getBalance() {
            return balance;
        }

        public TextView getNote() {
            return note;
        }

        public TextView getAddDate() {
            return addDate;
        }
    }

    /**
     * The title layout is static, so this holder looks up and binds nothing.
     */
    class PointsTitleViewHolder extends RecyclerView.ViewHolder {
        public PointsTitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the retry area, indicator and retry button; only the first two are exposed, and
     * binding changes just their visibility.
     */
    class PointsFooterViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout container;
        private final LinearLayout indicatorContainer;
        private final Button tryAgainButton;

        public PointsFooterViewHolder(View footerView) {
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
    }

    /**
     * Separate from the same-named enums in the order and coupon adapters; callers must pass this
     * adapter's own constant.
     */
    public enum LOAD_STATE {
        LOADING, LOAD_END, LOAD_FAILED
    }
}
