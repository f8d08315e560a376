/*
 * Shows the signed-in user's orders as a one-column list fetched from the server, with links from
 * each row to review, detail, help and cancel screens. onCreate reads the user id from
 * SessionManager and calls getmyorder. getmyorder and cancelMyOrder both pass the response body to
 * setData, which replaces trans_list, builds a new CustomAdapter and lets setVisibility choose
 * between the list and the empty panel. CustomAdapter reads the trans_list field directly, so rows
 * match the server data only because setData swaps the array and the adapter together.
 * Constant.from_review is reset here and checked in onResume to decide whether to reload.
 */
package dorretro.g99.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorretro.g99.R;
import dorretro.g99.session.SessionManager;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyOrder extends AppCompatActivity{
    RecyclerView recycler_view;
    CustomAdapter adapter;
    private ProgressDialog loading;
    /**
     * The only view type returned for every row; onCreateViewHolder ignores viewType and always
     * inflates my_order_row.
     */
    private static final int TYPE_ITEM = 1;
    SessionManager session;
    /**
     * Filled from SessionManager in onCreate and sent with both the list request and the cancel
     * request.
     */
    String user_id="";
    /**
     * Starts empty so getItemCount returns 0 before any response arrives; setData replaces the
     * whole array rather than appending to it.
     */
    JSONArray trans_list=new JSONArray();
    LinearLayout empty_data;
    TextView start_shopping;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle("");
        TextView title =  findViewById(R.id.title);
        title.setText("My Orders");
        title.setTypeface(Constant.getFonts(getApplicationContext()));
        empty_data= findViewById(R.id.empty_data);
        empty_data.setVisibility(View.GONE);
        start_shopping= findViewById(R.id.start_shopping);
        start_shopping.setTypeface(Constant.getFonts(getApplicationContext()));
        // finish removes this screen, so pressing back from Category does not return to the empty
        // order list.
        start_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MyOrder.this,Category.class);
                startActivity(intent);
                finish();
            }
        });
        // Reset before the first fetch so the onResume that follows onCreate does not start a
        // second request; onResume reloads only after this flag has been changed to "Yes".
        Constant.from_review="No";//for redirect review or not
        recycler_view = findViewById(R.id.recycler_view);
        loading= Constant.getProgressBar(this);

        session = new SessionManager(getApplicationContext());
        user_id=session.getUserId();

            Constant.logPrint("user_id",user_id);

        getmyorder();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen; the list is fetched again only
        // when Constant.from_review reads "Yes", otherwise the rows already shown stay as they
        // are.
        if(Constant.from_review.equals("Yes")){
            getmyorder();
        }

    }

    //get myorder data from rest api
    private void getmyorder() {
        // Fetches the order list for user_id. A failure shows the throwable's message in a dialog.
        loading.show();
        // clone() enqueues a new copy of the Retrofit call, because a single Call object can be
        // executed only once.
        Constant.getUrl().getmyorder(user_id).clone().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull final Response<String> response) {
                loading.dismiss();
                // Retrofit gives a null body for a non-2xx reply; setData then does nothing and
                // the previous list stays on screen.
                String str_response = response.body();
                Constant.logPrint("response",str_response);
                setData(str_response);
            }
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
                new AlertDialog.Builder(MyOrder.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }

        });
    }

    //function to set data from rest api
    private void setData(String response) {
        // A null body is ignored completely: neither the list nor the empty panel changes.
        if(response!=null) {
            try {
                JSONObject jObj = new JSONObject(response);
                String message = jObj.getString("message");
                // Any message other than "ok" keeps the previous trans_list, but setVisibility
                // still runs, so a list that is still empty shows the empty panel.
                if (message.equals("ok")) {
                    trans_list = jObj.getJSONArray("result");

                    // A new adapter is built on each successful reply instead of notifying the old
                    // one; the adapter reads the trans_list field, so it sees the array that was
                    // just assigned.
                    adapter = new CustomAdapter(this);
                    // A grid with one column lays rows out like a vertical list.
                    recycler_view.setLayoutManager(new GridLayoutManager(this, 1));
                    recycler_view.setHasFixedSize(true);
                    recycler_view.setAdapter(adapter);
                }
                setVisibility();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //cancel orders to change status to cancel
    private void cancelMyOrder(final String trans_id) {
        // Sends trans_id together with user_id. The reply goes through setData, so when it carries
        // message "ok" and a "result" array, that array becomes the new list and the rows are
        // rebuilt.
        loading.show();
        Constant.getUrl().cancelMyOrder(trans_id, user_id).clone().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull final Response<String> response) {
                loading.dismiss();
                String str_response = response.body();
                Constant.logPrint("response", str_response);
                setData(str_response);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
                new AlertDialog.Builder(MyOrder.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }

        });
    }

    //adapter class for recycler view
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Used only for its application context when loading fonts during binding.
         */
        Activity activity;
        public CustomAdapter(Activity context) {
            this.activity=context;
        }


        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_order_row, parent, false);
            return new MainListHolder(itemView);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Every holder comes from onCreateViewHolder, which only creates MainListHolder.
            final MainListHolder mainListHolder = (MainListHolder) holder;

            mainListHolder.product_title.setTypeface(Constant.getFontsBold(activity.getApplicationContext()));
            mainListHolder.delivery_status.setTypeface(Constant.getFontsBold(activity.getApplicationContext()));
            mainListHolder.need_help.setTypeface(Constant.getFontsBold(activity.getApplicationContext()));
            mainListHolder.cancel_order.setTypeface(Constant.getFontsBold(activity.getApplicationContext()));
            mainListHolder.right_review.setTypeface(Constant.getFontsBold(activity.getApplicationContext()));
            // This second typeface call on delivery_status replaces the bold face set a few lines
            // above, so the status text ends up in the regular font.
            mainListHolder.delivery_status.setTypeface(Constant.getFonts(activity.getApplicationContext()));
            // Each lookup below can throw on a missing key; one exception stops the rest of this
            // row's text and visibility setup, but the click listeners after the catch are still
            // attached.
            try {
                String title=trans_list.getJSONObject(position).getJSONObject("product").getString("product_name");
                mainListHolder.product_title.setText(title);
                String imageUri=trans_list.getJSONObject(position).getString("product_image");
                Constant.logPrint("imageUri",imageUri);
                Constant.setImage(imageUri,mainListHolder.product_image);

                // Only the exact string "true" counts as delivered. For example, a row with "true"
                // and trans_rating "4.5" shows the delivery date, shows the rating bar at 4.5 and
                // hides the cancel button and its border.
                if(trans_list.getJSONObject(position).getString("trans_delivery_status").equals("true")){

                    mainListHolder.delivery_status.setText(trans_list.getJSONObject(position).getString("trans_delivery_date"));
                    mainListHolder.rating_bar.setVisibility(View.VISIBLE);
                    mainListHolder.cancel_order.setVisibility(View.GONE);
                    mainListHolder.button_border_.setVisibility(View.GONE);
                    // A rating that is not numeric throws NumberFormatException, which the catch
                    // below handles.
                    float rating=Float.parseFloat(trans_list.getJSONObject(position).getString("trans_rating"));
                    mainListHolder.product_rating_.setRating(rating);

                }else {
                    // For rows not yet delivered, trans_status "2" shows "Order canceled" and
                    // hides the cancel controls, and any other value shows them. Both branches set
                    // visibility because holders are recycled and could keep another row's state.
                    if(trans_list.getJSONObject(position).getString("trans_status").equals("2")){
                        mainListHolder.delivery_status.setText("Order canceled");
                        mainListHolder.canceled.setVisibility(View.GONE);
                        mainListHolder.cancel_order.setVisibility(View.GONE);
                        mainListHolder.button_border_.setVisibility(View.GONE);
                    }else {
                        mainListHolder.delivery_status.setText("Ordered & Approve");
                        mainListHolder.canceled.setVisibility(View.VISIBLE);
                        mainListHolder.cancel_order.setVisibility(View.VISIBLE);
                        mainListHolder.button_border_.setVisibility(View.VISIBLE);
                    }

                    // The rating bar is hidden for every row that is not delivered, whether
                    // canceled or not.
                    mainListHolder.rating_bar.setVisibility(View.GONE);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // position is captured when the row is bound; the tap reads trans_list at that index
            // when it happens.
            mainListHolder.right_review.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent =new Intent(MyOrder.this,SendReview.class);
                        // The whole order object is passed to SendReview as its JSON string.
                        intent.putExtra("trans_object",""+trans_list.getJSONObject(position));
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mainListHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent =new Intent(MyOrder.this,MyOrderDetails.class);
                        // Only the id is passed; MyOrderDetails fetches the full order again with
                        // it.
                        intent.putExtra("trans_id",trans_list.getJSONObject(position).getString("trans_id"));
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            mainListHolder.need_help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(MyOrder.this,ContactUs.class);
                    startActivity(intent);
                }
            });
            mainListHolder.cancel_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   try {

                       // The cancel reply reloads the list through setData, so the row's new
                       // status appears once the server returns the updated list.
                       cancelMyOrder(trans_list.getJSONObject(position).getString("trans_id"));
                   }catch (JSONException e)
                   {
                       e.printStackTrace();
                   }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Follows whichever array trans_list holds at that moment, which is why setData swaps
            // the array and the adapter together.
            return trans_list.length();
        }

        /**
         * Looks up the row's views once per inflated row, so binding does not repeat findViewById.
         */
        public class MainListHolder extends RecyclerView.ViewHolder {

            TextView product_title;
            TextView delivery_status;
            TextView need_help;
            AppCompatRatingBar product_rating_;
            ImageView product_image;
            TextView right_review;
            RelativeLayout rating_bar;
            LinearLayout canceled;
            TextView button_border_;
            TextView cancel_order;
            public MainListHolder(View v) {
                super(v);
                product_title =  v.findViewById(R.id.product_title);
                delivery_status=v.findViewById(R.id.delivery_status);
                need_help=v.findViewById(R.id.need_help);
                product_image =  v.findViewById(R.id.product_image);
                right_review =  v.findViewById(R.id.goforate);
                rating_bar =  v.findViewById(R.id.rating_bar);
                product_rating_=v.findViewById(R.id.product_rating_);
                cancel_order=v.findViewById(R.id.cancel_order);
                button_border_=v.findViewById(R.id.button_border_);
                canceled=v.findViewById(R.id.canceled);

            }
        }
    }

    //visibility of components
    private void setVisibility() {
        // Exactly one of the list and the empty panel is visible; zero orders shows the empty
        // panel with its start-shopping link.
        if(trans_list.length()>0){
            recycler_view.setVisibility(View.VISIBLE);
            empty_data.setVisibility(View.GONE);
        }else {
            empty_data.setVisibility(View.VISIBLE);
            recycler_view.setVisibility(View.GONE);
        }
    }

    //onback press
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first; when Constant.from_checkout is "Yes",
        // MainActivity is started as well.
        super.onBackPressed();
        if(Constant.from_checkout.equals("Yes")){
            startActivity(new Intent(MyOrder.this,MainActivity.class));
        }
    }
}
