package com.valvato.app.sammydress.account;

import android.app.Fragment;

import com.valvato.app.sammydress.FragmentActivity;

/**
 * <p>
 * Description: MyFavoriteActivity <br>
 * <p>
 * </p>
 */
public class MyFavoriteActivity extends FragmentActivity {

	@Override
    protected Fragment getFragment() {
		// Returns a new MyFavoriteFragment on every call for the base activity to host.
		MyFavoriteFragment myFavoriteFragment = new MyFavoriteFragment();
        return myFavoriteFragment;
    }

}
