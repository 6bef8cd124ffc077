/*
 * Adds spacing around RecyclerView items, given as raw pixels or as a dimension resource converted
 * to pixels. By default every item gets the same spacing on all four sides. With special offsets
 * enabled, adapter positions 0 to 2 get fixed negative or enlarged offsets and later items fall
 * back to uniform spacing.
 */
package com.valvato.app.sammydress.object;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private Context context;
    private boolean useSpecialOffsets;

    /**
     * Pixel-based constructor; useSpecialOffsets stays false, so every item gets uniform spacing.
     */
    public ItemOffsetDecoration(int itemOffset) {
        spacing = itemOffset;
    }

    public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
        this.context = context;
        useSpecialOffsets = false;
    }

    public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId, boolean useSpecialOffsets) {
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
        this.context = context;
        this.useSpecialOffsets = useSpecialOffsets;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (useSpecialOffsets) {
            // An item without an adapter position yields NO_POSITION (-1), which falls to the
            // default case.
            switch (parent.getChildAdapterPosition(view)) {
                case 0:
                    // Example with spacing 8: position 0 gets (-8, 0, -8, 0), position 1 gets (-8,
                    // 24, -8, 24) and position 2 gets (-8, 0, -8, -16). The negative values let an
                    // item extend past its usual bounds.
                    outRect.set(-spacing, 0, -spacing, 0);
                    break;
                case 1:
                    outRect.set(-spacing, spacing * 3, -spacing, spacing * 3);
                    break;
                case 2:
                    outRect.set(-spacing, 0, -spacing, -spacing * 2);
                    break;
                default:
                    outRect.set(spacing, spacing, spacing, spacing);
            }
        } else {
            outRect.set(spacing, spacing, spacing, spacing);
        }
    }
}
