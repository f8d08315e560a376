/*
 * Robolectric tests that drive the account screens (sign-up, OTP, login, profile, password,
 * feedback, contact and referral sharing) by typing into fields and clicking buttons, then
 * checking field errors, toasts, started intents, the stored session and the records of the test
 * server inherited from ShopTest. The small helpers type, click, error and toast wrap view lookups
 * so that each step reads as a user action. Shared statics on Constant are reset before every
 * test. Tests that open screens as a logged-in user call logIn and also set Constant.user_id.
 */
package dorretro.g99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dorretro.g99.activity.AddressBook;
import dorretro.g99.activity.ChangePassword;
import dorretro.g99.activity.Constant;
import dorretro.g99.activity.ContactUs;
import dorretro.g99.activity.EditMyProfile;
import dorretro.g99.activity.Login;
import dorretro.g99.activity.MainActivity;
import dorretro.g99.activity.MyAccount;
import dorretro.g99.activity.Otp;
import dorretro.g99.activity.Register;
import dorretro.g99.activity.Share;
import dorretro.g99.session.SessionManager;

public class AccountJobsTest extends ShopTest {

    /**
     * Constant keeps static fields that outlive a single test, so values set by one test would
     * carry into the next; this puts the app back to a not-yet-skipped start with user id "0".
     */
    @Before
    public void freshLaunch() {
        Constant.skip = "no"; // as SplashScreen reads it from a fresh skip.txt
        Constant.user_id = "0";
    }

    /**
     * Replaces the field's text outright; the id must name an EditText, or the cast throws
     * ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick runs the listener on the test thread at once; anything it starts
        // asynchronously is awaited afterwards through waitFor-based helpers.
        a.findViewById(id).performClick();
    }

    /**
     * Some forms put their error on the TextInputLayout wrapper and others on the EditText itself,
     * so the view's type picks which getError to read; ContactUs passes its *_label ids for the
     * wrapper case, and the result is null when no error is set.
     */
    private static CharSequence error(Activity a, int id) {
        return a.findViewById(id) instanceof TextInputLayout ? ((TextInputLayout) a.findViewById(id)).getError() : ((EditText) a.findViewById(id)).getError();
    }

