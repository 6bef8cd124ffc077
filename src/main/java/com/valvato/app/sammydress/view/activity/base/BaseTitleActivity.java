/*
 * Hosts a single content fragment under a toolbar titled by getTitleText. onCreate hides the soft
 * keyboard, inflates the toolbar layout, enables the up arrow, sets the title and then calls
 * createFragment once, keeping the result, which getDefaultFragment returns and onActivityResult
 * forwards results to. The back key, onBackPressed and the toolbar navigation click all go through
 * handleBackPress, which closes the screen unless the fragment reports that loading is enabled.
 */
package com.valvato.app.sammydress.view.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.valvato.app.sammydress.R;
import com.valvato.library.view.fragment.base.BaseFragment;

/**
 * Activity父类
 *
 */
public abstract class BaseTitleActivity extends BaseActivity {
    private BaseFragment contentFragment;

    protected LayoutInflater layoutInflater2;

    @Override
    public Fragment getDefaultFragment() {
        return contentFragment;
    }

    /**
     * handle back button pressed
     */
    protected final void handleBackPress() {
        // While the fragment reports loading enabled, the back press is swallowed and the screen
        // stays open; with no fragment the activity simply finishes.
        if (contentFragment != null) {

            if (contentFragment.isLoadingEnabled())
                return;
        }

        finish();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the back key as consumed by handleBackPress instead of passing it
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_tool_bar);

        layoutInflater2 = LayoutInflater.from(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setToolbarTitle(getTitleText());
        // Until this assignment getDefaultFragment returns null.
        contentFragment = createFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (contentFragment != null) {
            contentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void onNavigationClick() {
        handleBackPress();
    }

    /**
     * Invoked once, from onCreate; getDefaultFragment shows the fragment it returned.
     */
    public abstract BaseFragment createFragment();

    @Override
    public int getContainerId() {
        return R.id.fl_content;
    }

    public String getTitleText() {
        return "";
    }
}
