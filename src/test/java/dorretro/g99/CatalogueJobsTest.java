/*
 * Robolectric tests that open the catalogue screens (category tabs and lists, category products
 * with chips, filter and sort, brands, deals, search, product details, reviews, wishlist and
 * notifications) against the test server from ShopTest, checking what each screen shows and which
 * intents it starts. Shared statics on Constant are reset before each test, and the home tab is
 * reset after it as well. The private helpers at the end find shown text in the view tree, lay a
 * screen out tall enough to bind every list row, and wait for a product list to match an expected
 * order. The rule tests reseed or stop the server to check sorting, rating averages, out-of-order
 * search replies and error dialogs.
 */
package dorretro.g99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dorretro.g99.activity.AllReviews;
import dorretro.g99.activity.BlankReviews;
import dorretro.g99.activity.Cart;
import dorretro.g99.activity.Category;
import dorretro.g99.activity.CategoryProduct;
import dorretro.g99.activity.Constant;
import dorretro.g99.activity.Deals;
import dorretro.g99.activity.Login;
import dorretro.g99.activity.MainActivity;
import dorretro.g99.activity.MyWishList;
import dorretro.g99.activity.Notifications;
import dorretro.g99.activity.ProductDetails;
import dorretro.g99.activity.ProductFilter;
import dorretro.g99.activity.SearchedProduct;
import dorretro.g99.activity.Zoom;

public class CatalogueJobsTest extends ShopTest {

    /**
     * Returns the statics to a logged-out home state with an empty cart; a position of -1 lies
     * outside any listing's rows, and an empty product_array holds no listing.
     */
    @Before
    public void freshShared() {
        Constant.fragments = "home";
        Constant.user_id = "0";
        Constant.cart_count = "0";
        Constant.product_position = -1;
        Constant.product_array = new JSONArray();
    }

    @After
    public void backHome() {
        Constant.fragments = "home";
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void categoriesTabShowsParentsWithChildGridsAndAChildOpensItsProducts() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for a dashboard category name means home has finished its first load before the
        // tab is switched.
        waitFor(() -> texts(home).contains("Electronics"));
        home.findViewById(R.id.categories_click).performClick();
        // Advances the main looper's clock by 200 ms so that delayed work from the tab switch runs
        // before the child names are awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> texts(home).contains("Mobiles"));
        String shown = texts(home);
        // Parent names and child names from different parents must be on screen together, one grid
        // of children under each parent.
        for (String name : new String[]{"Fashion", "Home & Kitchen", "Headphones", "T-Shirts", "Lighting"})
            assertTrue(name, shown.contains(name));

        // A child opens its products by category id with deal_id "0", the value every plain
        // category listing in these tests carries.
        clickRow(home, "Headphones");
        Intent next = nextStarted();
        assertEquals(CategoryProduct.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("category_id"));
        assertEquals("0", next.getStringExtra("deal_id"));
    }

    @Test
    public void allCategoriesListsEveryCategoryAndARowOpensItsProducts() {
        Category all = open(Category.class, intent(Category.class));
        // The list loads after opening, so one name is awaited before the rest are checked.
        waitFor(() -> texts(all).contains("Cookware"));
        String shown = texts(all);
        for (String name : new String[]{"Electronics", "Fashion", "Home & Kitchen", "Mobiles", "Footwear", "Lighting"})
            assertTrue(name, shown.contains(name));

        // This screen also passes the category's name along with its id.
        clickRow(all, "Footwear");
        Intent next = nextStarted();
        assertEquals(CategoryProduct.class.getName(), next.getComponent().getClassName());
        assertEquals("22", next.getStringExtra("category_id"));
        assertEquals("Footwear", next.getStringExtra("category_name"));
        assertEquals("0", next.getStringExtra("deal_id"));
    }

