/*
 * Shows one vehicle's position on a map drawn by a bundled local HTML page inside an
 * AdvancedWebView, and lets that page pull its inputs from the app through a JavaScript bridge.
 * onCreateView inflates the layout, registers the bridge, starts the page load, then copies the
 * vehicle id, name and icon type from AppPreferences into fields. The bridge getters return those
 * fields, and the stored token, at the moment the page calls them. Page start and finish events
 * toggle a progress bar, and the fragment's lifecycle calls are passed on to the web view.
 */
package com.alberia.vts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.alberia.vts.utils.AppPreferences;

import im.delight.android.webview.AdvancedWebView;

public class MapTrackingWebViewFrag extends Fragment implements AdvancedWebView.Listener {
    private String vehicleId, vehicleName, iconType;
    private AdvancedWebView _mapTrackingWebView;
    private AppPreferences preferences;
    private ProgressBar _progressBar;

    /**
     * Alert with a fixed title and message; its OK handler is empty, so pressing the button only
     * dismisses the dialog.
     */
    public static class MapParsingFailedDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.parsing_failed)
                    .setMessage(R.string.v_track_failed)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {}
                    });

            return builder.create();
        }
    }

    class MapTrackingWebViewInterface {
        Context mContext;

        MapTrackingWebViewInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public String getVehicleId() {
            return vehicleId;
        }

        @JavascriptInterface
        public String getToken() {
            // Read from preferences on each call, so a token stored after the page loaded is still
            // returned; an empty string comes back when none is saved.
            return preferences.getString("TOKEN", "");
        }

        @JavascriptInterface
        public String getIconType() {
            return iconType;
        }

        @JavascriptInterface
        public String getVehicleName() {
            return vehicleName;
        }

        @JavascriptInterface
        public void logout()
        {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // Starts login in a fresh task and clears the existing one, so Back cannot return to
            // the map after logout.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        @JavascriptInterface
        public void showFailedDialog()
        {
            // Reports failure as a short toast with the same text MapParsingFailedDialog uses,
            // rather than showing that dialog.
            Toast.makeText(mContext, R.string.v_track_failed, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void showNoDataError()
        {
            Toast.makeText(mContext, R.string.vehicle_location_null, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View RootView = inflater.inflate(R.layout.fragment_map_tracking_web_view, container, false);

        if (getActivity() != null) getActivity().setTitle("Map Location");

        _progressBar = (ProgressBar) RootView.findViewById(R.id.map_tracking_progress_bar);

        _mapTrackingWebView = (AdvancedWebView) RootView.findViewById(R.id.map_tracking_web_view);
        // Registered before loadUrl so the object exists when the page script first runs; the page
        // must look it up by this exact name.
        _mapTrackingWebView.addJavascriptInterface(new MapTrackingWebViewInterface(getContext()), "MapTrackingWebViewJSInterface");
        // Routes page start, finish and error events to the Listener methods at the end of this
        // class.
        _mapTrackingWebView.setListener(getActivity(),this);
        // No plain-HTTP content, where an injected script could call the bridge, and no reading of
        // other origins from the local page; the API answers the page through CORS.
        _mapTrackingWebView.setMixedContentAllowed(false);
        _mapTrackingWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        _mapTrackingWebView.loadUrl("file:///android_asset/webView/track.html", true);

        // These fields are set after the load call; the page loads asynchronously and the bridge
        // reads the fields lazily, so page calls see the stored values, or an empty string for any
        // missing key.
        preferences = new AppPreferences(getActivity());
        vehicleId = preferences.getString("VEHICLE_ID", "");
        vehicleName = preferences.getString("VEHICLE_NAME", "");
        iconType = preferences.getString("ICON_TYPE", "");

        return RootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (_mapTrackingWebView != null)
        {
            // Stops script execution when the view goes; the web view object itself is released
            // later in onDestroy.
            _mapTrackingWebView.getSettings().setJavaScriptEnabled(false);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        _mapTrackingWebView.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        // The web view is paused before the fragment and resumed after it, so the page does no
        // work while the fragment is hidden.
        _mapTrackingWebView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        _mapTrackingWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarded so the web view also receives results of activities it started.
        _mapTrackingWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Shown for each new page load and hidden again in onPageFinished.
        _progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(String url) {
        _progressBar.setVisibility(View.GONE);
    }

    /**
     * Empty: a failed load produces no message from this fragment.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }
}
