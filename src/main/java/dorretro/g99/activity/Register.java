/*
 * Signup screen that collects email, phone, password and an optional referral code and sends them
 * to the server's register call. The first three fields must be non-blank after whitespace is
 * removed. The raw field text is what gets sent. When the server replies with message "ok", it
 * opens the Otp screen with the returned user_id and finishes itself; other replies are shown as a
 * toast with the server's notification. A skip button returns to the previous screen or, the first
 * time, records skip state in Constant and a token file and opens MainActivity. A login link opens
 * the Login screen.
 */
package dorretro.g99.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import dorretro.g99.R;
import dorretro.g99.session.SessionManager;


import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Register extends AppCompatActivity {
    TextView skip_signup_button, sign_text, button_signup;
    TextInputLayout email_label, password_label, phone_label, referral_code_label;
    TextInputEditText user_email, user_phone, user_password, referral_code;

    SessionManager session;

    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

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

        // Tints the navigation icon with colorPrimaryDark using SRC_ATOP, which keeps the icon's
        // shape and replaces its color.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);

        TextView button_login = findViewById(R.id.button_login);
        // Html.fromHtml colors only the word "Login" in the link text.
        button_login.setText(Html.fromHtml("Do have an account? <font color='#008BFF'>Login </font>"));
        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register is not finished here, so Back from Login returns to this form.
                Intent intent = new Intent(Register.this, Login.class);
                startActivity(intent);
            }
        });

        session = new SessionManager(getApplicationContext());

        loading = Constant.getProgressBar(this);

        skip_signup_button = findViewById(R.id.skip_signup_button);
        sign_text = findViewById(R.id.sign_text);
        email_label = findViewById(R.id.email_label);
        phone_label = findViewById(R.id.phone_label);
        password_label = findViewById(R.id.password_label);
        referral_code_label = findViewById(R.id.referral_code_label);
        referral_code = findViewById(R.id.referral_code);
        user_email = findViewById(R.id.user_email);
        user_phone = findViewById(R.id.user_phone);
        user_password = findViewById(R.id.user_password);

        skip_signup_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        skip_signup_button.setTypeface(Constant.getFonts(getApplicationContext()));
        sign_text.setTypeface(Constant.getFonts(getApplicationContext()));
        user_email.setTypeface(Constant.getFonts(getApplicationContext()));
        email_label.setTypeface(Constant.getFonts(getApplicationContext()));
        user_phone.setTypeface(Constant.getFonts(getApplicationContext()));
        phone_label.setTypeface(Constant.getFonts(getApplicationContext()));
        password_label.setTypeface(Constant.getFonts(getApplicationContext()));
        referral_code_label.setTypeface(Constant.getFonts(getApplicationContext()));
        referral_code.setTypeface(Constant.getFonts(getApplicationContext()));
        user_password.setTypeface(Constant.getFonts(getApplicationContext()));
        button_login.setTypeface(Constant.getFonts(getApplicationContext()));

        button_signup = findViewById(R.id.button_signup);
        button_signup.setTypeface(Constant.getFonts(getApplicationContext()));

        button_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the password field's window token to close the keyboard, whichever field
                // has focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(user_password.getWindowToken(), 0);

                // Every check runs even after one fails, so each empty field gets its own error
                // before status decides whether to send.
                String status = "yes";
                String username_string = user_email.getText().toString();
                String password_string = user_password.getText().toString();
                String mobile_string = user_phone.getText().toString();
                String referral_code_string = referral_code.getText().toString();

                // Whitespace is removed only for the emptiness checks. For example, " a b " passes
                // as "ab", but the untrimmed " a b " is what doRegister receives.
                String email_space = username_string.replaceAll("\\s", "");
                String password_space = password_string.replaceAll("\\s", "");
                String mobile_space = mobile_string.replaceAll("\\s", "");

                if (email_space.length() == 0){
                    user_email.setError("Please enter email");
                    // Clearing the text removes whitespace-only input so the field shows as truly
                    // empty next to its error.
                    user_email.setText("");
                    status = "no";
                }

                if (password_space.length() == 0){
                    user_password.setError("Please enter password");
                    user_password.setText("");
                    status = "no";
                }

                if (mobile_space.length() == 0){
                    user_phone.setError("Please enter mobile number");
                    user_phone.setText("");
                    status = "no";
                }

                if (status.equals("yes")){
                    doRegister(username_string, mobile_string, password_string, referral_code_string);
                }
            }
        });
    }

    /**
     * On first use, it records the skip in Constant and in the token file and opens MainActivity.
     * Once Constant.skip is "yes", it only goes back. Register is not finished in either case.
     */
    private void goBack() {
        if (Constant.skip.equals("yes")){
            super.onBackPressed();
        }else {
            Constant.skip = "yes";
            Constant.fragments = "home";
            Constant.writeTokenToFile(getApplicationContext(), "yes");
            startActivity(new Intent(Register.this,MainActivity.class));
        }
    }

    private void doRegister(final String username_string, final String mobile_string, final String password_string, final String referral_code_string) {

        // Shown without a check: each tap on Register sends one request.
        loading.show();
        Constant.getUrl().doRegister(username_string, mobile_string, password_string, referral_code_string).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

                loading.dismiss();
                String resp = response.body();
                Constant.logPrint("response", resp);

                // A null or empty body is ignored: the dialog is already dismissed and the user
                // sees no message.
                if (resp != null && !resp.equals("")) {
                    try {
                        JSONObject object = new JSONObject(resp);
                        final String message = object.getString("message");
                        final String notification = object.getString("notification");

                        if (message.equals("ok")) {
                            // user_id is read only on success and passed to Otp under the key
                            // "user_id". finish() removes Register from the back stack so Back
                            // from Otp skips this form.
                            final String user_id = object.getString("user_id");

                            Toast.makeText(Register.this, notification, Toast.LENGTH_SHORT).show();
                            Intent register_otp = new Intent(Register.this, Otp.class);
                            register_otp.putExtra("user_id", user_id);
                            startActivity(register_otp);
                            finish();
                            loading.dismiss();
                        } else {
                            loading.dismiss();
                            Toast.makeText(Register.this,notification,Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();

                // Appending "" turns a null message into the text "null".
                new AlertDialog.Builder(Register.this)
                        .setTitle("Connection Error!")
                        .setMessage(t.getMessage()+"")
                        .setNegativeButton("ok",null).show();
            }
        });
    }
}
