/*
 * Checks a one-time code for the account whose user_id arrives in the intent. The code can be
 * typed or filled in from an SMS: onResume asks once for RECEIVE_SMS and registers this activity
 * with SmsReceiver under the type "otp", and messageReceived keeps only the digits of a matching
 * message. Verify and Resend each check the network through isOnline, show the shared progress
 * dialog and call the server. A verify reply with message "ok" stores the result through
 * SessionManager and opens MainActivity; other replies become a toast, and network failures go to
 * showError.
 */
package dorretro.g99.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import dorretro.g99.Interface.SmsListener;
import dorretro.g99.Interface.SmsReceiver;
import dorretro.g99.R;
import dorretro.g99.session.SessionManager;


import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Verifies the code sent after sign-up (user_id comes from Register). An incoming SMS fills the
 * code through SmsReceiver; a verified code saves the session and opens MainActivity.
 */
public class Otp extends AppCompatActivity implements SmsListener {
    /**
     * Sent with both the verify and the resend call; getStringExtra gives null when the intent has
     * no such extra.
     */
    String user_id;
    TextInputLayout otp_label;
    TextInputEditText user_otp;
    TextView otp_text, verify_otp, resend_otp;
    private ProgressDialog loading;
    /**
     * Lives as long as this activity instance, so a recreated activity asks once more.
     */
    private boolean permissionAsked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle("");
        TextView title = findViewById(R.id.title);
        title.setText("Verify OTP");

        user_id = getIntent().getStringExtra("user_id");
        loading = Constant.getProgressBar(this);

        otp_text = findViewById(R.id.otp_text);
        otp_label = findViewById(R.id.otp_label);
        user_otp = findViewById(R.id.user_otp);
        verify_otp = findViewById(R.id.verify_otp);
        resend_otp = findViewById(R.id.resend_otp);
        TextView[] views = {title, otp_text, user_otp, verify_otp, resend_otp};
        for (TextView view : views) {
            view.setTypeface(Constant.getFonts(getApplicationContext()));
        }
        otp_label.setTypeface(Constant.getFonts(getApplicationContext()));

        verify_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.hideKeyBoard(getApplicationContext(), user_otp);
                // All whitespace is removed first, so "12 34" is sent as "1234" and a field
                // holding only spaces counts as empty.
                String code = user_otp.getText().toString().replaceAll("\\s", "");
                if (code.length() == 0) {
                    user_otp.setError("Please enter OTP");
                    user_otp.setText("");
                } else if (isOnline()) {
                    doOtpVerify(code);
                }
            }
        });
        resend_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnline()) {
                    doResendOtp();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asked once per screen: a refusal resumes this activity, which must not ask again.
        if (Build.VERSION.SDK_INT >= 23 && !permissionAsked
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            permissionAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECEIVE_SMS}, 1);
        }
        // Registered on every resume with the "otp" type that messageReceived checks for.
        SmsReceiver.bindListener(this, "otp");
    }

    @Override
    public void messageReceived(String messageText, String type) {
        // Messages of any other type are ignored; for example "Your code is 4821" fills the field
        // with "4821".
        if (type.equals("otp")) {
            user_otp.setText(messageText.replaceAll("[^0-9]", ""));
        }
    }

    /**
     * Returns true when connected; otherwise it shows a dialog that only dismisses and returns
     * false, leaving a retry to the user's next tap.
     */
    private boolean isOnline() {
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No internet Connection");
        builder.setMessage("Please turn on internet connection to continue");
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        return false;
    }

    private void doOtpVerify(final String code) {
        if (!loading.isShowing()) {
            loading.show();
        }
        Constant.getUrl().doOtpVerify(user_id, code).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String resp = response.body();
                Constant.logPrint("response", resp);
                // A null or empty body does nothing beyond hiding the spinner.
                if (resp != null && !resp.equals("")) {
                    try {
                        JSONObject object = new JSONObject(resp);
                        if (object.getString("message").equals("ok")) {
                            JSONObject result = object.getJSONObject("result");
                            // The session is saved before MainActivity is started.
                            new SessionManager(Otp.this).createLoginSession(result);
                            // The toast uses the application context, which outlives this activity
                            // as it finishes a few lines below.
                            Constant.setToast(getApplicationContext(), object.optString("notification"));
                            Intent intent = new Intent(Otp.this, MainActivity.class);
                            // CLEAR_TOP removes activities above an existing MainActivity in the
                            // task, and finish closes this screen, so going back does not return
                            // to code entry.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            // A reply without "notification" throws here, and the catch only
                            // prints the stack trace.
                            Constant.setToast(Otp.this, object.getString("notification"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
                showError(t);
            }
        });
    }

    private void doResendOtp() {
        if (!loading.isShowing()) {
            loading.show();
        }
        Constant.getUrl().doResendOtp(user_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String resp = response.body();
                Constant.logPrint("response", resp);
                if (resp != null && !resp.equals("")) {
                    try {
                        // Only the server's notification text is shown; user_id stays the same and
                        // the typed code is left in the field.
                        Constant.setToast(Otp.this, new JSONObject(resp).getString("notification"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
                showError(t);
            }
        });
    }

    /**
     * Appending "" turns a null message into the text "null" instead of passing null to the
     * dialog.
     */
    private void showError(Throwable t) {
        new AlertDialog.Builder(Otp.this)
                .setTitle("Connection Error!")
                .setMessage(t.getMessage() + "")
                .setNegativeButton("ok", null).show();
    }
}
