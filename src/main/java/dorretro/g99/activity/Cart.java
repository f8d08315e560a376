/*
 * Shows the shopping cart as one list, with an address header, one row per cart entry and a price
 * footer, and starts checkout from it. getCart loads the cart from the server, stores the entries,
 * address and coupon state in shared Constant fields and the prices in this activity's fields,
 * computes the amount to pay and rebuilds the adapter. Each row action (remove, move to wishlist,
 * one more, one less) first checks the network, then sends one request, and on an "ok" reply calls
 * checkInternet to fetch the whole cart again. The footer's wallet switch recomputes the totals
 * locally through makeCalculation, without a request.
 */
package dorretro.g99.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorretro.g99.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for the cart. Its price fields are filled by getCart and read while the footer is bound,
 * so the footer only shows correct numbers after a reply has been handled.
 */
public class Cart extends AppCompatActivity {

    RecyclerView recycler_view;
    RelativeLayout main_bg;
    LinearLayout empty_data;
    CustomAdapter listAdapter;
    TextView title;
    private ProgressDialog loading;
    /**
     * Price figures from the last ok reply, in currency units. Each is parsed from a string of the
     * same name, so a value that isn't numeric throws inside the reply's try block, and any field
     * not yet parsed by then keeps its earlier value.
     */
    double delivery_charge = 0.00, user_balance = 0.00, redeem_precent = 0.00, item_amount = 0.00, payble_amount = 0.00, total_saving = 0.00;
    /**
     * "1" while the wallet switch is on, "0" otherwise. Every ok reply resets it to "0", so a
     * reload always turns wallet use off.
     */
    String redeem_status = "0";
    /**
     * Derived by getCart and makeCalculation: redeem_amount is the wallet share applied,
     * payble_amount_ the total after delivery and wallet, and user_balance_new the balance left to
     * show. The footer and the Checkout extras read them.
     */
    double redeem_amount = 0.00, payble_amount_ = 0.00, user_balance_new = 0.00;
    /**
     * Address id set when the header row is bound and cleared there when no address exists. The
     * checkout button reads it, so it holds what the header showed at its last binding.
     */
    String ab_id = "";
    /**
     * Payment choice passed to Checkout: "0" for cash on delivery, "1" for the other radio option.
     * getCart sets a default from product_cash_on_delivery, and the footer's radio group changes
     * it.
     */
    String payment_option = "0";
    /**
     * Becomes "No" when any entry's product has product_cash_on_delivery "0". The footer then
     * disables the cash option.
     */
    String product_cash_on_delivery = "Yes";
    /**
     * Bottom total, rewritten by getCart and makeCalculation with payble_amount_.
     */
    TextView total_amount_pay;
    TextView continue_checkout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });
        // The action bar title is left blank because the title TextView set further down carries
        // the text and, after a reply, the entry count.
        setTitle("");
        main_bg = (RelativeLayout) findViewById(R.id.main_bg);
        empty_data = (LinearLayout) findViewById(R.id.empty_data);
        // The cart body and the empty view both stay hidden until setVisibility runs after a
        // reply, so only the progress dialog shows while loading.
        main_bg.setVisibility(View.GONE);
        empty_data.setVisibility(View.GONE);
        final TextView start_shopping = (TextView) findViewById(R.id.start_shopping);
        total_amount_pay = (TextView) findViewById(R.id.total_amount_pay);
        continue_checkout = (TextView) findViewById(R.id.continue_checkout);
        TextView empty_title = (TextView) findViewById(R.id.empty_title);
        TextView empty_des = (TextView) findViewById(R.id.empty_des);
        empty_title.setTypeface(Constant.getFontsBold(getApplicationContext()));
        empty_des.setTypeface(Constant.getFontsLight(getApplicationContext()));
        start_shopping.setTypeface(Constant.getFonts(getApplicationContext()));
        continue_checkout.setTypeface(Constant.getFonts(getApplicationContext()));
        total_amount_pay.setTypeface(Constant.getFontsBold(getApplicationContext()));
        // Leaves the cart for the category screen and finishes this activity, so back won't return
        // to an empty cart.
        start_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent moveToAct = new Intent(Cart.this, Category.class);
                startActivity(moveToAct);
                finish();
            }
        });
        // Checkout routing: a user_id of "0" means the user isn't signed in and goes to Login. An
        // address_status of "0" means there is no saved address, so AddNewAddress opens with
        // address_from set to cart. Otherwise Checkout gets the address id, payment option, wallet
        // share and delivery charge as string extras.
        continue_checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.user_id.equals("0")) {
                    Intent moveToAct = new Intent(Cart.this, Login.class);
                    startActivity(moveToAct);
                } else {
                    if (Constant.address_status.equals("0")) {
                        Constant.address_from = "cart";
                        Intent moveToAct = new Intent(Cart.this, AddNewAddress.class);
                        moveToAct.putExtra("object", "new_address");
                        startActivity(moveToAct);
                    } else {
                        Intent moveToAct = new Intent(Cart.this, Checkout.class);
                        moveToAct.putExtra("ab_id", ab_id);
                        moveToAct.putExtra("payment_option", payment_option);
                        // Amounts become text by string concatenation, so a share of 50 is sent as
                        // "50.0" and no share as "0.0".
                        moveToAct.putExtra("redeem_amount", "" + redeem_amount);
                        moveToAct.putExtra("delivery_charge", "" + delivery_charge);
                        startActivity(moveToAct);
                    }
                }
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("My Cart");
        title.setTypeface(Constant.getFonts(getApplicationContext()));
        // The dialog must exist before checkInternet, because getCart and every request method
        // call loading.show.
        loading = Constant.getProgressBar(Cart.this);
        checkInternet();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty address object means no saved address, so address_status is forced back to "0".
        // The header and the checkout button then offer to add an address.
        if (Constant.address_result.toString().equals("{}")) {
            Constant.address_status = "0";
        }
        // Each getCart reply sets coupon_call to "No". Any other value, set outside this class,
        // makes a return to this screen reload the cart.
        if (!Constant.coupon_call.equals("No")) {
            getCart();
        }
        // A fresh adapter is attached on every resume, so the list is drawn again from the current
        // Constant values even when no reload is made.
        listAdapter = new CustomAdapter(Cart.this);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(Cart.this, 1);
        recycler_view.setLayoutManager(gridLayoutManager);
        recycler_view.setAdapter(listAdapter);
    }

    /**
     * Loads the cart when a network is reported. Otherwise it shows a dialog that back and outside
     * touches can't close, and its Ok button checks again, so the screen keeps asking until a
     * connection exists. After a successful change, the request methods reload through this method
     * too.
     */
    private void checkInternet() {
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            getCart();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(Cart.this);
            builder.setTitle("No internet Connection");
            builder.setMessage("Please turn on internet connection to continue");
            builder.setCancelable(false);
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    checkInternet();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Fetches the cart for the device and user ids in Constant and rebuilds all cart state, the
     * totals and the list from the reply.
     */
    private void getCart() {
        // The dialog is only shown when it isn't already up, so back-to-back calls don't open it
        // twice.
        if (!loading.isShowing()) {
            loading.show();
        }
        // The Retrofit call is cloned so every request uses a fresh call object, because a
        // Retrofit Call can only be executed once.
        Call<String> getdata = Constant.getUrl().getCart(Constant.device_id, Constant.user_id).clone();
        getdata.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                // Marks the cart as loaded, so onResume skips the reload until coupon_call is
                // changed again.
                Constant.coupon_call = "No";
                String responseData = response.body();
                Constant.logPrint("response", responseData);
                // A null body, which Retrofit gives for a non-success response, opens a dialog
                // that can't be cancelled. Its Ok button sends the request again.
                if (responseData != null) {
                    try {
                        JSONObject obj = new JSONObject(responseData);
                        // Only a message of "ok" fills the cart. Any other message empties
                        // cart_array but keeps the earlier price fields, which the totals below
                        // still use.
                        if (obj.getString("message").equals("ok")) {
                            Constant.cart_array = obj.getJSONArray("cart_array");
                            Constant.cart_count = "" + Constant.cart_array.length();
                            Constant.product_url = obj.getString("product_url");
                            // Coupon discount, cashback and coupon id are cleared on every ok
                            // reload. discount_amount is derived again below from the new item and
                            // payable amounts.
                            Constant.discount_amount = 0.00;
                            Constant.cashback_amount = 0.00;
                            Constant.coupon_id = "0";
                            redeem_status = "0";
                            // Wallet use is off after a reload, so redeem_amount below comes out
                            // as 0 until the user turns the switch on.
                            user_balance = Double.parseDouble(obj.getString("user_balance"));
                            redeem_precent = Double.parseDouble(obj.getString("redeem_precent"));
                            delivery_charge = Double.parseDouble(obj.getString("delivery_charge"));
                            Constant.address_status = obj.getString("address_status");
                            // address_result is only read when address_status isn't "0". Otherwise
                            // it is set to an empty object, which onResume also reads as having no
                            // address.
                            if (!Constant.address_status.equals("0")) {
                                Constant.address_result = obj.getJSONObject("address_result");
                            } else {
                                Constant.address_result = new JSONObject();
                            }
                            product_cash_on_delivery = "Yes";
                            // Stops at the first product that doesn't allow cash on delivery,
                            // since one such product sets the whole cart to "No". An empty cart
                            // leaves it at "Yes".
                            for (int j = 0; j < Constant.cart_array.length(); j++) {
                                if (Constant.cart_array.optJSONObject(j).getJSONObject("product").getString("product_cash_on_delivery").equals("0")) {
                                    product_cash_on_delivery = "No";
                                    break;
                                }
                            }
                            // Default payment option: cash ("0") when every product allows it,
                            // otherwise the other option ("1").
                            if (product_cash_on_delivery.equals("Yes")) {
                                payment_option = "0";
                            } else {
                                payment_option = "1";
                            }
                            total_saving = Double.parseDouble(obj.getString("total_saving"));
                            item_amount = Double.parseDouble(obj.getString("item_amount"));
                            payble_amount = Double.parseDouble(obj.getString("payble_amount"));
                        } else {
                            Constant.cart_array = new JSONArray();
                            Constant.cart_count = "" + Constant.cart_array.length();
                        }
                        // Counts cart entries, not units. Three entries of any quantity give "My
                        // Cart (3)".
                        title.setText("My Cart (" + Constant.cart_array.length() + ")");
                        // The discount is the gap between the item total and the payable amount.
                        // The "##.##" pattern with US symbols keeps a dot as separator, so the
                        // text parses back. For example 1234.5678 formats as 1234.57, since the
                        // pattern has no grouping, and becomes 1234.57 again.
                        Constant.discount_amount = item_amount - payble_amount;
                        DecimalFormat form = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                        Constant.discount_amount = Double.parseDouble(form.format(Constant.discount_amount));
                        // Same wallet computation as makeCalculation. redeem_status was just reset
                        // to "0" here, so redeem_amount becomes 0 and the total is payble_amount
                        // plus delivery_charge.
                        user_balance_new = 0.00;
                        payble_amount_ = 0.00;
                        if (redeem_status.equals("1")) {
                            redeem_amount = user_balance * redeem_precent / 100;
                        } else {
                            redeem_amount = 0.00;
                        }
                        // Delivery is added before the wallet share is taken off. With payable
                        // 200, delivery 40 and redeem 50, the total is 190 and the balance shown
                        // becomes 450. If redeem is larger, as with payable 30, delivery 0 and
                        // redeem 50, only the 30 payable is taken: the total is 0 and the
                        // balance shown becomes 470.
                        payble_amount_ = payble_amount + delivery_charge;
                        if (redeem_amount > payble_amount_) {
                            redeem_amount = payble_amount_;
                            user_balance_new = user_balance - redeem_amount;
                            payble_amount_ = 0.00;
                        } else {
                            payble_amount_ = payble_amount_ - redeem_amount;
                            user_balance_new = user_balance - redeem_amount;
                        }
                        // The double is printed as it is, so a total of 190 shows as ₹190.0.
                        total_amount_pay.setText("\u20B9" + payble_amount_);
                        // The adapter is rebuilt after the data changes, so getItemCount and the
                        // row positions match the new cart_array length.
                        listAdapter = new CustomAdapter(Cart.this);
                        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(Cart.this, 1);
                        recycler_view.setLayoutManager(gridLayoutManager);
                        recycler_view.setAdapter(listAdapter);
                        // Chooses between the list and the empty view from the new entry count.
                        setVisibility();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Cart.this);
                    builder.setTitle("Null Response");
                    builder.setMessage("Please try again");
                    builder.setCancelable(false);
                    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getCart();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // A network failure shows the error text with a plain ok button and doesn't retry.
                loading.dismiss();
                new AlertDialog.Builder(Cart.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }

    /**
     * Recomputes the wallet share, the payable total and the remaining balance from the stored
     * price fields when the wallet switch changes, without a request. With balance 800 and
     * redeem_precent 5, the share is 800 * 5 / 100 = 40. With payable 300 and free delivery, the
     * total becomes 260 and the balance shown 760.
     */
    private void makeCalculation() {
        user_balance_new = 0.00;
        payble_amount_ = 0.00;
        if (redeem_status.equals("1")) {
            redeem_amount = user_balance * redeem_precent / 100;
        } else {
            redeem_amount = 0.00;
        }
        payble_amount_ = payble_amount + delivery_charge;
        if (redeem_amount > payble_amount_) {
            redeem_amount = payble_amount_;
            user_balance_new = user_balance - redeem_amount;
            payble_amount_ = 0.00;
        } else {
            payble_amount_ = payble_amount_ - redeem_amount;
            user_balance_new = user_balance - redeem_amount;
        }
        // The bottom total is refreshed here. The footer row picks up the same values when it is
        // bound again.
        total_amount_pay.setText("\u20B9" + payble_amount_);
        // Redraws every row, so the footer shows the new share, total and balance and sets the
        // switch from redeem_status.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the cart body when cart_array has entries and the empty view otherwise. It reads
     * Constant.cart_array, so it must run after that array is assigned.
     */
    private void setVisibility() {
        if (Constant.cart_array.length() > 0) {
            main_bg.setVisibility(View.VISIBLE);
            empty_data.setVisibility(View.GONE);
        } else {
            empty_data.setVisibility(View.VISIBLE);
            main_bg.setVisibility(View.GONE);
        }
    }

    /**
     * Network guard for removing an entry. Unlike checkInternet, its dialog only closes and
     * doesn't retry, so the user has to tap again.
     */
    private void checkInternetremoveCartItem(final String cart_id) {
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            removeCartItem(cart_id);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(Cart.this);
            builder.setTitle("No internet Connection");
            builder.setMessage("Please turn on internet connection to continue");
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Sends the removal for one cart_id. An ok reply reloads the cart through checkInternet, which
     * rebuilds the totals and the list from the server.
     */
    private void removeCartItem(final String cart_id) {
        if (!loading.isShowing()) {
            loading.show();
        }
        Call<String> getdata = Constant.getUrl().removeCartItem(cart_id).clone();
        getdata.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String responseData = response.body();
                Constant.logPrint("response", responseData);
                // Any parse failure is caught and printed, and the screen stays as it was.
                try {
                    JSONObject obj = new JSONObject(responseData);
                    if (obj.getString("message").equals("ok")) {
                        checkInternet();
                    }
                    // This runs on the cart_array held before the reload's reply arrives. The
                    // reload's reply calls setVisibility again with the new data.
                    setVisibility();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
                new AlertDialog.Builder(Cart.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }

    /**
     * Network guard for the wishlist move. Its dialog closes without retrying.
     */
    private void checkInternetaddtowishlist(final String cart_id) {
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            addtowishlist(cart_id);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(Cart.this);
            builder.setTitle("No internet Connection");
            builder.setMessage("Please turn on internet connection to continue");
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Sends the entry's cart_id to the wishlist-by-cart endpoint. An ok reply reloads the cart so
     * the list and totals follow the server.
     */
    private void addtowishlist(final String cart_id) {
        if (!loading.isShowing()) {
            loading.show();
        }
        Call<String> getdata = Constant.getUrl().addtoWhishlishByCart(cart_id).clone();
        getdata.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String responseData = response.body();
                Constant.logPrint("response", responseData);
                try {
                    JSONObject obj = new JSONObject(responseData);
                    if (obj.getString("message").equals("ok")) {
                        checkInternet();
                    }
                    setVisibility();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
                new AlertDialog.Builder(Cart.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }

    /**
     * Network guard for adding one unit. Its dialog closes without retrying.
     */
    private void checkInternetincreaseQty(final String product_id, final String cart_coupon_id) {
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            increaseQty(product_id, cart_coupon_id);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(Cart.this);
            builder.setTitle("No internet Connection");
            builder.setMessage("Please turn on internet connection to continue");
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Adds one unit by sending the product with quantity "1" and the entry's current coupon id to
     * the add-to-cart endpoint, together with the same device and user ids that getCart uses.
     */
    private void increaseQty(final String product_id, final String cart_coupon_id) {
        if (!loading.isShowing()) {
            loading.show();
        }
        Call<String> getdata = Constant.getUrl().addToCart(product_id, "1", Constant.device_id, Constant.user_id, cart_coupon_id).clone();
        getdata.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String responseData = response.body();
                Constant.logPrint("response", responseData);
                try {
                    JSONObject obj = new JSONObject(responseData);
                    // No list change happens until the reload's reply. A reply other than "ok"
                    // leaves the shown quantity unchanged.
                    if (obj.getString("message").equals("ok")) {
                        checkInternet();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
                new AlertDialog.Builder(Cart.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }

    /**
     * Network guard for changing an entry's coupon. Its dialog closes without retrying.
     */
    private void checkInternetupdateCupon(final String cart_id, final String cart_coupon_id) {
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            updateCupon(cart_id, cart_coupon_id);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(Cart.this);
            builder.setTitle("No internet Connection");
            builder.setMessage("Please turn on internet connection to continue");
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Sends a coupon id for one cart entry. An ok reply reloads the cart, which also clears the
     * local coupon discount and cashback fields in Constant.
     */
    private void updateCupon(final String cart_id, final String cart_coupon_id) {
        if (!loading.isShowing()) {
            loading.show();
        }
        Call<String> getdata = Constant.getUrl().updateCoupon(cart_id, cart_coupon_id).clone();
        getdata.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String responseData = response.body();
                Constant.logPrint("response", responseData);
                try {
                    JSONObject obj = new JSONObject(responseData);
                    if (obj.getString("message").equals("ok")) {
                        checkInternet();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
                new AlertDialog.Builder(Cart.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }

    /**
     * Network guard for the quantity-down control. Its dialog closes without retrying.
     */
    private void checkInternetdeleteQty(final String cart_id) {
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            deleteQty(cart_id);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(Cart.this);
            builder.setTitle("No internet Connection");
            builder.setMessage("Please turn on internet connection to continue");
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Sends the entry's cart_id to the removeFromCart endpoint. An ok reply reloads the cart, so
     * the quantity and totals come from the server.
     */
    private void deleteQty(final String cart_id) {
        if (!loading.isShowing()) {
            loading.show();
        }
        Call<String> getdata = Constant.getUrl().removeFromCart(cart_id).clone();
        getdata.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String responseData = response.body();
                Constant.logPrint("response", responseData);
                try {
                    JSONObject obj = new JSONObject(responseData);
                    if (obj.getString("message").equals("ok")) {
                        checkInternet();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
                new AlertDialog.Builder(Cart.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }

    /**
     * List adapter over Constant.cart_array. Item rows map position pos to array index pos - 1.
     * Besides showing data, binding writes activity fields: ab_id from the header, payment_option
     * from the footer, and redeem_status through the wallet switch.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Activity activity;
        /**
         * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
         */
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;

        public CustomAdapter(Activity _activity) {
            this.activity = _activity;
        }

        /**
         * Views of one cart entry row: name, prices, quantity, offer texts, seller, image, and the
         * remove, wishlist, quantity and coupon controls.
         */
        public class MainListHolder extends RecyclerView.ViewHolder {
            TextView top, item_count, product_name, offers_coupon, offers_amount, product_mrp, product_msp, percent_off_string, delivery_string, offerce_string, product_cashback, seller_name;
            ImageView product_image;
            LinearLayout addtowishlish, removecartitem;
            RelativeLayout increase_item, delete_item, offers_apply_bg;
            LinearLayout offers_applied_bg;

            public MainListHolder(View convertView) {
                super(convertView);
                top = (TextView) convertView.findViewById(R.id.top);
                item_count = (TextView) convertView.findViewById(R.id.item_count);
                product_name = (TextView) convertView.findViewById(R.id.product_name);
                offers_coupon = (TextView) convertView.findViewById(R.id.offers_coupon);
                offers_amount = (TextView) convertView.findViewById(R.id.offers_amount);
                product_mrp = (TextView) convertView.findViewById(R.id.product_mrp);
                product_msp = (TextView) convertView.findViewById(R.id.product_msp);
                product_cashback = (TextView) convertView.findViewById(R.id.product_cashback);
                percent_off_string = (TextView) convertView.findViewById(R.id.percent_off_string);
                delivery_string = (TextView) convertView.findViewById(R.id.delivery_string);
                offerce_string = (TextView) convertView.findViewById(R.id.offerce_string);
                seller_name = (TextView) convertView.findViewById(R.id.seller_name);
                product_image = (ImageView) convertView.findViewById(R.id.product_image);
                addtowishlish = (LinearLayout) convertView.findViewById(R.id.addtowishlish);
                removecartitem = (LinearLayout) convertView.findViewById(R.id.removecartitem);
                increase_item = (RelativeLayout) convertView.findViewById(R.id.increase_item);
                delete_item = (RelativeLayout) convertView.findViewById(R.id.delete_item);
                offers_apply_bg = (RelativeLayout) convertView.findViewById(R.id.offers_apply_bg);
                offers_applied_bg = (LinearLayout) convertView.findViewById(R.id.offers_applied_bg);
            }
        }

        /**
         * Views of the address header. The saved address block and the add-address prompt are
         * shown one at a time.
         */
        public class HeaderHolder extends RecyclerView.ViewHolder {
            TextView user_name, address_type, address, city_name, mobile_number, change_address, add_address;
            LinearLayout goForAddAddress, address_main;

            public HeaderHolder(View convertView) {
                super(convertView);
                user_name = (TextView) convertView.findViewById(R.id.user_name);
                address_type = (TextView) convertView.findViewById(R.id.address_type);
                address = (TextView) convertView.findViewById(R.id.address);
                city_name = (TextView) convertView.findViewById(R.id.city_name);
                mobile_number = (TextView) convertView.findViewById(R.id.mobile_number);
                change_address = (TextView) convertView.findViewById(R.id.change_address);
                add_address = (TextView) convertView.findViewById(R.id.add_address);
                goForAddAddress = (LinearLayout) convertView.findViewById(R.id.goForAddAddress);
                address_main = (LinearLayout) convertView.findViewById(R.id.address_main);
            }
        }

        /**
         * Views of the price footer: item total, delivery, discount, wallet switch and deduction,
         * payable amount, savings line and the payment radio group.
         */
        public class FooterHolder extends RecyclerView.ViewHolder {
            TextView price_for_count, total_price_for_item, delivery_charge, amount_payble, total_saving;
            RadioGroup radio_group;
            AppCompatRadioButton cash_on_delivery, pay_via_razorpay;
            RelativeLayout wallet_deducted_bg;
            TextView wallet_deducted_txt;
            TextView wallet_deducted;
            TextView user_balance;
            SwitchCompat user_balance_switch;
            TextView user_balance_condition;
            LinearLayout user_balance_bg;
            RelativeLayout discount_amount_bg;
            TextView discount_amount_txt, discount_amount;

            public FooterHolder(View convertView) {
                super(convertView);
                price_for_count = (TextView) convertView.findViewById(R.id.price_for_count);
                total_price_for_item = (TextView) convertView.findViewById(R.id.total_price_for_item);
                delivery_charge = (TextView) convertView.findViewById(R.id.delivery_charge);
                amount_payble = (TextView) convertView.findViewById(R.id.amount_payble);
                total_saving = (TextView) convertView.findViewById(R.id.total_saving);
                radio_group = (RadioGroup) convertView.findViewById(R.id.radio_group);
                cash_on_delivery = (AppCompatRadioButton) convertView.findViewById(R.id.cash_on_delivery);
                pay_via_razorpay = (AppCompatRadioButton) convertView.findViewById(R.id.pay_via_razorpay);
                wallet_deducted_bg = (RelativeLayout) convertView.findViewById(R.id.wallet_deducted_bg);
                wallet_deducted_txt = (TextView) convertView.findViewById(R.id.wallet_deducted_txt);
                wallet_deducted = (TextView) convertView.findViewById(R.id.wallet_deducted);
                user_balance = (TextView) convertView.findViewById(R.id.user_balance);
                user_balance_switch = (SwitchCompat) convertView.findViewById(R.id.user_balance_switch);
                user_balance_condition = (TextView) convertView.findViewById(R.id.user_balance_condition);
                user_balance_bg = (LinearLayout) convertView.findViewById(R.id.user_balance_bg);
                discount_amount_bg = (RelativeLayout) convertView.findViewById(R.id.discount_amount_bg);
                discount_amount_txt = (TextView) convertView.findViewById(R.id.discount_amount_txt);
                discount_amount = (TextView) convertView.findViewById(R.id.discount_amount);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates the layout for the type that getItemViewType gives. That method only
            // returns these three codes, so the null return isn't reached.
            switch (viewType) {
                case TYPE_HEADER:
                    View headerLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_header, parent, false);
                    return new HeaderHolder(headerLayoutView);
                case TYPE_ITEM:
                    View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_row, parent, false);
                    return new MainListHolder(itemLayoutView);
                case TYPE_FOOTER:
                    View footerLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_footer, parent, false);
                    return new FooterHolder(footerLayoutView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int pos) {
            // Holders are told apart by class, and the entry row is the else case.
            if (holder instanceof HeaderHolder) {
                final HeaderHolder holder1 = (HeaderHolder) holder;
                // With no address, the add prompt shows and ab_id is cleared. Otherwise ab_id and
                // the address lines come from address_result, and a missing key stops filling at
                // that line.
                if (Constant.address_status.equals("0")) {
                    holder1.goForAddAddress.setVisibility(View.VISIBLE);
                    holder1.address_main.setVisibility(View.GONE);
                    ab_id = "";
                } else {
                    holder1.goForAddAddress.setVisibility(View.GONE);
                    holder1.address_main.setVisibility(View.VISIBLE);
                    try {
                        ab_id = Constant.address_result.getString("ab_id");
                        holder1.user_name.setText(Constant.address_result.getString("ab_name"));
                        holder1.address.setText(Constant.address_result.getString("ab_address"));
                        // The city line has the form locality - pincode, state.
                        holder1.city_name.setText(Constant.address_result.getString("ab_locallity") + " - " + Constant.address_result.getString("ab_pincode") + ", " + Constant.address_result.getString("ab_state"));
                        holder1.mobile_number.setText("Mobile No : " + Constant.address_result.getString("ab_mobile_number"));
                        holder1.address_type.setText(Constant.address_result.getString("ab_type"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A signed-out user (user_id "0") goes to Login. Otherwise AddNewAddress opens
                // with address_from marked as cart, the same way the checkout button does.
                holder1.goForAddAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Constant.user_id.equals("0")) {
                            Intent moveToAct = new Intent(Cart.this, Login.class);
                            startActivity(moveToAct);
                        } else {
                            Constant.address_from = "cart";
                            Intent moveToAct = new Intent(Cart.this, AddNewAddress.class);
                            moveToAct.putExtra("object", "new_address");
                            startActivity(moveToAct);
                        }
                    }
                });
                try {
                    // Opens the address book with the current ab_id. If address_result has no
                    // ab_id, the extra is left out and the screen still opens.
                    holder1.change_address.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent moveToAct = new Intent(Cart.this, AddressBookNew.class);
                            try {
                                moveToAct.putExtra("ab_id", Constant.address_result.getString("ab_id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            startActivity(moveToAct);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder1.user_name.setTypeface(Constant.getFontsBold(getApplicationContext()));
                holder1.address_type.setTypeface(Constant.getFonts(getApplicationContext()));
                holder1.address.setTypeface(Constant.getFonts(getApplicationContext()));
                holder1.city_name.setTypeface(Constant.getFonts(getApplicationContext()));
                holder1.mobile_number.setTypeface(Constant.getFonts(getApplicationContext()));
                holder1.change_address.setTypeface(Constant.getFonts(getApplicationContext()));
            } else if (holder instanceof FooterHolder) {
                final FooterHolder holder1 = (FooterHolder) holder;
                holder1.price_for_count.setTypeface(Constant.getFontsBold(getApplicationContext()));
                holder1.total_price_for_item.setTypeface(Constant.getFontsBold(getApplicationContext()));
                holder1.total_saving.setTypeface(Constant.getFontsBold(getApplicationContext()));
                // Uses the count set by getCart, which is the number of entries, not units.
                holder1.price_for_count.setText("Price (" + Constant.cart_count + ") Item");
                holder1.total_price_for_item.setText("\u20B9" + item_amount);
                // Adds the server's total_saving to the discount derived in getCart. For example,
                // total_saving 120 and a discount of 35.5 show "You will save ₹155.5 on this
                // order".
                double _total_saving_amount = total_saving + Constant.discount_amount;
                holder1.total_saving.setText("You will save \u20B9" + _total_saving_amount + " on this order");
                // Button tint lists need Lollipop or later. Older versions keep the default radio
                // look.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder1.pay_via_razorpay.setButtonTintList(Constant.getColorState());
                    holder1.cash_on_delivery.setButtonTintList(Constant.getColorState());
                }
                holder1.pay_via_razorpay.invalidate();
                holder1.cash_on_delivery.invalidate();
                holder1.cash_on_delivery.setTypeface(Constant.getFonts(getApplicationContext()));
                holder1.pay_via_razorpay.setTypeface(Constant.getFonts(getApplicationContext()));
                // When cash is allowed it is checked, and payment_option is reset to "0" on each
                // bind. Otherwise the cash button is disabled and relabeled, the other option is
                // checked, and payment_option becomes "1". Each redraw of the footer, for example
                // after the wallet switch, restores this default.
                if (product_cash_on_delivery.equals("Yes")) {
                    payment_option = "0";
                    holder1.cash_on_delivery.setEnabled(true);
                    holder1.cash_on_delivery.setChecked(true);
                    holder1.radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            if (checkedId == R.id.cash_on_delivery) {
                                payment_option = "0";
                            } else {
                                payment_option = "1";
                            }
                        }
                    });
                } else {
                    holder1.cash_on_delivery.setEnabled(false);
                    payment_option = "1";
                    holder1.cash_on_delivery.setText("Cash on delivery not available.");
                    holder1.pay_via_razorpay.setChecked(true);
                }
                // A RadioGroup keeps a single change listener, so this one replaces the one set
                // above. Both map the cash button to "0" and any other checked id to "1".
                holder1.radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.cash_on_delivery) {
                            payment_option = "0";
                        } else {
                            payment_option = "1";
                        }
                    }
                });
                // The deduction row only shows for a positive share. With the switch off the share
                // is 0 and the row stays hidden.
                if (redeem_amount > 0) {
                    holder1.wallet_deducted_bg.setVisibility(View.VISIBLE);
                    holder1.wallet_deducted.setText("-\u20B9" + redeem_amount);
                } else {
                    holder1.wallet_deducted_bg.setVisibility(View.GONE);
                }
                holder1.wallet_deducted_txt.setTypeface(Constant.getFonts(getApplicationContext()));
                holder1.wallet_deducted.setTypeface(Constant.getFonts(getApplicationContext()));
                // The switch mirrors redeem_status before this bind attaches its listener. The
                // condition text is filled in but its view stays hidden in both cases.
                if (redeem_status.equals("1")) {
                    holder1.user_balance_switch.setChecked(true);
                    holder1.user_balance_condition.setVisibility(View.GONE);
                    holder1.user_balance_condition.setText("\u20B9" + redeem_amount + " deducted from your wallet for this payment.");
                } else {
                    holder1.user_balance_switch.setChecked(false);
                    holder1.user_balance_condition.setVisibility(View.GONE);
                    holder1.user_balance_condition.setText("");
                }
                // Toggling sets redeem_status and calls makeCalculation, which recomputes the
                // totals locally and rebinds every row.
                holder1.user_balance_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        Constant.logPrint("redeem_status", redeem_status);
                        if (isChecked) {
                            redeem_status = "1";
                        } else {
                            redeem_status = "0";
                        }
                        makeCalculation();
                    }
                });
                // A delivery charge of zero or less shows as "Free". A positive one shows with a
                // plus sign, as in +₹40.0.
                if (delivery_charge > 0) {
                    holder1.delivery_charge.setText("+\u20B9" + delivery_charge);
                } else {
                    holder1.delivery_charge.setText("Free");
                }
                // The wallet block only appears when the user has a positive balance.
                if (user_balance > 0.00) {
                    holder1.user_balance_bg.setVisibility(View.VISIBLE);
                } else {
                    holder1.user_balance_bg.setVisibility(View.GONE);
                }
                // The discount row only appears for a positive discount_amount. A zero, or a
                // payable above the item total, hides it.
                if (Constant.discount_amount > 0.00) {
                    holder1.discount_amount_bg.setVisibility(View.VISIBLE);
                    holder1.discount_amount.setText("-\u20B9" + Constant.discount_amount);
                } else {
                    holder1.discount_amount_bg.setVisibility(View.GONE);
                }
                holder1.discount_amount_txt.setTypeface(Constant.getFonts(getApplicationContext()));
                holder1.discount_amount.setTypeface(Constant.getFonts(getApplicationContext()));
                // Shows the balance left after the wallet share. A balance of 500 with a share of
                // 50 shows ₹450.0, and with the switch off the full balance shows.
                holder1.user_balance.setText("Wallet Amount : \u20B9" + user_balance_new);
                holder1.amount_payble.setText("\u20B9" + payble_amount_);
                // Logs a transaction path built from the user, address id, discount, coupon id,
                // payment option, wallet share and cashback. It is only written to the log and
                // sends nothing.
                Constant.logPrint("postUrl", "https://shop.example/webapi/orders/createTransactionOnCartId/" + Constant.user_id + "/" + ab_id + "/" + Constant.discount_amount + "/" + Constant.coupon_id + "/" + payment_option + "/" + redeem_amount + "/" + Constant.cashback_amount);
            } else {
                final MainListHolder holder1 = (MainListHolder) holder;
                // The top view is only shown on the first entry row, position 1.
                if (pos == 1) {
                    holder1.top.setVisibility(View.VISIBLE);
                } else {
                    holder1.top.setVisibility(View.GONE);
                }
                holder1.product_name.setTypeface(Constant.getFontsBold(getApplicationContext()));
                holder1.product_mrp.setTypeface(Constant.getFontsBold(getApplicationContext()));
                holder1.product_msp.setTypeface(Constant.getFontsBold(getApplicationContext()));
                holder1.delivery_string.setTypeface(Constant.getFonts(getApplicationContext()));
                holder1.offerce_string.setTypeface(Constant.getFonts(getApplicationContext()));
                holder1.seller_name.setTypeface(Constant.getFonts(getApplicationContext()));
                holder1.percent_off_string.setTypeface(Constant.getFonts(getApplicationContext()));
                try {
                    // Each field is read from entry pos - 1. A missing key throws, and the catch
                    // leaves the rest of this block unset. The remove, wishlist and quantity
                    // listeners further down sit outside this try, so they are still attached.
                    holder1.product_name.setText(Constant.cart_array.optJSONObject(pos - 1).getJSONObject("product").getString("product_name").trim());
                    holder1.product_mrp.setText("\u20B9" + Constant.cart_array.optJSONObject(pos - 1).getJSONObject("product").getString("product_mrp").trim());
                    holder1.product_msp.setText("\u20B9" + Constant.cart_array.optJSONObject(pos - 1).getJSONObject("product").getString("product_msp").trim());
                    // product_msp is drawn struck through. It and the percent text are hidden when
                    // percent_off_string is empty.
                    holder1.product_msp.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder1.delivery_string.setText(Constant.cart_array.optJSONObject(pos - 1).getString("delivery_string").trim());
                    holder1.offerce_string.setText(Constant.cart_array.optJSONObject(pos - 1).getString("offerce_string").trim());
                    holder1.seller_name.setText(Constant.cart_array.optJSONObject(pos - 1).getString("seller_name").trim());
                    holder1.item_count.setText(Constant.cart_array.optJSONObject(pos - 1).getString("cart_product_qty").trim());
                    holder1.percent_off_string.setText(Constant.cart_array.optJSONObject(pos - 1).getString("percent_off_string").trim());
                    String product_cashback = Constant.cart_array.optJSONObject(pos - 1).getJSONObject("product").getString("product_cashback").trim();
                    // An empty cashback string hides the cashback label, and any other value is
                    // shown as it is.
                    if (product_cashback.equals("")) {
                        holder1.product_cashback.setVisibility(View.GONE);
                    } else {
                        holder1.product_cashback.setVisibility(View.VISIBLE);
                        holder1.product_cashback.setText("" + product_cashback);
                    }
                    if (Constant.cart_array.optJSONObject(pos - 1).getString("percent_off_string").equals("")) {
                        holder1.percent_off_string.setVisibility(View.GONE);
                        holder1.product_msp.setVisibility(View.GONE);
                    } else {
                        holder1.percent_off_string.setVisibility(View.VISIBLE);
                        holder1.product_msp.setVisibility(View.VISIBLE);
                    }
                    // The image address is product_url from the last reply joined with the entry's
                    // product_image.
                    Constant.setImage(Constant.product_url + Constant.cart_array.optJSONObject(pos - 1).getString("product_image"), holder1.product_image);
                    // An empty offer text hides the view. That also removes one of the three ways
                    // to open Promocode, but the apply and applied views still open it.
                    if (Constant.cart_array.optJSONObject(pos - 1).getString("offerce_string").equals("")) {
                        holder1.offerce_string.setVisibility(View.GONE);
                    } else {
                        holder1.offerce_string.setVisibility(View.VISIBLE);
                    }
                    // Coupon id, price, quantity and offer list are captured once per bind for the
                    // offer listeners and the discount text below.
                    final String cart_coupon_id = Constant.cart_array.optJSONObject(pos - 1).getString("cart_coupon_id");
                    final String product_mrp = Constant.cart_array.optJSONObject(pos - 1).getJSONObject("product").getString("product_mrp");
                    final String product_qty = Constant.cart_array.optJSONObject(pos - 1).getString("cart_product_qty");
                    final JSONArray offerce_ = Constant.cart_array.optJSONObject(pos - 1).getJSONArray("product_wise_offerce");
                    // The three offer views open Promocode the same way. A signed-out user goes to
                    // Login instead. The entry is handed over through Constant fields (product_id,
                    // cart_coupon_id, product_mrp, offerce_, cart_id), not intent extras, so they
                    // hold the values from the last tap.
                    holder1.offers_applied_bg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Constant.user_id.equals("0")) {
                                Intent moveToAct = new Intent(Cart.this, Login.class);
                                startActivity(moveToAct);
                            } else {
                                try {
                                    String cart_id = Constant.cart_array.optJSONObject(pos - 1).getString("cart_id").trim();
                                    Constant.product_id = Constant.cart_array.optJSONObject(pos - 1).getJSONObject("product").getString("product_id");
                                    Constant.cart_coupon_id = cart_coupon_id;
                                    Constant.product_mrp = product_mrp;
                                    Constant.offerce_ = offerce_;
                                    Constant.cart_id = cart_id;
                                    Intent moveToAct = new Intent(Cart.this, Promocode.class);
                                    startActivity(moveToAct);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    holder1.offerce_string.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Constant.user_id.equals("0")) {
                                Intent moveToAct = new Intent(Cart.this, Login.class);
                                startActivity(moveToAct);
                            } else {
                                try {
                                    String cart_id = Constant.cart_array.optJSONObject(pos - 1).getString("cart_id").trim();
                                    Constant.product_id = Constant.cart_array.optJSONObject(pos - 1).getJSONObject("product").getString("product_id");
                                    Constant.cart_coupon_id = cart_coupon_id;
                                    Constant.product_mrp = product_mrp;
                                    Constant.offerce_ = offerce_;
                                    Constant.cart_id = cart_id;
                                    Intent moveToAct = new Intent(Cart.this, Promocode.class);
                                    startActivity(moveToAct);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    holder1.offers_apply_bg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Constant.user_id.equals("0")) {
                                Intent moveToAct = new Intent(Cart.this, Login.class);
                                startActivity(moveToAct);
                            } else {
                                try {
                                    String cart_id = Constant.cart_array.optJSONObject(pos - 1).getString("cart_id").trim();
                                    Constant.product_id = Constant.cart_array.optJSONObject(pos - 1).getJSONObject("product").getString("product_id");
                                    Constant.cart_coupon_id = cart_coupon_id;
                                    Constant.product_mrp = product_mrp;
                                    Constant.offerce_ = offerce_;
                                    Constant.cart_id = cart_id;
                                    Intent moveToAct = new Intent(Cart.this, Promocode.class);
                                    startActivity(moveToAct);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // A cart_coupon_id of "0" means no coupon, and the apply prompt shows.
                    // Otherwise the applied block shows, and the loop looks for the offer whose
                    // coupon_id matches to fill in its code and amount. If no offer matches, those
                    // texts keep whatever the recycled view held.
                    if (cart_coupon_id.equals("0")) {
                        holder1.offers_applied_bg.setVisibility(View.GONE);
                        holder1.offers_apply_bg.setVisibility(View.VISIBLE);
                    } else {
                        holder1.offers_applied_bg.setVisibility(View.VISIBLE);
                        holder1.offers_apply_bg.setVisibility(View.GONE);
                        for (int j = 0; j < offerce_.length(); j++) {
                            JSONObject o = offerce_.getJSONObject(j);
                            // coupon_extra_type "0" labels the amount CASHBACK and any other type
                            // labels it OFF. The amount is worked out the same way for both.
                            if (o.getString("coupon_extra_type").equals("0")) {
                                if (cart_coupon_id.equals(o.getString("coupon_id"))) {
                                    holder1.offers_coupon.setText(o.getString("coupon_code") + " Applied");
                                    // coupon_discount_mode "1" shows coupon_discount as a flat
                                    // amount. Any other mode takes it as a percent of MRP times
                                    // quantity, capped at coupon_max_discount.
                                    if (o.getString("coupon_discount_mode").equals("1")) {
                                        holder1.offers_amount.setText("\u20B9" + o.getString("coupon_discount") + " CASHBACK");
                                    } else {
                                        String coupon_discount = o.getString("coupon_discount");
                                        String coupon_max_discount = o.getString("coupon_max_discount");
                                        double product_mrp_ = Double.parseDouble(product_mrp);
                                        double product_qty_ = Double.parseDouble(product_qty);
                                        double coupon_max_discount_ = Double.parseDouble(coupon_max_discount);
                                        double discount = product_mrp_ * product_qty_;
                                        // For example, MRP 499, quantity 2 and 10 percent give 998
                                        // * 10 / 100 = 99.8, and a cap of 50 brings it down to 50.
                                        discount = discount * Double.parseDouble(coupon_discount) / 100;
                                        if (discount > coupon_max_discount_) {
                                            discount = coupon_max_discount_;
                                        }
                                        holder1.offers_amount.setText("\u20B9" + discount + " CASHBACK");
                                    }
                                }
                            } else {
                                // Same lookup for the OFF label. For example, MRP 250, quantity 3
                                // and 20 percent give 750 * 20 / 100 = 150. That stays under a cap
                                // of 200 and shows as "₹150.0 OFF".
                                if (cart_coupon_id.equals(o.getString("coupon_id"))) {
                                    holder1.offers_coupon.setText(o.getString("coupon_code") + " Applied");
                                    if (o.getString("coupon_discount_mode").equals("1")) {
                                        holder1.offers_amount.setText("\u20B9" + o.getString("coupon_discount") + " OFF");
                                    } else {
                                        String coupon_discount = o.getString("coupon_discount");
                                        String coupon_max_discount = o.getString("coupon_max_discount");
                                        double product_mrp_ = Double.parseDouble(product_mrp);
                                        double product_qty_ = Double.parseDouble(product_qty);
                                        double coupon_max_discount_ = Double.parseDouble(coupon_max_discount);
                                        double discount = product_mrp_ * product_qty_;
                                        discount = discount * Double.parseDouble(coupon_discount) / 100;
                                        if (discount > coupon_max_discount_) {
                                            discount = coupon_max_discount_;
                                        }
                                        holder1.offers_amount.setText("\u20B9" + discount + " OFF");
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The tap handlers read cart_id from cart_array at tap time through the position
                // captured at bind, so they act on whatever entry sits at pos - 1 then.
                holder1.removecartitem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String cart_id = Constant.cart_array.optJSONObject(pos - 1).getString("cart_id").trim();
                            checkInternetremoveCartItem(cart_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder1.addtowishlish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String cart_id = Constant.cart_array.optJSONObject(pos - 1).getString("cart_id").trim();
                            checkInternetaddtowishlist(cart_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Adds one unit by sending the product again with its current coupon id, so the
                // coupon stays on the entry.
                holder1.increase_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String product_id = Constant.cart_array.optJSONObject(pos - 1).getJSONObject("product").getString("product_id");
                            String cart_coupon_id = Constant.cart_array.optJSONObject(pos - 1).getString("cart_coupon_id");
                            checkInternetincreaseQty(product_id, cart_coupon_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The quantity-down control sends the entry's cart_id to deleteQty.
                holder1.delete_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String cart_id = Constant.cart_array.optJSONObject(pos - 1).getString("cart_id").trim();
                            checkInternetdeleteQty(cart_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Entries plus the header and footer rows. An empty cart still gives 2 rows.
            return (Constant.cart_array.length()) + 2;
        }

        // Position 0 is the address header, the last position the price footer.
        @Override
        public int getItemViewType(int pos) {
            if (pos == 0) {
                return TYPE_HEADER;
            } else if (pos == Constant.cart_array.length() + 1) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }
    }
}
