/*
 * Shows one product image large in a TouchImageView, with a horizontal strip of thumbnails below
 * it, all taken from a JSON array passed in the launching Intent. onCreate reads the base URL, the
 * starting index and the array string from the extras. It then builds the strip with the inner
 * CustomAdapter and calls setImage to load the selected picture. The field position_main holds the
 * shared selection: tapping a thumbnail overwrites it and calls setImage again, which scrolls the
 * strip and reloads the large image. Each image URL is image_url followed by that entry's
 * pimage_file value.
 */
package dorretro.g99.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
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

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;

public class Zoom extends AppCompatActivity {

    /**
     * All three are filled from Intent extras in onCreate; image_url is a prefix joined to each
     * entry's file name.
     */
    private String image_url = "", image_position = "", product_image__array_string = "";
    Toolbar toolbar;
    private DecimalFormat df;
    private TouchImageView image;
    RecyclerView recycler_view;
    private JSONArray product_image__array = new JSONArray();
    /**
     * Index of the image shown large; both setImage and the thumbnail click handlers read and
     * write it.
     */
    int position_main = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setTitle("");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("Zooming Image");
        title.setTypeface(Constant.getFonts(getApplicationContext()));
        Intent intent = getIntent();
        image_url = intent.getStringExtra("image_url");
        image_position = intent.getStringExtra("image_position");
        product_image__array_string = intent.getStringExtra("product_image__array");

        // A missing or non-numeric image_position extra makes parseInt throw here, before the try
        // block, so onCreate does not finish.
        position_main=Integer.parseInt(image_position);

        try {
            // If the array string does not parse, the catch skips everything below, so neither the
            // strip nor the large image is set up.
            product_image__array = new JSONArray(product_image__array_string);

            image = (TouchImageView) findViewById(R.id.img);
            CustomAdapter customAdapter = new CustomAdapter(this);
            recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
            recycler_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recycler_view.setHasFixedSize(true);
            recycler_view.setAdapter(customAdapter);

            // Must come after image and recycler_view are assigned above, because setImage uses
            // both.
            setImage();

            image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                @Override
                public void onMove() {
                    PointF point = image.getScrollPosition();
                    RectF rect = image.getZoomedRect();
                    float currentZoom = image.getCurrentZoom();
                    boolean isZoomed = image.isZoomed();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Scrolls the strip to position_main and loads that entry into the large view; for example,
     * prefix "base/" plus a pimage_file of "p1.jpg" gives "base/p1.jpg". An index outside the
     * array makes getJSONObject throw, the broad catch absorbs it, and the previous image stays in
     * place.
     */
    private void setImage() {
        try {
            recycler_view.scrollToPosition(position_main);
            Constant.setImage(image_url + product_image__array.getJSONObject(position_main).getString("pimage_file"), image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Thumbnail strip over product_image__array; it reads image_url and position_main from the
     * enclosing activity, which is why it is an inner class rather than a static one.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_ITEM = 1;
        Activity activity;

        public CustomAdapter(Activity activity) {
            this.activity = activity;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.zoom_image_row, parent, false);
            return new MainListHolder(v);

        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            final MainListHolder mainListHolder = (MainListHolder) holder;

            try {

                // Thumbnails use the same URL scheme as the large image, so tapping one shows the
                // same file enlarged.
                Constant.setImage(image_url + product_image__array.getJSONObject(position).getString("pimage_file"), mainListHolder.pimage_file);

                mainListHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is captured at bind time, and the click copies it into the
                        // shared selection before setImage reads it.
                        position_main = position;
                        setImage();
                    }

                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Row count follows the array parsed in onCreate; an empty array gives an empty strip.
            return product_image__array.length();
        }

        @Override
        public int getItemViewType(int position) {
            // Both branches return TYPE_ITEM, so every row has one view type and one layout.
            if (position < 100) {
                return TYPE_ITEM;
            }

            return TYPE_ITEM;
        }

        public class MainListHolder extends RecyclerView.ViewHolder {
            ImageView pimage_file;

            public MainListHolder(View v) {
                super(v);
                pimage_file = (ImageView) v.findViewById(R.id.pimage_file);
            }
        }
    }
}
