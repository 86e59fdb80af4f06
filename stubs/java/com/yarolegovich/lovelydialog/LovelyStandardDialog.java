// Stand-in for the LovelyDialog library's LovelyStandardDialog: a message dialog with two buttons.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * The buttons are the AlertDialog's BUTTON_POSITIVE and BUTTON_NEGATIVE; a click runs the
 * listener (if any) with the button view, then the dialog dismisses. Both layouts look the same.
 */
public class LovelyStandardDialog extends LovelyDialog<LovelyStandardDialog> {

    /**
     * Setters put each button's text and listener on the shared AlertDialog, and show() displays
     * it before tinting both buttons with the stored colour, if one was set.
     */
    public enum ButtonLayout { HORIZONTAL, VERTICAL }

    private int buttonsColor;

    public LovelyStandardDialog(Context context, ButtonLayout buttonLayout) {
        super(context);
    }

    public LovelyStandardDialog setButtonsColorRes(int colorRes) {
        buttonsColor = context.getColor(colorRes);
        return this;
    }

    public LovelyStandardDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public LovelyStandardDialog setPositiveButton(String text, View.OnClickListener listener) {
        return button(AlertDialog.BUTTON_POSITIVE, text, listener);
    }

    public LovelyStandardDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        return button(AlertDialog.BUTTON_POSITIVE, context.getString(textRes), listener);
    }

    public LovelyStandardDialog setNegativeButton(String text, View.OnClickListener listener) {
        return button(AlertDialog.BUTTON_NEGATIVE, text, listener);
    }

    public LovelyStandardDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        return button(AlertDialog.BUTTON_NEGATIVE, context.getString(textRes), listener);
    }

    private LovelyStandardDialog button(int which, String text, View.OnClickListener listener) {
        dialog.setButton(which, text, (d, w) -> {
            if (listener != null) listener.onClick(dialog.getButton(w));
        });
        return this;
    }

    public void show() {
        dialog.show();
        if (buttonsColor != 0) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonsColor);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(buttonsColor);
        }
    }
}
