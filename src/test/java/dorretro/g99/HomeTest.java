/*
 * Drives the shop's home screen under Robolectric against the server object the tests share. Each
 * test builds a MainActivity, lets the home reply render, and then checks several things: the
 * header grid, the deal timer, the drawer, the update popup and the back key, along with what
 * Constant's home and category files hold. Tests that change seed data call reseed before building
 * the activity. One test rewrites the cached home file so that a later activity loads the new
 * data.
 */
package dorretro.g99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import dorretro.g99.activity.Category;
import dorretro.g99.activity.Constant;
import dorretro.g99.activity.MainActivity;

public class HomeTest extends ShopTest {

    /**
     * Builds and sets up a MainActivity and returns it only after "Electronics" appears in its
     * text, which the tests take as the home reply having been rendered.
     */
    private MainActivity openHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(home).contains("Electronics"));
        return home;
    }

    /** The category grid of the home header (the outer list has the same id). */
    private static RecyclerView grid(MainActivity home) {
        // Searching from view_bg's parent keeps findViewById inside the header, so it returns the
        // inner grid and not the outer list that shares R.id.recycler_view.
        return ((View) home.findViewById(R.id.view_bg).getParent()).findViewById(R.id.recycler_view);
    }

    @Test
    public void homeShowsDashboardDrawerBadgesAndCache() throws Exception {
        logIn("101");
        MainActivity home = openHome();
        // Waits for the cart badge to become visible before reading it; its text must equal the
        // length of the server's cart array for user 101.
        waitFor(() -> home.findViewById(R.id.cart_count).getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(server.cartOf("101").length()), ((TextView) home.findViewById(R.id.cart_count)).getText().toString());
        String shown = texts(home);
        assertTrue(shown.contains("Fashion") && shown.contains("Mobile Mania") && shown.contains("Kitchen Carnival"));
        assertTrue(((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount() > 1);
        // The home reply is also saved to a file, whose content must carry the category_array key.
        assertTrue(Constant.readHomeFromFile(home).contains("category_array"));

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opening the drawer without animation makes it open at once; the nav list must then show
        // the logged-in user's name and the categories.
        drawer.openDrawer(Gravity.START, false);
        waitFor(() -> texts(home.findViewById(R.id.recycler_view_nav)).contains("Asha Verma"));
        assertTrue(texts(home.findViewById(R.id.recycler_view_nav)).contains("Electronics"));
    }

    @Test
    public void dealTimerCountsDownToTimeUp() {
        MainActivity home = openHome();
        TextView timer = home.findViewById(R.id.timer);
        // The timer reads "<h>h <m>min <s>s remaining"; the three groups are turned into seconds,
        // e.g. 1h 2min 3s gives 3600 + 120 + 3 = 3723.
        Matcher hms = Pattern.compile("(\\d+)h (\\d+)min (\\d+)s remaining").matcher(timer.getText());
        assertTrue(hms.matches());
        long left = Long.parseLong(Constant.deals_time);
        long shown = Long.parseLong(hms.group(1)) * 3600 + Long.parseLong(hms.group(2)) * 60 + Long.parseLong(hms.group(3));
        // Up to two seconds may pass between the timer starting and this read, so the shown value
        // may trail Constant.deals_time by 0 to 2 seconds.
        assertTrue(shown <= left && shown >= left - 2);
        // Idling the main looper one second past the remaining time lets every tick run, so the
        // countdown passes zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left + 1));
        assertEquals("Time up!", timer.getText().toString());
    }

    @Test
    public void moreThanSixteenCategoriesShowSixteenAndViewAll() throws Exception {
        MainActivity small = openHome();
        // The seed has three categories, so the grid shows all three and view_bg stays GONE.
        assertEquals(3, grid(small).getAdapter().getItemCount());
        assertEquals(View.GONE, small.findViewById(R.id.view_bg).getVisibility());

        // Adds 16 top-level categories (parent_id "0", ids 70 to 85), raising the total from 3 to
        // 19.
        reseed(seed -> {
            for (int i = 0; i < 16; i++)
                seed.getJSONArray("categories").put(new JSONObject().put("category_id", "" + (70 + i)).put("parent_id", "0")
                        .put("category_name", "Aisle " + i).put("category_icon", "").put("category_image", "").put("category_banner", ""));
        });
        // Overwrites the saved home reply with "no" so the next activity does not render the old
        // three-category data.
        Constant.writeHomeToFile(small, "no");
        MainActivity large = openHome();
        // Of the 19 categories, the grid shows 16, and the View All link opens the Category
        // screen.
        assertEquals(16, grid(large).getAdapter().getItemCount());
        TextView viewAll = large.findViewById(R.id.view_more);
        assertEquals("View All", viewAll.getText().toString());
        viewAll.performClick();
        assertEquals(Category.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anotherServerVersionRaisesTheUpdatePopup() throws Exception {
        // A server version of 2.0, under the key spelled "varsion", must raise the dialog naming
        // that version.
        reseed(seed -> seed.getJSONObject("settings").put("varsion", "2.0"));
        openHome();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("New Version :- 2.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.version_name)).getText().toString());
    }

    @Test
    public void aLateHomeReplyStaysOffTheCategoriesTabAndAnUnreachableServerIsReported() throws Exception {
        final MainActivity home;
        // Builds the activity and taps the categories tab inside a block synchronized on the
        // server, and moves the clock 300 ms, before any reply is let through.
        synchronized (server) {
            home = Robolectric.buildActivity(MainActivity.class).setup().get();
            home.findViewById(R.id.categories_click).performClick();
            ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        }
        // While the server is held, running the main looper must leave the category file at "no",
        // because no categories reply has come yet.
        withServerHeld(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("no", Constant.readCategoryFromFile(home));
        });
        waitFor(() -> !Constant.readCategoryFromFile(home).equals("no"));
        // After the categories reply lands, the category file must not hold banner_array, so the
        // home reply that arrived late was not stored as category data.
        assertFalse(Constant.readCategoryFromFile(home).contains("banner_array"));

        // With the server down, going back to the home tab must raise the connection error dialog.
        serverDown();
        home.findViewById(R.id.home_click).performClick();
        waitForDialog("Connection Error!");
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeQuitting() {
        MainActivity home = openHome();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        home.onBackPressed();
        // The drawer closes by animation: each pass advances the clock 20 ms and calls
        // computeScroll to move it, giving up after 50 frames (one second).
        for (int frame = 0; frame < 50 && drawer.isDrawerOpen(Gravity.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // The first back press only closes the drawer, so no quit AlertDialog may be shown yet.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // With the drawer closed, back shows an AlertDialog; its negative button dismisses it, and
        // the activity keeps running.
        home.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());
    }
}
