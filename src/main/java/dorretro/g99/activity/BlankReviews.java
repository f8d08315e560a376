/*
 * Shows a fixed notice that only buyers may review a product; it reads no extras and makes no
 * network call. The toolbar's up arrow goes through onBackPressed, so it acts like the system back
 * key, and both texts use the shared font from Constant.getFonts.
 */
package dorretro.g99.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import dorretro.g99.R;

/**
 * Opened from ProductDetails (no extras) when the user has not bought the product: only buyers
 * may review it.
 */
public class BlankReviews extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_reviews);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Clears the activity title so that only the custom title TextView shows in the toolbar.
        setTitle("");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("Write a Review");
        title.setTypeface(Constant.getFonts(getApplicationContext()));
        TextView blank_review_text = (TextView) findViewById(R.id.blank_review_text);
        blank_review_text.setText("You haven't purchased this product yet. Only buyers can review it.");
        blank_review_text.setTypeface(Constant.getFonts(getApplicationContext()));
    }
}
