// Stand-in for the common part of the LovelyDialog library's dialogs: coloured top with icon and title.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An android.app.AlertDialog whose custom title is a LinearLayout (background: the top colour)
 * holding the icon ImageView and the title TextView; the message is the dialog's own message.
 */
abstract class LovelyDialog<T extends LovelyDialog<T>> {

    final Context context;
    final AlertDialog dialog;
    private final LinearLayout top;
    private final ImageView icon;
    private final TextView title;

    LovelyDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setPadding(pad, pad, pad, pad);
        icon = new ImageView(context);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        title.setPadding(pad, 0, 0, 0);
        top.addView(icon);
        top.addView(title);
        dialog.setCustomTitle(top);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setTopColorRes(int colorRes) {
        top.setBackgroundColor(context.getColor(colorRes));
        return self();
    }

    public T setIcon(int iconRes) {
        icon.setImageResource(iconRes);
        return self();
    }

    public T setTitle(String title) {
        this.title.setText(title);
        return self();
    }

    public T setMessage(String message) {
        dialog.setMessage(message);
        return self();
    }
}
