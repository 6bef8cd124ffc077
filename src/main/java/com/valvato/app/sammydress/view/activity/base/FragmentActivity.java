/*
 * Base for screens whose content goes into root_container_id: the final onCreate inflates the
 * fragment root layout and turns on the toolbar's up and home display, and the final
 * getContainerId fixes the container so subclasses cannot change either.
 */
package com.valvato.app.sammydress.view.activity.base;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.valvato.app.sammydress.R;

public abstract class FragmentActivity extends BaseActivity {
    @Override
    protected final void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_root);
        setupActionBar();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public final int getContainerId() {
        return R.id.root_container_id;
    }
}
