/*
 * Lets a user set a new password after an OTP step. The OTP arrives as an intent extra, the two
 * password fields are checked locally, and a passing pair is sent to the server as an encrypted
 * JSON form field. The reply is XML, and the screen reads the status and errorMsg attributes of
 * its first "marker" element to choose between a success dialog and a toast. Leaving the screen,
 * by the back key or the toolbar arrow, always goes through a confirmation dialog whose positive
 * button opens LoginActivity on a cleared task.
 */
package com.alberia.vts;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.eukaprotech.networking.AsyncConnection;
import com.eukaprotech.networking.AsyncConnectionHandler;
import com.eukaprotech.networking.Parameters;
import com.alberia.vts.utils.Encryption;
import com.tapadoo.alerter.Alerter;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResetPassActivity extends AppCompatActivity {

    private Button _change_pass_btn;
    private EditText _password, _retype_pass;

    /**
     * Starts empty so the submit check can test it with equals(""); it is replaced by the "OTP"
     * extra each time the activity is created, so it survives recreation. A missing "OTP" extra
     * makes getString return null, and the equals call in the click handler would then throw.
     */
    private String OTP = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pass);

        // Getting Toolbar From XML
        Toolbar toolbar = (Toolbar) findViewById(R.id.reset_pass_toolbar);
        toolbar.setTitle("New Password");
        setSupportActionBar(toolbar);
        // Enabling the up arrow only draws it; the listener below sends its tap to onBackPressed,
        // so the arrow and the back key show the same confirmation dialog.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Initialize Views
        Bundle extras = getIntent().getExtras();
        // Without any extras OTP keeps its empty default, and the click handler's OTP check then
        // blocks submission.
        if (extras != null){
            OTP = extras.getString("OTP");
        }

        _password = (EditText) findViewById(R.id.password_group);
        _retype_pass = (EditText) findViewById(R.id.retype_pass);
        _change_pass_btn = (Button) findViewById(R.id.change_pass_btn);

        _change_pass_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed before checking, so surrounding spaces neither count
                // toward the length nor break a match.
                String new_password = _password.getText().toString().trim();
                String new_retype_pass = _retype_pass.getText().toString().trim();

                // Submission needs a non-empty OTP and two identical non-empty passwords of at
                // least 8 characters after trimming. For example "secret12" typed twice passes,
                // while "secret1" typed twice is 7 characters and fails. Any failing check, not
                // only a mismatch, leads to the same "did not match" message.
                if (!OTP.equals("") && !new_password.equals("") && !new_retype_pass.equals("") && new_password.equals(new_retype_pass) && new_password.length() >= 8){
                    resetPassword();
                }else {
                    // Alerter is used only from API 21 up; older devices get a plain Toast with
                    // the same text. Both typefaces are loaded from the app's assets on every
                    // failed attempt.
                    if (Build.VERSION.SDK_INT >= 21) {
                        Alerter.create(ResetPassActivity.this)
                                .setTitle("ERROR !!")
                                .setBackgroundColorRes(R.color.c600)
                                .setTitleAppearance(R.style.AlertTextAppearance_Title)
                                .setTitleTypeface(Typeface.createFromAsset(getAssets(), "fonts/telenormedium.ttf"))
                                .setText("Password did not match")
                                .setTextAppearance(R.style.AlertTextAppearance_Text)
                                .setTextTypeface(Typeface.createFromAsset(getAssets(), "fonts/telenorlight.ttf"))
                                .show();
                    }else {
                        Toast.makeText(ResetPassActivity.this, "Password did not match", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Builds the request from the current OTP and the two text boxes, so it needs the views bound
     * in onCreate; the click handler calls it only after its checks pass. Each outcome, whether
     * success, refusal, blank body, parse error or transport failure, is reported to the user from
     * the handler callbacks.
     */
    private void resetPassword(){
        // Initialize JSON Object & Fill Data
        JSONObject mResetPass = new JSONObject();
        try {
            // These puts use constant non-null keys and String values, so the checked
            // JSONException is caught only because the signature declares it.
            mResetPass.put("userOTP", OTP);
            // Both fields are trimmed here, as they were for the checks in the click handler.
            mResetPass.put("userNewPass", _password.getText().toString().trim());
            mResetPass.put("userConPass", _retype_pass.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Encryption process .. Parameter created and encrypt the object & put to parameter
        Parameters parameters = new Parameters();
        try {
            // The whole JSON text goes through Encryption.encode and is posted as the single form
            // field "data", so the field names are not sent as separate form fields.
            String encMessage = Encryption.encode(mResetPass.toString());
            parameters.put("data", encMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Initializing header parameter
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");


        // Finally call for API Response and play with it
        AsyncConnection conn = new AsyncConnection();
        // The server's answer is handled only inside the callbacks below.
        conn.post("https://api.tracking.example/mobile_api/newPassword.php", headers, parameters, new AsyncConnectionHandler() {
            @Override
            public void onStart() {}

            @Override
            public void onSucceed(int statusCode, HashMap<String, String> headers, byte[] response) {
                // A null or zero-length body counts as blank and shows a toast; only a non-empty
                // body is parsed.
                if (response != null && response.length != 0){
                    // XML Parsing
                    try {
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        factory.setNamespaceAware(true);
                        XmlPullParser xmlPullParser = factory.newPullParser();
                        xmlPullParser.setInput(new StringReader(new String(response)));
                        int eventType = xmlPullParser.getEventType();
                        // Advance until the "marker" element is reached
                        while (!("marker").equals(xmlPullParser.getName())){
                            if (eventType == XmlPullParser.END_DOCUMENT){
                                break;
                            }
                            eventType = xmlPullParser.next();
                        }
                        // If the scan ended at END_DOCUMENT this throws XmlPullParserException,
                        // which the first catch turns into the parsing toast. Otherwise the parser
                        // sits on the marker start tag whose attributes are read next.
                        xmlPullParser.require(XmlPullParser.START_TAG, null, "marker");
                        // Attributes are read with no namespace; a reached element without
                        // "status" counts as a refusal.
                        String status = xmlPullParser.getAttributeValue(null, "status");
                        String errorMsg = xmlPullParser.getAttributeValue(null, "errorMsg");

                        // Checking Status & Entering Decision
                        if ("200".equals(status)){
                            // Showing Lovely Success Dialog
                            new LovelyStandardDialog(ResetPassActivity.this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                                    .setTopColorRes(R.color.c600)
                                    .setButtonsColorRes(R.color.c900)
                                    .setIcon(R.drawable.gp_vts_text_logo)
                                    .setTitle("SERVER RESPONSE")
                                    .setMessage(errorMsg)
                                    .setPositiveButton("LOGIN NOW", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent login_intent = new Intent(ResetPassActivity.this, LoginActivity.class);
                                            // Set this flag not to enable back button
                                            login_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(login_intent);
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, null)
                                    .show();
                        }else {
                            Toast.makeText(ResetPassActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        }

                    }catch (XmlPullParserException e1){
                        e1.printStackTrace();
                        Toast.makeText(ResetPassActivity.this, "Response PARSING exception !!", Toast.LENGTH_SHORT).show();
                    }catch (IOException e1){
                        e1.printStackTrace();
                        Toast.makeText(ResetPassActivity.this, "Response PARSING exception !!", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(ResetPassActivity.this, "Response is BLANK", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(int statusCode, HashMap<String, String> headers, byte[] response, Exception error) {
                // Any failure gets one fixed message; the status code, body and exception are not
                // inspected.
                Toast.makeText(ResetPassActivity.this, "Password change failed. Please try again ..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {}
        });
    }

    /**
     * super.onBackPressed is never called, so back never closes the screen directly. The dialog's
     * LOGIN NOW clears the task into LoginActivity, and CANCEL leaves the user here.
     */
    @Override
    public void onBackPressed() {
        // Showing Lovely Success Dialog
        new LovelyStandardDialog(ResetPassActivity.this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                .setTopColorRes(R.color.c600)
                .setButtonsColorRes(R.color.c900)
                .setIcon(R.drawable.gp_vts_text_logo)
                .setTitle("Make Sure !")
                .setMessage("Your password recovery is complete and you want to login now .. ")
                .setPositiveButton("LOGIN NOW", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent login_intent = new Intent(ResetPassActivity.this, LoginActivity.class);
                        // Set this flag not to enable back button
                        login_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(login_intent);
                    }
                })
                .setNegativeButton("CANCEL", null)
                .show();
    }
}