    @Test
    public void categoryProductsListChipReloadsHeartAddsToWishlistAndAProductOpens() throws Exception {
        logIn("101");
        Constant.user_id = "101";
        CategoryProduct list = open(CategoryProduct.class, intent(CategoryProduct.class,
                "category_id", "1", "category_name", "Electronics", "deal_id", "0"));
        // assertListed waits until the list shows exactly these names in this order.
        assertListed(list, "Nova X1 Smartphone", "Nova X2 Pro Smartphone", "Nova Buds Wireless Earphones", "Nova Studio Headphones");

        // Tapping the Headphones chip must reload the listing with only that subcategory's two
        // products.
        clickRow(list, "Headphones");
        assertListed(list, "Nova Buds Wireless Earphones", "Nova Studio Headphones");

        // The heart on a row adds that product to the user's wishlist and swaps its icon to the
        // filled drawable, identified by the resource it was created from.
        ImageView heart = row(list, "Nova Buds Wireless Earphones").findViewById(R.id.addtowishlist);
        heart.performClick();
        // Any toast is awaited first and its text checked afterwards, so a wrong message fails
        // with the actual text rather than a timeout.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Added to your wishlist", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.wishfillheart, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertTrue(server.wishlistOf("101").toString().contains("\"1003\""));

        // Opening a row passes its product id and stores its index in the narrowed listing in
        // Constant.product_position: the second row after the chip is index 1.
        clickRow(list, "Nova Studio Headphones");
        Intent next = nextStarted();
        assertEquals(ProductDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("1004", next.getStringExtra("product_id"));
        assertEquals(1, Constant.product_position);
    }

    @Test
    public void filterOffersTheListingsOptionsAndPriceAndApplyingNarrowsTheChipsListing() {
        // The controller is kept so the listing can be paused while the filter screen is up and
        // resumed once it finishes, the order in which Android calls them.
        ActivityController<CategoryProduct> controller = Robolectric.buildActivity(CategoryProduct.class,
                intent(CategoryProduct.class, "category_id", "2", "category_name", "Fashion", "deal_id", "0")).setup();
        CategoryProduct list = controller.get();
        assertListed(list, "Classic Cotton T-Shirt", "Graphic Print T-Shirt", "Stride Running Shoes", "Stride Canvas Sneakers");
        clickRow(list, "Footwear");
        assertListed(list, "Stride Running Shoes", "Stride Canvas Sneakers");

        // The filter opens from the Footwear chip's listing, so its options and price range come
        // from those two shoes: the range 999 to 1999, and no Black option.
        list.findViewById(R.id.goForFilter).performClick();
        controller.pause();
        ProductFilter filter = open(ProductFilter.class, nextStarted());
        String shown = texts(filter);
        assertTrue(shown, shown.contains("Price (999 - 1999)"));
        assertEquals("999", ((EditText) filter.findViewById(R.id.min_price)).getText().toString());
        // Each option must be a shown TextView with exactly this text.
        for (String option : new String[]{"Colour", "White", "Grey", "Size", "9", "8"})
            assertNotNull(option, find(filter.getWindow().getDecorView(), option));
        assertNull(find(filter.getWindow().getDecorView(), "Black"));

        // From 300 the parent category's white T-shirt would be in range too.
        find(filter.getWindow().getDecorView(), "White").performClick();
        ((EditText) filter.findViewById(R.id.min_price)).setText("300");
        // Applying finishes the filter; after resume the listing must narrow to the single white
        // shoe priced from 300 up, staying within the chip's subcategory.
        filter.findViewById(R.id.apply_filter).performClick();
        waitFor(filter::isFinishing);
        controller.resume();
        assertListed(list, "Stride Canvas Sneakers");
    }

    @Test
    public void aBrandOnHomeListsThatBrandsProductsWithoutTheLastCategorysChips() {
        // A category listing is opened first so that the chips of the last category exist and
        // could show up in the brand listing.
        assertListed(open(CategoryProduct.class, intent(CategoryProduct.class,
                "category_id", "1", "category_name", "Electronics", "deal_id", "0")), "Nova X1 Smartphone", "Nova X2 Pro Smartphone", "Nova Buds Wireless Earphones", "Nova Studio Headphones");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(home).contains("Electronics"));
        RecyclerView dashboard = home.findViewById(R.id.recycler_view);
        // Scrolls far past the end of the dashboard and advances the looper clock so the brand row
        // at the bottom is bound and can be found.
        dashboard.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> find(home.getWindow().getDecorView(), "Stride") != null);

