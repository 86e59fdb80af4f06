/*
 * Runs the sign-in screen. It reads a username and password, sends them as one encoded form field,
 * parses the XML reply and sends the user to a screen chosen by role. Input flows from the button
 * listener into signInBtnPressed, which checks connectivity and blank fields before any request is
 * made. The asynchronous handler shows the progress dialog when the request starts and clears it
 * on completion. On success it turns the attributes of the reply's marker element into preference
 * entries and opens AdminActivity or IndividualUserActivity in a cleared task. The preferences
 * object is shared state: onCreate reads saved credentials from it, and a successful login
 * rewrites them along with the account details.
 */
package com.alberia.vts;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.eukaprotech.networking.AsyncConnection;
import com.eukaprotech.networking.AsyncConnectionHandler;
import com.eukaprotech.networking.Parameters;
import com.alberia.vts.utils.AppPreferences;
import com.alberia.vts.utils.Encryption;
import com.alberia.vts.utils.NetworkStatus;
import com.tapadoo.alerter.Alerter;
import com.yarolegovich.lovelydialog.LovelyProgressDialog;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginActivity extends AppCompatActivity {
    private Button _login_btn;
    private AppCompatEditText _userName,_password;
    /**
     * Built on the application context in onCreate; read there for saved credentials and written
     * by the success callback after a good login.
     */
    private AppPreferences preferences;
    private TextView _forgot_password,_payment_link;
    /**
     * Created once in onCreate and reused for every sign-in attempt; the handler's onStart shows
     * it, and the role branches and onComplete dismiss it.
     */
    private LovelyProgressDialog loadingDialog;
    /**
     * executionStartTime holds System.currentTimeMillis taken just before each request is built;
     * executionEndTime is never assigned in this class.
     */
    private Long executionStartTime, executionEndTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        //Initializing app preference
        preferences = new AppPreferences(getApplicationContext());

        // These lookups come after setContentView has inflated the layout; before that,
        // findViewById would return null and the casts and listeners below would fail.
        _userName = (AppCompatEditText) findViewById(R.id.user_name);
        _password = (AppCompatEditText) findViewById(R.id.password);
        _login_btn = (Button) findViewById(R.id.login_btn);
        _forgot_password = (TextView) findViewById(R.id.forgot_password);
        _payment_link = (TextView) findViewById(R.id.payment_link);

        _login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input of only spaces such as "   " becomes "" and is
                // rejected as blank by signInBtnPressed.
                String userName = _userName.getText().toString().trim();
                String password =_password.getText().toString().trim();

                signInBtnPressed(userName, password);
            }
        });

        //intialize loading dialog
        loadingDialog = new LovelyProgressDialog(this);

        //Initializing loading dialog for "Login request sending..."
        loadingDialog
                .setMessage("Connecting To Server ...")
                .setTitle("PLEASE WAIT")
                .setTopColorRes(R.color.c900)
                .setIcon(R.drawable.wifi);

        //Restoring Saved Username Password
        if (preferences.getBoolean("IS_CREDENTIAL_SAVED", false)) {
            // Both fields are about to be filled from storage, so the soft keyboard is kept hidden
            // when the screen opens instead of popping up over a form that is already complete.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Each key falls back to an empty string, so a saved flag without a stored value shows
            // an empty field.
            String savedUserName = preferences.getString("USERNAME", "");
            String savedPassword = preferences.getString("PASSWORD", "");

            _userName.setText(savedUserName);
            _password.setText(savedPassword);
        }

        // Opens the payment screen on top of this one with no flags, so Back returns here, unlike
        // the cleared task used after a successful sign-in.
        _payment_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,PaymentActivity.class);
          startActivity(intent);
            }
        });

        // Same plain navigation as the payment link; this activity stays on the back stack beneath
        // the forgot-password screen.
        _forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    //SIGN IN BUTTON pressed
    public void signInBtnPressed(final String name, String password) {
        // Connectivity is checked first, so with no network neither the blank-field check nor the
        // request runs; the final else branch handles that case.
        if (NetworkStatus.getInstance(getApplicationContext()).isOnline()) {

            // The JSON payload is built before the blank check, holding the two credentials plus
            // the fixed type "login"; with string keys and values these puts are not expected to
            // throw, so the catch only prints a trace.
            JSONObject jsonParameters = new JSONObject();
            try {
                jsonParameters.put("username", name);
                jsonParameters.put("password", password);
                jsonParameters.put("type", "login");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // An empty username or password stops here with an alert and sends nothing. Example:
            // name "admin" with password "" shows the Blank Field message.
            if (name.equals("") || password.equals("")) { //Error Handing for blank username password
                // Alerter banners are used from Lollipop (API 21) upward and older devices get a
                // Toast with the same text; every alert below repeats this split.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    Alerter.create(this)
                            .setTitle("Blank Field")
                            .setBackgroundColorRes(R.color.c600)
                            .setTitleAppearance(R.style.AlertTextAppearance_Title)
                            .setTitleTypeface(Typeface.createFromAsset(getAssets(),"fonts/telenormedium.ttf"))
                            .setText("Please input both USERNAME and PASSWORD")
                            .setTextAppearance(R.style.AlertTextAppearance_Text)
                            .setTextTypeface(Typeface.createFromAsset(getAssets(),"fonts/telenorlight.ttf"))
                            .show();
                }else {
                    Toast.makeText(LoginActivity.this, "Please input both USERNAME and PASSWORD",
                            Toast.LENGTH_SHORT).show();
                }
            } else { //Getting user credential process of Sign in
                // The start time is recorded only on the path that actually sends a request.
                executionStartTime = System.currentTimeMillis();

                Parameters parameters = new Parameters();

                try {
                    // The whole JSON string, for example
                    // {"username":"a","password":"b","type":"login"}, goes through
                    // Encryption.encode and travels as the single form field data, so the server
                    // receives no separate credential fields.
                    parameters.put("data",Encryption.encode(jsonParameters.toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The form-urlencoded content type matches the Parameters body, which carries the
                // data field as a form field.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                // The reply is handled by the callbacks below. onStart shows the dialog, onSucceed
                // or onFail handles the result, and onComplete dismisses the dialog.
                new AsyncConnection().post("https://droid.vts-alberia.com/api_v1/indexNewEx.php", headers, parameters, new AsyncConnectionHandler() {
                    @Override
                    public void onSucceed(int i, HashMap<String, String> headers, byte[] response) {

                        // A null or zero-length body skips parsing entirely and shows the
                        // blank-response toast.
                        if (response != null && response.length != 0) {
                            try {
                                //Creating object for XMLPullParserFactory class
                                XmlPullParserFactory parserFactory = XmlPullParserFactory
                                        .newInstance();

                                //Setting the namespace awareness for parser factory object
                                parserFactory.setNamespaceAware(true);

                                //Creating a new instance for XML PULL PARSER
                                XmlPullParser parser = parserFactory.newPullParser();

                                //Setting Input as StringReader of the response
                                parser.setInput(new StringReader(
                                        new String(response)));

                                // Parsing starts at START_DOCUMENT; the current event type is kept
                                // so the loop can stop at END_DOCUMENT.
                                int eventType = parser.getEventType();

                                // getName returns null for non-tag events such as the document
                                // start and text, so these are skipped. The loop stops at the
                                // first tag named marker or at the end of the document, so only
                                // the first marker's attributes are ever read.
                                while (!"marker".equals(parser.getName())
                                        && eventType != XmlPullParser.END_DOCUMENT) {
                                    eventType = parser.next();
                                }
                                // A reply without a marker ends here as a parsing exception.
                                parser.require(XmlPullParser.START_TAG, null, "marker");
                                //Getting the required attribute form attribute list to check login status
                                String login = parser.getAttributeValue(null,
                                        "login");

                                //Getting the required attribute from attribute list for user type
                                String user_type = parser.getAttributeValue(null,
                                        "userType");

                                //Getting the required attribute from attribute list for group ID
                                String profile_id = parser.getAttributeValue(null,
                                        "profileId");

                                // With a null namespace, getAttributeValue matches by name alone
                                // and returns null when the attribute is absent, so any of these
                                // strings can be null if the server omits it.
                                String profile_name = parser.getAttributeValue(null,
                                        "profileName");

                                //Getting the required attribute from attribute list for mother account id
                                String mother_account_id = parser.getAttributeValue(null,
                                        "motherAccId");

                                String mother_account = parser.getAttributeValue(null,
                                        "motherAccount");

                                //Getting the required attribute from attribute list for total vehicle
                                String total_vehicle = parser.getAttributeValue(null,
                                        "totalVehicle");

                                //Getting the required attribute from attribute list for free sms
                                String f_sms = parser.getAttributeValue(null,
                                        "f_sms");

                                // p_sms is stored under P_SMS. motherAccount and
                                // motherAccAvailableSms are read but not saved or shown anywhere
                                // in this class.
                                String p_sms = parser.getAttributeValue(null,"p_sms");

                                String motherAccAvailableSms = parser.getAttributeValue(null,
                                        "motherAccAvailableSms");

                                //Getting the required attribute from attribute list for user token
                                String token = parser.getAttributeValue(null,
                                        "token");

                                //Getting the required attribute from attribute list for login status
                                String status = parser.getAttributeValue(null,
                                        "status");

                                //Getting the required attribute from attribute list for user message
                                String message = parser.getAttributeValue(null,
                                        "message");

                                //Getting the required attribute from attribute list for icon type
                                String iconType = parser.getAttributeValue(null,
                                        "iconType");

                                //Checking login success or not
                                if (status.equals("200")){
                                    // Status 200 alone is not enough: the login attribute must
                                    // also equal success. Example: status="200" login="fail" shows
                                    // the wrong-credentials toast and stores nothing.
                                    if (login.equals("success")) {
                                        //Storing USERNAME and PASSWORD in application preferences

                                        preferences.putString("USERNAME", name);
                                        // Every value is written before navigation so the next
                                        // screen can read it from preferences. A failed or
                                        // rejected login leaves the previously stored values in
                                        // place.
                                        preferences.putString("PASSWORD", password);
                                        preferences.putString("login", login);
                                        // The same profileId is written under both GROUP_ID and
                                        // PROFILE_ID, and the login name under both USERNAME and
                                        // CLIENT_USER_NAME.
                                        preferences.putString("GROUP_ID", profile_id);
                                        preferences.putString("USER_DISPLAY_NAME", profile_name);
                                        preferences.putString("CLIENT_USER_NAME", name);
                                        preferences.putString("TOTAL_VEHICLE", total_vehicle);
                                        preferences.putString("USER_TYPE", user_type);
                                        preferences.putString("MOTHER_ACCOUNT_ID", mother_account_id);
                                        preferences.putString("PROFILE_ID", profile_id);
                                        // For user type 3, the profile id and name also serve as
                                        // the single vehicle's id and name. Example: userType="3"
                                        // profileId="57" stores 57 under GROUP_ID, PROFILE_ID and
                                        // VEHICLE_ID.
                                        if (user_type.equals("3")) {
                                            preferences.putString("VEHICLE_ID", profile_id);
                                            preferences.putString("VEHICLE_NAME", profile_name);
                                        }
                                        preferences.putString("FREE_SMS", f_sms);
                                        preferences.putString("P_SMS", p_sms);
                                        preferences.putString("TOKEN", token);
                                        preferences.putString("ICON_TYPE", iconType);

                                        //Checking user type and according to the user login process
                                        if (user_type.equals("1")) {
                                            // User types 1 and 4 both open AdminActivity with the
                                            // same intentNo extra, while type 3 opens
                                            // IndividualUserActivity without it. The dialog is
                                            // dismissed before the switch so it is not left over
                                            // the departing activity.
                                            loadingDialog.dismiss();
                                            Intent intent = new Intent(LoginActivity.this, AdminActivity.class);
                                            intent.putExtra("intentNo", "From_Login_Activity");
                                            // NEW_TASK together with CLEAR_TASK starts the admin
                                            // screen in a fresh task, so Back from it does not
                                            // return to this login screen.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            // Applies the left-to-right transition to the activity
                                            // switch started just above, which is why it follows
                                            // startActivity.
                                            CustomIntent.customType(LoginActivity.this, "left-to-right");

                                        } else if (user_type.equals("3")) {
                                            // Same cleared-task launch as the admin branch, but to
                                            // the individual user screen and without the intentNo
                                            // extra.
                                            loadingDialog.dismiss();
                                            Intent intent = new Intent(LoginActivity.this, IndividualUserActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            CustomIntent.customType(LoginActivity.this, "left-to-right");

                                        }else if (user_type.equals("4")){
                                            loadingDialog.dismiss();
                                            Intent intent = new Intent(LoginActivity.this, AdminActivity.class);
                                            intent.putExtra("intentNo", "From_Login_Activity");
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            CustomIntent.customType(LoginActivity.this, "left-to-right");
                                        } else {
                                            // Any other user type, such as "2", has already had
                                            // all its values saved above, but opens no screen and
                                            // only shows this retry message.
                                            Toast.makeText(LoginActivity.this, "We can't process your request right now. Please try again", Toast.LENGTH_SHORT).show();
                                        }
                                    } else { //Show the toast if username or password wrong
                                        // Reached when status is 200 but login is anything other
                                        // than success; preferences are left untouched.
                                        Toast.makeText(LoginActivity.this, "USERNAME or PASSWORD wrong", Toast.LENGTH_SHORT).show();
                                    }
                                }else if (status.equals("400")){
                                    // Status 400 shows the server's own message attribute as the
                                    // toast text.
                                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                }else {
                                    // Any status other than 200 or 400, such as "500", is reported
                                    // as a blocked user, whatever the message attribute says.
                                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                                        Alerter.create(LoginActivity.this)
                                                .setTitle("USER BLOCKED !!")
                                                .setBackgroundColorRes(R.color.c600)
                                                .setTitleAppearance(R.style.AlertTextAppearance_Title)
                                                .setTitleTypeface(Typeface.createFromAsset(getAssets(),"fonts/telenormedium.ttf"))
                                                .setText("User is block. Please try again")
                                                .setTextAppearance(R.style.AlertTextAppearance_Text)
                                                .setTextTypeface(Typeface.createFromAsset(getAssets(),"fonts/telenorlight.ttf"))
                                                .show();
                                    }else {
                                        // Pre-Lollipop fallback for the blocked-user banner, with
                                        // the same wording.
                                        Toast.makeText(LoginActivity.this, "User is block. Please try again", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (XmlPullParserException e) {
                                //Making toast for login data xml parsing exception
                                Toast.makeText(LoginActivity.this, "Login data PARSING exception !!", Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                //Making toast for login IO exception
                                Toast.makeText(LoginActivity.this, "Login data IO exception !!", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            //Showing toast when login response is empty
                            Toast.makeText(LoginActivity.this,"Login response is BLANK",Toast.LENGTH_SHORT).show();
                        }
                    }

                    // onFail logs the body as text when one came back, or otherwise the exception,
                    // then shows a generic failure alert; no preferences are changed on this path.
                    @Override
                    public void onFail(int i, HashMap<String, String> headers, byte[] response, Exception errorException) {
                        //fetching error response
                        System.out.println("Login failed due to : "+(response == null ? errorException : new String(response)));

                        // Same API 21 split as the other alerts: a banner on newer devices and a
                        // short Toast on older ones.
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                            //Making alerter for login fail
                            Alerter.create(LoginActivity.this)
                                    .setTitle("Login Failed !!")
                                    .setBackgroundColorRes(R.color.c600)
                                    .setTitleAppearance(R.style.AlertTextAppearance_Title)
                                    .setTitleTypeface(Typeface.createFromAsset(getAssets(),"fonts/telenormedium.ttf"))
                                    .setText("Sorry login failed. Please try again ..")
                                    .setTextAppearance(R.style.AlertTextAppearance_Text)
                                    .setTextTypeface(Typeface.createFromAsset(getAssets(),"fonts/telenorlight.ttf"))
                                    .show();
                        }else {
                            //Making toast for login fail
                            Toast.makeText(LoginActivity.this,"Sorry login failed. Please try again ..",Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Runs when the request begins, so the dialog appears only for requests that
                    // were actually sent and never for the blank-field or offline paths.
                    @Override
                    public void onStart() {
                        // The dialog was configured in onCreate, so each attempt reuses the same
                        // title, message and icon.
                        loadingDialog.show();
                    }

                    // Dismissing here covers every outcome, including parse errors, unknown user
                    // types and failures where no new screen is opened.
                    @Override
                    public void onComplete() {
                        //Dismissing the loading dialog
                        loadingDialog.dismiss();
                    }
                });
            }

        }  else { //else part of Checking Internet Status
            // This offline branch sends no request and never shows the dialog; the dismiss calls
            // just make sure none stays visible before the no-connection alert appears.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                //Dismissing the loading dialog for no network
                loadingDialog.dismiss();

                //Showing alerter for no network
                Alerter.create(this)
                        .setTitle("No Internet Connection !!")
                        .setBackgroundColorRes(R.color.c600)
                        .setTitleAppearance(R.style.AlertTextAppearance_Title)
                        .setTitleTypeface(Typeface.createFromAsset(getAssets(),"fonts/telenormedium.ttf"))
                        .setText("No Internet Connection Found. Please turn on your MOBILE DATA or WIFI and try again ..")
                        .setTextAppearance(R.style.AlertTextAppearance_Text)
                        .setTextTypeface(Typeface.createFromAsset(getAssets(),"fonts/telenorlight.ttf"))
                        .show();
            }else {
                //Dismissing the loading dialog for no network
                loadingDialog.dismiss();
                //Showing toast for no network
                Toast.makeText(LoginActivity.this,"No Internet Connection Found. Please turn on your MOBILE DATA or WIFI and try again ..",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
