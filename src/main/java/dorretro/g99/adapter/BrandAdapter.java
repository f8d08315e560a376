/*
 * Binds the global Constant.brand_array to rows that show a brand logo and name, and opens
 * CategoryProduct for the tapped brand. Every lookup goes through that shared static array by
 * position, so the row count and content follow whatever the array holds when RecyclerView asks
 * for them.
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

public class BrandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    Activity activity;

    public BrandAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.brand_name_row, parent, false);
        return new MainListHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final MainListHolder mainListHolder = (MainListHolder) holder;
        try {
            // An empty brand_image shows the bundled no_img drawable; otherwise the file name is
            // appended to Constant.brand_url and loaded. The image is set in both branches, so a
            // recycled row never keeps the previous brand's logo.
            if (Constant.brand_array.getJSONObject(position).getString("brand_image").equals("")) {
                mainListHolder.brand_image.setImageResource(R.drawable.no_img);
            } else {
                Constant.setImage(Constant.brand_url + Constant.brand_array.getJSONObject(position).getString("brand_image"), mainListHolder.brand_image);
            }

            mainListHolder.brand_name.setText(Constant.brand_array.getJSONObject(position).getString("brand_name"));
            mainListHolder.brand_name.setTypeface(Constant.getFonts(activity.getApplicationContext()));

            // Brands reuse the category screen: brand_id is passed as category_id, and deal_id is
            // "-1", while the category adapters pass "0".
            mainListHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CategoryProduct.class);
                    try {
                        intent.putExtra("category_id", Constant.brand_array.getJSONObject(position).getString("brand_id"));
                        intent.putExtra("category_name", Constant.brand_array.getJSONObject(position).getString("brand_name"));
                        intent.putExtra("deal_id", "-1");


                    } catch (JSONException e) {
                        // If a key is missing, the extras already set are kept and the activity
                        // still starts.
                        e.printStackTrace();
                    }
                    activity.startActivity(intent);
                }
            });

        } catch (Exception e) {
            // Any failure, such as a missing key, skips the rest of this bind, including the click
            // listener if it comes before that step.
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // Read on every call, so the count follows the shared array as it stands.
        return Constant.brand_array.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets TYPE_ITEM, so all rows share one layout.
        if (position < 100) {
            return TYPE_ITEM;
        }

        return TYPE_ITEM;
    }

    public class MainListHolder extends RecyclerView.ViewHolder {
        ImageView brand_image;
        TextView brand_name;

        public MainListHolder(View v) {
            super(v);
            brand_image = (ImageView) v.findViewById(R.id.brand_image);
            brand_name = (TextView)v.findViewById(R.id.brand_name);
        }
    }
}