        // A brand opens the products screen with the brand's id in category_id and deal_id "-1".
        clickRow(home, "Stride");
        Intent next = nextStarted();
        assertEquals("503", next.getStringExtra("category_id"));
        assertEquals("-1", next.getStringExtra("deal_id"));
        CategoryProduct brand = open(CategoryProduct.class, next);
        assertListed(brand, "Stride Running Shoes", "Stride Canvas Sneakers");
        // The chip row must stay hidden for a brand, so the chips loaded by the earlier listing do
        // not appear.
        assertEquals(View.GONE, brand.findViewById(R.id.category_recycle).getVisibility());
    }

    @Test
    public void dealsListsTheDealsAndADealOpensItsProducts() {
        Deals deals = open(Deals.class, intent(Deals.class));
        // The deals load after opening, so the last title is awaited before the other titles and
        // the offer texts are checked.
        waitFor(() -> texts(deals).contains("Kitchen Carnival"));
        String shown = texts(deals);
        for (String text : new String[]{"Mobile Mania", "Audio Week", "Style Fest", "Extra 20% OFF", "On headphones"})
            assertTrue(text, shown.contains(text));

        // A deal row passes its id as deal_id, and opening that intent lists only the deal's
        // products.
        clickRow(deals, "Audio Week");
        Intent next = nextStarted();
        assertEquals("302", next.getStringExtra("deal_id"));
        CategoryProduct products = open(CategoryProduct.class, next);
        assertListed(products, "Nova Buds Wireless Earphones", "Nova Studio Headphones");
    }

    @Test
    public void searchShowsResultsAsTheUserTypesAndAResultOpensItsDetails() {
        SearchedProduct search = open(SearchedProduct.class, intent(SearchedProduct.class));
        EditText field = searchField(search);

        // A query with no match must show the empty-result text; find matches only shown views, so
        // the message must also be visible.
        field.setText("zzz");
        waitFor(() -> find(search.getWindow().getDecorView(), "No products found") != null);

        // Typing alone, with no submit, must produce results, and the empty-result text must stop
        // showing once there are matches.
        field.setText("t-shirt");
        waitFor(() -> texts(search).contains("Graphic Print T-Shirt"));
        assertTrue(texts(search).contains("Classic Cotton T-Shirt"));
        assertNull(find(search.getWindow().getDecorView(), "No products found"));

        // Clicking the result's title must open its details with that product's id.
        find(search.getWindow().getDecorView(), "Graphic Print T-Shirt").performClick();
        Intent next = nextStarted();
        assertEquals(ProductDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("1006", next.getStringExtra("product_id"));
    }

    @Test
    public void productDetailsFromASearchShowsItAndItsActionsWork() throws Exception {
        // A listing left from an earlier screen, whose tapped position is another product.
        Constant.product_array = new JSONArray().put(new JSONObject().put("product_id", "1005").put("wishlist_status", "0"));
        // The stale listing entry is for product 1005, while the screen below is opened for 1001.
        Constant.product_position = 0;
        // details waits until the rating header has text, so the product has loaded before
        // anything is checked.
        ProductDetails details = details("1001");
        String shown = texts(details);
        // Price, MRP, discount, both coupons, a review, the seller and the extra text must all be
        // on screen.
        for (String text : new String[]{"Nova X1 Smartphone", "₹9999", "₹12999", "23% off", "FLAT50", "SAVE10", "By Kiran Rao", "Excellent battery life.", "Bright Retail Pvt Ltd", "+2"})
            assertTrue(text, shown.contains(text));

        // AllReviews is read through shown, which lays it out tall so that rows far down its list
        // are bound.
        details.findViewById(R.id.view_all_reviews).performClick();
        AllReviews all = open(AllReviews.class, nextStarted());
        assertTrue(shown(all).contains("Fast delivery, nice phone."));

        // The second coupon's radio is picked and the looper idled before add-to-cart, so the cart
        // line stores that coupon's id.
        row(details, "SAVE10").findViewById(R.id.radio_click).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        details.findViewById(R.id.add_to_cart).performClick();
        // The cart badge must become visible with a count of 1; with no user logged in, the cart
        // is kept under Constant.device_id.
        waitFor(() -> details.findViewById(R.id.cart_count).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) details.findViewById(R.id.cart_count)).getText().toString());
        JSONObject line = server.cartOf(Constant.device_id).getJSONObject(0);
        assertEquals("1001", line.getString("product_id"));
        assertEquals("402", line.getString("cart_coupon_id"));

        // Buy now on a product already in the cart must open the cart and raise that line's
        // quantity to 2.
        details.findViewById(R.id.buy_now).performClick();
        started(Cart.class);
        assertEquals("2", server.cartOf(Constant.device_id).getJSONObject(0).getString("cart_product_qty"));

        // The wishlist add must reach the server and fill the heart, while the stale entry for
        // product 1005 keeps wishlist status "0", so the screen opened by product id does not
        // write through Constant.product_position.
        details.findViewById(R.id.goForWishList).performClick();
        waitFor(() -> server.wishlistOf(Constant.device_id).length() == 1);
        assertEquals("1001", server.wishlistOf(Constant.device_id).getJSONObject(0).getString("product_id"));
        ImageView heart = details.findViewById(R.id.wishlist_icon);
        assertEquals(R.drawable.wishfillheart, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("0", Constant.product_array.getJSONObject(0).getString("wishlist_status"));

        // Sharing goes through a chooser, so the text is read from its inner EXTRA_INTENT.
        details.findViewById(R.id.goForShare).performClick();
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Nova X1 Smartphone is available on G99 on this price ₹9999"));

        // Selecting the second thumbnail and then tapping the main image must open zoom at the
        // zero-based index "1", with all five images passed as one JSON string.
        details.findViewById(R.id.pimage_file_2).performClick();
        details.findViewById(R.id.product_image).performClick();
        Intent zoom = nextStarted();
        assertEquals("1", zoom.getStringExtra("image_position"));
        assertEquals(5, new JSONArray(zoom.getStringExtra("product_image__array")).length());
        open(Zoom.class, zoom);

        // Writing a review while logged out must send the user to Login.
        details.findViewById(R.id.goForReviews).performClick();
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void writingAReviewOfAProductNotBoughtSaysOnlyBuyersMayReview() throws Exception {
        logIn("101");
        Constant.user_id = "101";
        ProductDetails details = details("1001");
        // A logged-in user who has not bought this product must be sent to BlankReviews with the
        // buyers-only message.
        details.findViewById(R.id.goForReviews).performClick();
        Intent next = nextStarted();
        assertEquals(BlankReviews.class.getName(), next.getComponent().getClassName());
        BlankReviews blank = open(BlankReviews.class, next);
        assertTrue(texts(blank).contains("You haven't purchased this product yet. Only buyers can review it."));
    }

    @Test
    public void wishlistListsRemovesAndOpensItsProducts() throws Exception {
        logIn("101");
        Constant.user_id = "101";
        Constant.getUrl().addtowishlist("1003", "101", Constant.device_id).execute(); // a second row, as a listing's heart adds it
        // The list loads after opening, so one product name is awaited before the other row is
        // checked.
        MyWishList wishlist = open(MyWishList.class, intent(MyWishList.class));
        waitFor(() -> texts(wishlist).contains("Nova Buds Wireless Earphones"));
        // The row must show the product name with its price on the line directly after it.
        assertTrue(texts(wishlist).contains("Stride Running Shoes\n₹1999"));

        // Removing a row must drop it from the screen and the server, leaving the other row in
        // place with its toast.
        row(wishlist, "Stride Running Shoes").findViewById(R.id.remove_item).performClick();
        waitFor(() -> !texts(wishlist).contains("Stride Running Shoes"));
        assertEquals("Removed from your wishlist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.wishlistOf("101").length());
        assertTrue(texts(wishlist).contains("Nova Buds Wireless Earphones"));

        // A wishlist row must open details for its own product id.
        clickRow(wishlist, "Nova Buds Wireless Earphones");
        Intent next = nextStarted();
        assertEquals(ProductDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("1003", next.getStringExtra("product_id"));
    }

    @Test
    public void notificationsListTheUsersAndTheBroadcastOnes() throws Exception {
        logIn("101");
        Constant.user_id = "101";
        Constant.notification_count = "3"; // the home bell's count
        Notifications notifications = open(Notifications.class, intent(Notifications.class));
        waitFor(() -> texts(notifications).contains("Order delivered"));
        // Opening the list must reset the bell count held in Constant to "0".
        assertEquals("0", Constant.notification_count);
        String shown = texts(notifications);
        // Both the user's own notifications and broadcast ones must be listed, with the timestamp
        // shown as the server's text.
        for (String text : new String[]{"Weekend sale", "Up to 50% off on fashion this weekend.", "Welcome", "2024-01-05 17:00:00"})
            assertTrue(text, shown.contains(text));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void sortsOrderByRatingAndPriceAndNewestRestoresTheServersOrder() throws Exception {
        // reseed changes the seed data before the listing loads, giving the fourth product a
        // fractional MRP, so the price sorts are checked with a value that parses only as a
        // decimal.
        reseed(seed -> seed.getJSONArray("products").getJSONObject(3).put("product_mrp", "2499.5"));
        CategoryProduct list = open(CategoryProduct.class, intent(CategoryProduct.class,
                "category_id", "1", "category_name", "Electronics", "deal_id", "0"));
        assertListed(list, "Nova X1 Smartphone", "Nova X2 Pro Smartphone", "Nova Buds Wireless Earphones", "Nova Studio Headphones");

        // Ratings 4.2, 0, 4.5, 0: best first, the two unrated ones tied.
        sort(list, R.id.popular_txt);
        assertListed(list, "Nova Buds Wireless Earphones", "Nova X1 Smartphone", "Nova Studio Headphones", "Nova X2 Pro Smartphone");
        sort(list, R.id.low_to_high_txt);
        assertListed(list, "Nova Buds Wireless Earphones", "Nova Studio Headphones", "Nova X1 Smartphone", "Nova X2 Pro Smartphone");
        sort(list, R.id.high_to_low_txt);
        assertListed(list, "Nova X2 Pro Smartphone", "Nova X1 Smartphone", "Nova Studio Headphones", "Nova Buds Wireless Earphones");
        // After three sorts have reordered the list, Newest must bring back the server's order
        // exactly.
        sort(list, R.id.newest_txt);
        assertListed(list, "Nova X1 Smartphone", "Nova X2 Pro Smartphone", "Nova Buds Wireless Earphones", "Nova Studio Headphones");
    }

    @Test
    public void averageRatingComesFromTheReviewsAndNoReviewsSaySo() throws Exception {
        ProductDetails six = details("1001");
        // The average is shown to two decimals, and with six reviews the view-all link is visible.
        assertEquals("4.17", text(six, R.id.product_rating_review));
        assertEquals("6 ratings & 6 reviews", text(six, R.id.ratting_reviews));
        assertEquals(View.VISIBLE, six.findViewById(R.id.view_all_reviews).getVisibility());

        // 5, 4 and a half star: the average of the stars as given, not of their rounded sum.
        reseed(seed -> seed.getJSONArray("reviews").put(new JSONObject().put("product_id", "1003").put("user_first_name", "Meera")
                .put("user_last_name", "Joshi").put("trans_rating", "3.5").put("trans_comment", "").put("trans_review_datetime", "2024-01-02 10:00:00")));
        ProductDetails three = details("1003");
        // The average is (5 + 4 + 3.5) / 3 = 4.1667, shown as 4.17; rounding the half star up to 4
        // first would give 13 / 3 = 4.33.
        assertEquals("4.17", text(three, R.id.product_rating_review));
        assertEquals("3 ratings & 3 reviews", text(three, R.id.ratting_reviews));
        // With three reviews the view-all link stays hidden, whereas with six it was shown.
        assertEquals(View.GONE, three.findViewById(R.id.view_all_reviews).getVisibility());

        ProductDetails none = details("1002");
        // A product without reviews must show the invitation text in place of the counts and hide
        // the rating badge.
        assertEquals("No reviews yet for this product.\nBe the first reviewer.", text(none, R.id.ratting_reviews));
        assertEquals(View.GONE, none.findViewById(R.id.ratting_bg).getVisibility());
    }

    @Test
    public void searchShowsOnlyTheReplyToTheTextInTheBoxAndReportsOnlyItsFailure() throws Exception {
        SearchedProduct search = open(SearchedProduct.class, intent(SearchedProduct.class));
        EditText field = searchField(search);
        field.setText("nova");
        // While the server holds its replies the query changes from "nova" to "stride"; results
        // for the earlier text must never reach the screen, and only the later text's results
        // appear.
        withServerHeld(() -> {
            field.setText("stride");
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(texts(search).contains("Nova X1 Smartphone"));
        });
        waitFor(() -> texts(search).contains("Stride Running Shoes"));

        // With the server down, two quick queries both fail; only the failure for the text still
        // in the box may be reported.
        serverDown();
        field.setText("pan");
        field.setText("lamp");
        waitForDialog("No Internet Connection..");
        // The pause and idle give a failure for the earlier query time to arrive, so the count of
        // one showing dialog is not read too early.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void productScreensReportAnUnreachableServerOnceAndDoNotResend() throws Exception {
        // With the server down, add-to-cart, buy-now and freshly opened product and listing
        // screens must each end in the connection-error dialog.
        ProductDetails details = details("1001");
        serverDown();
        details.findViewById(R.id.add_to_cart).performClick();
        waitForDialog("Connection Error!");
        details.findViewById(R.id.buy_now).performClick();
        waitForDialog("Connection Error!");
        open(ProductDetails.class, intent(ProductDetails.class, "product_id", "1001"));
        waitForDialog("Connection Error!");
        open(CategoryProduct.class, intent(CategoryProduct.class, "category_id", "1", "category_name", "Electronics", "deal_id", "0"));
        waitForDialog("Connection Error!");
    }

    // ---------------------------------------------------------------- helpers

    private static EditText searchField(SearchedProduct search) {
        // Idles the looper first so that the toolbar's menu is in place before the search item is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        SearchView box = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // Expanding the SearchView makes its text field usable; the field's id comes from the
        // appcompat library.
        box.setIconified(false);
        // Setting text on this field fires the SearchView's query-text listener, which is how the
        // tests type queries.
        return box.findViewById(android.support.v7.appcompat.R.id.search_src_text);
    }

    /** ProductDetails as a search result or a wishlist row opens it, once its header is bound. */
    private static ProductDetails details(String productId) {
        ProductDetails details = open(ProductDetails.class, intent(ProductDetails.class, "product_id", productId));
        // The view may not exist yet while the screen is still setting up, so null is checked
        // before its text is read; non-empty rating text marks the product as bound.
        waitFor(() -> details.findViewById(R.id.ratting_reviews) != null && text(details, R.id.ratting_reviews).length() > 0);
        return details;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown TextView with exactly this text, or null. */
    private static TextView find(View view, String text) {
        // Depth-first through the view tree: a match must be shown, so hidden views with the same
        // text are skipped, and the first match in child order wins.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Lays the screen out very tall, so that every row of its lists is bound, as if scrolled through. */
    private static String shown(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Keeps the current width but forces a height of 20000 px, so lists inside lay out and
        // bind rows across that whole height.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), 20000);
        return texts(activity);
    }

    private static List<String> listed(Activity activity) {
        // The tall layout comes first so every product row is bound before the names are read.
        shown(activity);
        RecyclerView list = activity.findViewById(R.id.product_list);
        List<String> names = new ArrayList<>();
        // Returns an empty list while the product list is not shown; otherwise each child's
        // product_name text is collected in child order.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.product_name)).getText().toString());
        return names;
    }

    private static void assertListed(Activity activity, String... names) {
        List<String> want = Arrays.asList(names);
        try {
            // waitFor retries until the names match; if it gives up, assertEquals repeats the
            // comparison so the failure shows the expected and actual lists instead of a bare
            // timeout.
            waitFor(() -> listed(activity).equals(want));
        } catch (AssertionError e) {
            assertEquals(want, listed(activity));
        }
    }

    private static void sort(CategoryProduct list, int choice) {
        // The sort options are looked up in the activity's own window, so they must be part of its
        // view tree; idling after the pick lets the reordered list settle before it is read.
        list.findViewById(R.id.goForSort).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.getWindow().getDecorView().findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
