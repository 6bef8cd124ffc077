/*
 * Hosts one BrowserFragment inside a titled screen: both fragment hooks return the same lazily
 * made instance, which takes the launching intent's bundle as its arguments. The title is that
 * bundle's WEB_VIEW_TITLE entry, or empty when absent.
 */
package com.valvato.app.sammydress.view.activity.system;

import android.support.v4.app.Fragment;

import com.valvato.app.sammydress.view.activity.base.BaseTitleActivity;
import com.valvato.app.sammydress.view.fragment.system.BrowserFragment;
import com.valvato.library.view.fragment.base.BaseFragment;

public class BrowserActivity extends BaseTitleActivity {

    BrowserFragment browserFragment;

    @Override
    public Fragment getDefaultFragment() {
        return getBrowserFragment();
    }

    @Override
    public BaseFragment createFragment() {
        return getBrowserFragment();
    }

    /**
     * Creates the fragment only on the first call, so later calls from either hook reuse it.
     */
    public BrowserFragment getBrowserFragment() {
        if (browserFragment == null) {
            browserFragment = new BrowserFragment();
            browserFragment.setArguments(getIntentBundle());
        }
        return browserFragment;
    }

    @Override public String getTitleText() {
        return getIntentBundle().getString("WEB_VIEW_TITLE", "");
    }
}
