/*
 * Loads every parent category with its children from the server and shows them in a vertical list
 * through CustomCategoriesAdapter, which draws from the shared Constant.category_array_home.
 * onCreate first binds an adapter over whatever that array already holds. It then calls
 * checkInternet, which either calls getCategories or shows a dialog whose Ok button checks again.
 * getCategories writes the reply's image base URL and result array into Constant, then sets a new
 * adapter so the list redraws from the fresh data.
 */
package dorretro.g99.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import dorretro.g99.R;
import dorretro.g99.adapter.CustomCategoriesAdapter;


import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All categories: each parent with its child grid (CustomCategoriesAdapter); a child opens
 * CategoryProduct.
 */
public class Category extends AppCompatActivity {
    RecyclerView recycler_view;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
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
        title.setText("All Categories");
        title.setTypeface(Constant.getFonts(getApplicationContext()));

        loading = Constant.getProgressBar(this);
        recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Bound at once so the list shows whatever Constant.category_array_home holds from an
        // earlier load before the request returns.
        recycler_view.setAdapter(new CustomCategoriesAdapter(this));

        checkInternet();
    }

    private void checkInternet() {
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            getCategories();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No internet Connection");
            builder.setMessage("Please turn on internet connection to continue");
            // Back and outside taps cannot dismiss the dialog, and Ok re-runs the check, so the
            // screen keeps asking until a connection is up.
            builder.setCancelable(false);
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    checkInternet();
                }
            });
            builder.create().show();
        }
    }

    private void getCategories() {
        // Calls show only when the progress dialog is not already visible.
        if (!loading.isShowing()) {
            loading.show();
        }
        Constant.getUrl().getCategoriesWithChild(Constant.device_id, Constant.user_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String resp = response.body();
                Constant.logPrint("response", resp);
                // A null body, as Retrofit gives for a non-2xx reply, or an empty body leaves both
                // the list and Constant untouched.
                if (resp != null && !resp.equals("")) {
                    try {
                        // Same reading as MainActivity's categories tab.
                        JSONObject jObj = new JSONObject(resp);
                        if (jObj.getString("message").equals("ok")) {
                            Constant.category_url = jObj.getString("url");
                            Constant.category_array_home = jObj.getJSONArray("result");
                        } else {
                            // Any message other than ok empties the shared array, so the rebuilt
                            // adapter shows no rows; category_url keeps its previous value.
                            Constant.category_array_home = new JSONArray();
                        }
                        // Sets a new adapter rather than calling notifyDataSetChanged; the new
                        // adapter reads the array that was just replaced.
                        recycler_view.setAdapter(new CustomCategoriesAdapter(Category.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
                // The dialog shows the throwable's message; appending an empty string turns a null
                // message into the text null.
                new AlertDialog.Builder(Category.this)
                        .setTitle("Connection Error!")
                        .setMessage(t.getMessage() + "")
                        .setNegativeButton("ok", null).show();
            }
        });
    }
}
