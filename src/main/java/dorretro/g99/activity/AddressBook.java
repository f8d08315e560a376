/*
 * Shows the user's saved addresses in a one-column list and lets the user open the add/edit screen
 * or delete an entry. onCreate sets up the toolbar and add button. It then calls getAddress, which
 * fetches the list through Constant.getUrl(), parses the JSON reply into the parallel lists and
 * attaches CustomAdapter. Each row's remove button calls removeAddress; on success it empties
 * every list and calls getAddress again, so the screen is rebuilt from the server's reply rather
 * than edited in place. Both requests share the loading dialog and the same failure handling: I/O
 * failures offer a retry, and other errors show the throwable's message.
 */
package dorretro.g99.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import dorretro.g99.R;
import dorretro.g99.session.SessionManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressBook extends AppCompatActivity {
    TextView add_address_button, add_address_button_top;
    Typeface face, facebold;
    RecyclerView addressbook_item;
    CustomAdapter listAdapter;
    /**
     * Shared by both requests: each method shows it before enqueueing, and each callback dismisses
     * it as its first step.
     */
    private ProgressDialog loading ;
    /**
     * Copied once from Constant.user_id in onCreate; both getAddress and removeAddress send this
     * value, so a change to Constant.user_id after onCreate is not picked up.
     */
    String user_id = "";
    SessionManager session;
    /**
     * The eight string lists and ad_object below are parallel: index i of each belongs to the same
     * address, and the adapter reads all of them by row position, so they must always be filled
     * and cleared together and in the same order.
     */
    ArrayList <String> ad_name = new ArrayList<>();
    ArrayList <String> ad_address_house = new ArrayList<>();
    ArrayList <String> ad_address_local = new ArrayList<>();
    ArrayList <String> ad_address_state = new ArrayList<>();
    ArrayList <String> ad_address_pincode = new ArrayList<>();
    ArrayList <String> ad_id = new ArrayList<>();
    ArrayList <String> ad_type = new ArrayList<>();
    ArrayList <String> ad_mobile = new ArrayList<>();
    ArrayList <JSONObject> ad_object = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressbook);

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
        loading = Constant.getProgressBar(this);
        session = new SessionManager(getApplicationContext());
        user_id = Constant.user_id;
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("Address Book");
        add_address_button =  findViewById(R.id.add_address_button);
        title.setTypeface(Constant.getFontsLight(getApplicationContext()));
        add_address_button.setTypeface(Constant.getFontsBold(getApplicationContext()));

        // The literal new_address in the object extra marks create mode; the edit button in each
        // row uses the same key but passes the address's JSON text instead.
        add_address_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressBook.this, AddAddress.class);
                intent.putExtra("object", "new_address");
                startActivity(intent);
            }
        });
        // The lists are still empty here, so the rows this call appends form the whole list.
        getAddress();
    }

    /**
     * Appends every entry of the reply's result array to the lists without clearing them first, so
     * any caller that reloads must clear all nine lists beforehand, as removeAddress does. It
     * expects a body like {"message":"ok","notification":"...","result":[...]}. With two objects
     * in result, each list gains two entries, getItemCount returns 2 and row 0 reads 2 Address
     * Found.
     */
    private void getAddress()
    {
        loading.show();
        Call <String> responseCall = Constant.getUrl().getAddress(user_id);
        Constant.logPrint("user_idjjfjfj", user_id);
        // Retrofit runs the request off the main thread and, on Android, delivers both callbacks
        // on the main thread, so the lists, views and dialogs can be touched directly in them.
        responseCall.clone().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull  Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String str_response = response.body();
                Constant.logPrint("response", str_response);
                // A null body, as Retrofit gives for an unsuccessful HTTP status, or an empty body
                // skips everything: no rows, no dialog, and the lists stay as they were.
                if(str_response != null && !str_response.equals("")){
                    try {
                        JSONObject jsonObject = new JSONObject(str_response);
                        // Both keys are read before message is tested, so a reply without
                        // notification throws JSONException even when message is ok and ends in
                        // the catch with no rows shown.
                        String message = jsonObject.getString("message");
                        String notification = jsonObject.getString("notification");
                        if(message.equals("ok"))
                        {
                            JSONArray result = jsonObject.getJSONArray("result");
                            for(int i=0; i<result.length();i++)
                            {
                                JSONObject object1 = result.getJSONObject(i);
                                ad_id.add(object1.getString("ab_id"));
                                ad_address_house.add(object1.getString("ab_address"));
                                ad_address_local.add(object1.getString("ab_locallity"));
                                ad_address_state.add(object1.getString("ab_state"));
                                ad_address_pincode.add(object1.getString("ab_pincode"));
                                ad_type.add(object1.getString("ab_type"));
                                ad_name.add(object1.getString("ab_name"));
                                ad_mobile.add(object1.getString("ab_mobile_number"));
                                ad_object.add(object1);
                            }


                            // A new adapter is built and attached on each successful load; it
                            // keeps no copy of the data and reads the activity's lists by
                            // position.
                            listAdapter =  new CustomAdapter(AddressBook.this);
                            addressbook_item =  findViewById(R.id.address_list);
                            addressbook_item.setLayoutManager(new GridLayoutManager(AddressBook.this, 1));
                            addressbook_item.setAdapter(listAdapter);
                            loading.dismiss();
                        }
                        else
                        {
                            loading.dismiss();
                            new AlertDialog.Builder(AddressBook.this)
                                    .setTitle("Some Error Occur")
                                    .setMessage(notification)
                                    .setNegativeButton("ok", null)
                                    .show();
                        }
                    } catch (Exception e) {
                        // A parse failure only reaches the log; the loading dialog is already
                        // dismissed and the user sees no message.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
                // SocketTimeoutException is itself an IOException, so it takes the dialog branch
                // too; the silent immediate retry in the else below is reached only by
                // java.util.concurrent.TimeoutException.
                if (t instanceof IOException|| t instanceof SocketTimeoutException|| t instanceof TimeoutException) {
                    if (t instanceof IOException) {
                        // Not cancelable, so the only way to close it is the ok button, and
                        // pressing it repeats the request.
                        AlertDialog noInternetDialog = new AlertDialog.Builder(AddressBook.this)
                                .setTitle("No Internet Connection..")
                                .setMessage("Please check your internet connection and try again.")
                                .setCancelable(false)
                                .setNegativeButton("ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getAddress();
                                    }
                                })
                                .create();
                        noInternetDialog.show();
                        // AlertDialog creates its buttons only once shown, so the colour is set
                        // after show().
                        Button negative = noInternetDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        negative.setTextColor(Color.parseColor("#000000"));
                    } else {
                        getAddress();
                    }
                } else {
                    // Any other throwable, such as a response that could not be converted, gets a
                    // plain dialog with no retry. Prefixing "" turns a null message into the text
                    // null.
                    new AlertDialog.Builder(AddressBook.this)
                            .setTitle("Connection Error!")
                            .setMessage( "" + t.getMessage())
                            .setNegativeButton("ok", null)
                            .show();
                }
            }
        });
    }

    /**
     * Asks the server to delete the address with this ab_id for user_id. addressId is final so
     * that the retry paths can resend the same id.
     */
    private void removeAddress(final String addressId)
    {
        loading.show();
        Call <String> responseCall = Constant.getUrl().removeAddress(addressId, user_id);
        responseCall.clone().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull  Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String str_response = response.body();
                Constant.logPrint("response", str_response);
                if(str_response != null && !str_response.equals("")){
                    try {
                        JSONObject jsonObject = new JSONObject(str_response);
                        String message = jsonObject.getString("message");
                        String notification = jsonObject.getString("notification");
                        if(message.equals("ok"))
                        {
                            Toast.makeText(AddressBook.this, notification, Toast.LENGTH_SHORT).show();
                            // All nine lists are cleared together to keep them parallel, and this
                            // is required before the reload because getAddress only appends.
                            ad_name.clear();
                            ad_address_house.clear();
                            ad_address_local.clear();
                            ad_address_state.clear();
                            ad_address_pincode.clear();
                            ad_id.clear();
                            ad_type.clear();
                            ad_mobile.clear();
                            ad_object.clear();
                            // Tells the adapter its data is now empty before the reload refills
                            // it. listAdapter is set at this point because this method is only
                            // reached from a row that adapter bound.
                            listAdapter.notifyDataSetChanged();
                            getAddress();
                        }
                        else
                        {
                            loading.dismiss();
                            new AlertDialog.Builder(AddressBook.this)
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
                if (t instanceof IOException|| t instanceof SocketTimeoutException|| t instanceof TimeoutException) {
                    if (t instanceof IOException) {
                        AlertDialog noInternetDialog = new AlertDialog.Builder(AddressBook.this)
                                .setTitle("No Internet Connection..")
                                .setMessage("Please check your internet connection and try again.")
                                .setCancelable(false)
                                .setNegativeButton("ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        removeAddress(addressId);
                                    }
                                })
                                .create();
                        noInternetDialog.show();
                        Button negative = noInternetDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        negative.setTextColor(Color.parseColor("#000000"));
                    } else {
                        removeAddress(addressId);
                    }
                } else {
                    new AlertDialog.Builder(AddressBook.this)
                            .setTitle("Connection Error!")
                            .setMessage( "" + t.getMessage())
                            .setNegativeButton("ok", null)
                            .show();
                }
            }
        });
    }

    /**
     * The row count comes from ad_id alone, and onBindViewHolder indexes the other lists with the
     * same position, so every other list must be at least as long as ad_id.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Activity activity;

        public CustomAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.address_row, viewGroup, false);
            return new MainListHolder(v);
        }

        /**
         * Returning the position gives every row its own view type. RecyclerView then hands a
         * recycled holder only to a row at the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            final MainListHolder mainHolder = (MainListHolder) holder;

            // Only the first row shows the count header, so with three addresses row 0 reads 3
            // Address Found above its own address and the other rows hide the header.
            if(position==0)
            {
                mainHolder.top.setVisibility(View.VISIBLE);
                mainHolder.top.setTypeface(Constant.getFontsBold( activity.getApplicationContext()));
                mainHolder.top.setText(ad_id.size()+" Address Found");
            }
            else
            {
                mainHolder.top.setVisibility(View.GONE);
            }
            mainHolder.address_name.setTypeface(Constant.getFontsBold( activity.getApplicationContext()));
            mainHolder.address_line_1.setTypeface(Constant.getFontsLight( activity.getApplicationContext()));
            mainHolder.address_line_2.setTypeface(Constant.getFontsLight( activity.getApplicationContext()));
            mainHolder.address_line_3.setTypeface(Constant.getFontsLight( activity.getApplicationContext()));
            mainHolder.address_line_4.setTypeface(Constant.getFontsLight( activity.getApplicationContext()));
            mainHolder.address_mobile.setTypeface(Constant.getFontsLight( activity.getApplicationContext()));
            mainHolder.tag_name.setTypeface(Constant.getFontsLight( activity.getApplicationContext()));


            mainHolder.address_name.setText(ad_name.get(position));
            mainHolder.address_line_1.setText(ad_address_house.get(position));
            mainHolder.address_line_2.setText(ad_address_local.get(position));
            // The pincode is shown with a trailing comma because the state follows on the next
            // line.
            mainHolder.address_line_3.setText(ad_address_pincode.get(position)+",");
            mainHolder.address_line_4.setText(ad_address_state.get(position));
            mainHolder.tag_name.setText(ad_type.get(position));
            mainHolder.address_mobile.setText("Mobile : "+ad_mobile.get(position));

            // The listeners capture the position at bind time. This holds because a delete does
            // not shift rows: it clears and reloads the whole list, and notifyDataSetChanged
            // rebinds every visible row.
            mainHolder.edit_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(AddressBook.this, AddAddress.class);
                    // Concatenating with "" yields the JSONObject's JSON text. AddAddress receives
                    // it under the same extra key that the add button fills with new_address.
                    intent.putExtra("object", ""+ad_object.get(position));
                    startActivity(intent);
                }
            });

            mainHolder.remove_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    removeAddress(ad_id.get(position));
                }
            });

        }


        @Override
        public int getItemCount() {
            return ad_id.size();
        }


        /**
         * Looks up the row's ten views once per inflated row. edit_address and remove_address are
         * TextViews that serve as buttons through the listeners set in onBindViewHolder.
         */
        public class MainListHolder extends RecyclerView.ViewHolder {
            TextView  tag_name, address_name,
                    address_line_1, address_line_2, address_line_3,
                    address_line_4, address_mobile, edit_address, remove_address, top;

            public MainListHolder(View itemView) {
                super(itemView);
                top =  itemView.findViewById(R.id.top);
                tag_name =  itemView.findViewById(R.id.tag_name);
                address_name =  itemView.findViewById(R.id.address_name);
                address_line_1 =  itemView.findViewById(R.id.address_line_1);
                address_line_2 =  itemView.findViewById(R.id.address_line_2);
                address_line_3 =  itemView.findViewById(R.id.address_line_3);
                address_line_4 =  itemView.findViewById(R.id.address_line_4);
                address_mobile =  itemView.findViewById(R.id.address_mobile);
                edit_address =  itemView.findViewById(R.id.edit_address);
                remove_address =  itemView.findViewById(R.id.remove_address);

            }
        }
    }
}
