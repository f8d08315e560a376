/*
 * Contact form screen that collects name, email, mobile and message, pre-filling the first three
 * from the session when the user is logged in. Tapping send runs all field checks, shows an error
 * on each failing field, and only calls sendMessage when none failed. sendMessage posts through
 * Constant.getUrl, shows the shared progress dialog, and on a server message of "ok" toasts the
 * returned notification and leaves; otherwise it shows the notification in a dialog. Typing in a
 * field clears that field's error.
 */
package dorretro.g99.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import dorretro.g99.R;
import dorretro.g99.session.SessionManager;


import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactUs extends AppCompatActivity {
    /**
     * Created in onCreate, shown when sending starts and dismissed in both network callbacks.
     */
    private ProgressDialog loading;
    TextInputEditText user_name, user_email, user_mobile, user_message;
    TextInputLayout user_name_label, user_email_label, user_mobile_label, user_message_label;
    TextView send_message;
    String user_id="";
    SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists at this point because the toolbar was installed just above; the up
        // arrow is routed to onBackPressed by the listener.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Blanks the default title so only the custom title TextView is shown.
        setTitle("");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("Contact Us");
        sessionManager = new SessionManager(getApplicationContext());
        user_id = sessionManager.getUserId();
        send_message = (TextView) findViewById(R.id.send_message);
        title.setTypeface(Constant.getFonts(getApplicationContext()));
        send_message.setTypeface(Constant.getFonts(getApplicationContext()));
        user_name_label = (TextInputLayout) findViewById(R.id.user_name_label);
        user_email_label = (TextInputLayout) findViewById(R.id.user_email_label);
        user_mobile_label = (TextInputLayout) findViewById(R.id.user_mobile_label);
        user_message_label = (TextInputLayout) findViewById(R.id.user_message_label);
        user_name_label.setTypeface(Constant.getFonts(getApplicationContext()));
        user_email_label.setTypeface(Constant.getFonts(getApplicationContext()));
        user_mobile_label.setTypeface(Constant.getFonts(getApplicationContext()));
        user_message_label.setTypeface(Constant.getFonts(getApplicationContext()));
        user_name = (TextInputEditText) findViewById(R.id.user_name);
        user_email = (TextInputEditText) findViewById(R.id.user_email);
        user_mobile = (TextInputEditText) findViewById(R.id.user_mobile);
        user_message = (TextInputEditText) findViewById(R.id.user_message);
        // Only logged-in users get pre-filled name, email and phone; the message field is always
        // left empty.
        if(sessionManager.isLoggedIn())
        {
            user_name.setText(sessionManager.getUserName());
            user_email.setText(sessionManager.getUserEmail());
            user_mobile.setText(sessionManager.getUserPhone());
        }
        user_email.setTypeface(Constant.getFonts(getApplicationContext()));
        user_name.setTypeface(Constant.getFonts(getApplicationContext()));
        user_mobile.setTypeface(Constant.getFonts(getApplicationContext()));
        user_message.setTypeface(Constant.getFonts(getApplicationContext()));
        // Built with the activity rather than the application context because a dialog needs a
        // window to attach to.
        loading = Constant.getProgressBar(this);
        // Each watcher clears its own label's error on any text change, so an error stays visible
        // only until that field is edited.
        user_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                user_name_label.setError("");
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        user_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                user_email_label.setError("");
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        user_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                user_mobile_label.setError("");
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        user_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                user_message_label.setError("");
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check runs, not just the first failing one, so all invalid fields show
                // errors together. For example, an empty name and an empty message both get
                // errors, and no request is sent.
                String validation = "Yes";
                String user_name_val = user_name.getText().toString();
                String user_email_val = user_email.getText().toString();
                String user_mobile_val = user_mobile.getText().toString();
                String user_message_val = user_message.getText().toString();
                if(user_name_val.trim().length()==0) {
                    user_name_label.setError("Please enter your name.");
                    validation = "no";
                }if (user_email_val.contains(" ")) {
                    user_email_label.setError("Please enter can not contains space.");
                    validation = "no";
                } else {
                    if (user_email_val.trim().length() == 0) {
                        user_email_label.setError("Please enter email id.");
                        validation = "no";
                    }
                } if(user_mobile_val.trim().length()==0) {
                    user_mobile_label.setError("Please enter mobile no.");
                    validation = "no";
                }if(user_message_val.trim().length()==0) {
                    user_message_label.setError("Please enter message.");
                    validation = "no";
                }if(validation.equals("Yes")) {
                    sendMessage(user_name_val, user_email_val, user_mobile_val, user_message_val);
                }
            }
        });
    }
    private void sendMessage(final String user_name_val, final String user_email_val, final String user_mobile_val, final String user_message_val) {
        loading.show();
        // A fresh clone is enqueued and not stored in Constant.call, so Constant.cancelCall does
        // not stop it.
        Call<String> call = Constant.getUrl().sendMessage(user_name_val, user_email_val, user_mobile_val, user_message_val).clone();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Dismissing first removes the dialog even when the body is null or fails to parse
                // below.
                loading.dismiss();
                String res = response.body();
                Constant.logPrint("response",res);
                // Retrofit gives a null body for non-success responses, so those, like an empty
                // body, end silently with no message to the user.
                if (res != null && !res.equals("")) {
                    try {
                        JSONObject jo = new JSONObject(res);
                        // getString throws if either key is missing; the catch below only prints
                        // the stack trace, and the user sees nothing.
                        String message = jo.getString("message");
                        final String notification = jo.getString("notification");
                        // Success toasts the server's notification and then leaves the screen.
                        if (message.equals("ok"))
                        {
                            Toast.makeText(ContactUs.this, notification, Toast.LENGTH_SHORT).show();
                            loading.dismiss();
                            onBackPressed();
                            finish();
                        } else {
                            // Any message other than "ok" keeps the user on the form with the
                            // server's notification in a dialog.
                            loading.dismiss();
                            new AlertDialog.Builder(ContactUs.this)
                                    .setMessage(notification)
                                    .setNegativeButton("ok", null).show();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
                new AlertDialog.Builder(ContactUs.this)
                        .setTitle("Connection Error!")
                        .setMessage(""+t.getMessage())
                        .setNegativeButton("ok", null).show();
            }
        });
    }
}
