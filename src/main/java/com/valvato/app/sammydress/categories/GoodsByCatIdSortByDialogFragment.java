/*
 * Shows a sort-by dialog with five selectable rows and reports the chosen row index to a caller
 * fragment when OK is tapped. The static show method stores the previous choice and the listener
 * in static fields, which all instances share, then hands a new instance to the FragmentManager.
 * When BaseDialogFragment calls build, the rows are inflated and their check-mark images are
 * gathered into a list whose index is the reported position. The previous choice is then
 * pre-marked. Tapping a row moves the mark and sets selected_position, OK sends that value to the
 * listener and dismisses the dialog, and onDestroy clears the listener.
 */
package com.valvato.app.sammydress.categories;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.valvato.app.sammydress.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

import java.util.ArrayList;

public class GoodsByCatIdSortByDialogFragment extends BaseDialogFragment {
    /**
     * Tag under which show registers the dialog with the FragmentManager.
     */
    public static String TAG = "GoodsByCatIdSortByDialogFragment";
    /**
     * This is static, so it is shared by all instances and holds the fragment from the latest show
     * call until a dialog is destroyed.
     */
    private static IGoodsByCatIdSortByDialogListener iGoodsByCatIdSortByDialogListener;
    // 记录上次选中的排序条件
    private static int last_sort_by_condition = 0;
    // 当前选中的排序条件
    int selected_position = 0;

    /**
     * Callers pass the previous sort position, expected in 0..4, and a fragment that must
     * implement IGoodsByCatIdSortByDialogListener. If it does not, the cast below throws
     * ClassCastException after the dialog has already been submitted for showing.
     */
    public static void show(Activity activity, Fragment frament, int sort_by_condition) {
        last_sort_by_condition = sort_by_condition;
        GoodsByCatIdSortByDialogFragment goodsByCatIdSortByDialogFragment = new GoodsByCatIdSortByDialogFragment();
        goodsByCatIdSortByDialogFragment.show(activity.getFragmentManager(), TAG);
        // The listener is set after show returns. It is read only in the OK handler, and a user
        // tap can reach that handler only after this method has finished.
        iGoodsByCatIdSortByDialogListener = (IGoodsByCatIdSortByDialogListener) frament;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Clears the shared static listener so the caller fragment is no longer referenced once a
        // dialog is destroyed. Any later OK tap then skips the callback through the null check.
        iGoodsByCatIdSortByDialogListener = null;
        super.onDestroy();
    }

