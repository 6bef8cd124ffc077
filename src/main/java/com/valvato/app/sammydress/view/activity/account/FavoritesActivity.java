package com.valvato.app.sammydress.view.activity.account;

import android.support.v4.app.Fragment;

import com.valvato.app.sammydress.view.activity.base.FragmentActivity;
import com.valvato.app.sammydress.view.fragment.account.FavoritesFragment;

/**
 * <p>
 * Description: FavoritesActivity <br>
 * <p>
 * </p>
 */
public class FavoritesActivity extends FragmentActivity {

	@Override
    public Fragment getDefaultFragment() {
		// Returns a new FavoritesFragment on every call for the base activity to host.
		FavoritesFragment myFavoriteFragment = FavoritesFragment.newInstance();
        return myFavoriteFragment;
    }

}
