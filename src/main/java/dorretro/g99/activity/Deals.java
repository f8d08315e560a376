/*
 * Shows a two-column grid of deals fetched from the server and opens a product listing for the
 * tapped deal. onCreate sets up the toolbar and the cart button, then getDeals shows a progress
 * dialog and sends the request asynchronously. On a readable reply it stores the deals in the
 * static Constant.deals_array, builds the adapter and calls setVisibility. The adapter and
 * setVisibility both read Constant.deals_array directly and keep no copy, so the array must be set
 * before the adapter is attached. onResume refreshes the cart badge from Constant.cart_count each
 * time the screen returns to view.
 */
package dorretro.g99.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorretro.g99.R;
import dorretro.g99.session.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Deals extends AppCompatActivity {

    /**
     * Looked up only inside the deals response handler, so it stays null until a readable reply
     * arrives; setVisibility depends on that lookup having run first.
     */
    RecyclerView product_list;
    CustomAdapter listAdapter;
    ProgressDialog loading;
    SessionManager sessionManager;
    /**
     * cart_bg wraps the cart count badge; empty_data is the view shown instead of the grid when
     * there are no deals.
     */
    LinearLayout cart_bg, empty_data;
    TextView cart_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deals);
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

        cart_bg = findViewById(R.id.cart_bg);
        empty_data = findViewById(R.id.empty_data);
        // Hidden at start so the screen does not claim there are no deals before the request has
        // answered.
        empty_data.setVisibility(View.GONE);
        cart_count = findViewById(R.id.cart_count);

        ImageView go_to_basket = findViewById(R.id.go_to_basket);
        go_to_basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cartIntent = new Intent(Deals.this, Cart.class);
                startActivity(cartIntent);
            }
        });

        sessionManager = new SessionManager(getApplicationContext());
        loading = Constant.getProgressBar(this);

        TextView title = findViewById(R.id.title);
        TextView empty_title = findViewById(R.id.empty_title);

        empty_title.setTypeface(Constant.getFontsBold(getApplicationContext()));

        title.setTypeface(Constant.getFonts(getApplicationContext()));
        title.setText("Offers & Deals");

        // Runs once per creation, not in onResume, so coming back from Cart does not fetch the
        // deals again.
        getDeals();

    }

    private void getDeals() {

        loading.show();
        // enqueue runs the request off the main thread, and Retrofit on Android delivers
        // onResponse and onFailure on the main thread, which is why both callbacks can touch views
        // directly.
        Constant.getUrl().getDeals("648")
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

                        // Dismissed before parsing so the dialog closes even when the body is
                        // empty or the JSON throws.
                        loading.dismiss();

                        String responseString = response.body();
                        Constant.logPrint("response", responseString);

                        // A null or empty body changes nothing. The list gets no adapter, and the
                        // empty view stays hidden from onCreate.
                        if (responseString != null && !responseString.equals("")) {
                            try {

                                JSONObject jsonRootObject = new JSONObject(responseString);
                                String status = jsonRootObject.getString("message");
                                // Any message other than "ok" is treated as no deals: the empty
                                // array makes setVisibility show the empty view. A reply without
                                // "message" throws and lands in the catch, leaving the screen as
                                // onCreate left it.
                                if (status.equals("ok")) {
                                    Constant.deals_array = jsonRootObject.getJSONArray("result");
                                } else {
                                    Constant.deals_array = new JSONArray();
                                }
                                Constant.logPrint("listcount", Constant.deals_array.length() + "");
                                // Created only after deals_array is assigned, because getItemCount
                                // reads the array as soon as the adapter is attached.
                                listAdapter = new CustomAdapter(Deals.this);
                                product_list = findViewById(R.id.product_list);
                                product_list.setLayoutManager(new GridLayoutManager(Deals.this, 2));
                                product_list.setAdapter(listAdapter);
                                setVisibility();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                        loading.dismiss();

                        // Network failures show the throwable's message; with a null message the
                        // text reads "null", because of the string concatenation.
                        new android.support.v7.app.AlertDialog.Builder(Deals.this)
                                .setTitle("Connection Error!")
                                .setMessage("" + t.getMessage())
                                .setNegativeButton("ok", null).show();
                    }
                });

    }

    /**
     * Keeps exactly one of the grid and the empty view visible: 0 deals shows the empty view, 1 or
     * more shows the grid.
     */
    private void setVisibility() {

        if (Constant.deals_array.length() > 0) {
            product_list.setVisibility(View.VISIBLE);
            empty_data.setVisibility(View.GONE);
        } else {
            empty_data.setVisibility(View.VISIBLE);
            product_list.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is a string; only "0" hides the badge, and any other value, such as "3", is
        // shown as is.
        if (!Constant.cart_count.equals("0")) {
            cart_bg.setVisibility(View.VISIBLE);
            cart_count.setText("" + Constant.cart_count);
        } else {
            cart_bg.setVisibility(View.GONE);
            cart_count.setText("0");
        }
    }

    /**
     * Binds each row straight from Constant.deals_array by position; the activity is kept so a row
     * tap can start the next screen.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Activity activity;

        public CustomAdapter(Activity activity) {
            this.activity = activity;
        }

        /**
         * Returning the position gives every row its own view type. RecyclerView pools holders by
         * type, so a holder is only reused for the same position, and a new row layout is inflated
         * for each distinct position.
         */
        @Override
        public int getItemViewType(final int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.deal_row, parent, false);
            return new MainListHolder(rowItem);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            MainListHolder mainHolder = (MainListHolder) holder;
            try {

                mainHolder.product_name.setTypeface(Constant.getFonts(getApplicationContext()));
                mainHolder.product_name_1.setTypeface(Constant.getFonts(getApplicationContext()));
                mainHolder.product_name_2.setTypeface(Constant.getFonts(getApplicationContext()));

                // Each row shows the title, then "Extra <deal_off>% OFF" (deal_off "15" gives
                // "Extra 15% OFF"), then the category, and loads the image from
                // Constant.product_url followed by product_image.
                mainHolder.product_name.setText(Constant.deals_array.optJSONObject(position).getString("deal_title").trim());
                mainHolder.product_name_1.setText("Extra " + Constant.deals_array.optJSONObject(position).getString("deal_off").trim() + "% OFF");
                mainHolder.product_name_2.setText(Constant.deals_array.optJSONObject(position).getString("deal_category").trim());
                Constant.setImage(Constant.product_url + Constant.deals_array.optJSONObject(position).getString("product_image"), mainHolder.product_image);

                // Set again on every bind, and the listener captures the final position, so a tap
                // reads the deal at that index when it happens.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent catProdIntent = new Intent(activity, CategoryProduct.class);

                        try {
                            // The deal is opened as a product listing with category_id "0", the
                            // deal title as its name, and the deal_id; if a key is missing, the
                            // error is printed and the intent still starts with the extras set so
                            // far.
                            catProdIntent.putExtra("category_id", "0");
                            catProdIntent.putExtra("category_name", Constant.deals_array.optJSONObject(position).getString("deal_title"));
                            catProdIntent.putExtra("deal_id", Constant.deals_array.optJSONObject(position).getString("deal_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        activity.startActivity(catProdIntent);

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // Reads the static array, so the count follows whatever getDeals last stored.
            return Constant.deals_array.length();
        }

        /**
         * Finds the row's views once at creation so binding does not repeat the lookups.
         */
        public class MainListHolder extends RecyclerView.ViewHolder {
            TextView product_name, product_name_1, product_name_2;
            ImageView product_image;

            public MainListHolder(View item) {
                super(item);
                product_name = item.findViewById(R.id.product_name);
                product_name_1 = item.findViewById(R.id.product_name_1);
                product_name_2 = item.findViewById(R.id.product_name_2);
                product_image = item.findViewById(R.id.product_image);

            }

        }
    }

}
