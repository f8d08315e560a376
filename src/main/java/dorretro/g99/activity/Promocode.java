/*
 * Shows the coupon offers kept in static fields on Constant and lets the user either pick one from
 * the list or type a code and apply it. Picking a row sends updateCoupon with that row's
 * coupon_id; typing a code and tapping apply sends applyPromocode with the cart, user and product
 * ids. Both paths first check the network and show an alert when offline, then show the shared
 * progress dialog. When the server answers with message "ok", they set Constant.coupon_call to
 * "Yes" and leave through onBackPressed. The inner adapter reads offerce_new, cart_coupon_id,
 * product_mrp and cart_id straight from the activity, so onCreate must fill these before the
 * adapter binds.
 */
package dorretro.g99.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorretro.g99.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Promocode extends AppCompatActivity {

    RecyclerView recycler_view;
    CustomOffersAdapter adapter;
    LinearLayout empty_data;
    RelativeLayout data_yes;

    /**
     * Defaults to "0" and is replaced from Constant in onCreate. Each row's coupon_id is compared
     * with it to decide which radio is checked, and a tap overwrites it before the update request
     * is sent.
     */
    String cart_coupon_id = "0";
    /**
     * Parsed as a double only for percentage coupons, so it must hold a number whenever such a row
     * is bound.
     */
    String product_mrp="";
    String cart_id = "";

    AutoCompleteTextView enter_promocode;
    TextView promocode_apply;

    /**
     * Holds the same array object as Constant.offerce_ after onCreate. Each element is read for
     * coupon_id, coupon_discount_mode, coupon_discount, coupon_max_discount, coupon_desc and
     * coupon_code.
     */
    JSONArray offerce_new = new JSONArray();

    ProgressDialog loading;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promocode);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // These reads must come before the adapter is attached and before setVisibility, because
        // both read offerce_new and cart_coupon_id.
        cart_coupon_id = Constant.cart_coupon_id;
        product_mrp = Constant.product_mrp;
        cart_id = Constant.cart_id;
        offerce_new = Constant.offerce_;

        loading = Constant.getProgressBar(this);

        TextView title = findViewById(R.id.title);

        empty_data = findViewById(R.id.empty_data);
        data_yes = findViewById(R.id.data_yes);

        enter_promocode = findViewById(R.id.enter_promocode);
        promocode_apply = findViewById(R.id.promocode_apply);

        // The apply button is shown only while the field holds at least one character. A field
        // holding only spaces also shows it, and the trim on tap then sends an empty code.
        enter_promocode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0){
                    promocode_apply.setVisibility(View.VISIBLE);
                }else {
                    promocode_apply.setVisibility(View.GONE);
                }
            }
        });

        title.setTypeface(Constant.getFontsBold(getApplicationContext()));

        adapter = new CustomOffersAdapter(this);
        recycler_view = findViewById(R.id.recycler_view);
        // A span count of 1 lays the offers out as a single-column list.
        recycler_view.setLayoutManager(new GridLayoutManager(this, 1));
        recycler_view.setHasFixedSize(true);
        recycler_view.setAdapter(adapter);

        promocode_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String coupon_name = enter_promocode.getText().toString().trim();
                checkInternetapplyCupon(coupon_name);
            }
        });

        // Picks the empty-state layout or the list layout once, from the length of the array read
        // in onCreate.
        setVisibility();
    }

    private void setVisibility() {
        // An empty array shows empty_data and hides the list container; one or more offers do the
        // reverse.
        if (offerce_new.length() > 0){
            empty_data.setVisibility(View.GONE);
            data_yes.setVisibility(View.VISIBLE);
        }else {
            empty_data.setVisibility(View.VISIBLE);
            data_yes.setVisibility(View.GONE);
        }
    }

    /**
     * Gates updateCupon on connectivity. When offline, nothing is sent and only the alert is
     * shown, but cart_coupon_id has already been changed by the caller.
     */
    private void checkInternetupdateCupon(String cart_id,String cart_coupon_id) {
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())){
            updateCupon(cart_id,cart_coupon_id);
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No internet Connection");
            builder.setMessage("Please turn on internet connection to continue");
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Saves the selected coupon for the cart. Only the message "ok" closes the screen. Any other
     * message leaves it open without feedback, since this response is not shown to the user.
     */
    private void updateCupon(String cart_id,String cart_coupon_id) {

        // Shown only if hidden.
        if (!loading.isShowing())
            loading.show();

        // clone() creates a new Call before enqueueing, because a Retrofit Call can be executed
        // only once.
        Constant.getUrl().updateCoupon(cart_id, cart_coupon_id).clone().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

                // Dismissed for every HTTP response, including error codes where body() is null. A
                // null or unparsable body then ends in the catch block.
                loading.dismiss();
                String resp = response.body();

                Constant.logPrint("response",resp);

                try {
                    JSONObject jsonObject = new JSONObject(resp);

                    String message = jsonObject.getString("message");

                    if (message.equals("ok")){
                        // Set before closing so the flag is already "Yes" when the previous screen
                        // resumes.
                        Constant.coupon_call = "Yes";
                        onBackPressed();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // Network or conversion failures show the throwable's message in an alert and keep
                // the user on this screen.
                loading.dismiss();
                new AlertDialog.Builder(Promocode.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }

    /**
     * Same connectivity gate as checkInternetupdateCupon, but for a typed code.
     */
    private void checkInternetapplyCupon(String coupon_name) {
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())){
            applyPromocode(coupon_name);
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No internet Connection");
            builder.setMessage("Please turn on internet connection to continue");
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Applies a typed code using cart_id from this screen and user_id and product_id from
     * Constant.
     */
    private void applyPromocode(String coupon_name) {

        if (!loading.isShowing())
            loading.show();

        Constant.getUrl().applyPromocode(cart_id,Constant.user_id,Constant.product_id,coupon_name).clone().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

                loading.dismiss();
                String resp = response.body();

                Constant.logPrint("response",resp);

                try {
                    JSONObject jsonObject = new JSONObject(resp);

                    String message = jsonObject.getString("message");
                    // Read before the message check, so a response without notification throws
                    // here. Then neither the close nor the toast happens, even when message is
                    // "ok".
                    final String notification = jsonObject.getString("notification");

                    if (message.equals("ok")){
                        Constant.coupon_call = "Yes";
                        onBackPressed();
                    }

                    // Shown for success and failure alike. It uses the application context so it
                    // can still appear after onBackPressed has started finishing the activity.
                    Toast.makeText(getApplicationContext(), notification, Toast.LENGTH_SHORT).show();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
                new AlertDialog.Builder(Promocode.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }

    /**
     * Used by the toolbar arrow and by both success paths; the keyboard tied to enter_promocode is
     * hidden after the activity starts finishing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Constant.hideKeyBoard(getApplicationContext(),enter_promocode);
    }

    /**
     * Binds each coupon in offerce_new to an offers_row_new row, showing its code, description and
     * savings, and sends the update request when a row is tapped.
     */
    public class CustomOffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Activity activity;

        public CustomOffersAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_row_new, parent, false);
            final RecyclerView.ViewHolder vh = new MainListHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // The cast holds because onCreateViewHolder only ever returns MainListHolder.
            final MainListHolder MainHolder = ((MainListHolder) holder);

            // The footer view is shown only on the first row.
            if (position == 0){
                MainHolder.footer.setVisibility(View.VISIBLE);
            }else {
                MainHolder.footer.setVisibility(View.GONE);
            }

            try {

                // The radio label and the whole row (set below) run the same selection. Both use
                // the position captured at bind time.
                MainHolder.radio_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The field changes before the request is sent and the adapter is not
                            // notified. Radios on rows that are already bound keep their state
                            // until they are bound again.
                            cart_coupon_id = offerce_new.getJSONObject(position).getString("coupon_id");
                            checkInternetupdateCupon(cart_id,cart_coupon_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Exactly one row is checked when its coupon_id matches. The default "0" checks
                // none unless some row's id is "0".
                if (offerce_new.getJSONObject(position).getString("coupon_id").equals(cart_coupon_id)) {
                    MainHolder.select_coupon.setChecked(true);
                } else {
                    MainHolder.select_coupon.setChecked(false);
                }

                // Mode "1" shows coupon_discount as a flat rupee amount. Any other mode is treated
                // as a percentage of product_mrp, capped at coupon_max_discount.
                if (offerce_new.getJSONObject(position).getString("coupon_discount_mode").equals("1")){
                    MainHolder.offers_amount.setText(String.format("Save ₹%s", offerce_new.getJSONObject(position).getString("coupon_discount")));
                }else {
                    String coupon_discount = offerce_new.getJSONObject(position).getString("coupon_discount");
                    String coupon_max_discount = offerce_new.getJSONObject(position).getString("coupon_max_discount");

                    // For example, mrp "500" and discount "10" give 50.0; with max "40" the row
                    // shows "Save ₹40.0". An empty product_mrp throws here and leaves the rest of
                    // the row unbound.
                    double product_mrp_ = Double.parseDouble(product_mrp);
                    double coupon_max_discount_ = Double.parseDouble(coupon_max_discount);
                    double discount = (product_mrp_ * Double.parseDouble(coupon_discount)) / 100;

                    if (discount > coupon_max_discount_)
                        discount = coupon_max_discount_;

                    // %s on a double prints its decimal form, so 50 shows as "Save ₹50.0".
                    MainHolder.offers_amount.setText(String.format("Save ₹%s", discount));
                }

                // An empty description hides its view so it takes no space in the row.
                if (offerce_new.getJSONObject(position).getString("coupon_desc").equals("")){
                    MainHolder.offers_des.setVisibility(View.GONE);
                }else {
                    MainHolder.offers_des.setVisibility(View.VISIBLE);
                }

                MainHolder.offers_coupon.setText(offerce_new.getJSONObject(position).getString("coupon_code"));
                MainHolder.offers_des.setText(offerce_new.getJSONObject(position).getString("coupon_desc"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // setButtonTintList on the radio is called only on API 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MainHolder.select_coupon.setButtonTintList(Constant.getColorState());//set the color tint list
            }

            MainHolder.select_coupon.invalidate();

            MainHolder.offers_coupon.setTypeface(Constant.getFontsBold(activity.getApplicationContext()));
            MainHolder.offers_amount.setTypeface(Constant.getFontsLight(activity.getApplicationContext()));
            MainHolder.offers_des.setTypeface(Constant.getFontsLight(activity.getApplicationContext()));

            MainHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        cart_coupon_id = offerce_new.getJSONObject(position).getString("coupon_id");
                        checkInternetupdateCupon(cart_id,cart_coupon_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every row its own view type, so a holder is never
            // reused for a different position.
            return position;
        }

        @Override
        public int getItemCount() {
            // The list length follows offerce_new. The adapter is never notified, so the count is
            // fixed after onCreate.
            return offerce_new.length();
        }

        /**
         * Looks up the row's views once, when the holder is created, so binding only sets their
         * content.
         */
        public class MainListHolder extends RecyclerView.ViewHolder {
            TextView radio_click, offers_coupon, offers_des, offers_amount,footer;
            AppCompatRadioButton select_coupon;
            public MainListHolder(View itemView) {
                super(itemView);
                select_coupon = (AppCompatRadioButton) itemView.findViewById(R.id.select_coupon);
                offers_coupon = (TextView) itemView.findViewById(R.id.offers_coupon);
                radio_click = (TextView) itemView.findViewById(R.id.radio_click);
                offers_amount = (TextView) itemView.findViewById(R.id.offers_amount);
                offers_des = (TextView) itemView.findViewById(R.id.offers_des);
                footer = (TextView) itemView.findViewById(R.id.footer);
            }
        }
    }
}
