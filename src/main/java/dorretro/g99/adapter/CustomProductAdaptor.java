/*
 * Shows a JSONArray of products, given by its creator, as cards with a name, price, cashback,
 * discount label and image; CustomDashboardCatProductAdaptor builds one per category row. Tapping
 * a card opens ProductDetails with the trimmed product_id. Optional fields are hidden when their
 * trimmed value is empty. Every visibility is set explicitly, because holders are recycled between
 * positions.
 */
package dorretro.g99.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dorretro.g99.R;
import dorretro.g99.activity.Constant;
import dorretro.g99.activity.ProductDetails;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomProductAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    Activity activity;
    JSONArray child_product;

    public CustomProductAdaptor(Activity activity, JSONArray child_product) {
        this.activity = activity;
        this.child_product = child_product;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dashboard_product_row, parent, false);
        return new MainListHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final MainListHolder mainListHolder = (MainListHolder) holder;


        // Typefaces are set before the try block, so they apply even when the JSON lookups below
        // fail.
        mainListHolder.product_name.setTypeface(Constant.getFontsBold(activity));
        mainListHolder.product_mrp.setTypeface(Constant.getFontsBold(activity));

        mainListHolder.product_msp.setTypeface(Constant.getFonts(activity));
        mainListHolder.percent_off_string.setTypeface(Constant.getFonts(activity));

        try {
            mainListHolder.product_name.setText(child_product.getJSONObject(position).getString("product_name").trim());
            // The price is prefixed with the rupee sign; a product_mrp of " 499 " is trimmed and
            // shown as the rupee sign followed by 499.
            mainListHolder.product_mrp.setText("\u20B9" + child_product.getJSONObject(position).getString("product_mrp").trim());

            String cashback = child_product.getJSONObject(position).getString("product_cashback").trim();

            Constant.logPrint("product_cashback",cashback);

            // A blank cashback hides the label; any other value is shown exactly as given.
            if (cashback.equals("")){
                mainListHolder.product_cashback.setVisibility(View.GONE);
            }else {
                mainListHolder.product_cashback.setVisibility(View.VISIBLE);
                mainListHolder.product_cashback.setText(""+cashback);
            }


            String percent_off_string = child_product.getJSONObject(position).getString("percent_off_string").trim();
            // percent_off_string controls two views. When it is blank, both the discount label and
            // product_msp are hidden; when it has a value, both are shown. So product_msp never
            // appears without the label.
            if (percent_off_string.equals("")) {
                mainListHolder.percent_off_string.setVisibility(View.GONE);


                mainListHolder.product_msp.setVisibility(View.GONE);
            } else {
                mainListHolder.percent_off_string.setVisibility(View.VISIBLE);
                mainListHolder.product_msp.setVisibility(View.VISIBLE);
                mainListHolder.percent_off_string.setText(child_product.getJSONObject(position).getString("percent_off_string").trim());

                mainListHolder.product_msp.setText("\u20B9" + child_product.getJSONObject(position).getString("product_msp").trim());
                // setPaintFlags sets the text's paint flags to the strike-through flag, so
                // product_msp is drawn crossed out.
                mainListHolder.product_msp.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // The image URL is Constant.product_url followed by product_image.
            Constant.setImage(Constant.product_url + child_product.getJSONObject(position).getString("product_image"), mainListHolder.product_image);


            mainListHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        Intent intent = new Intent(activity, ProductDetails.class);
                        // The id is looked up at click time, using the position captured at bind
                        // time.
                        intent.putExtra("product_id", child_product.getJSONObject(position).getString("product_id").trim());
                        activity.startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (JSONException e) {
            // A missing key skips the remaining steps, including the image and the click listener
            // if the failure comes before them.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Card count is the length of the array passed to the constructor.
        return child_product.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Both branches return TYPE_ITEM, so every card uses the dashboard_product_row layout.
        if (position < 100)
            return TYPE_ITEM;

        return TYPE_ITEM;
    }

    public class MainListHolder extends RecyclerView.ViewHolder {
        RecyclerView recycler_view_category_product;
        TextView product_name, product_mrp, product_msp, percent_off_string,product_cashback;
        ImageView product_image;

        public MainListHolder(View v) {
            super(v);
            recycler_view_category_product = (RecyclerView) v.findViewById(R.id.recycler_view_category_product);
            product_name = (TextView) v.findViewById(R.id.product_name);
            product_mrp = (TextView) v.findViewById(R.id.product_mrp);
            product_msp = (TextView) v.findViewById(R.id.product_msp);
            product_image = (ImageView) v.findViewById(R.id.product_image);
            percent_off_string = (TextView) v.findViewById(R.id.percent_off_string);
            product_cashback = (TextView) v.findViewById(R.id.product_cashback);
        }
    }
}