    /**
     * Called by BaseDialogFragment to fill the builder. It wires all five rows and the OK button,
     * then returns the same builder.
     */
    @Override
    protected Builder build(Builder initialBuilder) {
        initialBuilder.setTitle(R.string.search_sortby_title);

        View sort_by_item_view = LayoutInflater.from(getActivity()).inflate(R.layout.goods_by_catid_sort_by_item, null);
        // The index in this list is the sort position reported to the listener. The add calls
        // below must keep the order hot, new, low_to_high, high_to_low, recommended so they match
        // the fixed indexes 0 to 4 used in the click handlers.
        final ArrayList<ImageView> select_or_not_imageviews = new ArrayList<ImageView>();

        View keyword_hot_layout = sort_by_item_view.findViewById(R.id.keyword_hot_layout);
        ImageView keyword_hot_imageview = (ImageView) sort_by_item_view.findViewById(R.id.keyword_hot_imageview);
        select_or_not_imageviews.add(keyword_hot_imageview);
        keyword_hot_layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Clears every mark first so that exactly one row shows the check
                            // image after the tap. By the time any row can be tapped, all five
                            // images are in the list.
                            for (int i = 0; i < select_or_not_imageviews.size(); i++) {
                                select_or_not_imageviews.get(i).setVisibility(View.GONE);
                            }
                            selected_position = 0;
                            select_or_not_imageviews.get(0).setVisibility(View.VISIBLE);
                            select_or_not_imageviews.get(0).setImageResource(R.drawable.item_select);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        View keyword_new_layout = sort_by_item_view.findViewById(R.id.keyword_new_layout);
        ImageView keyword_new_imageview = (ImageView) sort_by_item_view.findViewById(R.id.keyword_new_imageview);
        select_or_not_imageviews.add(keyword_new_imageview);
        keyword_new_layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            for (int i = 0; i < select_or_not_imageviews.size(); i++) {
                                select_or_not_imageviews.get(i).setVisibility(View.GONE);
                            }
                            selected_position = 1;
                            select_or_not_imageviews.get(1).setVisibility(View.VISIBLE);
                            select_or_not_imageviews.get(1).setImageResource(R.drawable.item_select);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        View keyword_low_to_high_layout = sort_by_item_view.findViewById(R.id.keyword_low_to_high_layout);
        ImageView keyword_low_to_high_imageview = (ImageView) sort_by_item_view.findViewById(R.id.keyword_low_to_high_imageview);
        select_or_not_imageviews.add(keyword_low_to_high_imageview);
        keyword_low_to_high_layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            for (int i = 0; i < select_or_not_imageviews.size(); i++) {
                                select_or_not_imageviews.get(i).setVisibility(View.GONE);
                            }
                            // For example, tapping this third row hides all five marks, shows only
                            // index 2, and makes a later OK report 2.
                            selected_position = 2;
                            select_or_not_imageviews.get(2).setVisibility(View.VISIBLE);
                            select_or_not_imageviews.get(2).setImageResource(R.drawable.item_select);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        View keyword_high_to_low_layout = sort_by_item_view.findViewById(R.id.keyword_high_to_low_layout);
        ImageView keyword_high_to_low_imageview = (ImageView) sort_by_item_view.findViewById(R.id.keyword_high_to_low_imageview);
        select_or_not_imageviews.add(keyword_high_to_low_imageview);
        keyword_high_to_low_layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            for (int i = 0; i < select_or_not_imageviews.size(); i++) {
                                select_or_not_imageviews.get(i).setVisibility(View.GONE);
                            }
                            selected_position = 3;
                            select_or_not_imageviews.get(3).setVisibility(View.VISIBLE);
                            select_or_not_imageviews.get(3).setImageResource(R.drawable.item_select);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        View keyword_recommended_layout = sort_by_item_view.findViewById(R.id.keyword_recommended_layout);
        // This row is made visible explicitly here, whatever visibility the layout gives it.
        keyword_recommended_layout.setVisibility(View.VISIBLE);
        ImageView keyword_recommended_imageview = (ImageView) sort_by_item_view.findViewById(R.id.keyword_recommended_imageview);
        select_or_not_imageviews.add(keyword_recommended_imageview);
        keyword_recommended_layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            for (int i = 0; i < select_or_not_imageviews.size(); i++) {
                                select_or_not_imageviews.get(i).setVisibility(View.GONE);
                            }
                            selected_position = 4;
                            select_or_not_imageviews.get(4).setVisibility(View.VISIBLE);
                            select_or_not_imageviews.get(4).setImageResource(R.drawable.item_select);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        // 显示上次选中的排序条件
        try {
            // This draws the previous mark and takes it as the current choice, so OK without a tap
            // reports the previous choice.
            for (int i = 0; i < select_or_not_imageviews.size(); i++) {
                select_or_not_imageviews.get(i).setVisibility(View.GONE);
            }
            // If the stored position is outside 0..4, get throws IndexOutOfBoundsException, which
            // is caught below, and all marks stay hidden. Because the throw comes before the
            // assignment, selected_position keeps its earlier value, 0 on a new instance. For
            // example, show(activity, fragment, 7) opens with no mark, and OK reports 0.
            select_or_not_imageviews.get(last_sort_by_condition).setVisibility(View.VISIBLE);
            select_or_not_imageviews.get(last_sort_by_condition).setImageResource(R.drawable.item_select);
            selected_position = last_sort_by_condition;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        initialBuilder.setView(sort_by_item_view);
        // OK reports whatever selected_position holds at that moment: either the pre-marked
        // previous choice or the last tapped row.
        initialBuilder.setPositiveButton(R.string.dialog_ok, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is null once any dialog's onDestroy has cleared the shared field.
                if (iGoodsByCatIdSortByDialogListener != null) {
                    iGoodsByCatIdSortByDialogListener.onSortByListItemSelected(selected_position);
                }
                // The dialog is dismissed even when there is no listener, so OK always closes it.
                GoodsByCatIdSortByDialogFragment.this.dismiss();
            }
        });
        return initialBuilder;
    }
}
