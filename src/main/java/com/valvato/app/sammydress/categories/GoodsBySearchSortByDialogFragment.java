/*
 * Shows a dialog with four sort rows, each with a check-mark image, and reports the chosen row's
 * index (0 to 3) to the search fragment when OK is tapped. show() stores the caller's current
 * index in a static field before the dialog is built. build() reads that index to pre-check a row,
 * and each row's click listener moves the check and updates selected_position. onActivityCreated
 * looks up the listener that the OK button calls. Every path hides all four check images before
 * showing one, so at most one is visible at a time.
 */
package com.valvato.app.sammydress.categories;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.valvato.app.sammydress.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

import java.util.ArrayList;

public class GoodsBySearchSortByDialogFragment extends BaseDialogFragment {

    public static String TAG="GoodsBySearchSortByDialogFragment";
    /**
     * Stays null when no fragment tagged goods_by_search_fragment that implements the listener is
     * found; the OK button then only dismisses the dialog.
     */
    IGoodsBySearchSortByDialogListener iSortByDialogListener;
    /**
     * Index of the row last tapped in this instance; build() starts it at the previously checked
     * row when that row is valid, otherwise it stays 0 until a row is tapped.
     */
    int selected_position=0;
    /**
     * Static so that show() can hand the index to the instance the framework builds later without
     * arguments; it is shared by every instance and keeps the last value passed in.
     */
    static int last_sort_by_condition=0;

    /**
     * Use this as the entry point: it sets last_sort_by_condition before the fragment is shown,
     * and build() reads it. Example: show(activity, 2) opens the dialog with the third row added
     * in build() already checked.
     */
    public static void show(Activity activity,int sort_by_condition){
        last_sort_by_condition= sort_by_condition;
        GoodsBySearchSortByDialogFragment ds= new GoodsBySearchSortByDialogFragment();
        //根据上次的排序条件,设置本次的选项图标
        ds.show(activity.getFragmentManager(), TAG);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is resolved here, once the activity exists, by the tag under which the
        // search fragment was added, rather than being passed through show().
        GoodsBySearchFragment goodsBySearchFragment = (GoodsBySearchFragment) getFragmentManager().findFragmentByTag("goods_by_search_fragment");
        if (goodsBySearchFragment != null && goodsBySearchFragment instanceof IGoodsBySearchSortByDialogListener) {
            iSortByDialogListener = (IGoodsBySearchSortByDialogListener) goodsBySearchFragment;
        }
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(R.string.search_sortby_title);
        View sort_by_item_view= LayoutInflater.from(getActivity()).inflate(R.layout.goods_by_search_sort_by_item,null);

        // Holds the check images in the order the rows are added, so a row's list index is the
        // value reported as its sort condition: 0 keyword_hot, 1 keyword_new, 2
        // keyword_low_to_high, 3 keyword_high_to_low.
        final ArrayList<ImageView> select_or_not_imageviews= new ArrayList<>();

        View keyword_hot_layout=sort_by_item_view.findViewById(R.id.keyword_hot_layout);
        final ImageView keyword_hot_imageview= (ImageView)sort_by_item_view.findViewById(R.id.keyword_hot_imageview);
        select_or_not_imageviews.add(keyword_hot_imageview);
        // Each row's listener repeats this pattern with its own fixed index; clicks can only
        // arrive after build() returns, by which time all four images are in the list, so get(0)
        // through get(3) are in range.
        keyword_hot_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    //设置对号是否显示
                    for (int i=0;i<select_or_not_imageviews.size();i++){
                        select_or_not_imageviews.get(i).setVisibility(View.GONE);
                    }
                    selected_position=0;
                    select_or_not_imageviews.get(0).setVisibility(View.VISIBLE);
                    //设置对号图片
                    select_or_not_imageviews.get(0).setImageResource(R.drawable.item_select);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        View keyword_new_layout=sort_by_item_view.findViewById(R.id.keyword_new_layout);
        final ImageView keyword_new_imageview= (ImageView)sort_by_item_view.findViewById(R.id.keyword_new_imageview);
        select_or_not_imageviews.add(keyword_new_imageview);
        keyword_new_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    //设置对号是否显示
                    for (int i=0;i<select_or_not_imageviews.size();i++){
                        select_or_not_imageviews.get(i).setVisibility(View.GONE);
                    }
                    selected_position=1;
                    select_or_not_imageviews.get(1).setVisibility(View.VISIBLE);
                    //设置对号图片
                    select_or_not_imageviews.get(1).setImageResource(R.drawable.item_select);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        View keyword_low_to_high_layout=sort_by_item_view.findViewById(R.id.keyword_low_to_high_layout);
        final ImageView keyword_low_to_high_imageview= (ImageView)sort_by_item_view.findViewById(R.id.keyword_low_to_high_imageview);
        select_or_not_imageviews.add(keyword_low_to_high_imageview);
        keyword_low_to_high_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    //设置对号是否显示
                    for (int i=0;i<select_or_not_imageviews.size();i++){
                        select_or_not_imageviews.get(i).setVisibility(View.GONE);
                    }
                    selected_position=2;
                    select_or_not_imageviews.get(2).setVisibility(View.VISIBLE);
                    //设置对号图片
                    select_or_not_imageviews.get(2).setImageResource(R.drawable.item_select);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        View keyword_high_to_low_layout=sort_by_item_view.findViewById(R.id.keyword_high_to_low_layout);
        final ImageView keyword_high_to_low_imageview= (ImageView)sort_by_item_view.findViewById(R.id.keyword_high_to_low_imageview);
        select_or_not_imageviews.add(keyword_high_to_low_imageview);
        keyword_high_to_low_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    //设置对号是否显示
                    for (int i=0;i<select_or_not_imageviews.size();i++){
                        select_or_not_imageviews.get(i).setVisibility(View.GONE);
                    }
                    selected_position=3;
                    select_or_not_imageviews.get(3).setVisibility(View.VISIBLE);
                    //设置对号图片
                    select_or_not_imageviews.get(3).setImageResource(R.drawable.item_select);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        // This runs after all four images are added. If last_sort_by_condition is outside 0..3,
        // get() throws, the catch only logs it, and no row is shown checked.
        try{
            //初始化TAG状态
            for (int i=0;i<select_or_not_imageviews.size();i++){
                select_or_not_imageviews.get(i).setVisibility(View.GONE);
            }
            //设置上次选中选项状态
            select_or_not_imageviews.get(last_sort_by_condition).setVisibility(View.VISIBLE);
            //设置上次选中选项TAG
            select_or_not_imageviews.get(last_sort_by_condition).setImageResource(R.drawable.item_select);
            selected_position=last_sort_by_condition;
        }catch (Exception ex){
            ex.printStackTrace();
        }

        builder.setView(sort_by_item_view);

        // Reports selected_position, which is the pre-checked row unless a row was tapped since,
        // so pressing OK straight away returns the same index that was passed to show().
        builder.setPositiveButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iSortByDialogListener != null){
                    iSortByDialogListener.onSortByListItemSelected(selected_position);
                }
                //不应该使用DialogInterface.OnClickListener, 点击后不自动关闭Dialog, 需要调用dismiss表现更灵活
                dismiss();
            }
        });
        return builder;
    }
}
