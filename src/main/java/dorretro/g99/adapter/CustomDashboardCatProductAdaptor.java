/*
 * Builds the dashboard list of categories from the global Constant.category_with_child, one row
 * per category. Each row shows the category name, an optional banner image, and a horizontal strip
 * of that category's child_product array drawn by CustomProductAdaptor. Both the banner and the
 * view_all label open CategoryProduct for the row's category, with a deal_id of "0".
 */
package dorretro.g99.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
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

public class CustomDashboardCatProductAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    Activity activity;

    public CustomDashboardCatProductAdaptor(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_product_dashboard_row, parent, false);
        return new MainListHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final MainListHolder mainListHolder = (MainListHolder) holder;

        try {

            mainListHolder.category_name.setTypeface(Constant.getFonts(activity));
            // optJSONObject returns null for an index outside the array or for an entry that is
            // not an object; the getString that follows then throws a NullPointerException, which
            // the catch for Exception below absorbs.
            mainListHolder.category_name.setText(Constant.category_with_child.optJSONObject(position).getString("category_name"));

            // A new product adapter and horizontal layout manager are attached on each bind, so a
            // recycled row shows its current category's products. setHasFixedSize tells the strip
            // that item changes do not alter its own size.
            CustomProductAdaptor customProductAdaptor = new CustomProductAdaptor(activity, Constant.category_with_child.optJSONObject(position).getJSONArray("child_product"));
            mainListHolder.recycler_view_category_product.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            mainListHolder.recycler_view_category_product.setHasFixedSize(true);
            mainListHolder.recycler_view_category_product.setAdapter(customProductAdaptor);


            String category_banner =  Constant.category_with_child.optJSONObject(position).getString("category_banner").trim();
            // A banner that is blank after trimming hides the image, and GONE also removes the
            // space it would take in the row.
            if (category_banner.equals("")){
                mainListHolder.category_banner_data.setVisibility(View.GONE);
            }else {
                // Visibility is set in both branches because holders are reused; without this, a
                // row bound after a hidden-banner row would stay hidden.
                mainListHolder.category_banner_data.setVisibility(View.VISIBLE);
                Constant.setImage(Constant.category_url + category_banner, mainListHolder.category_banner_data);

                // Banner taps open the same screen as view_all. The lookups here use
                // getJSONObject, which throws a JSONException for a bad index instead of returning
                // null.
                mainListHolder.category_banner_data.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(activity, CategoryProduct.class);
                        try {
                            intent.putExtra("category_id", Constant.category_with_child.getJSONObject(position).getString("category_id"));
                            intent.putExtra("category_name", Constant.category_with_child.getJSONObject(position).getString("category_name"));
                            intent.putExtra("deal_id", "0");

                        } catch (JSONException e) {
                            // On a failed lookup the activity still starts, carrying whatever
                            // extras were set.
                            e.printStackTrace();
                        }
                        activity.startActivity(intent);

                    }
                });
            }

            // Set on every bind, whether or not a banner is shown.
            mainListHolder.view_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(activity, CategoryProduct.class);
                    try {
                        intent.putExtra("category_id", Constant.category_with_child.getJSONObject(position).getString("category_id"));
                        intent.putExtra("category_name", Constant.category_with_child.getJSONObject(position).getString("category_name"));
                        intent.putExtra("deal_id", "0");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    activity.startActivity(intent);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return Constant.category_with_child.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns TYPE_ITEM, so all rows inflate one layout.
        if (position < 100)
            return TYPE_ITEM;

        return TYPE_ITEM;
    }

    public class MainListHolder extends RecyclerView.ViewHolder {
        RecyclerView recycler_view_category_product;
        TextView category_name, view_all;
        ImageView category_banner_data;

        public MainListHolder(View v) {
            super(v);
            recycler_view_category_product = (RecyclerView) v.findViewById(R.id.recycler_view_category_product);
            category_name = (TextView) v.findViewById(R.id.category_name);
            view_all = (TextView) v.findViewById(R.id.view_all);
            category_banner_data = (ImageView) v.findViewById(R.id.category_banner_data);
        }
    }
}
