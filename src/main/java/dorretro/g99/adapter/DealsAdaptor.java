/*
 * Fills deal rows in a RecyclerView from the shared Constant.deals_array and opens CategoryProduct
 * for a tapped deal. onCreateViewHolder inflates deal_row, and MainListHolder caches its views.
 * onBindViewHolder then reads the JSON object at the row's position to fill those views and attach
 * the click handler. The array has to be loaded before binding, and positions 0 to 3 are read.
 */
package dorretro.g99.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dorretro.g99.R;
import dorretro.g99.activity.CategoryProduct;
import dorretro.g99.activity.Constant;

import org.json.JSONException;

public class DealsAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * This is the only view type, so onCreateViewHolder ignores viewType.
     */
    private static final int TYPE_ITEM = 1;

    Activity activity;
    public DealsAdaptor(Activity activity){
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.deal_row, parent, false);
        return new MainListHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        MainListHolder mainListHolder = (MainListHolder) holder;

        // Each key is read with getString, so a missing key throws JSONException, caught below.
        // The remaining steps for that row, including setting the click handler, are then skipped.
        try {
            mainListHolder.product_name.setTypeface(Constant.getFonts(activity));
            mainListHolder.product_name_1.setTypeface(Constant.getFonts(activity));
            mainListHolder.product_name_2.setTypeface(Constant.getFonts(activity));
            mainListHolder.product_name.setText(Constant.deals_array.optJSONObject(position).getString("deal_title").trim());
            // For example, deal_off " 15 " becomes "Extra 15% OFF".
            mainListHolder.product_name_1.setText("Extra "+Constant.deals_array.optJSONObject(position).getString("deal_off").trim()+"% OFF");
            mainListHolder.product_name_2.setText(Constant.deals_array.optJSONObject(position).getString("deal_category").trim());
            // The JSON image path is appended to Constant.product_url to form the full image
            // address.
            Constant.setImage(Constant.product_url+Constant.deals_array.optJSONObject(position).getString("product_image"),mainListHolder.product_image);

            mainListHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The deal is read from the array at tap time, using the position captured at
                    // bind time. Category id "0" is sent with the deal id, and the untrimmed title
                    // is sent as category_name.
                    Intent intent = new Intent(activity, CategoryProduct.class);
                    try {
                        intent.putExtra("category_id", "0");
                        intent.putExtra("category_name", Constant.deals_array.optJSONObject(position).getString("deal_title"));
                        intent.putExtra("deal_id", Constant.deals_array.optJSONObject(position).getString("deal_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The activity starts even if a read above failed, carrying only the extras
                    // set before the failure.
                    activity.startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public int getItemCount() {
        // Four rows are bound regardless of how many deals the array holds.
        return 4;
    }
    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }
    public class MainListHolder extends RecyclerView.ViewHolder {
        TextView product_name,product_name_1,product_name_2;
        ImageView product_image;
        public MainListHolder(View view) {
            super(view);
            product_name = (TextView) view.findViewById(R.id.product_name);
            product_name_1 = (TextView) view.findViewById(R.id.product_name_1);
            product_name_2 = (TextView) view.findViewById(R.id.product_name_2);
            product_image = (ImageView) view.findViewById(R.id.product_image);

        }
    }
}
