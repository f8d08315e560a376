/*
 * Lets the user create or edit one address-book entry and, once the server accepts it, returns to
 * the screen chosen for that entry. The "object" extra selects the mode: "new_address" and
 * "new_address_other" open a blank form, and any other value is parsed as JSON to prefill the
 * fields and address_id. The save handler validates the six inputs, copies them into the
 * underscore fields and calls doaddnewaddress, which sends them with ab_type and Constant.user_id.
 * On an "ok" reply, the mode together with Constant.address_from, Constant.product_id and
 * Constant.ab_id_string decides which activity starts. Errors and failures go to dialogs, and some
 * failures resend.
 */
package dorretro.g99.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import dorretro.g99.R;
import dorretro.g99.session.SessionManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddNewAddress extends AppCompatActivity {


    TextInputLayout add_name_label,user_mob_label,add_pincode_label,user_state_label,user_locality_label,user_town_label;
    TextInputEditText user_town,user_locality,add_name,user_mob,user_state,add_pincode;
    TextView cancel_address_add,add_address_button;
    RadioGroup radio_group;
    RadioButton radion_button_work,radio_button_home;
    /**
     * Created in onCreate, but user_id here is read from Constant rather than from this session.
     */
    SessionManager session;
    private ProgressDialog loading;

    /**
     * Copied from Constant.user_id in onCreate and sent with every request and retry.
     */
    String user_id = "";
    /**
     * "0" while the form is blank; replaced by the loaded entry's "ab_id" in edit mode and passed
     * back to AddressBookNew after an edit succeeds.
     */
    String address_id = "0";
    /**
     * Besides choosing blank or prefilled in onCreate, this value is read again in the success
     * callback to pick the destination screen.
     */
    String object = "";


    /**
     * Filled by the save handler right before the request, so the retry paths in onFailure resend
     * the values that passed validation.
     */
    String user_town_ = "";
    String user_locality_ = "";
    String user_state_ = "";
    String add_pincode_ = "";
    String user_mob_ = "";
    String add_name_ = "";
    /**
     * Kept in step with the radio group; defaults to "Home" when nothing is selected or loaded.
     */
    String ab_type = "Home";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addaddress);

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

        add_name_label = (TextInputLayout) findViewById(R.id.add_name_label);
        cancel_address_add = (TextView) findViewById(R.id.cancel_address_add);
        add_address_button = (TextView) findViewById(R.id.add_address_button);
        user_mob_label = (TextInputLayout) findViewById(R.id.user_mob_label);
        add_pincode_label = (TextInputLayout) findViewById(R.id.add_pincode_label);
        user_state_label = (TextInputLayout) findViewById(R.id.user_state_label);
        user_locality_label = (TextInputLayout) findViewById(R.id.user_locality_label);
        user_town_label = (TextInputLayout) findViewById(R.id.user_town_label);

        radion_button_work = (RadioButton) findViewById(R.id.radion_button_work);
        radio_button_home = (RadioButton) findViewById(R.id.radio_button_home);
        user_town = (TextInputEditText) findViewById(R.id.user_town);
        user_locality = (TextInputEditText) findViewById(R.id.user_locality);
        user_state = (TextInputEditText) findViewById(R.id.user_state);
        add_pincode = (TextInputEditText) findViewById(R.id.add_pincode);
        user_mob = (TextInputEditText) findViewById(R.id.user_mob);
        add_name = (TextInputEditText) findViewById(R.id.add_name);
        radio_group = (RadioGroup) findViewById(R.id.radio_group);

        // Button tint lists need API 21 or later, so below that the radio buttons keep their
        // default colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            radio_button_home.setButtonTintList(Constant.getColorState());
            radion_button_work.setButtonTintList(Constant.getColorState());
        }

        radio_button_home.invalidate();
        radion_button_work.invalidate();

        // Every id except the home button gives "Office". The listener also runs when prefill
        // checks a button programmatically.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_button_home) {
                    ab_type = "Home";
                } else {
                    ab_type = "Office";
                }
            }
        });

        title.setText("Add a new address");

        title.setTypeface(Constant.getFonts(getApplicationContext()));

        add_name_label.setTypeface(Constant.getFonts(getApplicationContext()));
        user_mob_label.setTypeface(Constant.getFonts(getApplicationContext()));
        add_pincode_label.setTypeface(Constant.getFonts(getApplicationContext()));
        user_state_label.setTypeface(Constant.getFonts(getApplicationContext()));
        user_locality_label.setTypeface(Constant.getFonts(getApplicationContext()));
        user_town_label.setTypeface(Constant.getFonts(getApplicationContext()));

        radion_button_work.setTypeface(Constant.getFonts(getApplicationContext()));
        radio_button_home.setTypeface(Constant.getFonts(getApplicationContext()));

        // One progress dialog serves the first request and each retry, and both callbacks dismiss
        // it.
        loading = Constant.getProgressBar(AddNewAddress.this);
        session = new SessionManager(getApplicationContext());
        // Taken from the static Constant.user_id as it is at onCreate, not from the SessionManager
        // built on the line above.
        user_id = Constant.user_id;

        Intent intent = getIntent();
        // Expected to be "new_address", "new_address_other" or a JSON object string for the check
        // below.
        object = intent.getStringExtra("object");

        // Both marker values skip prefill, so address_id stays "0" for them. For example,
        // "new_address_other" gives an empty form and, after saving, leads to AddressBookNew with
        // Constant.ab_id_string.
        if (!object.equals("new_address") && !object.equals("new_address_other")) {
            try {
                // Keys are read in order, and a missing one stops the rest. If only "ab_locallity"
                // is missing, every field except the locality is filled and ab_type stays "Home".
                JSONObject jobj = new JSONObject(object);
                address_id = jobj.getString("ab_id");
                user_mob.setText(jobj.getString("ab_mobile_number"));
                add_name.setText(jobj.getString("ab_name"));
                add_pincode.setText(jobj.getString("ab_pincode"));
                user_state.setText(jobj.getString("ab_state"));
                user_locality.setText(jobj.getString("ab_address"));
                user_town.setText(jobj.getString("ab_locallity"));
                ab_type = jobj.getString("ab_type");
                // Only the exact string "Home" checks the home button; any other type checks the
                // work button.
                if (ab_type.equals("Home")) {
                    radio_button_home.setChecked(true);
                } else {
                    radion_button_work.setChecked(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        cancel_address_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // Every field is checked even after one fails, so all empty fields are marked at once. A
        // value is empty if nothing remains after all whitespace is removed; " 5 " passes and is
        // sent with its spaces.
        add_address_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failed check sets this to "No"; only "Yes" lets the request go out.
                String flag = "Yes";

                add_name_ = add_name.getText().toString();

                if (add_name_.replaceAll("\\s", "").equals("")) {
                    add_name.setError("Please Enter Name");
                    flag = "No";
                }

                user_mob_ = user_mob.getText().toString();

                if (user_mob_.replaceAll("\\s", "").equals("")) {
                    user_mob.setError("Please Enter Mobile Number");
                    flag = "No";
                }

                add_pincode_ = add_pincode.getText().toString();

                if (add_pincode_.replaceAll("\\s", "").equals("")) {
                    add_pincode.setError("Please Enter Pincode");
                    flag = "No";
                }

                user_state_ = user_state.getText().toString();

                if (user_state_.replaceAll("\\s", "").equals("")) {
                    user_state.setError("Please Enter State");
                    flag = "No";
                }

                user_locality_ = user_locality.getText().toString();

                if (user_locality_.replaceAll("\\s", "").equals("")) {
                    user_locality.setError("Please Enter Address");
                    flag = "No";
                }

                user_town_ = user_town.getText().toString();

                if (user_town_.replaceAll("\\s", "").equals("")) {
                    user_town.setError("Please Enter Locallity");
                    flag = "No";
                }

                if (flag.equals("Yes")) {
                    // The keyboard is hidden only when validation passes, so after an error it
                    // stays open for correction.
                    Constant.hideKeyBoard(getApplicationContext(), user_town);
                    doaddnewaddress();
                }
            }
        });


    }

    /**
     * Shows the progress dialog and queues the request with address_id, the snapshot fields,
     * ab_type and user_id. Retries come back through this method, so they rebuild the call from
     * the same fields.
     */
    private void doaddnewaddress() {
        loading.show();
        Call<String> call = Constant.getUrl().doaddnewaddress(address_id, add_name_, user_mob_, add_pincode_, user_state_, user_locality_, user_town_, ab_type, user_id);
        // A fresh clone is enqueued each time and the original call is never executed.
        call.clone().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> result) {

                loading.dismiss();
                String response = result.body();

                Constant.logPrint("response", response);

                // With a null body, which Retrofit returns for a non-2xx status, or an empty body,
                // only the progress dialog is dismissed and the form stays as it was.
                if (response != null && !response.equals("")) {
                    try {
                        // If "message" or "notification" is missing, the exception is only printed
                        // and nothing navigates.
                        JSONObject jsonObject = new JSONObject(response);
                        String message = jsonObject.getString("message");
                        String notification = jsonObject.getString("notification");
                        if (message.equals("ok")) {
                            loading.dismiss();
                            Intent intent;
                            // Destination by mode: "new_address" with address_from "detail" opens
                            // ProductDetails with Constant.product_id; "new_address" with any
                            // other address_from opens Cart; "new_address_other" opens
                            // AddressBookNew with Constant.ab_id_string; an edited entry opens
                            // AddressBookNew with its own address_id.
                            if (object.equals("new_address")) {
                                // Constant.address_from is read when the reply arrives, not when
                                // the screen opened, so its value at that moment decides the
                                // target.
                                if (Constant.address_from.equals("detail")) {
                                    intent = new Intent(AddNewAddress.this, ProductDetails.class);
                                    // CLEAR_TOP finishes this form and anything above an existing
                                    // ProductDetails in the back stack; without one in the stack,
                                    // a new ProductDetails starts.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("product_id", Constant.product_id);
                                    startActivity(intent);
                                } else {
                                    intent = new Intent(AddNewAddress.this, Cart.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            } else if (object.equals("new_address_other")) {
                                intent = new Intent(AddNewAddress.this, AddressBookNew.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("ab_id", Constant.ab_id_string);
                                startActivity(intent);
                            } else {
                                intent = new Intent(AddNewAddress.this, AddressBookNew.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // In edit mode the id of the entry just saved is passed back.
                                intent.putExtra("ab_id", address_id);
                                startActivity(intent);
                            }
                        } else {
                            loading.dismiss();
                            // A reply other than "ok" shows the server's notification in a dialog
                            // and keeps the form so it can be corrected and saved again.
                            AlertDialog.Builder builder = new AlertDialog.Builder(AddNewAddress.this);
                            builder.setTitle("Some Error Occur").setMessage(notification)
                                    .setNegativeButton("ok", null)
                                    .show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();

                // SocketTimeoutException is an IOException, so it gets the prompt; only a
                // java.util.concurrent.TimeoutException falls through to the silent resend.
                if (t instanceof IOException || t instanceof SocketTimeoutException || t instanceof TimeoutException) {
                    if (t instanceof IOException) {
                        // Non-cancelable, so pressing "ok", the only way out, always resends; a
                        // further IOException shows the dialog again.
                        AlertDialog dialog = new AlertDialog.Builder(AddNewAddress.this)
                                .setTitle("No Internet Connection..")
                                .setMessage("Please check your internet connection and try again.")
                                .setCancelable(false)
                                .setNegativeButton("ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        doaddnewaddress();
                                    }
                                })
                                .create();
                        dialog.show();
                        // The button exists only once the dialog is shown, which is why the color
                        // is set after show().
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));

                    } else {
                        // Resends right away with no prompt; every such failure triggers another
                        // attempt.
                        doaddnewaddress();
                    }

                } else {
                    // Any other throwable shows its message; "" + turns a null message into the
                    // text "null".
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddNewAddress.this);
                    builder.setTitle("Connection Error!")
                            .setMessage("" + t.getMessage()).setNegativeButton("ok", null).show();
                }
            }
        });
    }


}