    private static void toast(String text) {
        // Only the newest toast is compared; text.equals(null) is false, so this also keeps
        // waiting while no toast has been shown, and it passes at once if the latest toast already
        // has this text.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static SessionManager session() {
        // Builds a new SessionManager on the application context each time the session is checked.
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Fills the register form with one fixed new user and submits it, returning the intent that
     * submitting started; the tests expect that intent to open Otp with the new user's id.
     */
    private static Intent signUp(Register register) {
        type(register, R.id.user_email, "neha@example.com");
        type(register, R.id.user_phone, "9000000001");
        type(register, R.id.user_password, "neha123");
        click(register, R.id.button_signup);
        return started();
    }

    /** An SMS-DELIVER PDU (no SMSC, GSM 7-bit text) as the radio hands it to SMS_RECEIVED. */
    private static byte[] deliverPdu(String text) {
        // The last header byte is the user data length, which for 7-bit text counts characters
        // rather than bytes.
        byte[] head = {0x00, 0x04, 0x0a, (byte) 0x81, 0x19, 0x32, 0x54, 0x76, (byte) 0x98, 0x00, 0x00,
                0x52, 0x10, 0x11, 0x21, 0x43, 0x65, 0x00, (byte) text.length()};
        // Packed 7-bit text needs ceil(7n/8) bytes, written as (7n+7)/8: a 6-character code takes
        // (42+7)/8 = 6 bytes after the header. copyOf zero-fills them, so the |= below starts from
        // clear bits.
        byte[] pdu = java.util.Arrays.copyOf(head, head.length + (text.length() * 7 + 7) / 8);
        for (int i = 0; i < text.length(); i++) {
            // Character i starts at bit 7i of the text area: i = 3 starts at bit 21, which is byte
            // 2 at shift 5.
            int bit = i * 7, at = head.length + bit / 8, shift = bit % 8;
            // The low 8-shift bits of the character fill the top of this byte; the byte cast drops
            // whatever was shifted past bit 7.
            pdu[at] |= (byte) (text.charAt(i) << shift);
            // At shift 0 or 1 all seven bits fit in the current byte. From shift 2 up, the top
            // shift-1 bits spill into the next byte: at shift 5, char >> 3 carries the top four
            // bits.
            if (shift > 1) pdu[at + 1] |= (byte) (text.charAt(i) >> (8 - shift));
        }
        return pdu;
    }

    @Test
    public void signUpFlagsEmptyFieldsOpensOtpForTheNewUserAndSkips() {
        // Signing up with an empty form must flag each of the three fields.
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        click(register, R.id.button_signup);
        assertNotNull(error(register, R.id.user_email));
        assertNotNull(error(register, R.id.user_phone));
        assertNotNull(error(register, R.id.user_password));

        // The OTP screen must receive the same user id the server gave the new account.
        Intent otp = signUp(register);
        assertEquals(Otp.class.getName(), otp.getComponent().getClassName());
        assertNotNull(server.userIdOf("neha@example.com"));
        assertEquals(server.userIdOf("neha@example.com"), otp.getStringExtra("user_id"));

        // Skip on a fresh Register must open home and write "yes" to the token file that
        // Constant.readTokenFromFile reads.
        Register again = Robolectric.buildActivity(Register.class).setup().get();
        click(again, R.id.skip_signup_button);
        started(MainActivity.class);
        assertEquals("yes", Constant.readTokenFromFile(again));
    }

    @Test
    public void otpRefusesAWrongCodeResendsFillsFromSmsAndLogsTheNewUserIn() {
        Intent fromRegister = signUp(Robolectric.buildActivity(Register.class).setup().get());
        String id = fromRegister.getStringExtra("user_id");
        // Otp is built from the very intent Register started, so it receives the user_id extra in
        // the same way the app passes it.
        Otp otp = Robolectric.buildActivity(Otp.class, fromRegister).setup().get();
        // Opening Otp requests RECEIVE_SMS; under Robolectric a permission request appears as a
        // started intent whose extra lists the requested names.
        assertEquals(android.Manifest.permission.RECEIVE_SMS,
                started().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        // The test relies on the server never issuing this code, so it must be refused and leave
        // the session logged out.
        type(otp, R.id.user_otp, "0000");
        click(otp, R.id.verify_otp);
        toast("Invalid OTP");
        assertFalse(session().isLoggedIn());

        // Resend adds a second message to the server outbox after the one sent at sign-up, and
        // that message ends with the code the server now holds for the user.
        click(otp, R.id.resend_otp);
        toast("OTP sent again to 9000000001");
        assertEquals(2, server.outbox.size());
        String sms = server.outbox.get(1);
        assertTrue(sms.endsWith(server.otpOf(id)));

        // The text after the message's first ": " is packed into a PDU and broadcast as
        // SMS_RECEIVED; the screen must then copy the code into the OTP field on its own.
        Intent broadcast = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu(sms.substring(sms.indexOf(": ") + 2))});
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        waitFor(() -> server.otpOf(id).equals(((EditText) otp.findViewById(R.id.user_otp)).getText().toString()));

        // Verifying the filled-in code must log in the new user, keeping the id and the phone
        // number typed at sign-up.
        click(otp, R.id.verify_otp);
        started(MainActivity.class);
        assertEquals(id, session().getUserId());
        assertEquals("9000000001", session().getUserPhone());
    }

    @Test
    public void loginRefusesAWrongPasswordMailsAForgottenOneLinksRegisterSkipsAndLogsIn() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Register and skip are tried first; the same login instance is then reused for
        // forgot-password and login.
        click(login, R.id.button_register);
        started(Register.class);
        click(login, R.id.skip_login_button);
        started(MainActivity.class);
        assertEquals("yes", Constant.readTokenFromFile(login));

        // Forgot-password reads only the username field, and the server records a mail whose text
        // starts with its recipient and subject.
        type(login, R.id.username, "ravi@example.com");
        click(login, R.id.forgot_password);
        toast("Your password has been sent to your registered e-mail");
        assertTrue(server.outbox.get(0).startsWith("MAIL to ravi@example.com | Your password | "));

        // A password one character short must be refused with a toast and leave the session logged
        // out.
        type(login, R.id.user_password, "ravi12");
        click(login, R.id.button_login);
        toast("Invalid username or password");
        assertFalse(session().isLoggedIn());

