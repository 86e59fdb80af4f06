/*
 * Shows a vehicle's route history in an AdvancedWebView that loads a local HTML page from the app
 * assets. onCreateView first copies the vehicle ID, date, time, vehicle name and icon type from
 * the fragment arguments into fields. It then wires up the web view and loads the page. The page
 * calls back into HistoryWebViewInterface to get request URLs and display values, to report a
 * parse failure, or to ask for logout. The bridge reads the fragment's fields and the stored TOKEN
 * preference directly, so the arguments have to be in place before the page loads. Lifecycle and
 * activity-result calls are passed on to the web view, and page start and finish events show and
 * hide the progress bar.
 */
package com.alberia.vts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alberia.vts.utils.AppPreferences;
import com.alberia.vts.utils.Encryption;
import com.tapadoo.alerter.Alerter;

import im.delight.android.webview.AdvancedWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryWebViewFrag extends Fragment implements AdvancedWebView.Listener {
    private AdvancedWebView mWebView;
    private ProgressBar _progress_bar;

    private String vehicleID;
    private String selectedDate;
    private String selectedTime;
    private String selectedVehicleName;
    private String iconType;
    private AppPreferences preferences;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_history_web_view, container, false);

        preferences = new AppPreferences(getActivity());

        // * * * * GETTING ALL THE DATA FROM PREVIOUS FRAGMENT * * * * //
        if (getArguments() != null) {
            // A missing key leaves its field null. The bridge then returns null for the vehicle
            // name and icon type, and the URL JSON leaves those keys out.
            vehicleID = getArguments().getString("VEHICLE_ID");
            selectedDate = getArguments().getString("SELECTED_DATE");
            selectedTime = getArguments().getString("SELECTED_TIME");
            selectedVehicleName = getArguments().getString("SELECTED_VEHICLE_NAME");
            iconType = getArguments().getString("ICON_TYPE");
        } else {
            // Without arguments the view is still built and the page still loads; the user only
            // sees a warning. On Lollipop and later it is an Alerter banner, and on older releases
            // a plain toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Alerter.create(getActivity())
                        .setTitle("SOMETHING WRONG !!")
                        .setText("Something seriously wrong !! . Go back and please try again")
                        .setBackgroundColorRes(R.color.c600)
                        .setTitleAppearance(R.style.AlertTextAppearance_Title)
                        .setTitleTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenormedium.ttf"))
                        .setTextAppearance(R.style.AlertTextAppearance_Text)
                        .setTextTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/telenorlight.ttf"))
                        .show();
            } else {
                Toast.makeText(getActivity(), "Something seriously wrong !! . Go back and please try again", Toast.LENGTH_SHORT).show();
            }
        }

        _progress_bar = (ProgressBar) view.findViewById(R.id.history_progress_bar);
        mWebView = (AdvancedWebView) view.findViewById(R.id.history_web_view);

        // Registers this fragment for page events, so that onPageStarted and onPageFinished can
        // drive the progress bar.
        mWebView.setListener(getActivity(), HistoryWebViewFrag.this);
        // No plain-HTTP content, where an injected script could call the bridge, and no reading of
        // other origins from the local page; the API answers the page through CORS.
        mWebView.setMixedContentAllowed(false);

        // The bridge is added before loadUrl because a JavaScript interface is only visible to
        // pages loaded after it is added. The page looks it up under the name
        // HistoryWebViewJSInterface.
        mWebView.addJavascriptInterface(new HistoryWebViewInterface(getContext()), "HistoryWebViewJSInterface");
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.loadUrl("file:///android_asset/webView/history.html", true);

        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        this.mWebView.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        // The web view is paused before super.onPause and resumed after super.onResume, so it
        // stays paused for the whole time the fragment is not resumed.
        mWebView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the web view before the fragment itself is torn down.
        this.mWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes results on to the web view, for requests that the web view started itself.
        mWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        this._progress_bar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(String url) {
        this._progress_bar.setVisibility(View.GONE);
    }

    /**
     * The error, download and external-page callbacks are required by AdvancedWebView.Listener and
     * take no action here.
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

    /**
     * Inner, non-static class, so its methods read the fragment's current fields. mContext is used
     * only for the toast. Each method runs when the page's script calls it.
     */
    class HistoryWebViewInterface {
        Context mContext;

        HistoryWebViewInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public String getUrl() {

            // Builds a JSON object from the vehicle ID, date, time and stored token; the token is
            // an empty string when no TOKEN is stored. The JSON text goes through
            // Encryption.encode, and the result becomes the data parameter of the history
            // endpoint. A null field is left out, because JSONObject.put with a null value removes
            // the key. If encode throws, the page gets null instead of a URL.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("vID", vehicleID);
                jsonObject.put("hisDate", selectedDate);
                jsonObject.put("historyTime", selectedTime);
                jsonObject.put("token", preferences.getString("TOKEN", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                String encoded = Encryption.encode(jsonObject.toString());

                return "https://api.fleet-tracker.example/api_v1/getHistoryData.php?data=" + encoded;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @JavascriptInterface
        public String getIconType() {
            return iconType;
        }

        @JavascriptInterface
        public void logout() {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // CLEAR_TASK with NEW_TASK empties the current task, so pressing back on the login
            // screen cannot return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        @JavascriptInterface
        public String buildFindLocationApiUrl(double lat, double lon) {

            // Same pattern as getUrl, for the reverse-geocoder endpoint. put rejects NaN and
            // infinite doubles. With lat = NaN the first put throws, the catch skips both lon and
            // token, and the encoded JSON is just {}.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("lat", lat);
                jsonObject.put("lon", lon);
                jsonObject.put("token", preferences.getString("TOKEN", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                String encoded = Encryption.encode(jsonObject.toString());

                return "https://api.fleet-tracker.example/api_v1/rev_geocoder.php?data=" + encoded;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @JavascriptInterface
        public void historyDataParsingFailed() {

            Toast.makeText(mContext, "Vehicle History Parsing Failed !!", Toast.LENGTH_SHORT).show();

        }

        @JavascriptInterface
        public String getVehicleName() {
            return selectedVehicleName;
        }

        @JavascriptInterface
        public String getBaseUrl() {
            // Returns the prefix shared by both URLs built above.
            return "https://api.fleet-tracker.example/api_v1/";
        }
    }
}
