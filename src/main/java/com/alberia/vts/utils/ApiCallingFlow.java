package com.alberia.vts.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The screen states around one API call, shown over the given root frame: a "no internet" view
 * when offline, a progress view while loading (if asked for), an error view after a failure.
 * RETRY removes the shown view and runs callCurrentApiHere again; a success removes the progress
 * view, while an error view of the same call stays for its RETRY.
 */
public abstract class ApiCallingFlow {

    private final Activity activity;
    private final FrameLayout root;
    private final boolean showLoading;
    private View shownView;
    private boolean failed;

    public ApiCallingFlow(Activity activity, FrameLayout root, boolean showLoading) {
        this.activity = activity;
        this.root = root;
        this.showLoading = showLoading;
    }

    public abstract void callCurrentApiHere();

    /**
     * Whether the device is online; shows the "no internet" view when it is not, and the
     * progress view when it is and loading is to be shown.
     */
    public boolean getNetworkState() {
        boolean online = NetworkStatus.getInstance(activity).isOnline();
        if (!online) {
            show(messageView("No Internet Connection Found !!"));
        } else if (showLoading) {
            FrameLayout loading = new FrameLayout(activity);
            loading.setBackgroundColor(Color.argb(160, 255, 255, 255));
            loading.setClickable(true);
            loading.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            show(loading);
        }
        return online;
    }

    public void onSuccessResponse() {
        if (!failed) remove();
    }

    public void onErrorResponse() {
        failed = true;
        show(messageView("Something Went Wrong !!"));
    }

    private View messageView(String message) {
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        view.setClickable(true);

        TextView text = new TextView(activity);
        text.setText(message);
        text.setTextColor(Color.DKGRAY);
        view.addView(text);

        Button retry = new Button(activity);
        retry.setText("RETRY");
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
                callCurrentApiHere();
            }
        });
        view.addView(retry);
        return view;
    }

    private void show(View view) {
        remove();
        shownView = view;
        root.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void remove() {
        if (shownView != null) {
            root.removeView(shownView);
            shownView = null;
        }
    }
}
