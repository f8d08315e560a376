/*
 * Loads the user's addresses with getAddress, stores each field in parallel lists, and shows them
 * through CustomAdapter as a single-column list with one checked row. ab_id_string starts from the
 * "ab_id" intent extra and decides which row is checked. Binding that row, or the load itself,
 * puts its JSON into selected_address, and tapping a row changes ab_id_string and rebinds every
 * row. Deliver Here calls setDefaultAddress, which posts the selected ab_id and, on an "ok" reply,
 * publishes the address in Constant.address_result and returns to Cart. Removing an address
 * empties the lists and runs getAddress again, and all three requests share one progress dialog
 * and the same failure handling.
 */
package dorretro.g99.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorretro.g99.R;
import dorretro.g99.session.SessionManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the user's saved addresses and lets one be picked. The pick is sent to the server as the
 * default before returning to Cart. ab_id_string tracks the chosen row, and selected_address holds
 * that row's data once it has been bound.
 */
public class AddressBookNew extends AppCompatActivity {

    /**
     * A new adapter replaces this one on each successful load, and removeAddress and the row taps
     * call notifyDataSetChanged on it, so rows exist only once it is set.
     */
    CustomAdapter listAdapter;
    RecyclerView addressbook_item;
    /**
     * Copied from Constant.user_id in onCreate, not read from session; getAddress and
     * removeAddress send it, while setDefaultAddress reads Constant.user_id directly.
     */
    String user_id = "";
    SessionManager session;
    TextView add_address_button;
    /**
     * Hidden in onCreate and made visible only when a load replies "ok", so the list stays hidden
     * while loading and after an error reply.
     */
    RelativeLayout main_bg;
    TextView delivery_here;
    private Boolean exit;
    Typeface face, facebold;
    /**
     * These lists run in parallel: index i in each one, and in ad_object, describes the same
     * address, in server order. They must be cleared together before a reload.
     */
    ArrayList<String> ad_name = new ArrayList<>();
    ArrayList<String> ad_address_house = new ArrayList<>();
    ArrayList<String> ad_address_local = new ArrayList<>();
    ArrayList<String> ad_address_state = new ArrayList<>();
    ArrayList<String> ad_address_pincode = new ArrayList<>();
    ArrayList<String> ad_id = new ArrayList<>();
    ArrayList<String> ad_type = new ArrayList<>();
    ArrayList<String> ad_mobile = new ArrayList<>();
    ArrayList<JSONObject> ad_object = new ArrayList<>();
    /**
     * Starts as an empty object in onCreate, so it has no ab_id key until a load or a bind sets
     * it.
     */
    JSONObject selected_address;
    /**
     * ab_id_found is "Yes" only when the last load found ab_id_string among the returned ids; pos
     * is then that address's index.
     */
    String ab_id_string = "", ab_id_found = "No";
    /**
     * Only read when ab_id_found is "Yes"; if an id repeats, the last match wins because the loop
     * keeps overwriting it.
     */
    int pos = -1;
    /**
     * One dialog shared by all three requests; each reply or failure path dismisses it.
     */
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressbook_new);
        selected_address = new JSONObject();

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

        // The spinner must exist before getAddress, at the end of onCreate, shows it.
        loading = Constant.getProgressBar(AddressBookNew.this);

        session = new SessionManager(getApplicationContext());
        user_id = Constant.user_id;

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("Address Book");
        // Null when the extra is absent; no id then equals it, so the load falls back to the first
        // address.
        ab_id_string = getIntent().getStringExtra("ab_id");
        // Keeps the id the screen opened with, which removeAddress later compares with the current
        // selection.
        Constant.ab_id_string = ab_id_string;

        add_address_button = (TextView) findViewById(R.id.add_address_button);
        main_bg = (RelativeLayout) findViewById(R.id.main_bg);
        delivery_here = (TextView) findViewById(R.id.delivery_here);
        main_bg.setVisibility(View.GONE);
        delivery_here.setTypeface(Constant.getFonts(getApplicationContext()));
        title.setTypeface(Constant.getFontsLight(getApplicationContext()));
        add_address_button.setTypeface(Constant.getFontsBold(getApplicationContext()));

        add_address_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressBookNew.this, AddNewAddress.class);
                // A fixed marker goes under the "object" key, the same key the row edit button
                // fills with an address's JSON text.
                intent.putExtra("object", "new_address_other");
                startActivity(intent);
            }
        });

        delivery_here.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever selected_address holds at tap time, as last set by a load or by
                // binding the checked row.
                setDefaultAddress();
            }
        });
        getAddress();
    }

    /**
     * Tells the server which address is default, using ab_id from selected_address, then stores
     * that object in Constant.address_result and returns to Cart. If the list is empty,
     * selected_address has no ab_id and ab_id stays an empty string.
     */
    private void setDefaultAddress() {
        loading.show();
        String ab_id = "";
        try {
            ab_id = selected_address.getString("ab_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<String> call = Constant.getUrl().setDefaultAddress(ab_id, Constant.user_id);
        // clone() enqueues a fresh copy of the call, and Retrofit on Android runs the callback on
        // the main thread, so the views and dialogs below can be touched directly.
        call.clone().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String response1 = response.body();
                Constant.logPrint("response", response1);
                // Any parse failure or missing "message" is only printed, and a reply other than
                // "ok" does nothing more, so the user stays on this screen with the same
                // selection.
                try {
                    JSONObject jsonObject = new JSONObject(response1);
                    String message = jsonObject.getString("message");
                    if (message.equals("ok")) {
                        // The chosen JSON is published in the shared Constant field only after the
                        // server has accepted it.
                        Constant.address_result = selected_address;
                        Intent intent = new Intent(AddressBookNew.this, Cart.class);
                        // CLEAR_TOP finishes the activities stacked above an existing Cart, this
                        // screen included, instead of piling another Cart on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
                // SocketTimeoutException extends IOException, so only a java.util.concurrent
                // TimeoutException reaches the retry without a dialog; every IOException gets the
                // dialog.
                boolean isConnectionProblem = (t instanceof IOException || t instanceof SocketTimeoutException || t instanceof TimeoutException);
                if (isConnectionProblem) {
                    if (t instanceof IOException) {
                        // Not cancelable, so back or an outside touch can't dismiss it and its
                        // only button starts the retry.
                        final AlertDialog dialog = new AlertDialog.Builder(AddressBookNew.this)
                                .setTitle("No Internet Connection..")
                                .setMessage("Please check your internet connection and try again.")
                                .setCancelable(false)
                                .setNegativeButton("ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        setDefaultAddress();
                                    }
                                })
                                .create();
                        dialog.show();
                        // getButton returns null until the dialog is shown, so the colour can only
                        // be set after show().
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
                    } else {
                        // Retries at once without a prompt.
                        setDefaultAddress();
                    }
                } else {
                    // Other failures only report; the "" + prefix turns a null message into the
                    // text "null".
                    new AlertDialog.Builder(AddressBookNew.this)
                            .setTitle("Connection Error!")
                            .setMessage("" + t.getMessage())
                            .setNegativeButton("ok", null)
                            .show();
                }
            }
        });
    }

    /**
     * Fetches the addresses, appends each one to the parallel lists, picks the selected one and
     * sets a new adapter. It never clears the lists itself, so a caller must clear them first or
     * rows would repeat, as removeAddress does.
     */
    private void getAddress() {
        loading.show();
        // Emptied before the request, so after a failure or a reply other than "ok" the shared
        // address stays empty.
        Constant.address_result = new JSONObject();
        Call<String> call = Constant.getUrl().getAddress(user_id);
        Constant.logPrint("user_idjjfjfj", user_id);
        call.clone().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                // Retrofit gives a null body for a non-2xx reply, which the check below drops.
                String response1 = response.body();
                Constant.logPrint("response", response1);
                // A null or empty body is ignored, leaving the spinner dismissed and nothing
                // shown. A parse error or missing key is caught and printed.
                if (response1 != null && !response1.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response1);
                        String message = jsonObject.getString("message");
                        // Read before the message check, so a reply without "notification" throws
                        // even when message is "ok", and no rows are shown.
                        String notification = jsonObject.getString("notification");
                        // Reset on every load so an earlier match can't carry over.
                        ab_id_found = "No";
                        if (message.equals("ok")) {
                            // Shown as soon as the reply is "ok", before any row is parsed.
                            main_bg.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            // Every key must be present in each row; a missing one throws
                            // mid-loop, leaving the lists partly filled and no adapter set.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                ad_id.add(object.getString("ab_id"));
                                ad_address_house.add(object.getString("ab_address"));
                                ad_address_local.add(object.getString("ab_locallity"));
                                ad_address_state.add(object.getString("ab_state"));
                                ad_address_pincode.add(object.getString("ab_pincode"));
                                ad_type.add(object.getString("ab_type"));
                                ad_name.add(object.getString("ab_name"));
                                ad_mobile.add(object.getString("ab_mobile_number"));
                                ad_object.add(object);
                                // For ids "7", "9", "12" and ab_id_string "9", the loop ends with
                                // pos 1 and ab_id_found "Yes"; with "5" nothing matches and the
                                // fallback below is used.
                                if (object.getString("ab_id").equals(ab_id_string)) {
                                    ab_id_found = "Yes";
                                    pos = i;
                                }
                            }
                            // Keep the address passed in, otherwise fall back to the first one
                            if (ab_id_found.equals("Yes")) {
                                Constant.address_result = ad_object.get(pos);

                            } else {
                                if (jsonArray.length() > 0) {
                                    // The fallback rewrites ab_id_string so the first row binds as
                                    // checked; a passed "5" that matches nothing becomes "7", the
                                    // first id.
                                    ab_id_string = ad_id.get(0);
                                    Constant.address_result = ad_object.get(0);
                                } else {
                                    // With no addresses the selection becomes an empty object and
                                    // the list shows no rows, since getItemCount is 0.
                                    Constant.address_result = new JSONObject();
                                }
                            }
                            // The selection is what Deliver Here sends, even if its row is never
                            // bound.
                            selected_address = Constant.address_result;
                            listAdapter = new CustomAdapter(AddressBookNew.this);
                            addressbook_item = (RecyclerView) findViewById(R.id.address_list);
                            // A span count of 1 lays the rows out as a single column.
                            addressbook_item.setLayoutManager(new GridLayoutManager(AddressBookNew.this, 1));
                            addressbook_item.setAdapter(listAdapter);
                            loading.dismiss();
                        } else {
                            loading.dismiss();
                            new AlertDialog.Builder(AddressBookNew.this)
                                    .setTitle("Some Error Occur")
                                    .setMessage(notification)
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
                boolean isConnectionProblem = (t instanceof IOException || t instanceof SocketTimeoutException || t instanceof TimeoutException);
                if (isConnectionProblem) {
                    if (t instanceof IOException) {
                        final AlertDialog dialog = new AlertDialog.Builder(AddressBookNew.this)
                                .setTitle("No Internet Connection..")
                                .setMessage("Please check your internet connection and try again.")
                                .setCancelable(false)
                                .setNegativeButton("ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The lists are still empty here, because a failed request
                                        // added nothing to them.
                                        getAddress();
                                    }
                                })
                                .create();
                        dialog.show();
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
                    } else {
                        // Retries at once without a prompt, as in setDefaultAddress.
                        getAddress();
                    }
                } else {
                    new AlertDialog.Builder(AddressBookNew.this)
                            .setTitle("Connection Error!")
                            .setMessage("" + t.getMessage())
                            .setNegativeButton("ok", null)
                            .show();
                }
            }
        });
    }

    /**
     * Deletes the address with the given id on the server, then empties the lists and reloads
     * them. Failures are handled the same way as in the other two requests, and every retry sends
     * the same id.
     */
    private void removeAddress(String intEditId) {
        loading.show();
        Call<String> call = Constant.getUrl().removeAddress(intEditId, user_id);
        call.clone().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String response1 = response.body();
                Constant.logPrint("response", response1);
                if (response1 != null && !response1.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response1);
                        String message = jsonObject.getString("message");
                        String notification = jsonObject.getString("notification");
                        if (message.equals("ok")) {
                            // When the current selection still equals the id the screen opened
                            // with, the shared address is emptied; getAddress below empties it
                            // again before its request and then sets it from the reply.
                            if (Constant.ab_id_string.equals(ab_id_string)) {
                                Constant.address_result = new JSONObject();
                            }
                            Toast.makeText(AddressBookNew.this, notification, Toast.LENGTH_SHORT).show();
                            // All nine lists are cleared together so their indices stay aligned,
                            // and the adapter is told at once so it never binds from an index the
                            // reload hasn't refilled yet.
                            ad_name.clear();
                            ad_address_house.clear();
                            ad_address_local.clear();
                            ad_address_state.clear();
                            ad_address_pincode.clear();
                            ad_id.clear();
                            ad_type.clear();
                            ad_mobile.clear();
                            ad_object.clear();
                            listAdapter.notifyDataSetChanged();

                            // The reload shows its own spinner, which its reply dismisses.
                            getAddress();
                        } else {
                            loading.dismiss();
                            new AlertDialog.Builder(AddressBookNew.this)
                                    .setTitle("Some Error Occur")
                                    .setMessage(notification)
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
                boolean isConnectionProblem = (t instanceof IOException || t instanceof SocketTimeoutException || t instanceof TimeoutException);
                if (isConnectionProblem) {
                    if (t instanceof IOException) {
                        final AlertDialog dialog = new AlertDialog.Builder(AddressBookNew.this)
                                .setTitle("No Internet Connection..")
                                .setMessage("Please check your internet connection and try again.")
                                .setCancelable(false)
                                .setNegativeButton("ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The captured id is reused, so the retry removes the same
                                        // address.
                                        removeAddress(intEditId);
                                    }
                                })
                                .create();
                        dialog.show();
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
                    } else {
                        removeAddress(intEditId);
                    }
                } else {
                    new AlertDialog.Builder(AddressBookNew.this)
                            .setTitle("Connection Error!")
                            .setMessage("" + t.getMessage())
                            .setNegativeButton("ok", null)
                            .show();
                }
            }
        });
    }

    /**
     * Binds rows straight from the activity's parallel lists, with ad_id's size as the row count,
     * so all of them must stay the same length.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Activity activity;

        public CustomAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_new_row, parent, false);
            return new MainListHolder(view);
        }

        /**
         * position is captured by the click listeners below, so each listener acts on the index
         * the row was bound with.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
            MainListHolder holder = (MainListHolder) holder1;
            // Only the first row shows the header with the total count; for three addresses it
            // reads "3 Address Found".
            if (position == 0) {
                holder.top.setVisibility(View.VISIBLE);
                holder.top.setTypeface(Constant.getFontsBold(activity.getApplicationContext()));
                holder.top.setText(ad_id.size() + " Address Found");
            } else {
                holder.top.setVisibility(View.GONE);
            }

            // Binding the checked row copies its data into selected_address, which
            // setDefaultAddress later sends. The load sets it for the first selection.
            if (ad_id.get(position).equals(ab_id_string)) {
                holder.select_address.setChecked(true);
                selected_address = ad_object.get(position);
            } else {
                holder.select_address.setChecked(false);
            }

            // Tapping the radio area or the whole row changes the selection and rebinds every row,
            // which moves the check mark and refreshes selected_address.
            holder.radio_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ab_id_string = ad_id.get(position);
                    listAdapter.notifyDataSetChanged();
                }
            });

            // setButtonTintList exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.select_address.setButtonTintList(Constant.getColorState());
            }
            holder.select_address.invalidate();
            holder.address_name.setTypeface(Constant.getFontsBold(activity.getApplicationContext()));
            holder.address_line_1.setTypeface(Constant.getFontsLight(activity.getApplicationContext()));
            holder.address_line_2.setTypeface(Constant.getFontsLight(activity.getApplicationContext()));
            holder.address_line_3.setTypeface(Constant.getFontsLight(activity.getApplicationContext()));
            holder.address_line_4.setTypeface(Constant.getFontsLight(activity.getApplicationContext()));
            holder.address_mobile.setTypeface(Constant.getFontsLight(activity.getApplicationContext()));
            holder.tag_name.setTypeface(Constant.getFontsLight(activity.getApplicationContext()));
            holder.address_name.setText(ad_name.get(position));
            holder.address_line_1.setText(ad_address_house.get(position));
            holder.address_line_2.setText(ad_address_local.get(position));
            // The pincode gets a trailing comma, and the state follows on the next line.
            holder.address_line_3.setText(ad_address_pincode.get(position) + ",");
            holder.address_line_4.setText(ad_address_state.get(position));
            holder.address_mobile.setText("Mobile : " + ad_mobile.get(position));
            holder.tag_name.setText(ad_type.get(position));
            holder.edit_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddressBookNew.this, AddNewAddress.class);
                    // The row's JSON goes as its string form under the same "object" key the add
                    // button uses.
                    intent.putExtra("object", "" + ad_object.get(position));
                    startActivity(intent);
                }
            });

            holder.remove_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes at once, with no confirmation step.
                    removeAddress(ad_id.get(position));
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ab_id_string = ad_id.get(position);
                    listAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from ad_id alone, and the other lists are read at the same
            // positions.
            return ad_id.size();
        }

        /**
         * Returning the position gives every row its own view type, so a holder is reused only for
         * the same position; onCreateViewHolder ignores the type.
         */
        @Override
        public int getItemViewType(int position) {
            return (position);
        }

        /**
         * Holds the views of one address_new_row layout, looked up once when the holder is
         * created.
         */
        public class MainListHolder extends RecyclerView.ViewHolder {
            TextView top, address_name, tag_name,
                    address_line_1, address_line_2, address_line_3, address_line_4,
                    address_mobile,
                    edit_address,
                    remove_address,radio_click;

            AppCompatRadioButton select_address;

            public MainListHolder(View itemView) {
                super(itemView);
                top = (TextView) itemView.findViewById(R.id.top);
                tag_name = (TextView) itemView.findViewById(R.id.tag_name);

                // radio_click is a separate tap target, and its click does the same as a tap on
                // the whole row.
                radio_click = (TextView) itemView.findViewById(R.id.radio_click);

                address_name = (TextView) itemView.findViewById(R.id.address_name);
                address_line_1 = (TextView) itemView.findViewById(R.id.address_line_1);
                address_line_2 = (TextView) itemView.findViewById(R.id.address_line_2);
                address_line_3 = (TextView) itemView.findViewById(R.id.address_line_3);
                address_line_4 = (TextView) itemView.findViewById(R.id.address_line_4);
                address_mobile = (TextView) itemView.findViewById(R.id.address_mobile);
                edit_address = (TextView) itemView.findViewById(R.id.edit_address);
                remove_address = (TextView) itemView.findViewById(R.id.remove_address);
                select_address = (AppCompatRadioButton) itemView.findViewById(R.id.select_address);
            }
        }
    }


}
