/*
 * The contract a host implements so its fragments can drive its toolbar: the title, the navigation
 * and back buttons, title and logo visibility, view lookups, and the toolbar's id and height.
 * BaseFragment picks it up in onAttach only when the attached context implements it. The POSITION
 * annotation is source-only.
 */
package com.valvato.library.view.interfaces;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IToolbarListener {

    void setToolbarTitle(int title);

    void setToolbarTitle(@NonNull CharSequence charSequence);

    @IdRes
    int getToolbarId();

    Toolbar getToolbar();

    int getToolbarHeight();

    <T extends View> T findViewById(@IdRes int id);

    void showNavigationIcon(boolean showNavIcon);

    void enableBackButtonClick(boolean addBackButtonClickListener);

    void showBackButton(boolean show);

    void setBackVisible(boolean visible);

    void setTitle(CharSequence title);

    void setTitleVisible(boolean visible);

    void setLogoVisible(boolean visible);

    void onToolbarStateChanged(int position);

    int getContentLayoutId();

    @Retention(RetentionPolicy.SOURCE)
    @interface POSITION{}
}
