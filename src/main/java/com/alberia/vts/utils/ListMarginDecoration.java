package com.alberia.vts.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces list rows: a margin of 8dp on each side of every item.
 */
public class ListMarginDecoration extends RecyclerView.ItemDecoration {

    private final int margin;

    public ListMarginDecoration(Context context) {
        margin = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(margin, margin / 2, margin, margin / 2);
    }
}
