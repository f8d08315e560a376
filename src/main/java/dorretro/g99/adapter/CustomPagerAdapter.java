/*
 * Feeds a ViewPager of banner slides from the global Constant.banner_array. instantiateItem
 * inflates the slide layout, loads Constant.banner_url plus the entry's banner_image, adds the
 * page to the container, and returns the page view itself as its key. Because the key is the page
 * view, isViewFromObject compares by identity, and destroyItem can cast the key back to a View to
 * remove it.
 */
package dorretro.g99.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dorretro.g99.R;
import dorretro.g99.activity.Constant;

import org.json.JSONException;

public class CustomPagerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;

    public CustomPagerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // Read on each call, so the page count follows the shared array.
        return Constant.banner_array.length();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout = inflater.inflate(R.layout.slide, container, false);

        ImageView imageView = (ImageView) layout
                .findViewById(R.id.image);

        try {
            // If the banner_image key is missing, the exception is caught and the slide is still
            // added, just without an image.
            Constant.setImage(Constant.banner_url + Constant.banner_array.getJSONObject(position).getString("banner_image"), imageView);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        container.addView(layout);

        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
