/*
 * Shows each entry of the global Constant.category_array_home as a titled section. The body of
 * each section is a nested three-column grid of the entry's "child" array, drawn by
 * CustomAdapterItem.
 */
package dorretro.g99.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dorretro.g99.R;
import dorretro.g99.activity.Constant;

import org.json.JSONArray;

public class CustomCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 1;
    Activity activity;

    public CustomCategoriesAdapter(Activity activity) {
        this.activity = activity;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_row, parent, false);
        return new MainListHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final MainListHolder mainListHolder = (MainListHolder) holder;
        try {

            mainListHolder.all_categories_title.setText(Constant.category_array_home.getJSONObject(position).getString("category_name"));
            mainListHolder.all_categories_title.setTypeface(Constant.getFonts(activity.getApplicationContext()));
            // A fresh CustomAdapterItem and GridLayoutManager are made on every bind, so a
            // recycled section shows the children of its current position. A missing "child" key
            // throws, the catch below takes it, and only the title has been updated.
            JSONArray object = Constant.category_array_home.getJSONObject(position).getJSONArray("child");
            CustomAdapterItem customAdapterItem = new CustomAdapterItem(activity, object);
            mainListHolder.childrecycleview.setLayoutManager(new GridLayoutManager(activity, 3));
            mainListHolder.childrecycleview.setAdapter(customAdapterItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Section count is read from the shared array on each call.
        return Constant.category_array_home.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Both branches return TYPE_ITEM, so all sections use the category_row layout.
        if (position < 100) {
            return TYPE_ITEM;
        }

        return TYPE_ITEM;
    }

    public class MainListHolder extends RecyclerView.ViewHolder {

        TextView all_categories_title;
        RecyclerView childrecycleview;

        public MainListHolder(View v) {
            super(v);

            all_categories_title = (TextView) v.findViewById(R.id.all_categories_title);
            childrecycleview = (RecyclerView) v.findViewById(R.id.all_categories_items);

        }
    }
}
