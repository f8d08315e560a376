/*
 * Sends the old and new password with Constant.user_id so the signed-in user can set a new
 * password. The button handler validates both fields and then calls checkInternet. checkInternet
 * either calls changePassword or shows a dialog that does not retry. changePassword shows the
 * shared progress dialog and posts the request through Constant.getUrl; a request-level failure
 * shows the throwable's message in an alert.
 */
package dorretro.g99.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import dorretro.g99.R;


import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Changes the signed-in user's password (opened from EditMyProfile). The server checks the old
 * password; its notification is shown either way and the screen closes on "ok".
 */
public class ChangePassword extends AppCompatActivity {
    TextInputLayout old_password_label, new_password_label;
    TextInputEditText old_password, new_password;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle("");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("Change Password");
        title.setTypeface(Constant.getFonts(getApplicationContext()));
        // Created once and shared by every request from this screen.
        loading = Constant.getProgressBar(this);
        old_password_label = (TextInputLayout) findViewById(R.id.old_password_label);
        new_password_label = (TextInputLayout) findViewById(R.id.new_password_label);
        old_password = (TextInputEditText) findViewById(R.id.old_password);
        new_password = (TextInputEditText) findViewById(R.id.new_password);
        old_password_label.setTypeface(Constant.getFonts(getApplicationContext()));
        new_password_label.setTypeface(Constant.getFonts(getApplicationContext()));
        TextView change_password_button = (TextView) findViewById(R.id.change_password_button);
        change_password_button.setTypeface(Constant.getFonts(getApplicationContext()));
        change_password_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String old_val = old_password.getText().toString();
                String new_val = new_password.getText().toString();
                // Clears errors left by an earlier tap before the checks decide which errors to
                // set again.
                old_password_label.setError(null);
                new_password_label.setError(null);
                // Every check runs, so each empty field shows its own error at once.
                boolean valid = true;
                // Input made only of whitespace counts as empty, but the untrimmed text is what
                // gets sent, so spaces in a password are kept.
                if (old_val.trim().length() == 0) {
                    old_password_label.setError("Please enter old password.");
                    valid = false;
                }
                if (new_val.trim().length() == 0) {
                    new_password_label.setError("Please enter new password.");
                    valid = false;
                }
                if (valid) {
                    checkInternet(old_val, new_val);
                }
            }
        });
    }

    private void checkInternet(String old_val, String new_val) {
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            changePassword(old_val, new_val);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ChangePassword.this);
            builder.setTitle("No internet Connection");
            builder.setMessage("Please turn on internet connection to continue");
            // This dialog can be dismissed and does not retry; the user taps the button again once
            // online.
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    private void changePassword(final String old_val, final String new_val) {
        if (!loading.isShowing()) {
            loading.show();
        }
        // Both values go exactly as typed, with no length or match rule on this side.
        Constant.getUrl().doChangePassword(old_val, new_val, Constant.user_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String responseData = response.body();
                Constant.logPrint("response", responseData);
                // A null body, as Retrofit gives for a non-2xx reply, ends here with no message to
                // the user.
                if (responseData == null) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(responseData);
                    // optString yields an empty string instead of throwing when notification is
                    // absent, so the ok check below still runs.
                    Constant.setToast(ChangePassword.this, obj.optString("notification"));
                    // getString throws if message is missing; that lands in the catch and keeps
                    // the screen open.
                    if (obj.getString("message").equals("ok")) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // Covers request-level failures such as a timeout; the fields keep their text so
                // the user can try again.
                loading.dismiss();
                new AlertDialog.Builder(ChangePassword.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }
}
