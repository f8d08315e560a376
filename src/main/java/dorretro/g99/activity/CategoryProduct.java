/*
 * Shows a two-column grid of products for the category, deal or brand named in the launching
 * intent, fetched over Retrofit, and keeps the results in Constant's static fields, where other
 * screens can read and change them. onCreate clears the shared arrays, checkInternet stores a
 * request in the call field, and getCategories sends a clone of it. Each response fills the
 * product array, the filter headers and options, the price range, and the horizontal chips of
 * child categories or brands. Sorting reorders Constant.product_array locally, except "Newest",
 * which sends the request again. Both adapters read the static arrays at bind time, so every
 * change to them is followed by a new adapter.
 */
package dorretro.g99.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorretro.g99.R;
import dorretro.g99.session.SessionManager;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryProduct extends AppCompatActivity {
    /**
     * Id sent to the server. A chip tap replaces it with a child category id or a brand id and
     * copies it into Constant.category_id_string.
     */
    String category_id_string = "";
    String category_name_string = "";
    /**
     * "-1" selects the brand endpoint in checkInternet and tells getCategories to leave the chip
     * arrays as they are. Any chip tap sets it to "-1".
     */
    String deal_id = "";
    /**
     * Current sort choice: "0" none yet, "1" popularity, "2" price low to high, "3" price high to
     * low, "4" newest. showSortDialog uses it to pre-check the matching radio button.
     */
    String radio_click = "0";
    TextView filter_txt, sort_txt;
    /**
     * Replaced by a new instance after every change to Constant.product_array, instead of being
     * notified of the change.
     */
    CustomAdapter listAdapter;
    LinearLayout main_bg, empty_data;
    RecyclerView product_list, category_recycle;
    SessionManager sessionManager;
    TextView cart_count;

    ProgressDialog loading;

    CustomAdapterCategory customAdapterCategory;
    /**
     * Position of the highlighted chip, or -1 for none. Chip taps set it, and onResume resets it
     * when a filter result is pending.
     */
    Integer row_index = -1;

    /**
     * Request template that is never executed itself; getCategories sends a clone. It is set in
     * checkInternet and on chip taps, and checkInternetRefresh reuses whatever is stored here.
     */
    Call<String> call = null;

    /**
     * Wires the toolbar and the sort, filter and cart buttons, reads the intent extras, resets the
     * shared product and chip state, then starts the first fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_product);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The default activity title is blanked; the category name goes into the layout's own
        // title view further down.
        this.setTitle("");

        sort_txt = (TextView) findViewById(R.id.sort_txt);
        filter_txt = (TextView) findViewById(R.id.filter_txt);

        sort_txt.setTypeface(Constant.getFontsBold(getApplicationContext()));
        filter_txt.setTypeface(Constant.getFontsBold(getApplicationContext()));

        LinearLayout goForSort = (LinearLayout) findViewById(R.id.goForSort);
        goForSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.logPrint("radio_click", radio_click);
                showSortDialog();
            }
        });

        LinearLayout goForFilter = (LinearLayout) findViewById(R.id.goForFilter);
        goForFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed. On return, onResume looks at Constant.filter_data to
                // decide whether to refresh the chip and empty-state views.
                Intent toFilter = new Intent(CategoryProduct.this, ProductFilter.class);
                CategoryProduct.this.startActivity(toFilter);
            }
        });

        main_bg = (LinearLayout) findViewById(R.id.main_bg);
        empty_data = (LinearLayout) findViewById(R.id.empty_data);

        // Both stay hidden until setVisibility runs after the first parsed response, so neither
        // the grid nor the empty message flashes while loading.
        main_bg.setVisibility(View.GONE);
        empty_data.setVisibility(View.GONE);

        cart_count = (TextView) findViewById(R.id.cart_count);

        ImageView go_to_basket = (ImageView) findViewById(R.id.go_to_basket);
        go_to_basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toCart = new Intent(CategoryProduct.this, Cart.class);
                CategoryProduct.this.startActivity(toCart);
            }
        });

        sessionManager = new SessionManager(getApplicationContext());

        loading = Constant.getProgressBar(this);
        TextView title = (TextView) findViewById(R.id.title);
        TextView empty_title = (TextView) findViewById(R.id.empty_title);
        empty_title.setTypeface(Constant.getFontsBold(getApplicationContext()));
        Intent in = getIntent();
        category_id_string = in.getStringExtra("category_id");
        category_name_string = in.getStringExtra("category_name");
        deal_id = in.getStringExtra("deal_id");

        // Copied into Constant so code outside this activity can read the current ids. Chip taps
        // later update both copies together.
        Constant.category_id_string = category_id_string;
        Constant.deal_id = deal_id;

        title.setTypeface(Constant.getFonts(getApplicationContext()));
        title.setText(category_name_string);

        Constant.logPrint("category_id_string", category_id_string + " jjjjj");

        // "No" means no filter result is pending, so onResume skips its chip and empty-state block
        // until another screen changes this value.
        Constant.filter_data = "No";

        // The shared product array and chips are emptied before the adapter is attached. Until the
        // first response, the grid shows nothing rather than a list left from an earlier screen.
        Constant.product_array = new JSONArray();
        Constant.childcategory = new JSONArray();
        Constant.resBrandInfo = new JSONArray();

        category_recycle = (RecyclerView) findViewById(R.id.category_recycle);
        listAdapter = new CustomAdapter(this);
        product_list = (RecyclerView) findViewById(R.id.product_list);
        product_list.setLayoutManager(new GridLayoutManager(this, 2));
        product_list.setAdapter(listAdapter);

        // The chip row stays hidden until setCategory finds child categories or brands in a
        // response.
        category_recycle.setVisibility(View.GONE);

        // Must come after the loading dialog is created above, because getCategories shows that
        // dialog at once.
        checkInternet();
    }

    /**
     * Builds a bottom DialogPlus from sort_dialog and pre-checks the radio button that matches
     * radio_click. Only the text labels carry listeners: each records its choice, closes the
     * dialog, and then either reorders Constant.product_array and rebuilds the grid, or refetches
     * for "Newest".
     */
    private void showSortDialog() {
        final DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.sort_dialog))
                .create();
        TextView popular_txt = (TextView) dialog.getHolderView().findViewById(R.id.popular_txt);
        TextView low_to_high_txt = (TextView) dialog.getHolderView().findViewById(R.id.low_to_high_txt);
        TextView high_to_low_txt = (TextView) dialog.getHolderView().findViewById(R.id.high_to_low_txt);
        TextView newest_txt = (TextView) dialog.getHolderView().findViewById(R.id.newest_txt);
        TextView sort_by = (TextView) dialog.getHolderView().findViewById(R.id.sort_by);

        popular_txt.setTypeface(Constant.getFontsBold(getApplicationContext()));
        low_to_high_txt.setTypeface(Constant.getFontsBold(getApplicationContext()));
        high_to_low_txt.setTypeface(Constant.getFontsBold(getApplicationContext()));
        newest_txt.setTypeface(Constant.getFontsBold(getApplicationContext()));
        sort_by.setTypeface(Constant.getFonts(getApplicationContext()));

        AppCompatRadioButton popular = (AppCompatRadioButton) dialog.getHolderView().findViewById(R.id.popular);
        AppCompatRadioButton low_to_high = (AppCompatRadioButton) dialog.getHolderView().findViewById(R.id.low_to_high);
        AppCompatRadioButton high_to_low = (AppCompatRadioButton) dialog.getHolderView().findViewById(R.id.high_to_low);
        AppCompatRadioButton newest = (AppCompatRadioButton) dialog.getHolderView().findViewById(R.id.newest);

        // The initial "0" matches no case, so the first time the dialog opens no option is
        // checked.
        switch (radio_click) {
            case "1":
                popular.setChecked(true);
                break;
            case "2":
                low_to_high.setChecked(true);
                break;
            case "3":
                high_to_low.setChecked(true);
                break;
            case "4":
                newest.setChecked(true);
                break;
        }

        // setButtonTintList exists only from API 21; older devices keep the default radio tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popular.setButtonTintList(Constant.getColorState());
            low_to_high.setButtonTintList(Constant.getColorState());
            high_to_low.setButtonTintList(Constant.getColorState());
            newest.setButtonTintList(Constant.getColorState());
        }
        popular.invalidate();

        popular_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radio_click = "1";
                dialog.dismiss();

                // Ratings are sorted ascending, then reversed below. Example: ratings 3, 4.5 and 0
                // sort to 0, 3, 4.5 and are rebuilt as 4.5, 3, 0.
                Constant.product_array = sortJsonArray(Constant.product_array, "product_rating");

                // reverse the ascending sort to get highest rating first
                JSONArray newArray = new JSONArray();
                for (int i = (Constant.product_array.length() - 1); i >= 0; i--) {
                    try {
                        newArray.put(Constant.product_array.getJSONObject(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Constant.product_array = newArray;
                // A new adapter and layout manager make the grid read the reordered static array
                // from its first item.
                listAdapter = new CustomAdapter(CategoryProduct.this);
                product_list = (RecyclerView) findViewById(R.id.product_list);
                product_list.setLayoutManager(new GridLayoutManager(CategoryProduct.this, 2));
                product_list.setAdapter(listAdapter);
            }
        });
        low_to_high_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radio_click = "2";
                dialog.dismiss();

                // Prices are compared by value from product_mrp, lowest first.
                Constant.product_array = sortJsonArray(Constant.product_array, "product_mrp");

                // Same rebuild as for popularity. Without it, the grid would keep showing rows
                // bound from the old order.
                listAdapter = new CustomAdapter(CategoryProduct.this);
                product_list = (RecyclerView) findViewById(R.id.product_list);
                product_list.setLayoutManager(new GridLayoutManager(CategoryProduct.this, 2));
                product_list.setAdapter(listAdapter);
            }
        });
        high_to_low_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radio_click = "3";
                dialog.dismiss();

                // Example: product_mrp values "499", "99.5" and "1299" sort by value to 99.5, 499,
                // 1299, which the loop below turns into 1299, 499, 99.5. Compared as strings,
                // "1299" would have come before "499".
                Constant.product_array = sortJsonArray(Constant.product_array, "product_mrp");

                // reverse the ascending sort to get highest price first
                JSONArray newArray = new JSONArray();
                for (int i = (Constant.product_array.length() - 1); i >= 0; i--) {
                    try {
                        newArray.put(Constant.product_array.getJSONObject(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Constant.product_array = newArray;
                listAdapter = new CustomAdapter(CategoryProduct.this);
                product_list = (RecyclerView) findViewById(R.id.product_list);
                product_list.setLayoutManager(new GridLayoutManager(CategoryProduct.this, 2));
                product_list.setAdapter(listAdapter);
            }
        });
        newest_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radio_click = "4";
                dialog.dismiss();
                // No local sort is done. The stored call is sent again and the grid shows the
                // server's order. That response also resets the price range and the filter
                // options.
                checkInternetRefresh();
            }
        });
        dialog.show();
    }

    /**
     * Chooses the endpoint from deal_id, stores the request in call and fetches. With no network,
     * a dialog that cannot be cancelled appears, and its Ok runs this check again, so the screen
     * waits until a connection is available.
     */
    private void checkInternet() {
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            Constant.logPrint("category_id_string", category_id_string);
            Constant.logPrint("user_id", Constant.user_id);
            // With "-1", category_id_string is sent as the id for the brand endpoint; any other
            // deal_id goes with it to the category endpoint.
            if (deal_id.equals("-1")) {
                call = Constant.getUrl().getBrandProduct(category_id_string, Constant.user_id);
            } else {
                call = Constant.getUrl().getCategoriesProduct(category_id_string, deal_id, Constant.user_id);
            }
            getCategories();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("No internet Connection");
            alertDialog.setMessage("Please turn on internet connection to continue");
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    checkInternet();
                }
            });
            alertDialog.create().show();
        }
    }

    /**
     * Same network check as checkInternet, but the stored call is not rebuilt. It re-sends
     * whatever onCreate or the last chip tap stored, and its Ok retry loops the same way.
     */
    private void checkInternetRefresh() {
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            Constant.logPrint("category_id_string", category_id_string);
            Constant.logPrint("user_id", Constant.user_id);
            getCategories();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("No internet Connection");
            alertDialog.setMessage("Please turn on internet connection to continue");
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    checkInternetRefresh();
                }
            });
            alertDialog.create().show();
        }
    }

    /**
     * Sends a clone of the stored call and, on a parsed response, updates the static product,
     * filter, price and chip state, then rebuilds both lists and the empty view. A null body
     * offers a retry; a network failure only reports the error.
     */
    private void getCategories() {
        // Shown only if not already visible.
        if (!loading.isShowing()) {
            loading.show();
        }
        // A Retrofit Call can be executed only once, so each request clones the stored call. This
        // lets the same call be re-sent on the Null Response retry, on "Newest" and on chip taps.
        call.clone().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String resp = response.body();
                Constant.logPrint("response", resp);
                if (resp != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(resp);

                        String message = jsonObject.getString("message");
                        List<String> listDataHeader = new ArrayList<>();
                        HashMap<String, JSONArray> listDataChild = new HashMap<>();
                        // "message" and "filter" are read before the status check. If either is
                        // missing, the outer catch skips everything below, and the grid and
                        // visibility stay as they were.
                        JSONArray resArra = jsonObject.getJSONArray("filter");
                        try {
                            for (int i = 0; i < resArra.length(); i++) {
                                listDataHeader.add(resArra.getJSONObject(i).getString("attr_label"));
                                // Example: "Red,Blue" becomes
                                // [{attr_option:"Red",attr_status:"0"},
                                // {attr_option:"Blue",attr_status:"0"}], with every option
                                // starting unselected. Parts are not trimmed, so "Red, Blue" keeps
                                // " Blue". An empty string still gives one empty option.
                                String resArr[] = resArra.getJSONObject(i).getString("attr_option").split(",");
                                JSONArray attr_option = new JSONArray();
                                for (String re : resArr) {
                                    JSONObject jb = new JSONObject();
                                    jb.put("attr_option", re);
                                    jb.put("attr_status", "0");
                                    attr_option.put(jb);
                                }
                                // Keyed by label. If two filters share a label, both headers stay
                                // in the list but the map keeps only the later options.
                                listDataChild.put(listDataHeader.get(i), attr_option);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Constant.listDataHeader = listDataHeader;
                        Constant.listDataChild = listDataChild;

                        // Any message other than "ok" empties the product list. The chip arrays
                        // are cleared only when deal_id is not "-1".
                        if (message.equals("ok")) {
                            Constant.product_url = jsonObject.getString("url");
                            Constant.max = jsonObject.getString("max");
                            Constant.min = jsonObject.getString("min");
                            // Each successful response resets the selected price range to the full
                            // range the server sent.
                            Constant.min_selected = "" + Constant.min;
                            Constant.max_selected = "" + Constant.max;
                            Constant.product_array = jsonObject.getJSONArray("result");
                            // When deal_id is "-1" (a brand fetch or any fetch after a chip tap),
                            // the existing chip arrays are kept, so the chip row still lists the
                            // same choices after a tap.
                            if (!deal_id.equals("-1")) {
                                Constant.childcategory = jsonObject.getJSONArray("childcategory");
                                Constant.resBrandInfo = jsonObject.getJSONArray("resBrandInfo");
                            }
                        } else {
                            Constant.product_array = new JSONArray();
                            if (!deal_id.equals("-1")) {
                                Constant.resBrandInfo = new JSONArray();
                                Constant.childcategory = new JSONArray();
                            }
                        }

                        // Chips are rebuilt first. setVisibility runs last because it uses the
                        // product_list reference assigned just above it.
                        setCategory();

                        listAdapter = new CustomAdapter(CategoryProduct.this);
                        product_list = (RecyclerView) findViewById(R.id.product_list);
                        product_list.setLayoutManager(new GridLayoutManager(CategoryProduct.this, 2));
                        product_list.setAdapter(listAdapter);
                        setVisibility();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Retrofit leaves the body null for a non-successful HTTP response. Ok
                    // re-sends the same stored call.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(CategoryProduct.this);
                    alertDialog.setTitle("Null Response");
                    alertDialog.setMessage("Please try again");
                    alertDialog.setCancelable(false);
                    alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getCategories();
                        }
                    });
                    alertDialog.create().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
                new AlertDialog.Builder(CategoryProduct.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }

    /**
     * Shows the chip row only when there are brands or child categories, and rebuilds its adapter
     * on every response. It then scrolls back to the highlighted chip, so a refetch does not
     * scroll the selection out of view.
     */
    private void setCategory() {
        if (Constant.resBrandInfo.length() == 0 && Constant.childcategory.length() == 0) {
            category_recycle.setVisibility(View.GONE);
        } else {
            category_recycle.setVisibility(View.VISIBLE);
        }

        customAdapterCategory = new CustomAdapterCategory(this);
        category_recycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        category_recycle.setHasFixedSize(true);
        category_recycle.setAdapter(customAdapterCategory);
        if (row_index > -1) {
            category_recycle.scrollToPosition(row_index);
        }
    }

    /**
     * Makes the grid and the empty message exclusive, based on the current length of
     * Constant.product_array.
     */
    private void setVisibility() {
        if (Constant.product_array.length() > 0) {
            main_bg.setVisibility(View.VISIBLE);
            product_list.setVisibility(View.VISIBLE);
            empty_data.setVisibility(View.GONE);
        } else {
            empty_data.setVisibility(View.VISIBLE);
            product_list.setVisibility(View.GONE);
            main_bg.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the objects out of the array, sorts them ascending by the numeric value of key, and
     * returns a new JSONArray. The input array is not reordered.
     */
    public static JSONArray sortJsonArray(JSONArray array, final String key) {
        List<JSONObject> jsons = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            try {
                // An entry that is not a JSON object is skipped, so the result can be shorter than
                // the input.
                jsons.add(array.getJSONObject(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Collections.sort is stable, so products with equal values keep their server order. The
        // reversals in "Popularity" and "High to Low" then flip the order of those ties as well.
        Collections.sort(jsons, new Comparator<JSONObject>() {

            @Override
            public int compare(JSONObject a, JSONObject b) {
                // Prices and ratings such as "99.5" and "4.5" are compared by value. If a value
                // fails to parse, it stays 0. If "a" fails, "b" is never parsed, and the pair
                // compares equal.
                double valA = 0;
                double valB = 0;
                try {
                    valA = Double.parseDouble(a.getString(key));
                    valB = Double.parseDouble(b.getString(key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (valA > valB) return 1;
                else if (valA < valB) return -1;
                else return 0;
            }
        });
        return new JSONArray(jsons);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // "0" hides the badge; any other string is shown as it is.
        if (!Constant.cart_count.equals("0")) {
            cart_count.setVisibility(View.VISIBLE);
            cart_count.setText("" + Constant.cart_count);
        } else {
            cart_count.setVisibility(View.GONE);
            cart_count.setText("0");
        }
        Constant.logPrint("cart_count", Constant.cart_count);

        // Any value other than "No" counts as a pending filter result, and nothing here resets it,
        // so the block runs again on every later resume. Unlike setVisibility, main_bg stays
        // visible even when the list is empty.
        if (!Constant.filter_data.equals("No")) {
            row_index = -1;
            customAdapterCategory.notifyDataSetChanged();
            if (Constant.product_array.length() > 0) {
                empty_data.setVisibility(View.GONE);
                product_list.setVisibility(View.VISIBLE);
            } else {
                empty_data.setVisibility(View.VISIBLE);
                product_list.setVisibility(View.GONE);
            }
            main_bg.setVisibility(View.VISIBLE);
        }

        listAdapter = new CustomAdapter(this);
        product_list = (RecyclerView) findViewById(R.id.product_list);
        product_list.setLayoutManager(new GridLayoutManager(this, 2));
        product_list.setAdapter(listAdapter);
    }

    /**
     * Binds each entry of Constant.product_array into a product_row cell. The launching activity
     * is kept to start ProductDetails.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Activity activity;

        public CustomAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View categoryView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_row, parent, false);
            RecyclerView.ViewHolder listHolder = new MainListHolder(categoryView);
            return listHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final MainListHolder mainListHolder = (MainListHolder) viewHolder;
            try {
                mainListHolder.product_name.setTypeface(Constant.getFonts(CategoryProduct.this.getApplicationContext()));
                mainListHolder.product_rating.setTypeface(Constant.getFonts(CategoryProduct.this.getApplicationContext()));
                mainListHolder.product_order.setTypeface(Constant.getFonts(CategoryProduct.this.getApplicationContext()));
                mainListHolder.product_mrp.setTypeface(Constant.getFontsBold(CategoryProduct.this.getApplicationContext()));
                mainListHolder.product_msp.setTypeface(Constant.getFontsBold(CategoryProduct.this.getApplicationContext()));
                mainListHolder.product_name.setText(Constant.product_array.optJSONObject(position).getString("product_name").trim());
                // Both prices get the same currency sign prefix and are trimmed.
                mainListHolder.product_mrp.setText("\u20b9" + Constant.product_array.optJSONObject(position).getString("product_mrp").trim());
                mainListHolder.product_msp.setText("\u20b9" + Constant.product_array.optJSONObject(position).getString("product_msp").trim());
                mainListHolder.product_order.setText(Constant.product_array.optJSONObject(position).getString("product_order") + " Reviews");
                // product_msp is always drawn struck through. It is shown only when a percent-off
                // string exists.
                mainListHolder.product_msp.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // A rating above 0 shows the rating badge; 0 shows the rate_this prompt instead.
                if (Double.parseDouble(Constant.product_array.optJSONObject(position).getString("product_rating")) > 0) {
                    mainListHolder.rate_bg.setVisibility(View.VISIBLE);
                    mainListHolder.rate_this.setVisibility(View.GONE);
                } else {
                    mainListHolder.rate_bg.setVisibility(View.GONE);
                    mainListHolder.rate_this.setVisibility(View.VISIBLE);
                }
                String product_cashback = Constant.product_array.getJSONObject(position).getString("product_cashback").trim();
                // An empty or blank cashback hides its label, so a recycled cell does not keep an
                // earlier product's text.
                if (product_cashback.equals("")) {
                    mainListHolder.product_cashback.setVisibility(View.GONE);
                } else {
                    mainListHolder.product_cashback.setVisibility(View.VISIBLE);
                    mainListHolder.product_cashback.setText("" + product_cashback);
                }
                String percent_off_string = Constant.product_array.getJSONObject(position).getString("percent_off_string").trim();
                Constant.logPrint("percent_off_string", percent_off_string);
                if (percent_off_string.equals("")) {
                    mainListHolder.percent_off_string.setVisibility(View.GONE);
                    mainListHolder.product_msp.setVisibility(View.GONE);
                } else {
                    mainListHolder.percent_off_string.setVisibility(View.VISIBLE);
                    mainListHolder.percent_off_string.setText(percent_off_string);
                    mainListHolder.product_msp.setVisibility(View.VISIBLE);
                }
                mainListHolder.rate_this.setTypeface(Constant.getFonts(CategoryProduct.this.getApplicationContext()));
                mainListHolder.product_rating.setText(Constant.product_array.optJSONObject(position).getString("product_rating").trim());

                Constant.setImage(Constant.product_url + Constant.product_array.optJSONObject(position)
                        .getString("product_image"), mainListHolder.product_image);

                final String wishliststatus = Constant.product_array.optJSONObject(position).getString("wishlist_status").trim();
                if (wishliststatus.equals("0")) {
                    mainListHolder.addtowishlist.setImageResource(R.drawable.heart);
                } else {
                    mainListHolder.addtowishlist.setImageResource(R.drawable.wishfillheart);
                }

                // For user_id "0" the heart is hidden, so no wishlist request can be sent.
                if (Constant.user_id.equals("0")) {
                    mainListHolder.addtowishlist.setVisibility(View.GONE);
                } else {
                    mainListHolder.addtowishlist.setVisibility(View.VISIBLE);
                }

                // Acts only when the status was "0" at bind time; a filled heart does nothing. The
                // local entry is marked "1" right away, without waiting for the server, so later
                // binds show it filled. A second tap before the next bind sends another request.
                mainListHolder.addtowishlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (wishliststatus.equals("0")) {
                                addToWishList(Constant.product_array.optJSONObject(position).getString("product_id").trim()
                                        , Constant.user_id, Constant.device_id);
                                mainListHolder.addtowishlist.setImageResource(R.drawable.wishfillheart);
                                Constant.product_array.optJSONObject(position).put("wishlist_status", "1");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                mainListHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(activity, ProductDetails.class);
                        try {
                            i.putExtra("product_id", Constant.product_array.optJSONObject(position).getString("product_id"));
                            // The tapped position is stored in Constant before ProductDetails
                            // opens; only product_id travels in the intent.
                            Constant.product_position = position;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        activity.startActivity(i);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return Constant.product_array.length();
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so a cell is reused only for the same position.
            return position;
        }

        public class MainListHolder extends RecyclerView.ViewHolder {
            TextView product_name;
            TextView product_rating;
            TextView product_mrp, product_msp;
            TextView product_order;
            ImageView product_image;
            ImageView addtowishlist;
            LinearLayout rate_bg;
            TextView rate_this;
            TextView percent_off_string;
            TextView product_cashback;

            public MainListHolder(View itemView) {
                super(itemView);
                this.product_name = itemView.findViewById(R.id.product_name);
                this.product_mrp = itemView.findViewById(R.id.product_mrp);
                this.product_msp = itemView.findViewById(R.id.product_msp);
                this.product_rating = itemView.findViewById(R.id.product_rating);
                this.product_image = itemView.findViewById(R.id.product_image);
                this.product_order = itemView.findViewById(R.id.product_order);
                this.addtowishlist = itemView.findViewById(R.id.addtowishlist);
                this.rate_bg = itemView.findViewById(R.id.rate_bg);
                this.rate_this = itemView.findViewById(R.id.rate_this);
                this.percent_off_string = itemView.findViewById(R.id.percent_off_string);
                this.product_cashback = itemView.findViewById(R.id.product_cashback);
            }
        }
    }

    /**
     * Sends one add request and shows the server's "notification" as a toast. A null body offers a
     * retry with the same arguments; a network failure only reports the error.
     */
    private void addToWishList(String product_id, String user_id, String device_id) {
        // This local call hides the field, so the stored listing request is not affected.
        Call<String> call = Constant.getUrl().addtowishlist(product_id, user_id, device_id);
        call.clone().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                String resp = response.body();
                Constant.logPrint("response", resp);
                if (resp != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(resp);
                        String notification = jsonObject.getString("notification");
                        Toast.makeText(CategoryProduct.this, notification, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(CategoryProduct.this);
                    alertDialog.setTitle("Null Response");
                    alertDialog.setMessage("Please try again");
                    alertDialog.setCancelable(false);
                    alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            dialog.dismiss();
                            addToWishList(product_id, user_id, device_id);
                        }
                    });
                    alertDialog.create().show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                new AlertDialog.Builder(CategoryProduct.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null).show();
            }
        });
    }

    /**
     * Horizontal chips built from Constant.childcategory when it is non-empty, otherwise from
     * Constant.resBrandInfo. Tapping a chip highlights it and refetches the grid for that child
     * category or brand.
     */
    public class CustomAdapterCategory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Activity activity;

        public CustomAdapterCategory(Activity activity) {
            this.activity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View categoryView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_category_row, parent, false);
            RecyclerView.ViewHolder listHolder = new MainListHolder(categoryView);
            return listHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            MainListHolder mainListHolder = (MainListHolder) viewHolder;
            try {
                // childcategory takes precedence when both arrays have entries, as in
                // getItemCount, so positions always index the same array.
                if (Constant.childcategory.length() > 0) {
                    mainListHolder.section_label_psc.setText(Constant.childcategory.getJSONObject(position).getString("category_name"));
                } else if (Constant.resBrandInfo.length() > 0) {
                    mainListHolder.section_label_psc.setText(Constant.resBrandInfo.getJSONObject(position).getString("brand_name"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The label's background drawable is recoloured in place: orange with white text for
            // row_index, grey with black text for every other chip.
            GradientDrawable gradientDrawable = (GradientDrawable) mainListHolder.section_label_psc.getBackground();
            if (row_index == position) {
                mainListHolder.section_label_psc.setTextColor(Color.parseColor("#ffffff"));
                gradientDrawable.setColor(Color.parseColor("#F3612E"));
            } else {
                mainListHolder.section_label_psc.setTextColor(Color.parseColor("#000000"));
                gradientDrawable.setColor(Color.parseColor("#cccccc"));
            }

            mainListHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: tapping chip 2 of childcategory sets row_index to 2 and
                    // category_id_string to that entry's category_id, then builds
                    // getCategoriesProduct(id, "-1", user_id). Because deal_id is now "-1", the
                    // response leaves the chip arrays unchanged.
                    row_index = position;
                    customAdapterCategory.notifyDataSetChanged();
                    try {
                        deal_id = "-1";
                        if (Constant.childcategory.length() > 0) {
                            category_id_string = Constant.childcategory.getJSONObject(position).getString("category_id");
                            call = Constant.getUrl().getCategoriesProduct(category_id_string, deal_id, Constant.user_id);
                        } else if (Constant.resBrandInfo.length() > 0) {
                            category_id_string = Constant.resBrandInfo.getJSONObject(position).getString("brand_id");
                            call = Constant.getUrl().getBrandProduct(category_id_string, Constant.user_id);
                        }
                        Constant.category_id_string = category_id_string;
                        Constant.deal_id = deal_id;
                        // checkInternetRefresh is used so the call built just above is sent,
                        // rather than one rebuilt from deal_id.
                        checkInternetRefresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            if (Constant.childcategory.length() > 0) {
                return Constant.childcategory.length();
            } else if (Constant.resBrandInfo.length() > 0) {
                return Constant.resBrandInfo.length();
            } else {
                return 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Each chip position gets its own view type, so a holder is reused only for the same
            // position.
            return position;
        }

        public class MainListHolder extends RecyclerView.ViewHolder {

            TextView section_label_psc;
            LinearLayout row_linearlayout;
            View indicator;

            public MainListHolder(View itemView) {
                super(itemView);
                this.section_label_psc = (TextView) itemView.findViewById(R.id.section_label_psc);
                this.row_linearlayout = itemView.findViewById(R.id.row_category);
            }
        }
    }
}
