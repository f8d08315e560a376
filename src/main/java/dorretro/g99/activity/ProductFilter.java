/*
 * Narrows a product listing by attribute options and a price range, then asks the server for the
 * matching products. onCreate builds one labelled row of check boxes for each header in
 * Constant.listDataHeader, ties each box to its option object in Constant.listDataChild, and fills
 * the price fields from the last chosen range or the full one. Ticking a box writes attr_status
 * into that shared object, so the choice outlives this screen. Apply stores the range, joins the
 * ticked option names, checks the network and calls filterProduct, whose "ok" reply stores the
 * products and closes the screen.
 */
package dorretro.g99.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorretro.g99.R;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Filter for CategoryProduct's listing: the attribute options it left in Constant.listDataHeader /
 * listDataChild (attr_status "1" = chosen) and a price range. Apply replaces Constant.product_array
 * and sets filter_data, which CategoryProduct.onResume shows.
 */
public class ProductFilter extends AppCompatActivity {
    LinearLayout filter_list;
    EditText min_price, max_price;
    TextView price_txt, apply_filter;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_filter);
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
        TextView title = findViewById(R.id.title);
        title.setText("Filter");

        loading = Constant.getProgressBar(this);
        filter_list = findViewById(R.id.filter_list);
        price_txt = findViewById(R.id.price_txt);
        min_price = findViewById(R.id.min_price);
        max_price = findViewById(R.id.max_price);
        apply_filter = findViewById(R.id.apply_filter);
        TextView[] views = {title, price_txt, min_price, max_price, apply_filter};
        for (TextView view : views) {
            view.setTypeface(Constant.getFonts(getApplicationContext()));
        }
        price_txt.setTypeface(Constant.getFontsBold(getApplicationContext()));
        // Example: Constant.min "100" and Constant.max "5000" give the label "Price (100 - 5000)".
        price_txt.setText("Price (" + Constant.min + " - " + Constant.max + ")");
        // An empty selection shows the full range; otherwise the last applied values come back.
        min_price.setText(Constant.min_selected.equals("") ? Constant.min : Constant.min_selected);
        max_price.setText(Constant.max_selected.equals("") ? Constant.max : Constant.max_selected);

        for (String label : Constant.listDataHeader) {
            JSONArray options = Constant.listDataChild.get(label);
            // A header with no options array gets no row.
            if (options == null) {
                continue;
            }
            View row = getLayoutInflater().inflate(R.layout.product_filter_row, filter_list, false);
            TextView filter_label = row.findViewById(R.id.filter_label);
            filter_label.setText(label);
            filter_label.setTypeface(Constant.getFontsBold(getApplicationContext()));
            LinearLayout filter_options = row.findViewById(R.id.filter_options);
            for (int i = 0; i < options.length(); i++) {
                final JSONObject option = options.optJSONObject(i);
                // Entries that are not objects, and blank option names, get no check box, so they
                // cannot be toggled here.
                if (option == null || option.optString("attr_option").trim().equals("")) {
                    continue;
                }
                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(option.optString("attr_option"));
                checkBox.setTextColor(Color.parseColor("#212121"));
                checkBox.setTypeface(Constant.getFonts(getApplicationContext()));
                // setChecked runs before the listener is attached, so showing the saved state does
                // not write attr_status back.
                checkBox.setChecked(option.optString("attr_status").equals("1"));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // option is the same object held in Constant.listDataChild, so this write
                        // is what the Apply loop reads.
                        setStatus(option, isChecked ? "1" : "0");
                    }
                });
                filter_options.addView(checkBox);
            }
            filter_list.addView(row);
        }

        apply_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.hideKeyBoard(getApplicationContext(), max_price);
                String min_val = min_price.getText().toString().trim();
                String max_val = max_price.getText().toString().trim();
                // Blank fields fall back to the full range. For example, an empty min with max
                // "800" stores Constant.min and "800". These are stored before the request, so
                // they stay even if it fails.
                Constant.min_selected = min_val.equals("") ? Constant.min : min_val;
                Constant.max_selected = max_val.equals("") ? Constant.max : max_val;
                // Chosen option names in header order, joined by commas.
                StringBuilder search_val = new StringBuilder();
                // Example: Color with Red ticked and Blue not, and Size with M ticked, gives
                // "Red,M"; nothing ticked gives "".
                for (String label : Constant.listDataHeader) {
                    JSONArray options = Constant.listDataChild.get(label);
                    for (int i = 0; options != null && i < options.length(); i++) {
                        JSONObject option = options.optJSONObject(i);
                        if (option != null && option.optString("attr_status").equals("1")) {
                            if (search_val.length() > 0) {
                                search_val.append(",");
                            }
                            search_val.append(option.optString("attr_option"));
                        }
                    }
                }
                checkInternet(search_val.toString());
            }
        });
    }

    /**
     * Writes "1" or "0" into the shared option; the null check and the catch keep a bad entry from
     * throwing out of the check-box listener.
     */
    private static void setStatus(JSONObject option, String status) {
        try {
            if (option != null) {
                option.put("attr_status", status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkInternet(String search_val) {
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            filterProduct(search_val);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

    private void filterProduct(String search_val) {
        if (!loading.isShowing()) {
            loading.show();
        }
        // Sends the joined option names together with the category, deal and user values held in
        // Constant and the stored price range.
        Constant.getUrl().filterProduct(search_val, Constant.category_id_string, Constant.deal_id,
                Constant.user_id, Constant.min_selected, Constant.max_selected).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String resp = response.body();
                Constant.logPrint("response", resp);
                if (resp != null && !resp.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.getString("message").equals("ok")) {
                            // The product array, url and "Yes" flag are all set before finish, so
                            // whichever screen comes back next sees them together.
                            Constant.product_array = jsonObject.getJSONArray("result");
                            Constant.product_url = jsonObject.getString("url");
                            Constant.filter_data = "Yes";
                            finish();
                        } else {
                            // On any other message the screen stays open with the server text, or
                            // "No product found" if it gives none; the ticks and range already
                            // stored stay set.
                            Constant.setToast(ProductFilter.this, jsonObject.optString("notification", "No product found"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
                // Appending "" shows the text "null" when the failure has no message.
                new AlertDialog.Builder(ProductFilter.this)
                        .setTitle("Connection Error!")
                        .setMessage(t.getMessage() + "")
                        .setNegativeButton("ok", null).show();
            }
        });
    }
}
