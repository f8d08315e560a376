/*
 * Lays out a given JSON array of categories as tiles with an icon and a trimmed name.
 * CustomCategoriesAdapter creates one of these per parent row and places it in a three-column
 * grid. Tapping a tile opens CategoryProduct for that entry with a deal_id of "0".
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

import org.json.JSONArray;
import org.json.JSONException;

public class CustomAdapterItem extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    /**
     * Category objects supplied by the caller; each must have category_icon, category_name and
     * category_id, or its bind stops at the first missing key.
     */
    JSONArray object;

    public CustomAdapterItem(Activity activity, JSONArray object) {
        this.activity = activity;
        this.object = object;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.categories_row_items, parent, false);
        return new MainListHolder(v);

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final MainListHolder mainListHolder = (MainListHolder) holder;

        try {

            // The icon URL is Constant.category_url followed by category_icon.
            Constant.setImage(Constant.category_url + object.getJSONObject(position).getString("category_icon"), mainListHolder.cat_icon);
            // The name is trimmed only for display; the click handler passes the untrimmed value.
            mainListHolder.cat_name.setText(object.getJSONObject(position).getString("category_name").trim());
            mainListHolder.cat_name.setTypeface(Constant.getFonts(activity.getApplicationContext()));

            mainListHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CategoryProduct.class);
                    try {
                        intent.putExtra("category_id", object.getJSONObject(position).getString("category_id"));
                        intent.putExtra("category_name", object.getJSONObject(position).getString("category_name"));
                        intent.putExtra("deal_id", "0");


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Starts even if a lookup above failed, with only the extras that were set.
                    activity.startActivity(intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return object.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type; onCreateViewHolder ignores
        // viewType, so all of them inflate the same layout.
        return position;
    }

    public class MainListHolder extends RecyclerView.ViewHolder {

        ImageView cat_icon;
        TextView cat_name;

        public MainListHolder(View v) {
            super(v);

            cat_icon = (ImageView) v.findViewById(R.id.cat_icon);
            cat_name = (TextView) v.findViewById(R.id.cat_name);

        }
    }
}
