/*
 * Gives screens that extend it the shared toolbar: setContentView applies the layout and then the
 * app logo, getToolbarId names the toolbar view, and onSaveInstanceState skips the superclass
 * call.
 */
package com.valvato.app.sammydress.view.activity.base;

import android.os.Bundle;

import com.valvato.app.sammydress.R;
import com.valvato.library.view.activity.base.BaseToolbarActivity;

/**
 * Activity父类
 *
 */
public class BaseActivity extends BaseToolbarActivity {
    @Override
    public void setContentView(int id) {
        super.setContentView(id);
        setLogoRes(R.drawable.ic_sammydress_logo);
    }

    @Override
    public int getToolbarId() {
        return R.id.main_toolbar;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is deliberately not saved.
    }
}
