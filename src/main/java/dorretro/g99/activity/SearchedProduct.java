/*
 * Shows a search screen whose list starts with a header row, followed by one row per category from
 * Constant.category_array. The header holds a nested list of products that match the text typed
 * into the toolbar SearchView. Each text change trims the query, stores it in from_server and
 * requests matching products. Only the reply for the latest query replaces the shared
 * Constant.search_product_array and refreshes the outer adapter, whose header bind then builds a
 * fresh CustomAdapterProduct and shows or hides the result label and the empty message. Tapping a
 * product opens ProductDetails and tapping a category opens CategoryProduct, each after the
 * keyboard is hidden. The search view and its text field exist only after onCreateOptionsMenu has
 * run.
 */
package dorretro.g99.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import dorretro.g99.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchedProduct extends AppCompatActivity {

    RecyclerView recycler_view;
    Toolbar toolbar;
    ProgressDialog loading;
    /**
     * Set in onCreateOptionsMenu and passed to Constant.hideKeyBoard by row clicks, so it stays
     * null until the menu has been created.
     */
    EditText searchEditText;
    TextView title;
    /**
     * Last trimmed query typed. An empty value means nothing has been searched yet, which hides
     * the header's label and empty message, and replies whose query differs from it are ignored.
     */
    String from_server ="";



    /**
     * Outer adapter with the header at position 0 and categories after it; it is notified after
     * each accepted search reply.
     */
    CustomAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_product);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Clears results that an earlier visit left in the shared static array, so the header's
        // nested list starts empty.
        Constant.search_product_array = new JSONArray();

        setTitle("Search product");

        loading= Constant.getProgressBar(this);

        adapter = new CustomAdapter(this);

        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        // A one-column grid lays the rows out like a vertical list.
        recycler_view.setLayoutManager(new GridLayoutManager(this, 1));
        recycler_view.setHasFixedSize(true);
        recycler_view.setAdapter(adapter);


    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        // Looks up the searchable configuration registered for this activity and applies it to the
        // SearchView.
        search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));


        // Reaches the SearchView's inner text field through the appcompat view id, both to set its
        // hint and to hide the keyboard later.
        searchEditText = (EditText) search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        searchEditText.setHint("Search here");

        search.setFocusable(true);
        search.setIconified(true);
        search.setPadding(0, 0, 0, 0);
        // Installs the text listener that drives every search request.
        search(search);
        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);

    }

    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling;
                // searching already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query_text) {
                // Sends one request per change, including one for an empty query once the text is
                // cleared. from_server is set on the next line, and each callback compares its own
                // query with it.
                getProduct(query_text.trim());
                from_server=query_text.trim();
                return true;
            }
        });
    }

    private void getProduct(final String search_val) {
        Constant.getUrl().searchedProduct(search_val).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String responseObj = response.body();
                Constant.logPrint("response",responseObj);
                // An empty or null body, or a reply to an earlier query, leaves the previous results
                // and the list untouched.
                if (responseObj != null && !responseObj.equals("") && search_val.equals(from_server)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseObj);
                        String message = jsonObject.getString("message");
                        if(message.equals("ok")) {
                            // The server's result array replaces the shared list that the header's
                            // nested adapter reads.
                            Constant.search_product_array = jsonObject.getJSONArray("result");

                        } else {
                            // Any message other than "ok" clears the results, so the header shows
                            // its empty message for the current query.
                            Constant.search_product_array = new JSONArray();
                        }
                        // Rebinds the outer list; the header bind builds a new nested adapter over
                        // the updated array.
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // Malformed JSON or a missing "message" or "result" key ends up here, and
                        // the list keeps its earlier contents.
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // Only the query now in the box reports its failure.
                if (!search_val.equals(from_server)) {
                    return;
                }
                // SocketTimeoutException is itself an IOException, so it takes the dialog branch
                // below. Only java.util.concurrent.TimeoutException reaches the immediate retry.
                if (t instanceof IOException || t instanceof SocketTimeoutException || t instanceof TimeoutException) {
                    if(t instanceof IOException) {
                        // The dialog cannot be cancelled, so the user must press ok, which repeats
                        // the same query.
                        AlertDialog noInternetDialog = new AlertDialog.Builder(SearchedProduct.this)
                                .setTitle("No Internet Connection..")
                                .setMessage("Please check your internet connection and try again.")
                                .setCancelable(false)
                                .setNegativeButton("ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        getProduct(search_val);
                                    }
                                }).create();
                        noInternetDialog.show();
                        // The button exists only once the dialog is shown, so its color is set
                        // after show().
                        noInternetDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
                    } else {
                        // Retries the same query at once.
                        getProduct(search_val);
                    }

                }
                else {
                    // Any other failure shows its message, and ok only closes the dialog.
                    new AlertDialog.Builder(SearchedProduct.this)
                            .setTitle("Connection Error!")
                            .setMessage("" + t.getMessage())
                            .setNegativeButton("ok", null)
                            .show();
                }

            }
        });
    }


    /**
     * Lists the products in Constant.search_product_array inside the header row. It reads the
     * shared array directly, so a replaced array appears after the next notify or rebuild.
     */
    public class CustomAdapterProduct extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Activity activity;

        public CustomAdapterProduct(Activity activity) {
            this.activity = activity;
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.searched_product_row, parent, false);
            return new MainListHolder(view);
        }

        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            MainListHolder listHolder = (MainListHolder) holder;
            // The last product hides its divider; with 4 results, position 3 is the last.
            if (position == Constant.search_product_array.length()-1) {
                listHolder.footer_line.setVisibility(View.GONE);
            } else {
                listHolder.footer_line.setVisibility(View.VISIBLE);
            }

            try {
                JSONObject jsonObject = Constant.search_product_array.getJSONObject(position);
                listHolder.item_name.setText(jsonObject.getString("product_name").trim());
                listHolder.item_name.setTypeface(Constant.getFonts(getApplicationContext()));
                listHolder.item_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Constant.hideKeyBoard(getApplicationContext(), searchEditText);

                        Intent intent = new Intent(activity, ProductDetails.class);

                        try {

                            // Reads the product from the shared array at click time. If the id
                            // cannot be read, ProductDetails starts without it.
                            intent.putExtra("product_id", Constant.search_product_array.optJSONObject(position).getString("product_id"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        activity.startActivity(intent);

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public int getItemCount() {
            return Constant.search_product_array.length();
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so a holder is reused only for the same
            // position; onCreateViewHolder ignores the type.
            return position;
        }


        public class MainListHolder extends RecyclerView.ViewHolder {
            TextView item_name,footer_line;


            public MainListHolder(View view) {

                super(view);
                item_name = (TextView) view.findViewById(R.id.item_name);
                footer_line = (TextView) view.findViewById(R.id.footer_line);
            }
        }

    }




    /**
     * Outer list: a header at position 0 that carries the search results, then one row per entry
     * of Constant.category_array.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * getItemViewType returns only these two values, so the null fallback in
         * onCreateViewHolder is not reached from this adapter.
         */
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        Activity activity;

        public CustomAdapter(Activity activity) {
            this.activity = activity;
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            switch (viewType) {
                case TYPE_HEADER:
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.searched_product_header, parent, false);
                    return new HeaderHolder(v);

                case TYPE_ITEM:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.searched_product_row, parent, false);
                    return new MainListHolder(view);


            }

            return null;

        }

        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


            if (holder instanceof HeaderHolder) {
                HeaderHolder listHolder=(HeaderHolder)holder;

                // The header has three states. No query hides both texts, a query with results
                // shows only the label, and a query with no results shows the label and the empty
                // message.
                if(!from_server.equals(""))
                {
                    if(Constant.search_product_array.length() > 0) {
                        listHolder.search_product_txt.setVisibility(View.VISIBLE);
                        listHolder.empty_data.setVisibility(View.GONE);

                    } else {
                        listHolder.search_product_txt.setVisibility(View.VISIBLE);
                        listHolder.empty_data.setVisibility(View.VISIBLE);

                    }

                } else {
                    listHolder.search_product_txt.setVisibility(View.GONE);
                    listHolder.empty_data.setVisibility(View.GONE);
                }



                // A new nested adapter on each header bind picks up the current search array.
                CustomAdapterProduct adapter1 = new CustomAdapterProduct(SearchedProduct.this);

                listHolder.recycler_view.setLayoutManager(new GridLayoutManager(SearchedProduct.this, 1));
                listHolder.recycler_view.setHasFixedSize(true);
                listHolder.recycler_view.setAdapter(adapter1);

                listHolder.search_product_txt.setTypeface(Constant.getFonts(getApplicationContext()));
                listHolder.categories_txt.setTypeface(Constant.getFonts(getApplicationContext()));



            } else {

                MainListHolder listHolder = (MainListHolder) holder;


                // Category rows run from position 1 to category_array.length(), so this hides the
                // divider on the last one; with 3 categories, position 3 is last.
                if (position == Constant.category_array.length()) {
                    listHolder.footer_line.setVisibility(View.GONE);
                } else {
                    listHolder.footer_line.setVisibility(View.VISIBLE);
                }

                try {
                    // position 0 is the header, so categories start at index position - 1
                    JSONObject jsonObject = Constant.category_array.getJSONObject(position-1);
                    listHolder.item_name.setText(jsonObject.getString("category_name").trim());
                    listHolder.item_name.setTypeface(Constant.getFonts(getApplicationContext()));

                    // The whole row is clickable here, while in the product rows only the name is.
                    listHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Constant.hideKeyBoard(getApplicationContext(), searchEditText);

                            Intent intent = new Intent(activity, CategoryProduct.class);

                            try {

                                // Reads the category again at click time. A JSON error starts
                                // CategoryProduct without the extras that were not yet added.
                                intent.putExtra("category_id", Constant.category_array.getJSONObject(position-1).getString("category_id"));
                                intent.putExtra("category_name", Constant.category_array.getJSONObject(position-1).getString("category_name"));
                                intent.putExtra("deal_id", "0");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            activity.startActivity(intent);

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }

        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return TYPE_HEADER;
            return TYPE_ITEM;
        }

        public int getItemCount() {
            // One extra row for the header, so with no categories the list still shows the search
            // header.
            return Constant.category_array.length() + 1;
        }

        public class HeaderHolder extends RecyclerView.ViewHolder {
            TextView empty_data,search_product_txt,categories_txt;
            RecyclerView recycler_view;

            public HeaderHolder(View view) {
                super(view);
                recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
                search_product_txt = (TextView) view.findViewById(R.id.search_product_txt);
                categories_txt = (TextView) view.findViewById(R.id.categories_txt);
                empty_data = (TextView) view.findViewById(R.id.empty_data);
            }
        }

        public class MainListHolder extends RecyclerView.ViewHolder {
            TextView item_name,footer_line;


            public MainListHolder(View view) {

                super(view);
                item_name = (TextView) view.findViewById(R.id.item_name);
                footer_line = (TextView) view.findViewById(R.id.footer_line);
            }
        }

    }


}
