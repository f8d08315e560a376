/*
 * Shows the signed-in user's notifications as a list. onCreate sets up the toolbar, the fonts and
 * a hidden empty-state text, then checkInternet either loads the list or shows a dialog whose Ok
 * button checks again. getNotification asks the server for Constant.user_id's notifications and,
 * in its callback, stores the result array in Constant.notification_result. CustomAdapter reads
 * that shared array by position for every row, so the array is set before the adapter is attached.
 * The empty text and the list then swap visibility depending on whether the array has items.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dorretro.g99.R;


import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's notifications, kept in Constant.notification_result, one row each with its title,
 * text and date.
 */
public class Notifications extends AppCompatActivity {
    /**
     * Shown only when the loaded array has at least one item.
     */
    RecyclerView recycler_view;
    TextView empty_data;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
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
        title.setText("Notifications");
        title.setTypeface(Constant.getFonts(getApplicationContext()));
        empty_data = (TextView) findViewById(R.id.empty_data);
        empty_data.setTypeface(Constant.getFonts(getApplicationContext()));
        // Starts hidden so the empty message does not appear before a response has decided it.
        empty_data.setVisibility(View.GONE);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        loading = Constant.getProgressBar(this);
        // Loading starts only after every view and the progress dialog exist, because the callback
        // touches all of them.
        checkInternet();
    }

    private void checkInternet() {
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            getNotification();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(Notifications.this);
            builder.setTitle("No internet Connection");
            builder.setMessage("Please turn on internet connection to continue");
            // Not cancelable, so Ok is the only way out, and Ok runs checkInternet again,
            // reopening this dialog while still offline.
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

    private void getNotification() {
        // The guard avoids calling show on a dialog that is already up.
        if (!loading.isShowing()) {
            loading.show();
        }
        Constant.getUrl().getNotification(Constant.user_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Dismissed first so the spinner goes away even when the body is null or parsing
                // fails.
                loading.dismiss();
                String responseData = response.body();
                Constant.logPrint("response", responseData);
                // Retrofit gives a null body for an error status; the list and empty text are then
                // left as they were.
                if (responseData == null) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(responseData);
                    // Any message other than "ok" empties the list; the count is reset to "0" only
                    // on success.
                    if (obj.getString("message").equals("ok")) {
                        Constant.notification_result = obj.getJSONArray("result");
                        Constant.notification_count = "0";
                    } else {
                        Constant.notification_result = new JSONArray();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A new adapter on every response makes the list read the shared array again.
                recycler_view.setAdapter(new CustomAdapter());
                // Example: a result of 3 items shows the list and hides the empty text; 0 items
                // does the opposite.
                boolean empty = Constant.notification_result.length() == 0;
                empty_data.setVisibility(empty ? View.VISIBLE : View.GONE);
                recycler_view.setVisibility(empty ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
                new AlertDialog.Builder(Notifications.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }

    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // optJSONObject returns null for an entry that is not an object, and such a row's
            // views are not set.
            JSONObject item = Constant.notification_result.optJSONObject(position);
            if (item == null) {
                return;
            }
            holder.notification_title.setText(item.optString("notification_title"));
            holder.notification_text.setText(item.optString("notification_text"));
            holder.notification_date.setText(item.optString("notification_date"));
        }

        @Override
        public int getItemCount() {
            // Read from the shared array each time it is asked.
            return Constant.notification_result.length();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView notification_title, notification_text, notification_date;

            ViewHolder(View view) {
                super(view);
                notification_title = (TextView) view.findViewById(R.id.notification_title);
                notification_text = (TextView) view.findViewById(R.id.notification_text);
                notification_date = (TextView) view.findViewById(R.id.notification_date);
                // Fonts are set once when a holder is created, not on every bind.
                notification_title.setTypeface(Constant.getFontsBold(getApplicationContext()));
                notification_text.setTypeface(Constant.getFonts(getApplicationContext()));
                notification_date.setTypeface(Constant.getFontsLight(getApplicationContext()));
            }
        }
    }
}