        // The correct password logs in seeded user 102, whose id, full name and "true" login flag
        // the session then returns.
        type(login, R.id.user_password, "ravi123");
        click(login, R.id.button_login);
        started(MainActivity.class);
        assertEquals("102", session().getUserId());
        assertEquals("Ravi Kumar", session().getUserName());
        assertEquals("true", session().getIsLogin());
    }

    @Test
    public void myAccountShowsTheUserOpensItsScreensAndLogsOut() throws Exception {
        // logIn stores a session for seeded user 101; Constant.user_id is a separate static that
        // freshLaunch reset to "0", so it is set here too.
        logIn("101");
        Constant.user_id = "101";
        MyAccount account = Robolectric.buildActivity(MyAccount.class).setup().get();
        String shown = texts(account);
        // The collected screen text doubles as the assertion message, so a failure shows what was
        // found.
        assertTrue(shown, shown.contains("Asha Verma") && shown.contains("asha@example.com") && shown.contains("9876543210"));

        // Each button is checked by the activity it starts, and the account screen stays open
        // between clicks.
        click(account, R.id.edit_profile);
        started(EditMyProfile.class);
        click(account, R.id.my_addresses);
        started(AddressBook.class);
        click(account, R.id.refer_earn);
        started(Share.class);

        // Logout must clear the session, go home with FLAG_ACTIVITY_CLEAR_TOP so that screens
        // above home are dropped, and finish this screen.
        click(account, R.id.logout);
        Intent home = started(MainActivity.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(session().isLoggedIn());
        assertTrue(account.isFinishing());
    }

    @Test
    public void editProfileLoadsFlagsEmptyFieldsAndUpdatesTheSession() throws Exception {
        logIn("101");
        Constant.user_id = "101";
        // A TextView is placed in Constant.user_name before the screen opens, and its text is
        // checked after the update.
        Constant.user_name = new TextView(RuntimeEnvironment.getApplication()); // MainActivity's drawer greeting
        EditMyProfile edit = Robolectric.buildActivity(EditMyProfile.class).setup().get();
        // The form is filled from the server after opening, so waiting for the location text marks
        // the end of the load.
        waitFor(() -> texts(edit).contains("Pune"));
        String shown = texts(edit);
        assertTrue(shown, shown.contains("Asha") && shown.contains("Verma") && shown.contains("asha@example.com") && shown.contains("9876543210"));

        // A last name of only a space counts as empty: only that field is flagged, and the first
        // name, still holding its loaded value, is not.
        type(edit, R.id.user_last_name, " ");
        click(edit, R.id.update_profile_button);
        assertNotNull(error(edit, R.id.user_last_name));
        assertNull(error(edit, R.id.user_first_name));

        // The padded last name must be saved trimmed in the session, the greeting and the server,
        // with its inner space kept.
        type(edit, R.id.user_last_name, " Pillai Nair ");
        type(edit, R.id.user_loc, "Fort Kochi, Kerala");
        click(edit, R.id.update_profile_button);
        // The screen finishes once the update has gone through, so session and server are checked
        // only after that.
        waitFor(edit::isFinishing);
        assertEquals("Asha Pillai Nair", session().getUserName());
        assertEquals("Pillai Nair", session().getLastName());
        assertEquals("Hi, Asha Pillai Nair", Constant.user_name.getText().toString());
        assertEquals("Pillai Nair", server.user("101").getString("user_last_name"));
        assertEquals("Fort Kochi, Kerala", server.user("101").getString("user_location"));
    }

    @Test
    public void changePasswordFromEditProfileRefusesAWrongOldPasswordAndChangesIt() throws Exception {
        logIn("101");
        Constant.user_id = "101";
        EditMyProfile edit = Robolectric.buildActivity(EditMyProfile.class).setup().get();
        click(edit, R.id.change_pass_on_update);
        // The started intent is used to open ChangePassword, so the screen receives whatever
        // extras EditMyProfile put on it.
        ChangePassword change = open(ChangePassword.class, started(ChangePassword.class));

        // A wrong old password must be refused, keep the screen open and leave the stored password
        // unchanged.
        type(change, R.id.old_password, "asha12");
        type(change, R.id.new_password, "asha456");
        click(change, R.id.change_password_button);
        toast("Old password is incorrect");
        assertFalse(change.isFinishing());
        assertEquals("asha123", server.user("101").getString("user_password"));

        // Only the old password is retyped; the new one is still in its field from the first
        // attempt.
        type(change, R.id.old_password, "asha123");
        click(change, R.id.change_password_button);
        toast("Password changed successfully");
        assertEquals("asha456", server.user("101").getString("user_password"));
        assertTrue(change.isFinishing());
    }

    @Test
    public void feedbackFromTheDrawerRefusesEmptyTextSendsAndRates() throws Exception {
        logIn("101");
        // The controller is kept so the activity can be paused later, as happens when another app
        // comes to the front.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        RecyclerView nav = home.findViewById(R.id.recycler_view_nav);
        // The drawer list is filled after setup, so its adapter is awaited before scrolling to the
        // last item, and the feedback view is awaited after that scroll.
        waitFor(() -> nav.getAdapter() != null);
        nav.scrollToPosition(nav.getAdapter().getItemCount() - 1);
        waitFor(() -> home.findViewById(R.id.feedback) != null);

        // The first dialog offers writing or rating. Choosing to write opens a second dialog whose
        // send button has the same id, so the latest dialog is fetched again before clicking.
        home.findViewById(R.id.feedback).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.goForFeedback).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        write.findViewById(R.id.goForFeedback).performClick();
        toast("Please enter feedback");
        ((EditText) write.findViewById(R.id.feedback_text)).setText("Quick delivery, thanks");
        write.findViewById(R.id.goForFeedback).performClick();
        toast("Thank you for your feedback");
        // A send must leave exactly one record on the server, tied to the logged-in user, and must
        // close the dialog.
        JSONArray feedback = server.feedback();
        assertEquals(1, feedback.length());
        assertEquals("101", feedback.getJSONObject(0).getString("feedback_user_id"));
        assertEquals("Quick delivery, thanks", feedback.getJSONObject(0).getString("feedback_message"));
        assertFalse(write.isShowing());

        while (nextStarted() != null) ; // drop what the home screen started
        // With the earlier intents dropped, rating must start a view intent for the app's own
        // store page.
        home.findViewById(R.id.feedback).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.goForRatting).performClick();
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=dorretro.g99", store.getDataString());
        controller.pause(); // as the store comes up: it is not opened again
        assertNull(nextStarted());

        home.findViewById(R.id.feedback).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.goForFeedback).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.feedback_text)).setText("Late parcel");
        // With the server unreachable, sending must end in the connection-error dialog.
        serverDown();
        again.findViewById(R.id.goForFeedback).performClick();
        waitForDialog("Connection Error!");
    }

    @Test
    public void contactUsFlagsEmptyFieldsAndSendsTheMessage() throws Exception {
        logIn("101");
        ContactUs contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        // The mobile field is emptied so that both it and the message get flagged, while the name
        // field, left as the screen set it, must show no error; TextUtils.isEmpty accepts both
        // null and empty.
        type(contact, R.id.user_mobile, "");
        click(contact, R.id.send_message);
        assertEquals("Please enter mobile no.", error(contact, R.id.user_mobile_label).toString());
        assertEquals("Please enter message.", error(contact, R.id.user_message_label).toString());
        assertTrue(TextUtils.isEmpty(error(contact, R.id.user_name_label)));

        type(contact, R.id.user_mobile, "9876500000");
        type(contact, R.id.user_message, "Where is my order 9002?");
        click(contact, R.id.send_message);
        // The enquiry must carry the logged-in user's name and email along with the typed phone
        // number and message.
        waitFor(() -> server.enquiries().length() == 1);
        JSONObject enquiry = server.enquiries().getJSONObject(0);
        assertEquals("Asha Verma", enquiry.getString("cu_name"));
        assertEquals("asha@example.com", enquiry.getString("cu_email"));
        assertEquals("9876500000", enquiry.getString("cu_phone"));
        assertEquals("Where is my order 9002?", enquiry.getString("cu_message"));
        toast("Thank you for contacting us. We will get back to you soon.");
    }

    @Test
    public void shareShowsTheUsersCodeAndSharesTheMessage() throws Exception {
        logIn("101");
        Share share = Robolectric.buildActivity(Share.class).setup().get();
        // The referral code arrives after opening, so its appearance is awaited before the reward
        // text is checked.
        waitFor(() -> texts(share).contains("REF101"));
        assertTrue(texts(share).contains("you get 50 rupees in your wallet"));

        // Sharing starts a chooser whose EXTRA_INTENT holds the actual ACTION_SEND, so the message
        // is read from that inner intent.
        click(share, R.id.share_button);
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("I shop here and love it. Sign up with my referral code REF101 and start shopping! \n"
                + "https://play.google.com/store/apps/details?id=dorretro.g99", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void loginSessionNamesAUserWithoutNamesHelloBuddy() throws Exception {
        // Runs without any screen: createLoginSession is given a user whose first and last names
        // are both empty strings.
        SessionManager session = session();
        JSONObject user = new JSONObject().put("user_id", "7").put("user_first_name", "").put("user_last_name", "")
                .put("user_mobile_number", "9000000007").put("user_email", "seven@example.com");
        session.createLoginSession(user);
        // With both names empty, the display name falls back to a greeting, while the first and
        // last names stay empty strings.
        assertEquals("Hello Buddy", session.getUserName());
        assertEquals("", session.getFirstName());
        assertEquals("", session.getLastName());
        assertEquals("7", session.getUserId());
    }
}
