/*
 * Signs a user in with an e-mail or mobile number and password, or sends a forgot-password request
 * for the entered name. The login and forgot buttons validate their fields, then call isOnline,
 * which returns true or shows a dialog and returns false. doLogin or doForgot then start a
 * Retrofit request behind the shared progress dialog. A successful login hands the server's result
 * object to SessionManager and opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, while both
 * requests report connection failures through showError. The skip button goes through goBack,
 * whose effect depends on the shared Constant.skip flag.
 */
package dorretro.g99.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import dorretro.g99.R;
import dorretro.g99.session.SessionManager;


import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in with e-mail or mobile number and password. On success the session is saved and
 * MainActivity opens as that user; it also offers forgot password, Register and skip.
 */
public class Login extends AppCompatActivity {
    TextInputLayout username_label, password_label;
    TextInputEditText username, user_password;
    TextView login_text, forgot_password, button_login, button_register, skip_login_button;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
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
        title.setText("Login");

        loading = Constant.getProgressBar(this);

        login_text = findViewById(R.id.login_text);
        username_label = findViewById(R.id.username_label);
        password_label = findViewById(R.id.password_label);
        username = findViewById(R.id.username);
        user_password = findViewById(R.id.user_password);
        forgot_password = findViewById(R.id.forgot_password);
        button_login = findViewById(R.id.button_login);
        button_register = findViewById(R.id.button_register);
        skip_login_button = findViewById(R.id.skip_login_button);
        // Html.fromHtml colours only the word Register, but the whole TextView is the click
        // target.
        button_register.setText(Html.fromHtml("New here? <font color='#008BFF'>Register</font>"));

        // The two input fields are TextInputEditText, which extends TextView, so a single loop
        // sets the font on all of them.
        TextView[] views = {title, login_text, username, user_password, forgot_password, button_login, button_register, skip_login_button};
        for (TextView view : views) {
            view.setTypeface(Constant.getFonts(getApplicationContext()));
        }
        username_label.setTypeface(Constant.getFonts(getApplicationContext()));
        password_label.setTypeface(Constant.getFonts(getApplicationContext()));

        skip_login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        button_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, Register.class));
            }
        });
        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username_string = username.getText().toString();
                // replaceAll strips every whitespace character, so input made only of spaces or
                // newlines counts as empty.
                if (username_string.replaceAll("\\s", "").length() == 0) {
                    username.setError("Please enter email or mobile number");
                    // Clears whitespace-only input so the error shows over an empty box.
                    username.setText("");
                } else if (isOnline()) {
                    doForgot(username_string);
                }
            }
        });
        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before validation, so it is gone whether the checks pass or
                // fail.
                Constant.hideKeyBoard(getApplicationContext(), user_password);
                // String flag: any failed check sets it to no, and only yes lets the request go.
                String status = "yes";
                String username_string = username.getText().toString();
                String password_string = user_password.getText().toString();
                // Both checks run, so every empty field is flagged at once, as in Register.
                if (username_string.replaceAll("\\s", "").length() == 0) {
                    username.setError("Please enter email or mobile number");
                    username.setText("");
                    status = "no";
                }
                if (password_string.replaceAll("\\s", "").length() == 0) {
                    user_password.setError("Please enter password");
                    user_password.setText("");
                    status = "no";
                }
                // The && stops at a failed status, so isOnline runs only for a valid form and an
                // empty form never shows the no-internet dialog.
                if (status.equals("yes") && isOnline()) {
                    doLogin(username_string, password_string);
                }
            }
        });
    }

    /** Same as Register's skip: records the skip token and opens the home screen. */
    private void goBack() {
        // When Constant.skip is already yes this is a plain back press; the first skip instead
        // sets the shared flags and leaves Login on the stack beneath MainActivity.
        if (Constant.skip.equals("yes")) {
            super.onBackPressed();
        } else {
            Constant.skip = "yes";
            Constant.fragments = "home";
            Constant.writeTokenToFile(getApplicationContext(), "yes");
            startActivity(new Intent(Login.this, MainActivity.class));
        }
    }

    /**
     * Shows the offline dialog itself before returning false, so callers only need to test the
     * result.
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

    private void doLogin(final String username_string, final String password_string) {
        if (!loading.isShowing()) {
            loading.show();
        }
        Constant.getUrl().doLogin(username_string, password_string).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String resp = response.body();
                Constant.logPrint("response", resp);
                // A null or empty body, such as from a non-2xx reply, leaves the form unchanged
                // and shows no message.
                if (resp != null && !resp.equals("")) {
                    try {
                        JSONObject object = new JSONObject(resp);
                        if (object.getString("message").equals("ok")) {
                            JSONObject result = object.getJSONObject("result");
                            // The session is written before MainActivity starts, so the new screen
                            // opens as the signed-in user.
                            new SessionManager(Login.this).createLoginSession(result);
                            // The application context is passed because this activity finishes
                            // just below.
                            Constant.setToast(getApplicationContext(), object.optString("notification"));
                            Intent intent = new Intent(Login.this, MainActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP reuses a MainActivity already in the task
                            // and closes the activities above it, such as one opened earlier by
                            // skip.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            // getString throws if notification is missing; that ends in the catch
                            // with no toast.
                            Constant.setToast(Login.this, object.getString("notification"));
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

    private void doForgot(final String username_string) {
        if (!loading.isShowing()) {
            loading.show();
        }
        Constant.getUrl().doForgot(username_string).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String resp = response.body();
                Constant.logPrint("response", resp);
                if (resp != null && !resp.equals("")) {
                    try {
                        // The notification is shown whatever the message says, and nothing else on
                        // the screen changes.
                        Constant.setToast(Login.this, new JSONObject(resp).getString("notification"));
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
     * Appending an empty string turns a null throwable message into the text null, so setMessage
     * never gets null.
     */
    private void showError(Throwable t) {
        new AlertDialog.Builder(Login.this)
                .setTitle("Connection Error!")
                .setMessage(t.getMessage() + "")
                .setNegativeButton("ok", null).show();
    }
}
