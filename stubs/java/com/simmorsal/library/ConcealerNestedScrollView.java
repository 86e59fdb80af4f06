// Stand-in for the ConcealerNestedScrollView library: a NestedScrollView that hides a header as it scrolls.
package com.simmorsal.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * Scrolling the content up moves the header up out of sight (by its height plus the extra dp);
 * scrolling down brings it back. With fast hide the header jumps, otherwise it follows the scroll.
 */
public class ConcealerNestedScrollView extends NestedScrollView {

    private View header;
    private float extra;
    private boolean fastHide;

    public ConcealerNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** extraDp: distance beyond the header's height (e.g. its margin) it moves to be fully hidden. */
    public void setHeaderView(View header, int extraDp) {
        this.header = header;
        extra = extraDp * getResources().getDisplayMetrics().density;
    }

    public void setHeaderFastHide(boolean fastHide) {
        this.fastHide = fastHide;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (header == null) return;
        float hidden = -(header.getHeight() + extra);
        float y = fastHide ? (t > oldt ? hidden : 0)
                : Math.max(hidden, Math.min(0, header.getTranslationY() - (t - oldt)));
        header.setTranslationY(y);
    }
}
