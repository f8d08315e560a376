/*
 * Lets the user rate and comment on a product from a past transaction and send that review to the
 * server. onCreate parses the transaction JSON passed in by the caller and fills in the name,
 * image, comment and rating, using a rating of 3 when none was saved. The rating bar listener and
 * the send button keep trans_rating and comments current, and sendReviewTransaction posts them
 * with trans_id. On an "ok" reply the screen shows the server's notification, sets
 * Constant.from_review to "Yes" and closes.
 */
package dorretro.g99.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import dorretro.g99.R;
import dorretro.g99.session.SessionManager;


import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendReview extends AppCompatActivity {

    TextView product_name_view,send_review_data;
    /**
     * trans_rating holds the rating as text and starts at "3"; product_rate holds the saved rating
     * and stays empty when none came with the transaction.
     */
    String product_name,product_image,trans_id,product_rate="",comments="",trans_rating="3";
    ImageView product_image_view;
    SessionManager session;
    private ProgressDialog loading;
    EditText trans_message;
    AppCompatRatingBar product_rating_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_review);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setTitle("Review Product");

        // trans_object carries the whole transaction as a JSON string.
        String trans_object = getIntent().getStringExtra("trans_object");

        product_rating_ = (AppCompatRatingBar)findViewById(R.id.product_rating_);
        product_image_view = (ImageView)findViewById(R.id.product_image_view);
        product_name_view = (TextView)findViewById(R.id.product_name_view);
        send_review_data  = (TextView)findViewById(R.id.send_review_data);
        trans_message = (EditText)findViewById(R.id.trans_message);

        Constant.logPrint("trans_object",trans_object);

        try {
            // A missing extra leaves trans_object null. The NullPointerException from equals is
            // then caught below like a JSON error, and the fields keep their defaults.
            if(!trans_object.equals("")) {
                JSONObject jsonObject = new JSONObject(trans_object);
                // product_name sits in a nested "product" object, while the other values are
                // top-level keys. A missing key stops parsing there and keeps the values read
                // before it.
                product_name = jsonObject.getJSONObject("product").getString("product_name");
                comments = jsonObject.getString("trans_comment");
                product_image = jsonObject.getString("product_image");
                trans_id = jsonObject.getString("trans_id");
                product_rate = jsonObject.getString("trans_rating");


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        product_name_view.setText(product_name);

        Constant.setImage(product_image,product_image_view);

        loading = Constant.getProgressBar(this);


        trans_message.setText(comments);
        // A saved rating replaces the "3" default, so the rating bar opens at the rating already
        // given.
        if (!product_rate.equals("")) {
            trans_rating = product_rate;
        }
        // parseFloat turns the text into the bar's value; for example, "4" gives 4.0 stars.
        product_rating_.setRating(Float.parseFloat(trans_rating));


        product_rating_.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Stores the new value as text, which is what gets sent; for example, 3.5 becomes
                // "3.5".
                trans_rating=""+v;
            }
        });


        send_review_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The comment is read only at send time, so every edit made before the tap is
                // included.
                comments=trans_message.getText().toString();

                sendReviewTransaction();

            }
        });

    }


    private void sendReviewTransaction() {

        loading.show();
        Constant.getUrl().sendReviewTransaction(trans_id, trans_rating, comments).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String responseObj = response.body();
                Constant.logPrint("response",responseObj);
                if (responseObj != null && !responseObj.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseObj);

                        String message = jsonObject.getString("message");
                        // notification is read before message is checked, so a reply without it
                        // falls into the catch, no toast appears and the screen stays open.
                        String notification = jsonObject.getString("notification");

                        if(message.equals("ok")) {

                            loading.dismiss();
                            Toast.makeText(SendReview.this, notification, Toast.LENGTH_SHORT).show();
                            // Shared static flag, set only after a successful review.
                            Constant.from_review="Yes";
                            onBackPressed();
                            finish();

                        } else {

                            loading.dismiss();
                            Toast.makeText(SendReview.this, notification, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();

                new AlertDialog.Builder(SendReview.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }

}
