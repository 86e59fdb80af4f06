// Stand-in for the WhiteElephant MonthPicker library's MonthPickerDialog: picks a month and a year.
package com.whiteelephant.monthpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;

/**
 * An AlertDialog whose view is a LinearLayout holding the month NumberPicker (0-11, shown as
 * month names) and the year NumberPicker (min..max year); OK reports onDateSet(month, year).
 */
public class MonthPickerDialog extends AlertDialog {

    /**
     * Builder collects the context, OK listener, starting year and month, year bounds, title and
     * change listeners, and build() passes itself to the private constructor, which puts two
     * NumberPickers in a centred row; the change listeners fire as the pickers turn, and only the
     * OK button calls onDateSet.
     */
    public interface OnDateSetListener {
        void onDateSet(int selectedMonth, int selectedYear);
    }

    public interface OnMonthChangedListener {
        void onMonthChanged(int selectedMonth);
    }

    public interface OnYearChangedListener {
        void onYearChanged(int selectedYear);
    }

    private MonthPickerDialog(Builder b) {
        super(b.context);
        NumberPicker month = new NumberPicker(b.context);
        month.setMinValue(0);
        month.setMaxValue(11);
        month.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        month.setValue(b.month);
        NumberPicker year = new NumberPicker(b.context);
        year.setMinValue(b.minYear);
        year.setMaxValue(b.maxYear);
        year.setValue(b.year);
        if (b.monthListener != null) month.setOnValueChangedListener((p, o, n) -> b.monthListener.onMonthChanged(n));
        if (b.yearListener != null) year.setOnValueChangedListener((p, o, n) -> b.yearListener.onYearChanged(n));
        LinearLayout row = new LinearLayout(b.context);
        row.setGravity(Gravity.CENTER);
        row.addView(month);
        row.addView(year);
        setView(row);
        setTitle(b.title);
        setButton(BUTTON_POSITIVE, b.context.getString(android.R.string.ok),
                (d, w) -> b.listener.onDateSet(month.getValue(), year.getValue()));
        setButton(BUTTON_NEGATIVE, b.context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    public static class Builder {
        private final Context context;
        private final OnDateSetListener listener;
        private final int year;
        private final int month;
        private int minYear;
        private int maxYear;
        private String title;
        private OnMonthChangedListener monthListener;
        private OnYearChangedListener yearListener;

        /** month is 0-based; the year bounds default to the given year. */
        public Builder(Context context, OnDateSetListener listener, int year, int month) {
            this.context = context;
            this.listener = listener;
            this.year = year;
            this.month = month;
            minYear = year;
            maxYear = year;
        }

        public Builder setMinYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public Builder setMaxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOnMonthChangedListener(OnMonthChangedListener listener) {
            monthListener = listener;
            return this;
        }

        public Builder setOnYearChangedListener(OnYearChangedListener listener) {
            yearListener = listener;
            return this;
        }

        public MonthPickerDialog build() {
            return new MonthPickerDialog(this);
        }
    }
}
