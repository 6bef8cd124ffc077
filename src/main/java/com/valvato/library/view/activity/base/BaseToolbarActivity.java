/*
 * Gives activities a shared frame: onCreate prepares Context helpers and the loading dialog,
 * setContentView turns the subclass's toolbar into the action bar with a back click, and
 * onPostCreate puts the restored or default fragment into the container. Fragments then switch
 * through setFragments and showFragment, which add each one on first use and only hide the rest.
 * Title, logo and navigation-icon calls go to the action bar or toolbar and do nothing while that
 * is missing.
 */
package com.valvato.library.view.activity.base;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.valvato.library.util.ToastUtil;
import com.valvato.library.view.dialog.LoadingDialogFragment;
import com.valvato.library.view.interfaces.IToolbarListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity base: the toolbar found by getToolbarId() becomes the action bar when the content view
 * is set; a loading dialog, toasts, and fragments shown one at a time in getContainerId().
 */
public abstract class BaseToolbarActivity extends AppCompatActivity implements IToolbarListener {
    protected Context context;
    protected Resources resources;
    protected LayoutInflater layoutInflater;
    protected Toolbar toolbar;
    /**
     * Created with the activity, so it posts to the main thread's looper.
     */
    protected final Handler handler = new Handler();

    /**
     * Created once in onCreate and reused, so showLoading and hideLoading act on the same dialog.
     */
    private LoadingDialogFragment loadingDialog;
    /**
     * The fragments showFragment switches between; setFragments replaces them as a whole.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Index of the fragment now shown, or -1 when none has been shown since the last setFragments.
     */
    private int currentFragment = -1;
    /**
     * 0 means no logo has been set, and setLogoVisible then clears the logo.
     */
    @DrawableRes
    private int logoRes;
    private boolean navigateToOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        resources = getResources();
        layoutInflater = LayoutInflater.from(this);
        loadingDialog = new LoadingDialogFragment();
        // Taps outside the dialog do not dismiss it, so it stays until hideLoading.
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Looked up after the layout is inflated; when no view has getToolbarId(), toolbar stays
        // null and the action bar setup is skipped.
        toolbar = findViewById(getToolbarId());
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The navigation button then calls onNavigationClick, which by default goes back.
            enableBackButtonClick(true);
        }
    }

    /** Shows getDefaultFragment() in getContainerId(), once the subclass's onCreate has run. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // On a restore the fragment manager has already re-added the old fragment to the
        // container, so that one is reused instead of putting getDefaultFragment() on top of it.
        Fragment fragment = savedInstanceState == null ? null
                : getSupportFragmentManager().findFragmentById(getContainerId());
        if (fragment == null) {
            fragment = getDefaultFragment();
        }
        if (fragment != null) {
            // For a restored fragment showFragment finds it already added and only shows it.
            setFragments(0, new Fragment[]{fragment});
        }
    }

    /** The fragment shown in getContainerId() at start; none by default. */
    public Fragment getDefaultFragment() {
        return null;
    }

    /**
     * No container by default; subclasses that show fragments return their container view id.
     */
    @IdRes
    public int getContainerId() {
        return 0;
    }

    /**
     * No toolbar id by default.
     */
    @Override
    @IdRes
    public int getToolbarId() {
        return 0;
    }

    /** The page the activity shows; 0 by default. */
    @Override
    public int getContentLayoutId() {
        return 0;
    }

    public void setFragments(int index, Fragment[] fragments) {
        this.fragments.clear();
        // The elements are copied into the list, so later changes to the array do not change what
        // showFragment switches between.
        this.fragments.addAll(Arrays.asList(fragments));
        // Reset so showFragment below does not skip an index equal to the old current one.
        currentFragment = -1;
        showFragment(index);
    }

    /** The fragments added to the activity so far (a page not yet shown has none to refresh). */
    public List<Fragment> getFragments() {
        // This is the fragment manager's list, not the list given to setFragments, so it also
        // holds the loading dialog while that is shown.
        return getSupportFragmentManager().getFragments();
    }

    /** Adds the fragment at index to the container on first use, shows it and hides the others. */
    public void showFragment(int index) {
        // Out-of-range indexes and the index already shown are ignored and nothing is committed
        // for them.
        if (index < 0 || index >= fragments.size() || index == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (i == index) {
                // Added only on first show; later switches reuse the same instance and its state.
                if (!fragment.isAdded()) {
                    transaction.add(getContainerId(), fragment);
                }
                transaction.show(fragment);
            } else if (fragment.isAdded()) {
                // Hidden rather than removed, so the others stay added; fragments never added are
                // left alone.
                transaction.hide(fragment);
            }
        }
        currentFragment = index;
        // commitAllowingStateLoss lets the switch run even after state is saved, at the cost of
        // the change being lost if the activity is then restored.
        transaction.commitAllowingStateLoss();
    }

    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Subclasses get the item first; when they return false, AppCompat's default handling
        // runs.
        return onToolbarMenuItemSelected(item.getItemId(), item) || super.onOptionsItemSelected(item);
    }

    /** A toolbar menu item was clicked; true if handled. */
    public boolean onToolbarMenuItemSelected(@IdRes int menuItemId, @NonNull MenuItem item) {
        return false;
    }

    /** The page shown changed; nothing by default. */
    @Override
    public void onToolbarStateChanged(int position) {
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public int getToolbarHeight() {
        // 0 both with no toolbar and before the toolbar has been laid out.
        return toolbar == null ? 0 : toolbar.getHeight();
    }

    @Override
    public void setToolbarTitle(@StringRes int title) {
        // getString resolves the resource, then the CharSequence overload sets it.
        setToolbarTitle(getString(title));
    }

    /** The activity title, which the toolbar shows while setTitleVisible is not false. */
    @Override
    public void setToolbarTitle(@NonNull CharSequence title) {
        setTitle(title);
    }

    /**
     * Same as setToolbarTitle.
     */
    public void setTitleText(String title) {
        setToolbarTitle(title);
    }

    @Override
    public void setTitleVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Only the title is hidden; logo and navigation icon are left as they are.
            actionBar.setDisplayShowTitleEnabled(visible);
        }
    }

    /** Shows this logo in the toolbar. */
    public void setLogoRes(@DrawableRes int logoRes) {
        this.logoRes = logoRes;
        // Applies the logo at once; while no toolbar has been found nothing is drawn and only the
        // id is kept.
        setLogoVisible(true);
    }

    @Override
    public void setLogoVisible(boolean visible) {
        if (toolbar != null) {
            if (visible && logoRes != 0) {
                // A hidden logo is removed with setLogo(null), so showing it again relies on
                // logoRes still being set.
                toolbar.setLogo(logoRes);
            } else {
                toolbar.setLogo(null);
            }
        }
    }

    @Override
    public void showNavigationIcon(boolean showNavIcon) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Turns the up arrow on or off; its click is wired in enableBackButtonClick.
            actionBar.setDisplayHomeAsUpEnabled(showNavIcon);
        }
    }

    /**
     * This and setBackVisible only pass through to showNavigationIcon.
     */
    @Override
    public void showBackButton(boolean show) {
        showNavigationIcon(show);
    }

    @Override
    public void setBackVisible(boolean visible) {
        showNavigationIcon(visible);
    }

    /** Without a drawer, a disabled drawer indicator leaves the up arrow in its place. */
    public void setDrawerIndicatorEnabled(boolean enabled) {
        // Inverted: enabled true hides the up arrow, false shows it.
        showNavigationIcon(!enabled);
    }

    @Override
    public void enableBackButtonClick(boolean addBackButtonClickListener) {
        if (toolbar != null) {
            // A null listener removes the click handler, so tapping the navigation icon then does
            // nothing.
            toolbar.setNavigationOnClickListener(addBackButtonClickListener ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigationClick();
                }
            } : null);
        }
    }

    public Bundle getIntentBundle() {
        Bundle bundle = getIntent().getExtras();
        // An empty Bundle when the Intent has no extras, so callers need no null check; values put
        // into that empty Bundle do not reach the Intent.
        return bundle == null ? new Bundle() : bundle;
    }

    public void setNavigateToOrder(boolean navigateToOrder) {
        this.navigateToOrder = navigateToOrder;
    }

    public boolean getNavigateToOrder() {
        return navigateToOrder;
    }

    public void showLoading() {
        // A DialogFragment has a fragment manager only while added, so a second call while the
        // dialog is up does nothing instead of adding it twice.
        if (loadingDialog.getFragmentManager() == null) {
            loadingDialog.show(getSupportFragmentManager(), "loading_dialog");
        }
    }

    public void hideLoading() {
        if (loadingDialog.getFragmentManager() != null) {
            // dismissAllowingStateLoss lets the dialog close even after state is saved.
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Same as hideLoading.
     */
    public void dismissLoading() {
        hideLoading();
    }

    /** Start-up data loading begins: shows the loading dialog. */
    public void loadInitialData() {
        showLoading();
    }

    /** Start-up data loading ended: hides the loading dialog. */
    public void loadInitialDataDone() {
        hideLoading();
    }

    /**
     * The toast helpers pass straight to ToastUtil; the overloads with a duration let the caller
     * choose how long the toast shows.
     */
    public void showToast(String message) {
        ToastUtil.showShort(message);
    }

    public void showToast(String message, int duration) {
        ToastUtil.showWithDuration(message, duration);
    }

    public void showToast(@StringRes int messageRes) {
        ToastUtil.showShortRes(messageRes);
    }

    public void showToast(@StringRes int messageRes, int duration) {
        ToastUtil.showResWithDuration(messageRes, duration);
    }
}
