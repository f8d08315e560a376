/*
 * Lists the wishlist fetched for Constant.device_id and Constant.user_id and lets the user open or
 * remove its entries. onResume calls checkInternet, which either calls getWishList or shows a
 * dialog that checks again. getWishList stores the rows in the shared Constant.wishlist_array and
 * the image base URL in image_url, then rebuilds CustomAdapter and toggles the empty text. The
 * inner adapter reads rows straight from that shared array, so it is rebuilt after every reload.
 * removeWishlistItem deletes one entry by its wishlist_id and then calls getWishList to redraw.
 */
package dorretro.g99.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dorretro.g99.R;


import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The wishlist of this device and user (guests use user_id "0"), kept in Constant.wishlist_array.
 * A row opens ProductDetails; its remove action deletes the entry and reloads the list.
 */
public class MyWishList extends AppCompatActivity {
    RecyclerView recycler_view;
    TextView empty_data;
    /**
     * Base URL for product images, filled from the reply's url field and joined with each item's
     * product_image.
     */
    String image_url = "";
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wishlist);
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
        title.setText("My Wishlist");
        title.setTypeface(Constant.getFonts(getApplicationContext()));
        empty_data = (TextView) findViewById(R.id.empty_data);
        empty_data.setTypeface(Constant.getFonts(getApplicationContext()));
        empty_data.setVisibility(View.GONE);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        // No fetch here: onResume runs right after onCreate and does the first load.
        loading = Constant.getProgressBar(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, since ProductDetails can change the wishlist.
        checkInternet();
    }

    private void checkInternet() {
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            getWishList();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyWishList.this);
            builder.setTitle("No internet Connection");
            builder.setMessage("Please turn on internet connection to continue");
            builder.setCancelable(false);
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Ok re-runs the check, and the dialog cannot be dismissed any other way, so
                    // the screen keeps asking until a connection is up.
                    checkInternet();
                }
            });
            builder.create().show();
        }
    }

    private void getWishList() {
        if (!loading.isShowing()) {
            loading.show();
        }
        Constant.getUrl().getwishlist(Constant.device_id, Constant.user_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String responseData = response.body();
                Constant.logPrint("response", responseData);
                // A null body, such as from a non-2xx reply, returns before the adapter is
                // rebuilt, so the list keeps its previous rows.
                if (responseData == null) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(responseData);
                    if (obj.getString("message").equals("ok")) {
                        Constant.wishlist_array = obj.getJSONArray("result");
                        image_url = obj.optString("url");
                    } else {
                        // Any other message clears the shared array, which makes the code below
                        // show the empty text; image_url keeps its last value.
                        Constant.wishlist_array = new JSONArray();
                    }
                } catch (Exception e) {
                    // On a parse error the array keeps what it held before, and the list below is
                    // still redrawn from it.
                    e.printStackTrace();
                }
                // Sets a new adapter each time rather than calling notifyDataSetChanged; it reads
                // the array that was just set.
                recycler_view.setAdapter(new CustomAdapter());
                // Exactly one of the empty text and the list is visible: zero items shows only the
                // empty text, one or more shows only the list.
                boolean empty = Constant.wishlist_array.length() == 0;
                empty_data.setVisibility(empty ? View.VISIBLE : View.GONE);
                recycler_view.setVisibility(empty ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
                new AlertDialog.Builder(MyWishList.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }

    /**
     * Removes by wishlist_id, not product_id.
     */
    private void removeWishlistItem(final String wishlist_id) {
        if (!loading.isShowing()) {
            loading.show();
        }
        Constant.getUrl().removeWishlistItem(wishlist_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String responseData = response.body();
                Constant.logPrint("response", responseData);
                if (responseData != null) {
                    try {
                        Constant.setToast(MyWishList.this, new JSONObject(responseData).optString("notification"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs even for a null body or a parse error, so every removal reply is followed
                // by a fresh fetch of the list.
                getWishList();
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
                new AlertDialog.Builder(MyWishList.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }

    /**
     * Inner, non-static class, so rows can reach image_url, removeWishlistItem and the activity as
     * a context.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wishlist_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // optJSONObject returns null instead of throwing for an entry that is not an object,
            // and the bind then stops early.
            final JSONObject item = Constant.wishlist_array.optJSONObject(position);
            if (item == null) {
                return;
            }
            holder.product_name.setText(item.optString("product_name").trim());
            holder.product_mrp.setText("\u20B9" + item.optString("product_mrp").trim());
            // The address is image_url followed directly by product_image, so the base must
            // already end with any separator it needs.
            Constant.setImage(image_url + item.optString("product_image"), holder.product_image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyWishList.this, ProductDetails.class);
                    // ProductDetails receives the trimmed product_id as a String extra.
                    intent.putExtra("product_id", item.optString("product_id").trim());
                    startActivity(intent);
                }
            });
            holder.remove_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is final, so each row's listener removes the entry bound to that row
                    // when it was last bound.
                    removeWishlistItem(item.optString("wishlist_id"));
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the shared array at call time; the adapter matches the rows only because it
            // is rebuilt after each reload.
            return Constant.wishlist_array.length();
        }

        /**
         * Finds the row views and sets their fonts once per holder, so binding only fills in text,
         * image and listeners.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView product_name, product_mrp, remove_item;
            ImageView product_image;

            ViewHolder(View view) {
                super(view);
                product_name = (TextView) view.findViewById(R.id.product_name);
                product_mrp = (TextView) view.findViewById(R.id.product_mrp);
                remove_item = (TextView) view.findViewById(R.id.remove_item);
                product_image = (ImageView) view.findViewById(R.id.product_image);
                product_name.setTypeface(Constant.getFontsBold(getApplicationContext()));
                product_mrp.setTypeface(Constant.getFonts(getApplicationContext()));
                remove_item.setTypeface(Constant.getFonts(getApplicationContext()));
            }
        }
    }
}
