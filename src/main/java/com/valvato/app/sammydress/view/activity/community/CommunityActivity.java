/*
 * Hosts the community feed screen inside the shared fragment container, using a CommunityFragment
 * whose arguments carry "isFragmentInActivity" set to true.
 */
package com.valvato.app.sammydress.view.activity.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.view.activity.base.FragmentActivity;
import com.valvato.app.sammydress.view.fragment.community.CommunityFragment;

public class CommunityActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();

        // Both calls sit in onResume, so the drawer indicator and the title are set again each
        // time the screen comes back to the foreground.
        setDrawerIndicatorEnabled(false);
        setTitleText(getString(R.string.drawer_menu_community));
    }

    @Override
    public Fragment getDefaultFragment() {
        CommunityFragment communityFragment = CommunityFragment.newInstance();
        Bundle arg = new Bundle();
        arg.putBoolean("isFragmentInActivity", true);
        communityFragment.setArguments(arg);

        return communityFragment;
    }
}
