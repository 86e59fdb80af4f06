/*
 * Collects the code the user received and forwards it, trimmed, to ResetPassActivity as the OTP
 * extra. On first creation, the MSG text passed in from ForgotPasswordActivity is shown above the
 * input. Back, whether from the system key or the toolbar arrow, opens a dialog instead of closing
 * the screen; its positive button goes to LoginActivity.
 */
package com.alberia.vts;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tapadoo.alerter.Alerter;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotPasswordOTPActivity extends AppCompatActivity {

    private TextView _msg;
    private EditText _otp;
    private Button _otp_submit_button;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_otp);

        //assign layout fields
        final Toolbar toolbar = (Toolbar) findViewById(R.id.otp_toolbar);
        toolbar.setTitle("OTP VERIFICATION");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //enable back navigation
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        _msg = (TextView) findViewById(R.id.msg);
        _otp = (EditText) findViewById(R.id.otp);
        _otp_submit_button = (Button) findViewById(R.id.otp_submit_button);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();

            // An absent MSG key makes getString return null, and setText then shows an empty
            // message.
            if (extras != null) {
                _msg.setText(extras.getString("MSG"));
            }
        }

        _otp_submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The typed code is checked by the server when the new password is sent.
                if (!_otp.getText().toString().trim().equals("")) {
                    Intent intent = new Intent(ForgotPasswordOTPActivity.this, ResetPassActivity.class);
                    intent.putExtra("OTP", _otp.getText().toString().trim());
                    // This screen is not finished, so it stays on the back stack under
                    // ResetPassActivity.
                    startActivity(intent);

                } else {

                    // Alerter on API 21 and above; older versions show the same text as a Toast.
                    if (Build.VERSION.SDK_INT >= 21) {   //android lollipop and above
                        Alerter.create(ForgotPasswordOTPActivity.this)
                                .setTitle("ERROR !!")
                                .setBackgroundColorRes(R.color.c600)
                                .setTitleAppearance(R.style.AlertTextAppearance_Title)
                                .setTitleTypeface(Typeface.createFromAsset(getAssets(), "fonts/telenormedium.ttf"))
                                .setText("OTP IS INVALID")
                                .setTextAppearance(R.style.AlertTextAppearance_Text)
                                .setTextTypeface(Typeface.createFromAsset(getAssets(), "fonts/telenorlight.ttf"))
                                .show();

                    } else {   //older version of android
                        Toast.makeText(ForgotPasswordOTPActivity.this, "OTP IS INVALID" , Toast.LENGTH_SHORT).show();
                    }

                }


            }
        });

    }

    /**
     * Returns the last standalone run of exactly eight digits in message, or "" when there is
     * none. Example: "codes 12345678 and 87654321" gives "87654321", while "123456789" gives ""
     * because \b needs a word boundary at both ends of the eight digits.
     */
    private String parseCode(String message) {
        Pattern p = Pattern.compile("\\b\\d{8}\\b");
        Matcher m = p.matcher(message);
        String code = "";
        while (m.find()) {
            code = m.group(0);
        }
        return code;
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        new LovelyStandardDialog(ForgotPasswordOTPActivity.this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                .setTopColorRes(R.color.c600)
                .setButtonsColorRes(R.color.c900)
                .setIcon(R.drawable.gp_vts_text_logo)
                .setTitle("REMAINDER !")
                .setMessage("Password recovery process is continuing ...")
                .setPositiveButton("LOGIN NOW", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ForgotPasswordOTPActivity.this, LoginActivity.class);
                        startActivity(intent);

                    }
                })
                .setNegativeButton("CANCEL", null)
                .show();
    }
}
