/*
 * Shows the about screen by inflating its layout and, while attached to an activity, setting that
 * activity's title to About.
 */
package com.alberia.vts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import im.delight.android.webview.AdvancedWebView;

public class AboutFrag extends Fragment {
    private AdvancedWebView _mapTrackingWebView;
    private ProgressBar _progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // getActivity() returns null when the fragment has no host, so the title is only set while
        // it has one.
        if (getActivity() != null) {
            getActivity().setTitle("About");
        }

        return view;
    }
}
