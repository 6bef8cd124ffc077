package com.valvato.app.sammydress.cart;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valvato.app.sammydress.FragmentActivity;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

/**
 * 已确认的订单
 */
public class OrderInformationActivity extends FragmentActivity implements ISimpleDialogListener {
    public static final String TAG = "OrderInformationActivity";
	OrderInformationFragment orderInformationFragment;
	@Override
	protected Fragment getFragment() {
		orderInformationFragment = new OrderInformationFragment();
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("old_order", intent.getBooleanExtra("old_order", false));
		bundle.putString("order_status_str", intent.getStringExtra("order_status_str"));
		bundle.putString("order_time_int", intent.getStringExtra("order_time_int"));
		bundle.putString("order_sn", intent.getStringExtra("order_sn"));
		bundle.putString("order_id", intent.getStringExtra("order_id"));
		bundle.putString("order_time", intent.getStringExtra("order_time"));
		bundle.putString("total_fee", intent.getStringExtra("total_fee"));
		bundle.putString("order_status", intent.getStringExtra("order_status"));
        orderInformationFragment.setArguments(bundle);
		return orderInformationFragment;
	}

    @Override
    public void onPositiveButtonClicked(int requestCode, Object[] params) {
        if(requestCode  == 1&& params[0]!=null){
            String password = (String)params[0];
            orderInformationFragment.confimGiftCard(password);

            EditText  input_email_edittext = (EditText)params[1];
            if(input_email_edittext!=null){
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input_email_edittext.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Object[] params) {
        if(requestCode == 1){

            EditText  input_email_edittext = (EditText)params[1];
            if(input_email_edittext!=null){
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input_email_edittext.getWindowToken(), 0);
            }
        }
    }
}
