/*
 * Shows one product loaded from the server and lets the user add it to the cart, buy it at once,
 * add it to the wishlist, share it and pick an offer coupon. onCreate wires up the views and calls
 * checkInternet, which calls getProductData. The response fills product_details_object, offerce
 * and jsonObject and then rebuilds CustomAdapter, whose header row reads those fields each time it
 * is bound. The header nests CustomOffersAdapter over offerce and CustomAdapterReviews over
 * Constant.all_review. A coupon tap writes coupon_id_string, which addToCart and buyNow send. Cart
 * count, address and review data sit in static fields of Constant that other screens share, so
 * onResume rebuilds the adapter to bind the header again with their current values.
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
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorretro.g99.R;
import dorretro.g99.session.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fields below hold the last product response and the user's choices on this screen. The inner
 * adapters read them at bind time instead of keeping copies, so any change to them shows only
 * after the next rebind.
 */
public class ProductDetails extends AppCompatActivity {

    RelativeLayout main_bg,footer_out_of_stock;
    TextView title,cart_count;
    RecyclerView recycler_view;
    /**
     * product_id comes from the "product_id" intent extra. image_position is the index, as a
     * string, of the thumbnail tapped last, and the main-image tap passes it to Zoom.
     */
    String product_id = "", image_position = "0";
    CustomAdapter adapter;
    SessionManager sessionManager;
    ProgressDialog loading;
    /**
     * This starts as an empty object, so a header bind before the first response throws
     * JSONException inside the bind's try block and leaves the header unfilled.
     */
    JSONObject product_details_object = new JSONObject();
    /**
     * Holds the response's "offerce" array. The offers list takes its row count, coupon ids and
     * discount figures from it.
     */
    JSONArray offerce = new JSONArray();
    /**
     * Keeps the whole response because the header reads seller_status, seller_result and
     * all_review from its top level, not from "result".
     */
    JSONObject jsonObject = new JSONObject();
    LinearLayout cart_bg,footer_add_to_cart;
    /**
     * A row shows as checked only when its coupon_id string equals this value. addToCart and
     * buyNow send the value exactly as it is, "0" included.
     */
    String coupon_id_string = "0";//global for getting the coupon ids which is clicked

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail);

        // setSupportActionBar must run before the getSupportActionBar calls below, because until
        // then the activity has no toolbar-backed action bar to configure.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow behaves the same as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // This clears the action bar title. The product name goes into the separate title TextView
        // once the data has loaded.
        setTitle("");


        // The only use of the session here is the login check behind the reviews link in the
        // header.
        sessionManager = new SessionManager(getApplicationContext());

        // One progress dialog is shared by the product, add-to-cart and buy-now requests. Wishlist
        // requests do not show it.
        loading=Constant.getProgressBar(this);

        cart_bg=(LinearLayout) findViewById(R.id.cart_bg);
        footer_out_of_stock=(RelativeLayout) findViewById(R.id.footer_out_of_stock);
        footer_add_to_cart=(LinearLayout) findViewById(R.id.footer_add_to_cart);
        cart_count=(TextView)findViewById(R.id.cart_count);

        ImageView go_to_basket = findViewById(R.id.go_to_basket);
        go_to_basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cart without sending any request. Cart contents are expected to be on
                // the server already.
                Intent intent=new Intent(ProductDetails.this,Cart.class);
                startActivity(intent);
            }
        });

        TextView buy_now = findViewById(R.id.buy_now);
        buy_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Buy now and add to cart each go through a wrapper that checks the network first
                // and shows a plain dismissable dialog when offline.
                checkInternetbuyNow();
            }
        });

        TextView add_to_cart = findViewById(R.id.add_to_cart);
        add_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInternetaddToCart();
            }
        });

        title = findViewById(R.id.title);
        title.setText("");
        title.setTypeface(Constant.getFonts(getApplicationContext()));

        // The id is also stored in the shared static Constant.product_id. If the extra is absent,
        // both hold null.
        product_id = getIntent().getStringExtra("product_id");
        Constant.product_id=product_id;

        main_bg = findViewById(R.id.main_bg);
        // The main content stays hidden until getProductData has parsed a response without an
        // exception.
        main_bg.setVisibility(View.GONE);

        TextView out_of_stock=(TextView)findViewById(R.id.out_of_stock);
        TextView notify_me=(TextView)findViewById(R.id.notify_me);

        add_to_cart.setTypeface(Constant.getFonts(getApplicationContext()));
        buy_now.setTypeface(Constant.getFonts(getApplicationContext()));
        out_of_stock.setTypeface(Constant.getFonts(getApplicationContext()));
        notify_me.setTypeface(Constant.getFonts(getApplicationContext()));

        recycler_view = findViewById(R.id.recycler_view);
        // An adapter is attached before any data exists so the RecyclerView has something to show.
        // Its header bind meets the empty product_details_object and stops quietly in its catch
        // block.
        adapter = new CustomAdapter(ProductDetails.this);
        recycler_view.setLayoutManager(new LinearLayoutManager(ProductDetails.this, LinearLayoutManager.VERTICAL, false));
        recycler_view.setHasFixedSize(true);
        recycler_view.setAdapter(adapter);

        // Starts the first load. The network check comes first so that an offline start shows the
        // retry dialog instead of a failed request.
        checkInternet();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart badge is refreshed on every resume, so a count that changed while another
        // screen was in front shows when the user comes back.
        refreshCart();
        // An empty shared address object forces the status to "0". The header then shows the
        // add-address prompt instead of reading address fields that are not there.
        if(Constant.address_result.toString().equals("{}")){
            Constant.address_status="0";
        }
        // A new adapter makes the header bind again with the current Constant.address_status,
        // address_result and coupon choice. This also runs on the first resume, straight after
        // onCreate and before any data has arrived.
        adapter = new CustomAdapter(ProductDetails.this);
        recycler_view.setLayoutManager(new LinearLayoutManager(ProductDetails.this, LinearLayoutManager.VERTICAL, false));
        recycler_view.setHasFixedSize(true);
        recycler_view.setAdapter(adapter);

    }

    private void refreshCart(){
        // The count is a string, and any value other than exactly "0" shows the badge. For
        // example, "3" shows "3", while "0" hides the badge and resets its text.
        if (!Constant.cart_count.equals("0")) {
            cart_count.setVisibility(View.VISIBLE);
            cart_count.setText("" + Constant.cart_count);
        } else {
            cart_count.setVisibility(View.GONE);
            cart_count.setText("0");
        }

        // Logs the count on every refresh, including the hidden case.
        Constant.logPrint("cart_count", Constant.cart_count);
    }

    /*Check Internet Connection*/
    private void checkInternet() {
        // This dialog, unlike the cart and wishlist ones, cannot be cancelled, and its Ok button
        // calls checkInternet again. The prompt therefore keeps coming back until the connection
        // check passes.
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            getProductData();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetails.this);
            builder.setTitle("No internet Connection");
            builder.setMessage("Please turn on internet connection to continue");
            builder.setCancelable(false);
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    checkInternet();
                }
            });
            builder.create().show();
        }
    }

    /*Get Product Detail List*/
    private void getProductData() {
        // show() is skipped if the dialog is already up, so a retry does not stack dialogs.
        if(!loading.isShowing()){
            loading.show();
        }
        // clone() gives a fresh Call on every attempt. Retrofit runs each Call only once, so the
        // Null Response retry could not reuse the same object.
        Constant.getUrl().getProductDetails(product_id,Constant.user_id).clone().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // The spinner is dismissed before any parsing, so every path below, including
                // exceptions, leaves it closed.
                loading.dismiss();
                String mResponse = response.body();
                Constant.logPrint("response", product_id+" "+mResponse);
                // A null body, which Retrofit also returns for non-2xx responses, goes to the
                // retry dialog. An empty-string body does nothing, so main_bg stays hidden.
                if(mResponse!=null){
                    if(!mResponse.equals("")){
                        try {
                            jsonObject=new JSONObject(mResponse);
                            // If message is anything other than "ok", the stored fields and
                            // adapter stay as they were, but main_bg is still shown below.
                            if(jsonObject.getString("message").equals("ok")){
                                product_details_object=jsonObject.getJSONObject("result");
                                // getJSONArray throws if "offerce" is missing. That skips
                                // everything after it, including showing main_bg.
                                offerce=jsonObject.getJSONArray("offerce");
                                title.setText(product_details_object.getString("product_name"));

                                // A status other than "0" means address_result is present. It is
                                // copied into the shared static so onResume and the header can use
                                // it.
                                Constant.address_status=jsonObject.getString("address_status");

                                if(!Constant.address_status.equals("0")){
                                   Constant.address_result=jsonObject.getJSONObject("address_result");
                                }else{
                                    Constant.address_result=new JSONObject();
                                }

                                // The stock value is compared as text, so only exactly "0" counts
                                // as out of stock. That case swaps the add-to-cart footer for the
                                // out-of-stock footer.
                                if(product_details_object.getString("product_qty_instock").equals("0")){
                                    footer_out_of_stock.setVisibility(View.VISIBLE);
                                    footer_add_to_cart.setVisibility(View.GONE);
                                }else{
                                    footer_out_of_stock.setVisibility(View.GONE);
                                    footer_add_to_cart.setVisibility(View.VISIBLE);
                                }

                                // The new adapter makes the header bind against the objects that
                                // were just parsed.
                                adapter = new CustomAdapter(ProductDetails.this);
                                recycler_view.setLayoutManager(new LinearLayoutManager(ProductDetails.this, LinearLayoutManager.VERTICAL, false));
                                recycler_view.setHasFixedSize(true);
                                recycler_view.setAdapter(adapter);

                            }
                            // Sits inside the try after the "ok" check, so it runs for any parsed
                            // response whose required keys were present, whatever its message.
                            main_bg.setVisibility(View.VISIBLE);
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                else{
                    // The Ok button repeats the same request through getProductData. It does not
                    // go through the network check again.
                    final AlertDialog.Builder builder=new AlertDialog.Builder(ProductDetails.this);
                    builder.setTitle("Null Response");
                    builder.setMessage("Please try again");
                    builder.setCancelable(false);
                    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            getProductData();
                        }
                    });
                    builder.create().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // A transport failure only shows the error text and offers no retry. On a first
                // load the screen then stays with main_bg hidden.
                loading.dismiss();
                new AlertDialog.Builder(ProductDetails.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }

    /*Check Internet Connection*/
    private void checkInternetaddToCart() {
        // This offline dialog can be cancelled and only dismisses. The user has to tap the button
        // again to retry.
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            addToCart();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetails.this);
            builder.setTitle("No internet Connection");
            builder.setMessage("Please turn on internet connection to continue");
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /*Add To Cart*/
    private void addToCart() {
        if(!loading.isShowing()){
            loading.show();
        }
        // The quantity is always "1" per tap. The selected coupon id, or "0" if none was picked,
        // is sent with the device and user ids.
        Constant.getUrl().addToCart(product_id,"1",Constant.device_id,Constant.user_id,coupon_id_string).clone().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String mResponse = response.body();
                Constant.logPrint("response", mResponse);
                if(mResponse!=null){
                    try {
                        JSONObject object=new JSONObject(mResponse);
                        // Only an "ok" message updates the count and badge. Any other message is
                        // dropped without feedback to the user.
                        if(object.getString("message").equals("ok")){
                            Constant.cart_count=object.getString("cart_count");
                            refreshCart();
                            // The toast text is the server's "notification" field. If that key is
                            // missing, the exception is caught after the count has already been
                            // updated.
                            Toast.makeText(getApplicationContext(),object.getString("notification"),Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
                else{
                    final AlertDialog.Builder builder=new AlertDialog.Builder(ProductDetails.this);
                    builder.setTitle("Null Response");
                    builder.setMessage("Please try again");
                    builder.setCancelable(false);
                    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The retry sends the current coupon_id_string, which may differ from
                            // the first attempt if the user changed coupons while the dialog was
                            // up.
                            addToCart();
                        }
                    });
                    builder.create().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // Not re-sent on its own: a timed-out request may still have added the item.
                loading.dismiss();
                new AlertDialog.Builder(ProductDetails.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }

    /*Check Internet Connection*/
    private void checkInternetbuyNow() {
        // Same wrapper pattern as checkInternetaddToCart: a cancelable dialog with no retry when
        // offline.
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            buyNow();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetails.this);
            builder.setTitle("No internet Connection");
            builder.setMessage("Please turn on internet connection to continue");
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /*Add To Cart and open the Cart*/
    private void buyNow() {
        if(!loading.isShowing()){
            loading.show();
        }
        // Sends the same request as addToCart. On "ok" it stores the new count and opens Cart
        // instead of refreshing the badge. The badge is updated by onResume when the user returns.
        Constant.getUrl().addToCart(product_id,"1",Constant.device_id,Constant.user_id,coupon_id_string).clone().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String mResponse = response.body();
                Constant.logPrint("response", mResponse);
                // A null body offers a retry that calls buyNow again, so a success on the retry
                // still opens Cart.
                if(mResponse!=null){
                    try {
                        JSONObject object=new JSONObject(mResponse);
                        if(object.getString("message").equals("ok")){
                            Constant.cart_count=object.getString("cart_count");
                            Intent intent=new Intent(ProductDetails.this,Cart.class);
                            startActivity(intent);
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
                else{
                    final AlertDialog.Builder builder=new AlertDialog.Builder(ProductDetails.this);
                    builder.setTitle("Null Response");
                    builder.setMessage("Please try again");
                    builder.setCancelable(false);
                    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            buyNow();
                        }
                    });
                    builder.create().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // Not re-sent on its own, as in addToCart.
                loading.dismiss();
                new AlertDialog.Builder(ProductDetails.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }

    /*Share product detail*/
    private void shareIt(String product_details) {
        // Sends plain text through the system chooser, with the app name as subject and the given
        // text as the body.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, product_details);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /*Check Internet Connection*/
    private void checkInternetaddToWishList(final String wishlist_product_id, final String wishlist_user_id, final String wishlist_device_id) {
        // The ids are passed through unchanged so that the request and any retry use the values
        // taken at tap time.
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            addToWishList(wishlist_product_id, wishlist_user_id, wishlist_device_id);
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetails.this);
            builder.setTitle("No internet Connection");
            builder.setMessage("Please turn on internet connection to continue");
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /*Add To Wish List*/
    private void addToWishList(final String wishlist_product_id, final String wishlist_user_id, final String wishlist_device_id) {
        // Sends the ids passed in rather than reading fields, so the Null Response retry re-sends
        // exactly the same values.
        Constant.getUrl().addtowishlist(wishlist_product_id, wishlist_user_id, wishlist_device_id).clone().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // No spinner is involved in wishlist requests, so there is nothing to dismiss
                // here.
                String mResponse = response.body();
                Constant.logPrint("response", mResponse);
                if (mResponse != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(mResponse);
                        // The notification is shown whatever the message field says. A missing key
                        // is caught and shows nothing.
                        String noti = jsonObject.getString("notification");
                        Toast.makeText(ProductDetails.this, noti, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetails.this);
                    builder.setTitle("Null Response");
                    builder.setMessage("Please try again");
                    builder.setCancelable(false);
                    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            addToWishList(wishlist_product_id, wishlist_user_id, wishlist_device_id);
                        }
                    });
                    builder.create().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // No loading dialog is shown for wishlist requests.
                new AlertDialog.Builder(ProductDetails.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }

    /**
     * Always has two rows. Row 0 is the header, built from the activity's fields. Row 1 inflates
     * other_item_product, and nothing is bound to it.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        Activity activity;

        public CustomAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            // Fixed at two because the whole product page is one header plus one static row,
            // whatever the data holds.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header. Every other position, here just 1, uses the item
            // layout.
            if (position == 0) {
                return TYPE_HEADER;
            }
            return TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            switch (viewType) {
                case TYPE_HEADER:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_detail_header, parent, false);
                    return new HeaderHolder(itemView);
                case TYPE_ITEM:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.other_item_product, parent, false);
                    return new MainListHolder(itemView);
            }
            // Only reached for a view type other than the two returned by getItemViewType.
            return null;

        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // Only the header holder receives data. The second row has nothing to fill.
            if (holder instanceof HeaderHolder) {

                final HeaderHolder headerHolder = (HeaderHolder) holder;

                // One try block covers all header filling, so the first missing key or unparsable
                // number stops everything after it. The click listeners set after this block are
                // still attached.
                try {
                    // Image addresses are built by prefixing the file name with
                    // Constant.product_url. The same prefix is used for the thumbnails and for
                    // Zoom.
                    Constant.setImage(Constant.product_url + product_details_object.getString("product_image"), headerHolder.product_image);
                    headerHolder.product_name.setText(product_details_object.getString("product_name"));
                    // msp is drawn struck through (set in HeaderHolder) and mrp in bold, so mrp is
                    // the price shown as current. Both get a rupee sign.
                    headerHolder.product_msp.setText("₹" + product_details_object.getString("product_msp"));
                    headerHolder.product_mrp.setText("₹" + product_details_object.getString("product_mrp"));
                    // The product_order value is shown followed by " Reviews".
                    headerHolder.product_order.setText(product_details_object.getString("product_order")+" Reviews");
                    headerHolder.product_rating.setText(product_details_object.getString("product_rating").trim());

                    // The cashback text is trimmed first, so a value of only spaces hides the
                    // cashback line.
                    String cashback=product_details_object.getString("product_cashback").trim();
                    if(cashback.equals("")){
                        headerHolder.product_cashback.setVisibility(View.GONE);
                    }else{
                        headerHolder.product_cashback.setVisibility(View.VISIBLE);
                        headerHolder.product_cashback.setText(""+cashback);
                    }

                    // Status "0" shows the add-address prompt. Any other status shows the address
                    // block, filled from Constant.address_result inside its own try so that a
                    // missing key does not stop the rest of the header.
                    if(Constant.address_status.equals("0")){
                        headerHolder.goForAddAddress.setVisibility(View.VISIBLE);
                        headerHolder.address_main.setVisibility(View.GONE);
                    }else{
                        headerHolder.goForAddAddress.setVisibility(View.GONE);
                        headerHolder.address_main.setVisibility(View.VISIBLE);
                        try {
                            // Example: ab_name "Asha" and ab_pincode "110001" give "Ship to Asha,
                            // 110001". The full address line below repeats the pincode after the
                            // locality.
                            headerHolder.user_name.setText("Ship to "+Constant.address_result.getString("ab_name")+", "+Constant.address_result.getString("ab_pincode"));
                            headerHolder.address.setText(Constant.address_result.getString("ab_address")+", "
                                    +Constant.address_result.getString("ab_locallity")+" - "+Constant.address_result.getString("ab_pincode")+", "
                                    +Constant.address_result.getString("ab_state"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The rating string must parse as a number. A value that does not, such as an
                    // empty string, throws NumberFormatException and ends header filling here.
                    double product_rating=Double.parseDouble(product_details_object.getString("product_rating"));

                    // Any rating above zero shows the rating badge. Zero or below shows the
                    // rate-this prompt instead.
                    if(product_rating>0){
                        headerHolder.rate_bg.setVisibility(View.VISIBLE);
                        headerHolder.rate_this.setVisibility(View.GONE);
                    }else{
                        headerHolder.rate_bg.setVisibility(View.GONE);
                        headerHolder.rate_this.setVisibility(View.VISIBLE);
                    }

                    headerHolder.delivery_date.setText(product_details_object.getString("delivery_date"));
                    // Only the exact text "0" shows "Free". Any other value, for example "0.00" or
                    // "40", is shown with a rupee sign.
                    if(product_details_object.getString("delivery_amount").equals("0")){
                        headerHolder.delivery_charge.setText("Free");
                    }else{
                        headerHolder.delivery_charge.setText("₹"+product_details_object.getString("delivery_amount"));
                    }

                    // "0" shows the empty heart. Any other status shows the filled heart.
                    if(product_details_object.getString("wishlist_status").equals("0")){
                        headerHolder.wishlist_icon.setImageResource(R.drawable.heart);
                    }else{
                        headerHolder.wishlist_icon.setImageResource(R.drawable.wishfillheart);
                    }

                    headerHolder.seller_info_txt.setTypeface(Constant.getFontsBold(getApplicationContext()));
                    headerHolder.seller_name.setTypeface(Constant.getFonts(getApplicationContext()));

                    // The seller block depends on top-level response keys. seller_result is read
                    // only when seller_status is not "0".
                    if(!jsonObject.getString("seller_status").equals("0")){
                        headerHolder.seller_bg.setVisibility(View.VISIBLE);

                        JSONObject seller_result=jsonObject.getJSONObject("seller_result");

                        headerHolder.seller_name.setText(seller_result.getString("se_business_name"));
                    }else{
                        headerHolder.seller_bg.setVisibility(View.GONE);
                    }

                    // Empty description or specification text hides its own section. If both are
                    // empty, the whole card holding them is hidden too.
                    if(product_details_object.getString("product_description").equals("")){
                        headerHolder.product_description_bg.setVisibility(View.GONE);
                    }

                    if(product_details_object.getString("product_specification").equals("")){
                        headerHolder.product_specification_bg.setVisibility(View.GONE);
                    }

                    if(product_details_object.getString("product_description").equals("") && product_details_object.getString("product_specification").equals("")){
                        headerHolder.dis_bg.setVisibility(View.GONE);
                    }

                    // The two-argument fromHtml and FROM_HTML_MODE_COMPACT need API 24. SDK_INT
                    // above M (23) means 24 or later, and older devices use the one-argument form.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        headerHolder.product_description.setText(Html.fromHtml(product_details_object.getString("product_description"),Html.FROM_HTML_MODE_COMPACT));
                        headerHolder.product_specification.setText(Html.fromHtml(product_details_object.getString("product_specification").trim(),Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        headerHolder.product_description.setText(Html.fromHtml(product_details_object.getString("product_description").trim()));
                        headerHolder.product_specification.setText(Html.fromHtml(product_details_object.getString("product_specification").trim()));
                    }

                    // The array is stored on the holder so the thumbnail and zoom listeners can
                    // read it after this bind returns.
                    headerHolder.product_image__array=product_details_object.getJSONArray("product_image__array");

                    if(headerHolder.product_image__array.length() > 0){

                        // Up to three thumbnails are filled directly. With more than three, a
                        // fourth image is loaded under the "more" overlay. For example, 6 images
                        // load the first four and label the overlay "+3".
                        switch (headerHolder.product_image__array.length()) {
                            case 1:
                                headerHolder.pimage_file_1.setVisibility(View.VISIBLE);
                                Constant.setImage(Constant.product_url + headerHolder.product_image__array.getJSONObject(0).getString("pimage_file"), headerHolder.pimage_file_1);
                                headerHolder.pimage_file_2.setVisibility(View.GONE);
                                headerHolder.pimage_file_3.setVisibility(View.GONE);
                                headerHolder.pimage_file_more.setVisibility(View.GONE);
                                break;
                            case 2:
                                headerHolder.pimage_file_1.setVisibility(View.VISIBLE);
                                headerHolder.pimage_file_2.setVisibility(View.VISIBLE);
                                Constant.setImage(Constant.product_url + headerHolder.product_image__array.getJSONObject(0).getString("pimage_file"), headerHolder.pimage_file_1);
                                Constant.setImage(Constant.product_url + headerHolder.product_image__array.getJSONObject(1).getString("pimage_file"), headerHolder.pimage_file_2);
                                headerHolder.pimage_file_3.setVisibility(View.GONE);
                                headerHolder.pimage_file_more.setVisibility(View.GONE);
                                break;
                            case 3:
                                headerHolder.pimage_file_1.setVisibility(View.VISIBLE);
                                headerHolder.pimage_file_2.setVisibility(View.VISIBLE);
                                headerHolder.pimage_file_3.setVisibility(View.VISIBLE);
                                Constant.setImage(Constant.product_url + headerHolder.product_image__array.getJSONObject(0).getString("pimage_file"), headerHolder.pimage_file_1);
                                Constant.setImage(Constant.product_url + headerHolder.product_image__array.getJSONObject(1).getString("pimage_file"), headerHolder.pimage_file_2);
                                Constant.setImage(Constant.product_url + headerHolder.product_image__array.getJSONObject(2).getString("pimage_file"), headerHolder.pimage_file_3);
                                headerHolder.pimage_file_more.setVisibility(View.GONE);
                                break;
                            default:
                                headerHolder.pimage_file_1.setVisibility(View.VISIBLE);
                                headerHolder.pimage_file_2.setVisibility(View.VISIBLE);
                                headerHolder.pimage_file_3.setVisibility(View.VISIBLE);
                                headerHolder.pimage_file_more.setVisibility(View.VISIBLE);
                                Constant.setImage(Constant.product_url + headerHolder.product_image__array.getJSONObject(0).getString("pimage_file"), headerHolder.pimage_file_1);
                                Constant.setImage(Constant.product_url + headerHolder.product_image__array.getJSONObject(1).getString("pimage_file"), headerHolder.pimage_file_2);
                                Constant.setImage(Constant.product_url + headerHolder.product_image__array.getJSONObject(2).getString("pimage_file"), headerHolder.pimage_file_3);
                                Constant.setImage(Constant.product_url + headerHolder.product_image__array.getJSONObject(3).getString("pimage_file"), headerHolder.pimage_file_4);
                                // The counter shows how many images come after the first three.
                                // For example, 4 images give "+1".
                                headerHolder.image_count.setText("+"+(headerHolder.product_image__array.length()-3));
                                break;
                        }

                    }else{
                        // No images hides the whole thumbnail strip. The main image still shows
                        // product_image.
                        headerHolder.pimage_file_bg.setVisibility(View.GONE);
                    }

                    String percent_off_string=product_details_object.getString("percent_off_string").trim();
                    Constant.logPrint("percent_off_string",percent_off_string);

                    // A blank percent-off text hides both the badge and the struck-through msp,
                    // leaving only mrp.
                    if(percent_off_string.equals("")){
                        headerHolder.percent_off_string.setVisibility(View.GONE);
                        headerHolder.product_msp.setVisibility(View.GONE);
                    }else{
                        headerHolder.percent_off_string.setVisibility(View.VISIBLE);
                        headerHolder.percent_off_string.setText(percent_off_string);
                        headerHolder.product_msp.setVisibility(View.VISIBLE);
                    }

                    // Kept in the shared Constant.all_review because CustomAdapterReviews reads
                    // from there rather than from this response.
                    Constant.all_review=jsonObject.getJSONArray("all_review");

                    if(Constant.all_review.length()>0){
                        headerHolder.reviews_listing_bg.setVisibility(View.VISIBLE);
                        headerHolder.ratting_bg.setVisibility(View.VISIBLE);
                        // This local adapter only names the reviews list. The outer adapter field
                        // used by coupon taps is untouched.
                        CustomAdapterReviews adapter = new CustomAdapterReviews(ProductDetails.this);
                        headerHolder.recycler_view_reviews.setLayoutManager(new LinearLayoutManager(ProductDetails.this, LinearLayoutManager.VERTICAL, false));
                        headerHolder.recycler_view_reviews.setHasFixedSize(true);
                        headerHolder.recycler_view_reviews.setAdapter(adapter);

                        // The inline list stops at five rows, so the view-all link appears only
                        // when there are six or more reviews.
                        if(Constant.all_review.length()<=5){
                            headerHolder.view_all_reviews.setVisibility(View.GONE);
                        }else{
                            headerHolder.view_all_reviews.setVisibility(View.VISIBLE);
                        }

                        // Average rating shown in the header: the mean of the trans_rating
                        // values as given, rounded to two places (4, 5 and 3.5 give 4.17).
                        // ratting_reviews reports each review as one rating.
                        double total_rating=0;
                        for(int a=0;a<Constant.all_review.length();a++){
                            total_rating+=Double.parseDouble(Constant.all_review.getJSONObject(a).getString("trans_rating"));
                        }

                        double average_rating=total_rating/Constant.all_review.length();

                        double result=Math.round(average_rating*100)/100.0;

                        Constant.logPrint("result",""+result);

                        headerHolder.product_rating_review.setText(""+result);
                        // Both counts in the summary are the number of review entries. For
                        // example, 7 reviews read "7 ratings & 7 reviews".
                        headerHolder.ratting_reviews.setText(""+Constant.all_review.length()+" ratings & "+Constant.all_review.length()+" reviews");

                        headerHolder.view_all_reviews.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent=new Intent(ProductDetails.this,AllReviews.class);
                                startActivity(intent);
                            }
                        });
                    }else{
                        headerHolder.reviews_listing_bg.setVisibility(View.GONE);
                        headerHolder.ratting_bg.setVisibility(View.GONE);
                        // The summary text is set even though its section is hidden just above.
                        headerHolder.ratting_reviews.setText("No reviews yet for this product.\nBe the first reviewer.");
                    }

                }
                catch (Exception e){
                    e.printStackTrace();
                }

                // Each thumbnail tap records its index for Zoom and swaps the main image to that
                // file. A tap on an index the array lacks throws JSONException, which is caught.
                headerHolder.pimage_file_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            image_position = "0";
                            Constant.setImage(Constant.product_url + headerHolder.product_image__array.getJSONObject(0).getString("pimage_file"), headerHolder.product_image);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                headerHolder.pimage_file_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            image_position = "1";
                            Constant.setImage(Constant.product_url + headerHolder.product_image__array.getJSONObject(1).getString("pimage_file"), headerHolder.product_image);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                headerHolder.pimage_file_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            image_position = "2";
                            Constant.setImage(Constant.product_url + headerHolder.product_image__array.getJSONObject(2).getString("pimage_file"), headerHolder.product_image);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The overlay tile always opens Zoom at position "3", the fourth image under it.
                headerHolder.pimage_file_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Intent intent = new Intent(ProductDetails.this, Zoom.class);
                        intent.putExtra("image_url", Constant.product_url);
                        intent.putExtra("image_position", "3");
                        intent.putExtra("product_image__array", ""+headerHolder.product_image__array);
                        startActivity(intent);
                    }
                });
                // Opens Zoom at the last tapped thumbnail, or at "0" if none was tapped. The array
                // is passed as its JSON text through string concatenation.
                headerHolder.product_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Intent intent = new Intent(ProductDetails.this, Zoom.class);
                        intent.putExtra("image_url", Constant.product_url);
                        intent.putExtra("image_position", image_position);
                        intent.putExtra("product_image__array", ""+headerHolder.product_image__array);
                        startActivity(intent);
                    }
                });
                headerHolder.goForAddAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Constant.address_from is set to "detail" before AddNewAddress opens with
                        // object "new_address". onResume then rebinds the header with whatever
                        // address data is current on return.
                        Constant.address_from="detail";
                        Intent intent=new Intent(ProductDetails.this,AddNewAddress.class);
                        intent.putExtra("object","new_address");
                        startActivity(intent);
                    }
                });
                headerHolder.goForReviews.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Logged-out users go to Login. Logged-in users go to BlankReviews when
                        // trans_id is "0", and to MyOrder otherwise.
                        if(sessionManager.isLoggedIn()){
                            try {
                                if(product_details_object.getString("trans_id").equals("0")){
                                    Intent intent=new Intent(ProductDetails.this,BlankReviews.class);
                                    startActivity(intent);
                                }else{
                                    Intent intent=new Intent(ProductDetails.this,MyOrder.class);
                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            Intent intent=new Intent(ProductDetails.this,Login.class);
                            startActivity(intent);
                        }
                    }
                });
                headerHolder.change_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(ProductDetails.this,AddressBookNew.class);
                        try {
                            // If ab_id is missing, the exception is caught and AddressBookNew
                            // still opens, without that extra.
                            intent.putExtra("ab_id", Constant.address_result.getString("ab_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    }
                });
                headerHolder.goForWishList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            // The id sent is the one in the response object, not the intent extra.
                            // The user and device ids come from the shared statics.
                            checkInternetaddToWishList(product_details_object.getString("product_id"), Constant.user_id, Constant.device_id);

                            // The filled heart and the stored status are set without waiting for
                            // the server reply. A later rebind of the header therefore keeps
                            // showing the filled heart.
                            headerHolder.wishlist_icon.setImageResource(R.drawable.wishfillheart);
                            product_details_object.put("wishlist_status","1");
                            // Only when this product was opened from the listing still shown;
                            // otherwise the position is -1 or points at another product.
                            JSONObject listed = Constant.product_array.optJSONObject(Constant.product_position);
                            if (listed != null && listed.optString("product_id").equals(product_details_object.getString("product_id")))
                                listed.put("wishlist_status", "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
                headerHolder.goForShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String string_link = "";
                        try {
                            // The text is built from product_name and product_mrp. If either key
                            // is missing, string_link stays "" and an empty share is offered.
                            string_link = product_details_object.getString("product_name") + " is available on " + "G99" + " on this price ₹"+product_details_object.getString("product_mrp")
                                    + ". Below is the link of playstore for download this app. Download the app and enjoy shopping on "+ "G99"
                                    +"\nhttps://play.google.com/store/apps/details?id=" + "dorretro.g99";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        shareIt(string_link);
                    }
                });

                // The offers card shows only when the response had at least one offer. Each header
                // bind builds a new offers adapter, which redraws the coupon choice.
                if(offerce.length()>0){
                    headerHolder.offers_bg.setVisibility(View.VISIBLE);
                    CustomOffersAdapter adapter = new CustomOffersAdapter(ProductDetails.this);
                    headerHolder.recycler_view.setLayoutManager(new LinearLayoutManager(ProductDetails.this, LinearLayoutManager.VERTICAL, false));
                    headerHolder.recycler_view.setHasFixedSize(true);
                    headerHolder.recycler_view.setAdapter(adapter);
                }else{
                    headerHolder.offers_bg.setVisibility(View.GONE);
                }

            }
        }

        /**
         * Looks up every header view and sets fonts once per holder. Data is filled in later by
         * onBindViewHolder.
         */
        public class HeaderHolder extends RecyclerView.ViewHolder {

            /**
             * Starts empty, so a thumbnail tap before a successful bind throws JSONException,
             * which is caught.
             */
            JSONArray product_image__array = new JSONArray();
            ImageView product_image,wishlist_icon;
            TextView product_name, product_msp, product_mrp,product_rating,product_order,share,wishlist,goForReviews,product_description,product_description_txt;
            TextView product_specification,product_specification_txt;
            LinearLayout product_description_bg,ratting_bg,pimage_file_bg,product_specification_bg;
            TextView product_rating_review,ratting_reviews,percent_off_string,product_cashback,image_count;
            RecyclerView recycler_view,recycler_view_reviews;
            CardView seller_bg,dis_bg,offers_bg;
            TextView seller_info_txt,seller_name;
            LinearLayout rate_bg,goForWishList,goForShare;
            TextView rate_this,user_name,address,add_address,deliver_by_txt,delivery_charge,delivery_date,change_address;
            RelativeLayout view_all_reviews,pimage_file_more;
            LinearLayout reviews_listing_bg,goForAddAddress,address_main;

            ImageView pimage_file_1,pimage_file_2,pimage_file_3,pimage_file_4;

            public HeaderHolder(View itemView) {
                super(itemView);
                product_image = itemView.findViewById(R.id.product_image);
                wishlist_icon = itemView.findViewById(R.id.wishlist_icon);
                percent_off_string = itemView.findViewById(R.id.percent_off_string);
                product_name = itemView.findViewById(R.id.product_name);
                product_msp = itemView.findViewById(R.id.product_msp);
                product_mrp = itemView.findViewById(R.id.product_mrp);
                product_rating = itemView.findViewById(R.id.product_rating);
                product_rating_review = itemView.findViewById(R.id.product_rating_review);
                product_order = itemView.findViewById(R.id.product_order);
                product_cashback = itemView.findViewById(R.id.product_cashback);
                share = itemView.findViewById(R.id.share);
                wishlist = itemView.findViewById(R.id.wishlist);
                goForReviews = itemView.findViewById(R.id.goForReviews);
                product_description = itemView.findViewById(R.id.product_description);
                product_description_txt = itemView.findViewById(R.id.product_description_txt);
                product_description_bg = itemView.findViewById(R.id.product_description_bg);
                product_specification = itemView.findViewById(R.id.product_specification);
                product_specification_txt = itemView.findViewById(R.id.product_specification_txt);
                product_specification_bg = itemView.findViewById(R.id.product_specification_bg);
                dis_bg = itemView.findViewById(R.id.dis_bg);
                ratting_reviews = itemView.findViewById(R.id.ratting_reviews);
                ratting_bg = itemView.findViewById(R.id.ratting_bg);
                pimage_file_bg = itemView.findViewById(R.id.pimage_file_bg);
                image_count = itemView.findViewById(R.id.image_count);
                recycler_view_reviews = itemView.findViewById(R.id.recycler_view_reviews);
                offers_bg = itemView.findViewById(R.id.offers_bg);
                recycler_view = itemView.findViewById(R.id.recycler_view);
                rate_bg = itemView.findViewById(R.id.rate_bg);
                rate_this = itemView.findViewById(R.id.rate_this);
                goForWishList = itemView.findViewById(R.id.goForWishList);
                goForShare = itemView.findViewById(R.id.goForShare);
                pimage_file_1 = itemView.findViewById(R.id.pimage_file_1);
                pimage_file_2 = itemView.findViewById(R.id.pimage_file_2);
                pimage_file_3 = itemView.findViewById(R.id.pimage_file_3);
                pimage_file_4 = itemView.findViewById(R.id.pimage_file_4);
                pimage_file_more = itemView.findViewById(R.id.pimage_file_more);
                seller_bg = itemView.findViewById(R.id.seller_bg);
                seller_info_txt = itemView.findViewById(R.id.seller_info_txt);
                seller_name = itemView.findViewById(R.id.seller_name);
                view_all_reviews = itemView.findViewById(R.id.view_all_reviews);
                reviews_listing_bg = itemView.findViewById(R.id.reviews_listing_bg);

                product_name.setTypeface(Constant.getFontsBold(getApplicationContext()));
                product_msp.setTypeface(Constant.getFonts(getApplicationContext()));
                // This paint flag is what makes msp show as the crossed-out price next to mrp.
                product_msp.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                goForReviews.setTypeface(Constant.getFontsBold(getApplicationContext()));
                product_mrp.setTypeface(Constant.getFontsBold(getApplicationContext()));
                product_rating.setTypeface(Constant.getFonts(getApplicationContext()));
                product_order.setTypeface(Constant.getFonts(getApplicationContext()));
                share.setTypeface(Constant.getFonts(getApplicationContext()));
                wishlist.setTypeface(Constant.getFonts(getApplicationContext()));

                product_specification.setTypeface(Constant.getFonts(getApplicationContext()));
                product_specification_txt.setTypeface(Constant.getFontsBold(getApplicationContext()));
                product_description.setTypeface(Constant.getFonts(getApplicationContext()));
                product_description_txt.setTypeface(Constant.getFontsBold(getApplicationContext()));


                user_name = itemView.findViewById(R.id.user_name);
                address = itemView.findViewById(R.id.address);
                add_address = itemView.findViewById(R.id.add_address);
                goForAddAddress = itemView.findViewById(R.id.goForAddAddress);
                address_main = itemView.findViewById(R.id.address_main);
                deliver_by_txt = itemView.findViewById(R.id.deliver_by_txt);
                delivery_charge = itemView.findViewById(R.id.delivery_charge);
                delivery_date = itemView.findViewById(R.id.delivery_date);
                change_address = itemView.findViewById(R.id.change_address);

                user_name.setTypeface(Constant.getFontsBold(getApplicationContext()));
                address.setTypeface(Constant.getFonts(getApplicationContext()));
                add_address.setTypeface(Constant.getFonts(getApplicationContext()));
                deliver_by_txt.setTypeface(Constant.getFontsBold(getApplicationContext()));
                delivery_charge.setTypeface(Constant.getFontsBold(getApplicationContext()));
                delivery_date.setTypeface(Constant.getFonts(getApplicationContext()));
                change_address.setTypeface(Constant.getFonts(getApplicationContext()));
            }
        }

        /**
         * Holder for the second, static row. It keeps no view references because nothing is bound
         * to it.
         */
        public class MainListHolder extends RecyclerView.ViewHolder {

            public MainListHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Lists the offers in offerce. Its rows read the selected coupon from the activity's
     * coupon_id_string and write to it.
     */
    public class CustomOffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Activity activity;

        public CustomOffersAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so RecyclerView never recycles one offer row's
            // holder into another position.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_row, parent, false);
            return new MainListHolder(itemView);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MainListHolder mainListHolder = (MainListHolder) holder;

            // The divider is hidden on the last offer only. For example, with 3 offers, row index
            // 2 has no footer line.
            if (position == offerce.length() - 1) {
                mainListHolder.footer.setVisibility(View.GONE);
            } else {
                mainListHolder.footer.setVisibility(View.VISIBLE);
            }


            try {

                // The radio label and the whole row both store this offer's coupon_id and call
                // notifyDataSetChanged on the activity's CustomAdapter field. That rebinds the
                // header, which builds a new offers adapter whose checks follow coupon_id_string.
                mainListHolder.radio_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            coupon_id_string=offerce.getJSONObject(position).getString("coupon_id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

                // Coupon ids are compared as strings, so exactly one row is checked when ids are
                // distinct, or none when nothing matches.
                if(offerce.getJSONObject(position).getString("coupon_id").equals(coupon_id_string)){
                    mainListHolder.select_coupon.setChecked(true);
                }else{
                    mainListHolder.select_coupon.setChecked(false);
                }
                // Mode "1" is a fixed rupee amount. Any other mode is a percentage of mrp capped
                // at coupon_max_discount. For example, mrp 1200 at 10 gives 120, capped to 100,
                // and shows "Save ₹100.0" because a double is appended.
                if(offerce.getJSONObject(position).getString("coupon_discount_mode").equals("1")){
                    mainListHolder.offers_amount.setText("Save "+"₹"+offerce.getJSONObject(position).getString("coupon_discount"));
                }else{
                    String coupon_discount=offerce.getJSONObject(position).getString("coupon_discount");
                    String coupon_max_discount=offerce.getJSONObject(position).getString("coupon_max_discount");
                    double product_mrp=Double.parseDouble(product_details_object.getString("product_mrp"));
                    double coupon_max_discount_d=Double.parseDouble(coupon_max_discount);
                    double coupon_discount_d=Double.parseDouble(coupon_discount);
                    double discount=product_mrp*coupon_discount_d/100;
                    if(discount>coupon_max_discount_d){
                        discount=coupon_max_discount_d;
                    }
                    mainListHolder.offers_amount.setText("Save "+"₹"+discount);
                }
                // An empty description hides its line. The text is still set below either way.
                if(offerce.getJSONObject(position).getString("coupon_desc").equals("")){
                    mainListHolder.offers_des.setVisibility(View.GONE);
                }else{
                    mainListHolder.offers_des.setVisibility(View.VISIBLE);
                }
                mainListHolder.offers_coupon.setText(offerce.getJSONObject(position).getString("coupon_code"));
                mainListHolder.offers_des.setText(offerce.getJSONObject(position).getString("coupon_desc"));

            } catch (Exception e) {
                e.printStackTrace();
            }


            // setButtonTintList exists only from API 21, so older devices keep the default radio
            // colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                mainListHolder.select_coupon.setButtonTintList(Constant.getColorState());
            }
            mainListHolder.select_coupon.invalidate();

            mainListHolder.offers_coupon.setTypeface(Constant.getFontsBold(activity.getApplicationContext()));
            mainListHolder.offers_amount.setTypeface(Constant.getFontsLight(activity.getApplicationContext()));
            mainListHolder.offers_des.setTypeface(Constant.getFontsLight(activity.getApplicationContext()));

            mainListHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        coupon_id_string=offerce.getJSONObject(position).getString("coupon_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // One row per offer. An empty array gives no rows, and the header hides the card in
            // that case anyway.
            return offerce.length();
        }


        public class MainListHolder extends RecyclerView.ViewHolder {
            AppCompatRadioButton select_coupon;
            TextView offers_coupon, radio_click, offers_des,offers_amount,footer;

            public MainListHolder(View itemView) {
                super(itemView);

                select_coupon=itemView.findViewById(R.id.select_coupon);
                offers_coupon = itemView.findViewById(R.id.offers_coupon);
                radio_click = itemView.findViewById(R.id.radio_click);
                offers_amount = itemView.findViewById(R.id.offers_amount);
                offers_des = itemView.findViewById(R.id.offers_des);
                footer = itemView.findViewById(R.id.footer);

            }
        }
    }

    /**
     * Shows at most the first five entries of Constant.all_review as rows in the header. The full
     * list is left to the view-all link.
     */
    public class CustomAdapterReviews extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_ITEM = 1;
        Activity activity;

        public CustomAdapterReviews(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            // The row count is capped at five. For example, 8 reviews show 5 rows and 3 reviews
            // show 3.
            if(Constant.all_review.length()<=5){
                return Constant.all_review.length();
            }
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            switch (viewType) {
                case TYPE_ITEM:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_details_review_row, parent, false);
                    return new MainListHolder(itemView);
            }
            return null;

        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            MainListHolder mainListHolder = (MainListHolder) holder;

            // The divider is hidden on the last row shown: index length-1 when there are five or
            // fewer reviews, index 4 otherwise. For example, 8 reviews hide it on row 4.
            if(Constant.all_review.length()<=5){
                if(position==Constant.all_review.length()-1){
                    mainListHolder.footer_line.setVisibility(View.GONE);
                }else{
                    mainListHolder.footer_line.setVisibility(View.VISIBLE);
                }
            }else{
                if(position==4){
                    mainListHolder.footer_line.setVisibility(View.GONE);
                }else{
                    mainListHolder.footer_line.setVisibility(View.VISIBLE);
                }
            }

            mainListHolder.trans_rating.setTypeface(Constant.getFonts(activity.getApplicationContext()));
            mainListHolder.trans_comment.setTypeface(Constant.getFonts(activity.getApplicationContext()));
            mainListHolder.user_name.setTypeface(Constant.getFontsBold(activity.getApplicationContext()));

            try {

                // The rating is shown exactly as the server text, unlike the header average, which
                // parses it as a number.
                mainListHolder.trans_rating.setText(Constant.all_review.getJSONObject(position).getString("trans_rating"));

                String trans_comment=Constant.all_review.getJSONObject(position).getString("trans_comment");
                if(trans_comment.equals("")){
                    mainListHolder.trans_comment.setVisibility(View.GONE);
                }else{
                    mainListHolder.trans_comment.setVisibility(View.VISIBLE);
                    mainListHolder.trans_comment.setText(Constant.all_review.getJSONObject(position).getString("trans_comment"));
                }

                String trans_review_datetime=Constant.all_review.getJSONObject(position).getString("trans_review_datetime");

                // A non-empty date is parsed with the server pattern and shown as weekday,
                // two-digit day, short month and year in the device's default locale. A
                // ParseException skips the rest of this row, including the user name.
                if(!trans_review_datetime.equals("")){
                    Date date1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(trans_review_datetime);
                    SimpleDateFormat resultdate = new SimpleDateFormat("EEEE, dd MMM, yyyy");
                    mainListHolder.trans_review_datetime.setText("On "+resultdate.format(date1));
                    mainListHolder.trans_review_datetime.setVisibility(View.VISIBLE);
                }else{
                    mainListHolder.trans_review_datetime.setVisibility(View.GONE);
                }

                // The name comes from the nested "user" object, first and last names joined with
                // one space.
                mainListHolder.user_name.setText("By "+Constant.all_review.getJSONObject(position).getJSONObject("user").getString("user_first_name")+" "+Constant.all_review.getJSONObject(position).getJSONObject("user").getString("user_last_name"));

            }
            catch (Exception e){
                e.printStackTrace();
            }
        }



        /**
         * Holds the views of one review row, looked up once when the row is created.
         */
        public class MainListHolder extends RecyclerView.ViewHolder {
            TextView footer_line,trans_rating, trans_comment, user_name, trans_review_datetime;

            public MainListHolder(View itemView) {
                super(itemView);
                footer_line=(TextView) itemView.findViewById(R.id.footer_line);
                trans_rating=(TextView)itemView.findViewById(R.id.trans_rating);
                trans_comment=(TextView)itemView.findViewById(R.id.trans_comment);
                user_name=(TextView)itemView.findViewById(R.id.user_name);
                trans_review_datetime=(TextView)itemView.findViewById(R.id.trans_review_datetime);

            }
        }
    }



}
