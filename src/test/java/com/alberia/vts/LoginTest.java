/*
 * Runs the login screens against the stub server. It covers the splash handover, admin and
 * individual logins and what they store in AppPreferences, refusal messages, pre-filled saved
 * credentials, the forgotten-password path, and the payment screen. Screens are chained by
 * building each next activity from the intent the previous one started, so extras pass along as in
 * the app. changePassword reads the OTP from a system property keyed by user name, because the
 * intent carries none. The password test changes parent's password and then sets it back.
 */
package com.alberia.vts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.alberia.vts.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The splash, logging in, the forgotten-password path and the payment link. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Reads the values that a login stores, in the same preferences the app uses.
     */
    private final AppPreferences preferences =
            new AppPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void splashHandsOverToLogin() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        Intent next = Harness.nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void adminLogsInToAdminHome() {
        Intent next = Harness.logIn("admin", "admin1234");
        assertEquals(AdminActivity.class.getName(), next.getComponent().getClassName());
        // This extra marks the admin home as opened from the login screen.
        assertEquals("From_Login_Activity", next.getStringExtra("intentNo"));
        assertEquals("G100", preferences.getString("GROUP_ID", ""));
        assertEquals("Alberia Logistics", preferences.getString("USER_DISPLAY_NAME", ""));
        // Only the length of the stored token is checked, which must be 32 characters.
        assertEquals(32, preferences.getString("TOKEN", "").length());
    }

    @Test
    public void individualLogsInToIndividualHomeWithTheirVehicle() {
        Intent next = Harness.logIn("rahim", "rahim1234");
        assertEquals(IndividualUserActivity.class.getName(), next.getComponent().getClassName());
        // An individual login also stores that user's single vehicle, which the individual home
        // shows.
        assertEquals("V301", preferences.getString("VEHICLE_ID", ""));
        assertEquals("Echo Car", preferences.getString("VEHICLE_NAME", ""));
    }

    @Test
    public void blankOrWrongCredentialsAreRefused() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.user_name)).setText("admin");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(Harness.screen(login).contains("Please input both USERNAME and PASSWORD"));

        ((EditText) login.findViewById(R.id.password)).setText("admin0000");
        login.findViewById(R.id.login_btn).performClick();
        // A wrong password is refused by a toast that appears once the answer arrives, so the test
        // waits for a toast before reading it.
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("USERNAME or PASSWORD wrong", ShadowToast.getTextOfLatestToast());
        // No screen may start after a refused login.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void savedCredentialsAreFilledIn() {
        Harness.logIn("admin", "admin1234");
        // The flag is set after a successful login. A new LoginActivity must then fill in that
        // login's user name and password.
        preferences.putBoolean("IS_CREDENTIAL_SAVED", true);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("admin", ((EditText) login.findViewById(R.id.user_name)).getText().toString());
        assertEquals("admin1234", ((EditText) login.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsReplacedThroughTheOtp() {
        // After the change, the new password must log parent in to the admin home.
        changePassword("parent", "parentNew99");
        assertEquals(AdminActivity.class.getName(),
                Harness.logIn("parent", "parentNew99").getComponent().getClassName());

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.user_name)).setText("parent");
        ((EditText) login.findViewById(R.id.password)).setText("parent1234");
        login.findViewById(R.id.login_btn).performClick();
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("USERNAME or PASSWORD wrong", ShadowToast.getTextOfLatestToast());

        // This sets the password back to parent1234, the one refused above, leaving the account as
        // before.
        changePassword("parent", "parent1234");
    }

    /** Both screens are recreated (as on a rotation) before they are used. */
    @Test
    public void wrongOtpAndUnmatchedPasswordsAreRefused() {
        ActivityController<ForgotPasswordOTPActivity> otpScreen = Robolectric.buildActivity(
                ForgotPasswordOTPActivity.class, new Intent().putExtra("MSG", "sent")).setup().recreate();
        ForgotPasswordOTPActivity otp = otpScreen.get();
        // Submitting an empty code shows OTP IS INVALID and starts nothing.
        otp.findViewById(R.id.otp_submit_button).performClick();
        assertTrue(Harness.screen(otp).contains("OTP IS INVALID"));
        assertNull(shadowOf(otp).getNextStartedActivity());
        ((EditText) otp.findViewById(R.id.otp)).setText("87654321");
        otp.findViewById(R.id.otp_submit_button).performClick();

        ResetPassActivity reset = Robolectric.buildActivity(ResetPassActivity.class,
                shadowOf(otp).getNextStartedActivity()).setup().recreate().get();
        ((EditText) reset.findViewById(R.id.password_group)).setText("short");
        ((EditText) reset.findViewById(R.id.retype_pass)).setText("short");
        reset.findViewById(R.id.change_pass_btn).performClick();
        assertTrue(Harness.screen(reset).contains("Password did not match"));

        // A code that the server did not send is refused there, and its answer is shown.
        ((EditText) reset.findViewById(R.id.password_group)).setText("longEnough9");
        ((EditText) reset.findViewById(R.id.retype_pass)).setText("longEnough9");
        reset.findViewById(R.id.change_pass_btn).performClick();
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's refusal of the unsent code reaches the user as this toast.
        assertEquals("Invalid or expired OTP", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentLinkOpensPaymentScreen() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.payment_link).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, next).setup().get();
        // The payment screen shows the title Payment and the text of the payment_info string.
        assertEquals("Payment", payment.getSupportActionBar().getTitle());
        assertTrue(Harness.screen(payment).contains(payment.getString(R.string.payment_info)));
    }

    /** The forgotten-password path: user name, the OTP sent, the new password twice, then login. */
    private void changePassword(String userName, String newPassword) {
        // Clearing the recorded dialogs means the latest dialog found later belongs to this run.
        ShadowAlertDialog.reset();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.forgot_password).performClick();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) forgot.findViewById(R.id.username_fld)).setText(userName);
        forgot.findViewById(R.id.reset_btn).performClick();

        Intent toOtp = Harness.nextStarted(forgot);
        // The code reaches the account's phone, not the app.
        assertNull(toOtp.getStringExtra("OTP"));
        // The code sent for a user is read from the system property named stub.server.sms plus the
        // user name.
        String sentOtp = System.getProperty("stub.server.sms." + userName);
        ForgotPasswordOTPActivity otp = Robolectric.buildActivity(ForgotPasswordOTPActivity.class, toOtp).setup().get();
        // The OTP screen names the user whose phone received the code.
        assertTrue(Harness.screen(otp).contains("An OTP has been sent to the mobile number of " + userName));
        ((EditText) otp.findViewById(R.id.otp)).setText(sentOtp);
        otp.findViewById(R.id.otp_submit_button).performClick();

        ResetPassActivity reset = Robolectric.buildActivity(ResetPassActivity.class,
                shadowOf(otp).getNextStartedActivity()).setup().get();
        ((EditText) reset.findViewById(R.id.password_group)).setText(newPassword);
        ((EditText) reset.findViewById(R.id.retype_pass)).setText(newPassword);
        reset.findViewById(R.id.change_pass_btn).performClick();
        // Success is shown in a dialog, not a toast. Its positive button leads back to
        // LoginActivity.
        Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Password changed successfully", shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.waitFor(() -> true);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        // The dialogs are cleared again so a later test does not see this run's success dialog.
        ShadowAlertDialog.reset();
    }
}
