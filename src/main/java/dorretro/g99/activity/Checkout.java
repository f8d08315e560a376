/*
 * Shows an order summary built from Cart's extras and shared Constant state, then places the order
 * when place_order is tapped. onCreate reads the four string extras. It fills the address from
 * Constant.address_result and the amounts from the extras and Constant.discount_amount. A tap goes
 * through checkInternet to placeOrder, which posts the user, address, discount, coupon, payment
 * option, redeem and cashback values. On an ok reply it resets the cart count, flags the checkout
 * for MyOrder and replaces this screen with MyOrder.
 */
package dorretro.g99.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
 * Shows the cart's delivery address, payment option and amounts, and places the order. Cart passes
 * every extra as a String: ab_id, payment_option ("0" cash on delivery, "1" online), and the
 * redeem_amount and delivery_charge doubles as text such as "50.0".
 */
public class Checkout extends AppCompatActivity {
    /**
     * Kept as the raw strings from the intent so that placeOrder can send them unchanged.
     */
    String ab_id, payment_option, redeem_amount, delivery_charge;
    TextView place_order;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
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
        title.setText("Checkout");
        title.setTypeface(Constant.getFonts(getApplicationContext()));
        loading = Constant.getProgressBar(this);

        Intent intent = getIntent();
        ab_id = intent.getStringExtra("ab_id");
        payment_option = intent.getStringExtra("payment_option");
        redeem_amount = intent.getStringExtra("redeem_amount");
        delivery_charge = intent.getStringExtra("delivery_charge");

        TextView address_name = (TextView) findViewById(R.id.address_name);
        TextView address_text = (TextView) findViewById(R.id.address_text);
        TextView address_mobile = (TextView) findViewById(R.id.address_mobile);
        TextView payment_option_text = (TextView) findViewById(R.id.payment_option_text);
        TextView delivery_charge_text = (TextView) findViewById(R.id.delivery_charge_text);
        TextView discount_amount_text = (TextView) findViewById(R.id.discount_amount_text);
        TextView redeem_amount_text = (TextView) findViewById(R.id.redeem_amount_text);
        place_order = (TextView) findViewById(R.id.place_order);

        // Must be set before this screen opens; optString turns any missing key into an empty
        // string rather than failing.
        JSONObject address = Constant.address_result;
        address_name.setText(address.optString("ab_name") + "  " + address.optString("ab_type"));
        address_text.setText(address.optString("ab_address") + "\n" + address.optString("ab_locallity")
                + " - " + address.optString("ab_pincode") + ", " + address.optString("ab_state"));
        address_mobile.setText("Mobile No : " + address.optString("ab_mobile_number"));
        // Any value other than "1", including "0", is labelled cash on delivery.
        payment_option_text.setText(payment_option.equals("1") ? "Online payment" : "Cash on delivery");
        // The extra is parsed only to choose the label, and the shown amount is the raw text:
        // "50.0" shows +₹50.0, while "0.0" shows Free.
        delivery_charge_text.setText(Double.parseDouble(delivery_charge) > 0 ? "+\u20B9" + delivery_charge : "Free");
        // The discount comes from the shared Constant.discount_amount rather than an extra and
        // always carries the minus sign, so a zero discount still shows -₹ followed by zero.
        discount_amount_text.setText("-\u20B9" + Constant.discount_amount);
        redeem_amount_text.setText("-\u20B9" + redeem_amount);

        address_name.setTypeface(Constant.getFontsBold(getApplicationContext()));
        address_text.setTypeface(Constant.getFonts(getApplicationContext()));
        address_mobile.setTypeface(Constant.getFonts(getApplicationContext()));
        payment_option_text.setTypeface(Constant.getFontsBold(getApplicationContext()));
        place_order.setTypeface(Constant.getFontsBold(getApplicationContext()));

        place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInternet();
            }
        });
    }

    private void checkInternet() {
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            placeOrder();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(Checkout.this);
            builder.setTitle("No internet Connection");
            builder.setMessage("Please turn on internet connection to continue");
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    private void placeOrder() {
        if (!loading.isShowing()) {
            loading.show();
        }
        // Discount and cashback are read from Constant at tap time and turned into text with
        // String.valueOf; redeem_amount and payment_option go exactly as Cart passed them.
        Constant.getUrl().doCheckout(Constant.user_id, ab_id, String.valueOf(Constant.discount_amount),
                Constant.coupon_id, payment_option, redeem_amount, String.valueOf(Constant.cashback_amount)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String responseData = response.body();
                Constant.logPrint("response", responseData);
                // A null body, as for a non-2xx reply, ends here without a message, and the screen
                // stays open.
                if (responseData == null) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(responseData);
                    Constant.setToast(Checkout.this, obj.optString("notification"));
                    if (obj.getString("message").equals("ok")) {
                        // Resets the shared cart count to match the now-empty cart.
                        Constant.cart_count = "0";
                        // MyOrder's back then leads to MainActivity instead of the emptied cart.
                        Constant.from_checkout = "Yes";
                        startActivity(new Intent(Checkout.this, MyOrder.class));
                        // finish drops this summary from the back stack, so going back from
                        // MyOrder does not land on the place_order button again.
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // Not re-sent on its own: a timed-out request may still have placed the order.
                loading.dismiss();
                new AlertDialog.Builder(Checkout.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }
}
