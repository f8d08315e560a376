/*
 * Loads the signed-in user's profile into an editable form and sends the edited values back to the
 * server. onCreate takes the user id from SessionManager, styles and finds the views, and calls
 * getUserProfile, whose reply fills the five fields. The update button checks the fields locally
 * and calls updateuserprofile only when all pass. A successful update writes the new name, phone
 * and email into the session, changes the greeting in the shared Constant.user_name view and
 * closes the screen. A server refusal or a network failure shows a dialog and leaves the form
 * open.
 */
package dorretro.g99.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import dorretro.g99.R;
import dorretro.g99.session.SessionManager;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditMyProfile extends AppCompatActivity {
    SessionManager session;
    /**
     * Starts empty and is replaced in onCreate by the session's user id, which both the fetch and
     * the update send.
     */
    String user_id = "";
    TextInputEditText user_first_name,user_mob,user_last_name,user_email,user_loc;
    TextInputLayout user_first_name_label,user_mob_label,user_last_name_label,user_email_label,user_loc_label;
    TextView update_profile_button,change_pass_on_update,title;
    /**
     * One progress dialog is shared by both requests; each callback dismisses it.
     */
    private ProgressDialog loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editmyprofile);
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
        title = findViewById(R.id.title);
        title.setText("My Profile");
        loading = Constant.getProgressBar(this);
        session = new SessionManager(getApplicationContext());
        // Read once here, so the id is fixed for the lifetime of this screen.
        user_id = session.getUserId();
        update_profile_button = findViewById(R.id.update_profile_button);
        change_pass_on_update = findViewById(R.id.change_pass_on_update);
        title.setTypeface(Constant.getFonts(getApplicationContext()));
        update_profile_button.setTypeface(Constant.getFonts(getApplicationContext()));
        change_pass_on_update.setTypeface(Constant.getFonts(getApplicationContext()));
        user_first_name_label = findViewById(R.id.user_first_name_label);
        user_mob_label = findViewById(R.id.user_mob_label);
        user_last_name_label = findViewById(R.id.user_last_name_label);
        user_email_label = findViewById(R.id.user_email_label);
        user_loc_label = findViewById(R.id.user_loc_label);
        user_first_name_label.setTypeface(Constant.getFonts(getApplicationContext()));
        user_mob_label.setTypeface(Constant.getFonts(getApplicationContext()));
        user_last_name_label.setTypeface(Constant.getFonts(getApplicationContext()));
        user_loc_label.setTypeface(Constant.getFonts(getApplicationContext()));
        user_first_name = findViewById(R.id.user_first_name);
        user_mob = findViewById(R.id.user_mob);
        user_last_name = findViewById(R.id.user_last_name);
        user_email = findViewById(R.id.user_email);
        user_loc = findViewById(R.id.user_loc);
        user_first_name.setTypeface(Constant.getFonts(getApplicationContext()));
        user_mob.setTypeface(Constant.getFonts(getApplicationContext()));
        user_last_name.setTypeface(Constant.getFonts(getApplicationContext()));
        user_email.setTypeface(Constant.getFonts(getApplicationContext()));
        user_loc.setTypeface(Constant.getFonts(getApplicationContext()));
        // Opens the password screen on top of this one; the profile form stays in the back stack.
        change_pass_on_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(EditMyProfile.this,ChangePassword.class);
                startActivity(i);

            }
        });
        // The fetch is asynchronous, so the fields fill in some time after the screen appears, and
        // they stay blank if the reply is not "ok".
        getUserProfile(user_id);
        update_profile_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The raw field text is captured here; the whitespace-stripped copies below are
                // derived from it.
                String first_name = user_first_name.getText().toString();
                String Last_name = user_last_name.getText().toString();
                String mob = user_mob.getText().toString();
                String email = user_email.getText().toString();
                String loc = user_loc.getText().toString();

                // strip all whitespace and validate each field is non-empty
                String validation = "Yes";
                // The stripped values are only for the empty checks: the names and the city are
                // sent with their ends trimmed, so "New York, NY" stays as typed.
                String firstnamespace = first_name.replaceAll("\\s","");
                String last_name_space = Last_name.replaceAll("\\s", "");
                String mobnum = mob.replaceAll("\\s", "");
                String email_space = email.replaceAll("\\s", "");
                String locdata = loc.replaceAll("\\s", "");

                // Every check runs, so each empty field shows its own error at once. The validation
                // flag only decides whether the request is sent.
                if (firstnamespace.equals(""))
                {
                    validation = "No";
                    user_first_name.setError("Please Enter User First Name");
                }
                if (last_name_space.equals(""))
                {
                    validation = "No";
                    user_last_name.setError("Please Enter User Last Name");
                }
                if (mobnum.equals(""))
                {
                    validation = "No";
                    user_mob.setError("Please Enter Mobile Number");
                }
                if (email_space.equals(""))
                {
                    validation = "No";
                    user_email.setError("Please Enter Email Address");
                }
                if (locdata.equals(""))
                {
                    validation = "No";
                    user_loc.setError("Please Enter City,State");
                }
                // The flag is the string "Yes" or "No"; any failed check above sets "No", and the
                // request is then skipped.
                if (validation.equals("Yes")) {
                    updateuserprofile(first_name.trim(),Last_name.trim(),email_space,mobnum,loc.trim(),user_id);
                }
            }
        });
    }
    /**
     * The argument order must match the updateUserProfile API call: first name, last name, email,
     * mobile, location, user id.
     */
    private void updateuserprofile(final String first_name, final String last_name, String email_id, final String mobile_num, final String location, final String user_id)
    {
        loading.show();
        Constant.getUrl().updateUserProfile(first_name,last_name,email_id,mobile_num,location,user_id)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        // Dismissed on any reply, so the dialog closes even when the body is empty
                        // or cannot be parsed.
                        loading.dismiss();
                        String responseString = response.body();
                        Constant.logPrint("response",responseString);
                        if (responseString != null && !responseString.equals("")) {
                            try {
                                JSONObject jsonRootObject = new JSONObject(responseString);
                                String status = jsonRootObject.getString("message");
                                // Read before the status check, so a reply without "notification"
                                // throws into the catch, and neither a toast nor an error dialog
                                // appears.
                                String notifymessage = jsonRootObject.getString("notification");
                                if (status.equals("ok")) {
                                    Toast.makeText(EditMyProfile.this, notifymessage, Toast.LENGTH_SHORT).show();
                                    // The session map takes five keys from the server's result,
                                    // not from the typed text; user_name joins the two names with
                                    // a space, so "Ann" and "Lee" become "Ann Lee". The location
                                    // is not stored in the session.
                                    HashMap<String, String> userDetails = new HashMap<>();
                                    JSONObject resultobj = jsonRootObject.getJSONObject("result");
                                    userDetails.put("user_name",""+resultobj.getString("user_first_name")+" "+resultobj.getString("user_last_name"));
                                    userDetails.put("first_name",resultobj.getString("user_first_name"));
                                    userDetails.put("last_name",resultobj.getString("user_last_name"));
                                    userDetails.put("user_phone",resultobj.getString("user_mobile_number"));
                                    userDetails.put("user_email",resultobj.getString("user_email"));
                                    session.updateUserDetails(userDetails);
                                    // Constant.user_name is a shared TextView held elsewhere; it
                                    // now reads, for example, "Hi, Ann Lee".
                                    Constant.user_name.setText("Hi, "+resultobj.getString("user_first_name")+" "+resultobj.getString("user_last_name"));
                                    loading.dismiss();
                                    // Leaves the profile screen once the session and greeting
                                    // reflect the new values.
                                    EditMyProfile.this.onBackPressed();
                                    finish();
                                } else {
                                    loading.dismiss();
                                    // A refusal shows the server's notification text and keeps the
                                    // form, so the user can correct it and press update again.
                                    new android.support.v7.app.AlertDialog.Builder(EditMyProfile.this)
                                            .setTitle("Some Error Occur")
                                            .setMessage(notifymessage)
                                            .setNegativeButton("ok", null).show();
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

                        loading.dismiss();

                        // Network failures keep the form as typed, so pressing update again
                        // resends the same values.
                        new android.support.v7.app.AlertDialog.Builder(EditMyProfile.this)
                                .setTitle("Connection Error!")
                                .setMessage(""+t.getMessage())
                                .setNegativeButton("ok", null).show();
                    }
                });
    }


    /**
     * Fills the form from the server; on any reply other than "ok", the fields stay empty, and the
     * empty checks then block an update until all five are typed.
     */
    private void getUserProfile(String user_id) {

        loading.show();
        Constant.getUrl().getUserProfile(user_id)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

                        loading.dismiss();
                        String responseString = response.body();
                        Constant.logPrint("response",responseString);
                        if (responseString != null && !responseString.equals("")) {
                            try {

                                JSONObject jsonRootObject = new JSONObject(responseString);
                                String status = jsonRootObject.getString("message");
                                if (status.equals("ok")) {
                                    JSONObject resultobj = jsonRootObject.getJSONObject("result");
                                    // Fields are set in this order, so if a key is missing, the
                                    // exception skips that field and every one after it; for
                                    // example, a missing "user_email" leaves only the location
                                    // filled.
                                    user_loc.setText(resultobj.getString("user_location"));
                                    user_email.setText(resultobj.getString("user_email"));
                                    user_mob.setText(resultobj.getString("user_mobile_number"));
                                    user_last_name.setText(resultobj.getString("user_last_name"));
                                    user_first_name.setText(resultobj.getString("user_first_name"));
                                    loading.dismiss();
                                } else {
                                    loading.dismiss();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                        loading.dismiss();
                        // Shows the error but keeps the screen open with empty fields, and the
                        // profile is not fetched again unless the screen is recreated.
                        new android.support.v7.app.AlertDialog.Builder(EditMyProfile.this)
                                .setTitle("Connection Error!")
                                .setMessage(""+t.getMessage())
                                .setNegativeButton("ok", null).show();
                    }
                });


    }









}
