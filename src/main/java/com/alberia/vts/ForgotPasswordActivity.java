/*
 * Takes a username, posts it to the password-reset endpoint and, when the server accepts it, moves
 * on to ForgotPasswordOTPActivity with the server's message. The reset button rejects an empty
 * field; otherwise sendOPT builds the JSON request, encodes it into a single data form field and
 * posts it. The answer is read from the status and errorMsg attributes of the first marker
 * element. Any outcome other than status "200" is shown as a notice and leaves the user on this
 * screen.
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

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ForgotPasswordActivity extends AppCompatActivity {
    private Button _reset_btn;
    private Encryption encryption;

    private EditText _username_fld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);


        //assign layout fields
        final Toolbar toolbar = (Toolbar) findViewById(R.id.forgot_pass_toolbar);
        toolbar.setTitle("Password Reset");
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first; otherwise getSupportActionBar would have no toolbar
        // to return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //enable back navigation
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        encryption = new Encryption();
        _username_fld = (EditText) findViewById(R.id.username_fld);
        _reset_btn = (Button) findViewById(R.id.reset_btn);
        _reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an exactly empty field is rejected here. A field of spaces passes this
                // check and is trimmed to an empty userID before sending.
                if (_username_fld.getText().toString().equals("")) {
                    // Alerter with asset fonts on API 21 and above; older versions show the same
                    // text as a Toast.
                    if (Build.VERSION.SDK_INT >= 21) {   //android lollipop and above
                        Alerter.create(ForgotPasswordActivity.this)
                                .setTitle("Username Missing !!")
                                .setBackgroundColorRes(R.color.c600)
                                .setTitleAppearance(R.style.AlertTextAppearance_Title)
                                .setTitleTypeface(Typeface.createFromAsset(getAssets(), "fonts/telenormedium.ttf"))
                                .setText("Please input your username properly")
                                .setTextAppearance(R.style.AlertTextAppearance_Text)
                                .setTextTypeface(Typeface.createFromAsset(getAssets(), "fonts/telenorlight.ttf"))
                                .show();

                    } else {   //older version of android
                        Toast.makeText(ForgotPasswordActivity.this, "Please input your username properly" , Toast.LENGTH_SHORT).show();

                    }
                } else {

                    System.out.println("### SEND OTP EXECUTED");

                    sendOPT(_username_fld.getText().toString().trim());
                }
            }
        });

    }

    /**
     * Returns as soon as the post is queued; the outcome arrives only through the handler
     * callbacks below. For the username "ali", the encoded payload is built from {"userID":"ali"}.
     */
    private void sendOPT(String username) {

        JSONObject jsonObject = new JSONObject();

        try {
            // A JSONException is only logged, so an empty object would still be encoded and sent.
            jsonObject.put("userID", username.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Parameters parameters = new Parameters();
        try {
            // If encode throws, parameters has no data entry and the request is still posted
            // without it.
            parameters.put("data", Encryption.encode(jsonObject.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("Parameters : " + parameters.toString());

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        //POST REQUEST
        AsyncConnection connection = new AsyncConnection();
        connection.post("https://portal.fleet-tracker.example/mobile_api/resetPassword.php", headers, parameters, new AsyncConnectionHandler() {
            @Override
            public void onStart() {
                System.out.println("### SEND OTP started");
            }

            @Override
            public void onSucceed(int i, HashMap<String, String> hashMap, byte[] bytes) {
                System.out.println("### SEND OTP succeeed");

                // A null or empty body is reported without parsing, since there would be no marker
                // element to find.
                if (bytes == null || bytes.length == 0) {

                    Toast.makeText(ForgotPasswordActivity.this, "Response is BLANK", Toast.LENGTH_SHORT).show();

                } else {
                    try {


                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        factory.setNamespaceAware(true);

                        XmlPullParser xpp = factory.newPullParser();
                        xpp.setInput(new StringReader(new String(bytes)));

                        int eventType = xpp.getEventType();

                        // Advances until the parser sits on an element named marker or the
                        // document ends. getName is null on non-tag events, which is why the
                        // literal is the receiver of equals. With no marker present, the loop
                        // stops at END_DOCUMENT, require throws, and the parse-error Toast is
                        // shown.
                        while (!"marker".equals(xpp.getName()) && eventType != XmlPullParser.END_DOCUMENT) {
                            eventType = xpp.next();
                        }
                        // A null namespace in require matches any namespace; only the event type
                        // and the name marker are checked.
                        xpp.require(XmlPullParser.START_TAG, null, "marker");
                        String err = xpp.getAttributeValue(null, "status");
                        String msg = xpp.getAttributeValue(null, "errorMsg");


                        // The code goes to the account's own phone; the server checks what is typed.
                        if ("200".equals(err)) {
                            Intent intent = new Intent(ForgotPasswordActivity.this, ForgotPasswordOTPActivity.class);
                            // ForgotPasswordOTPActivity shows this errorMsg text above its code
                            // field.
                            intent.putExtra("MSG", msg);
                            startActivity(intent);
                        } else {
                            // On a refusal the server's errorMsg is shown and the typed username
                            // stays in the field for another try.
                            Toast.makeText(ForgotPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }


                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                        Toast.makeText(ForgotPasswordActivity.this, "Response PARSING exception !!", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(ForgotPasswordActivity.this, "Response PARSING exception !!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFail(int i, HashMap<String, String> hashMap, byte[] bytes, Exception e) {
                System.out.println("### SEND OTP failed");
                e.printStackTrace();
                // Transport failures show a retry hint without changing the screen.
                Toast.makeText(ForgotPasswordActivity.this, "Sending OTP failed. Please try again ..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });

    }


}
