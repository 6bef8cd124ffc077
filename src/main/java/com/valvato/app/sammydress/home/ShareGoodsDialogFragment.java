/*
 * Shows a titled dialog with four share rows, reports the tapped row to a listener as an index,
 * then dismisses itself. show() creates the fragment and stores the listener both on the instance
 * and in a static field. The click handlers made in build() read only the static field, at tap
 * time. onDestroy() clears the static field only while it still holds this instance's own
 * listener, so a later show() with a different listener is not undone when an older dialog is
 * destroyed.
 */
package com.valvato.app.sammydress.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.valvato.app.sammydress.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

public class ShareGoodsDialogFragment extends BaseDialogFragment {
	public static String TAG = ShareGoodsDialogFragment.class.getSimpleName();
	/**
	 * Shared by every instance; while it is null, a tap only dismisses the dialog and reports
	 * nothing.
	 */
	private static IShareGoodsDialogListener iShareGoodsDialogListener;
	private IShareGoodsDialogListener mShownListener;

	public static void show(Activity activity,IShareGoodsDialogListener mDialogListener) {
		ShareGoodsDialogFragment mAdvertDialogFragment=new ShareGoodsDialogFragment();
		mAdvertDialogFragment.mShownListener = mDialogListener;
		mAdvertDialogFragment.show(activity.getFragmentManager(), TAG);
		iShareGoodsDialogListener = mDialogListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reference comparison: if a later show() has stored a different listener object, that
		// listener is left in place.
		if (iShareGoodsDialogListener == mShownListener) {
			iShareGoodsDialogListener = null;
		}
		mShownListener = null;
	}

	/**
	 * Builds dialog from builder. After builder is build you should not manipulate it
	 */
	@Override
	protected Builder build(Builder initialBuilder) {
		initialBuilder.setTitle(R.string.choose_an_action);
		View share_goods_view = LayoutInflater.from(getActivity()).inflate(R.layout.share_to_item, null);
		share_goods_view.setFocusable(true);
		share_goods_view.setClickable(true);
		View printerest_view = (View)share_goods_view.findViewById(R.id.printerest_root);
		printerest_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(iShareGoodsDialogListener!=null){
					// Indexes follow the rows: 0 for printerest_root, 1 for facebook_root, 2 for
					// twitter_root and 3 for clipboard_root, so any listener must use the same
					// mapping.
					iShareGoodsDialogListener.onShareGoodsListItemSelected(0);
				}
				dismiss();
			}
		});
		View facebook_view = (View)share_goods_view.findViewById(R.id.facebook_root);
		facebook_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(iShareGoodsDialogListener!=null){
					iShareGoodsDialogListener.onShareGoodsListItemSelected(1);
				}
				dismiss();
			}
		});
		View twitter_view = (View)share_goods_view.findViewById(R.id.twitter_root);
		twitter_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(iShareGoodsDialogListener!=null){
					iShareGoodsDialogListener.onShareGoodsListItemSelected(2);
				}
				dismiss();
			}
		});
		View copy_to_clipbord_view = (View)share_goods_view.findViewById(R.id.clipboard_root);
		copy_to_clipbord_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(iShareGoodsDialogListener!=null){
					iShareGoodsDialogListener.onShareGoodsListItemSelected(3);
				}
				dismiss(); 
			}
		});
		initialBuilder.setView(share_goods_view);
		return initialBuilder;
	}

}
