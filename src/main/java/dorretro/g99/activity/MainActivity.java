/*
 * Drives the main shopping screen: a drawer, a bottom tab bar and one RecyclerView whose header
 * shows either the home dashboard or the category list, chosen by Constant.fragments.
 * callFragments takes cached JSON or asks checkInternet, which enqueues a request through
 * getDashboard. The reply is written to the cache and handed to setData. setData copies the JSON
 * into static Constant fields and rebuilds the adapters, which read those fields while binding. A
 * separate version request at start fills the cart and notification badges, and a Handler runnable
 * rotates the banner pager between onResume and onPause.
 */
package dorretro.g99.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorretro.g99.R;
import dorretro.g99.adapter.BrandAdapter;
import dorretro.g99.adapter.CustomCategoriesAdapter;
import dorretro.g99.adapter.CustomDashboardCatProductAdaptor;
import dorretro.g99.adapter.CustomPagerAdapter;
import dorretro.g99.adapter.DealsAdaptor;
import dorretro.g99.session.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The inner adapters and the activity share fields. CustomAdapter's header bind assigns mPager,
 * indicator, view_more and view_bg, and only then can the banner runnable and
 * CustomCategoriesHomeAdapter read them. So the home header must be bound before either of those
 * uses them.
 */
public class MainActivity extends AppCompatActivity {

    SessionManager sessionManager;
    ProgressDialog loading;
    TextView view_more, categories_, deals_, wishlist_, home_, profile_;
    RecyclerView recycler_view;
    LinearLayout search_product, view_bg, cart_bg;
    /**
     * Static, so the pager set by the latest header bind carries over between instances. It stays
     * null until a home header has been bound, which is why the runnable checks it before use.
     */
    private static ViewPager mPager;
    DrawerLayout drawer;
    /**
     * Replaced on every setData call. The scroll listener reads it to find the first visible row
     * and the child and item counts.
     */
    private static LinearLayoutManager mLayoutManager;
    private static CircleIndicator indicator;
    LinearLayout footer, notification_bg;
    RelativeLayout home_click, profile_click, deals_click, categories_click, wishlist_click;
    ImageView categories_icon, deals_icon, wishlist_icon, home_icon, profile_icon;
    Handler handler;
    CustomPagerAdapter customPagerAdapter;
    private Boolean exit;
    ArrayList<String> arrayList;
    TextView cart_count, notification_count;
    AppCompatEditText textfield;
    String feedbackdata = "";
    /**
     * Scratch values that the scroll listener overwrites on each home scroll and then compares to
     * decide whether the end of the list is on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Holds the running deals countdown, so a later bind of the home header can cancel it before
     * it starts another on the same timer view.
     */
    CountDownTimer countDownTimer;
    private boolean flagstateofgoogle = false;
    /**
     * Package name appended to the market URI when either rate action opens the store listing.
     */
    private static final String APP_PNAME = "dorretro.g99";

    //-----------------------Auto Scroll Banner-----------------------------
    private static int currentPage;
    /**
     * Milliseconds between banner page changes. It is used for the first post in onResume and for
     * each repost inside the runnable.
     */
    private int delay = 3000;
    Runnable runnable = new Runnable() {
        public void run() {
            // When the banner array is empty the runnable does not post itself again, so rotation
            // stops until the next onResume posts it anew.
            if (Constant.banner_array.length() != 0) {
                if (mPager != null) {
                    if (customPagerAdapter != null) {
                        // Pages advance by one per tick and the index goes back to 0 after the
                        // last page. currentPage is static, so a new instance of the activity
                        // continues from the last index.
                        if (currentPage >= customPagerAdapter.getCount() - 1) {
                            currentPage = 0;
                        } else {
                            currentPage++;
                        }
                    }
                    // This line also runs when customPagerAdapter is null, in which case it moves
                    // to the unchanged index.
                    mPager.setCurrentItem(currentPage, true);
                }
                // Reposting itself keeps the rotation going. onPause removes the pending post from
                // the handler queue.
                handler.postDelayed(this, delay);
            }
        }
    };

    //-----------------------Auto Scroll Banner-----------------------------
    String view_more_string = "hide";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        // The session decides which id goes with requests. A logged-in user gets the stored user
        // id and a guest gets "0". Constant.user_id is the copy the dashboard and version requests
        // read, while the field user_id is what sendFeedback sends.
        sessionManager = new SessionManager(getApplicationContext());
        if (sessionManager.isLoggedIn()) {
            user_id = sessionManager.getUserId();
            Constant.user_id = user_id;
        } else {
            Constant.user_id = "0";
        }
        Constant.from_checkout = "No";
        // The progress dialog is built once here and shared by getDashboard and sendFeedback. Both
        // check isShowing before showing it, so one dialog instance is never shown twice.
        loading = Constant.getProgressBar(MainActivity.this);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer. syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        recycler_view = findViewById(R.id.recycler_view);
        search_product = findViewById(R.id.search_product);
        search_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SearchedProduct.class);
                startActivity(intent);
            }
        });
        arrayList = new ArrayList<>();
        arrayList.add("");
        arrayList.add("");

        ImageView goForNotification = (ImageView) findViewById(R.id.goForNotification);
        goForNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Notifications.class);
                startActivity(intent);

            }
        });
        ImageView imCheckout = (ImageView) findViewById(R.id.go_to_basket);
        imCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Cart.class);
                startActivity(intent);

            }
        });

        // handler has to exist before onResume posts the banner runnable to it. onCreate always
        // runs before onResume, so creating it here meets that order.
        handler = new Handler();
        footer = (LinearLayout) findViewById(R.id.footer);
        // load_more_bg is looked up here, ahead of the bottomMargin call further down that changes
        // its visibility.
        load_more_bg = findViewById(R.id.load_more_bg);
        home_ = findViewById(R.id.home_);
        home_click = findViewById(R.id.home_click);
        home_icon = findViewById(R.id.home_icon);
        profile_ = findViewById(R.id.profile_);
        profile_click = findViewById(R.id.profile_click);
        profile_icon = findViewById(R.id.profile_icon);
        deals_ = findViewById(R.id.deals_);
        deals_click = findViewById(R.id.deals_click);
        deals_icon = findViewById(R.id.deals_icon);
        categories_ = findViewById(R.id.categories_);
        categories_click = findViewById(R.id.categories_click);
        categories_icon = findViewById(R.id.categories_icon);
        wishlist_ = findViewById(R.id.wishlist_);
        wishlist_click = findViewById(R.id.wishlist_click);
        wishlist_icon = findViewById(R.id.wishlist_icon);
        cart_bg = findViewById(R.id.cart_bg);
        notification_bg = findViewById(R.id.notification_bg);
        cart_count = findViewById(R.id.cart_count);
        notification_count = findViewById(R.id.notification_count);
        // Both badges start hidden with counts of "0". They show only after
        // sendRequestForVersionUpdate stores the server's counts and calls refreshCount.
        notification_count.setVisibility(View.GONE);
        cart_count.setVisibility(View.GONE);
        Constant.cart_count = "0";
        Constant.notification_count = "0";

        home_.setTypeface(Constant.getFonts(getApplicationContext()));
        profile_.setTypeface(Constant.getFonts(getApplicationContext()));
        deals_.setTypeface(Constant.getFonts(getApplicationContext()));
        categories_.setTypeface(Constant.getFonts(getApplicationContext()));
        wishlist_.setTypeface(Constant.getFonts(getApplicationContext()));

        // Every tab follows the same steps. It cancels the request in flight, stops the
        // pull-to-refresh spinner, and after 200 ms switches Constant.fragments and reloads.
        // Tapping the tab already selected still cancels the request, but it starts nothing new.
        home_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.cancelCall();
                if (swiperefresh.isRefreshing()) {
                    swiperefresh.setRefreshing(false);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Constant.fragments.equals("home")) {
                            Constant.fragments = "home";
                            callFragments();
                        }
                    }
                }, 200);

            }
        });
        // The profile tab opens an activity chosen in callFragments, and onResume later sets the
        // tab back to home.
        profile_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.cancelCall();
                if (swiperefresh.isRefreshing()) {
                    swiperefresh.setRefreshing(false);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Constant.fragments.equals("profile")) {
                            Constant.fragments = "profile";
                            callFragments();
                        }
                    }
                }, 200);
            }
        });
        // The deals tab launches Deals rather than changing the list in place. Like profile, it is
        // reset to home on return.
        deals_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.cancelCall();
                if (swiperefresh.isRefreshing()) {
                    swiperefresh.setRefreshing(false);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Constant.fragments.equals("deals")) {
                            Constant.fragments = "deals";
                            callFragments();
                        }
                    }
                }, 200);
            }
        });
        // Categories is the only tab besides home that rebuilds the list in place, from the
        // category cache or from the network.
        categories_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.cancelCall();
                if (swiperefresh.isRefreshing()) {
                    swiperefresh.setRefreshing(false);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Constant.fragments.equals("categories")) {
                            Constant.fragments = "categories";
                            callFragments();
                        }
                    }
                }, 200);
            }
        });
        // The wishlist tab launches MyWishList. Like deals and profile, it is reset to home when
        // this activity resumes.
        wishlist_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.cancelCall();
                if (swiperefresh.isRefreshing()) {
                    swiperefresh.setRefreshing(false);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Constant.fragments.equals("wishlist")) {
                            Constant.fragments = "wishlist";
                            callFragments();
                        }
                    }
                }, 200);
            }
        });

        // bottomMargin touches only load_more_bg, so it can run before swiperefresh is looked up.
        // With loading_string at "items", the load-more row starts hidden.
        bottomMargin();

        // swiperefresh has to be assigned before callFragments below, because getDashboard reads
        // its refreshing state when a request starts.
        swiperefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // A pull cancels the pending request and, 200 ms later, fetches the current tab straight
        // from the network, skipping the cache read that callFragments would do.
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                Constant.cancelCall();
                Constant.logPrint("swiperefresh", "yes");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkInternet();

                    }
                }, 200);

            }
        });


        // Loads the tab named by Constant.fragments, which onCreate does not set itself. onResume
        // calls callFragments again right after creation.
        callFragments();
        // The version check runs once per creation of this activity. Its reply also supplies the
        // cart and notification counts for the badges.
        checkInternetForVersion();
    }

    /**
     * Counts end-of-list hits since the last setData. At 0 the brand and category-product sections
     * stay hidden, and at 1 the header bind shows them.
     */
    int load_more_count = 0;

    /**
     * Parses a dashboard or category reply and rebuilds the main list from it. The input "no"
     * means no data and is ignored. A reply whose message is not "ok" empties the shared arrays,
     * so the adapters bind no category, brand or deal rows. A missing key makes getString throw,
     * and the catch only logs it, so the list is not rebuilt.
     */
    private void setData(String res) {
        if (!res.equals("no")) {
            try {
                JSONObject jObj = new JSONObject(res);
                if (jObj.getString("message").equals("ok")) {
                    // Home replies fill every home field and rebuild the drawer list, which reads
                    // category_array. Categories replies only set the category URL and
                    // category_array_home.
                    if (Constant.fragments.equals("home")) {
                        Constant.deals_time = jObj.getString("deals_time");
                        Constant.category_url = jObj.getString("category_url");
                        Constant.category_array = jObj.getJSONArray("category_array");
                        Constant.brand_array = jObj.getJSONArray("brand_array");
                        Constant.banner_url = jObj.getString("banner_url");
                        Constant.brand_url = jObj.getString("brand_url");
                        Constant.banner_array = jObj.getJSONArray("banner_array");
                        Constant.deals_array = jObj.getJSONArray("deals_array");
                        Constant.product_url = jObj.getString("product_url");
                        Constant.first_banner_url = jObj.getString("first_banner");
                        Constant.second_banner_url = jObj.getString("second_banner");
                        Constant.third_banner_url = jObj.getString("third_banner");
                        Constant.category_with_child = jObj.getJSONArray("category_with_child_array");
                        // The drawer adapter is replaced on each home reply, so its header and
                        // footer layouts follow the login state at that moment.
                        RecyclerView recycler_view_nav = (RecyclerView) findViewById(R.id.recycler_view_nav);
                        CustomAdapterNavigation customAdapter = new CustomAdapterNavigation(MainActivity.this);
                        recycler_view_nav.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                        recycler_view_nav.setHasFixedSize(true);
                        recycler_view_nav.setAdapter(customAdapter);
                    } else if (Constant.fragments.equals("categories")) {
                        Constant.category_url = jObj.getString("url");
                        Constant.category_array_home = jObj.getJSONArray("result");
                    }
                } else {
                    // Only these arrays are cleared. banner_array and the URL strings keep their
                    // last values.
                    Constant.category_array_home = new JSONArray();
                    Constant.category_array = new JSONArray();
                    Constant.brand_array = new JSONArray();
                    Constant.deals_array = new JSONArray();
                    Constant.category_with_child = new JSONArray();
                }

                // A new adapter and layout manager replace the old ones each time. Every header
                // view is therefore inflated again and bound from the Constant fields just set.
                recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
                final CustomAdapter customAdapter = new CustomAdapter(MainActivity.this);
                mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                recycler_view.setLayoutManager(mLayoutManager);
                recycler_view.setHasFixedSize(true);
                recycler_view.setAdapter(customAdapter);


                bottomMargin();
                // Resetting the counter here hides the extra home sections again after every
                // reload, until the next end-of-list hit.
                load_more_count = 0;

                // setOnScrollListener keeps a single listener, so each setData call replaces the
                // one installed by the previous call.
                recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // A drag sets the flag back to true after an end-of-list hit has cleared
                        // it, so a single drag gives at most one hit.
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            userScrolled = true;
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                        super.onScrolled(recyclerView, dx, dy);
                        // Scrolling down slides the bottom tab bar off screen by its own height.
                        // Any other movement, including a dy of 0, slides it back.
                        if (dy > 0) {
                            //Hide your layout
                            footer.animate().translationY(footer.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();

                        } else {
                            //Show your layout
                            footer.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();

                        }

                        if (Constant.fragments.equals("home")) {

                            // The list has only two rows. For example, with both rows visible
                            // there are 2 children, the first visible position is 0 and the total
                            // is 2. Since 2 + 0 == 2, the end counts as reached.
                            visibleItemCount = mLayoutManager.getChildCount();
                            totalItemCount = mLayoutManager.getItemCount();
                            pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                            if (userScrolled && (visibleItemCount + pastVisiblesItems) == totalItemCount) {
                                userScrolled = false;
                                // Only the first end-of-list hit after setData, which resets
                                // load_more_count to 0, shows the load-more row and rebinds. That
                                // rebind sees load_more_count == 1 and reveals the brand and
                                // category-product sections. Later hits only hide the row.
                                if (load_more_count < 1) {
                                    load_more_count++;
                                    loading_string = "load_more";
                                    bottomMargin();
                                    // The load-more row stays visible for 500 ms. Then
                                    // notifyDataSetChanged rebinds the header, and that bind sets
                                    // loading_string back to "items" and hides the row again.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            customAdapter.notifyDataSetChanged();
                                        }
                                    }, 500);
                                } else {
                                    loading_string = "not";
                                    bottomMargin();
                                }
                            }
                        } else {
                            // On the categories tab there is no load-more step, so every scroll
                            // keeps the row hidden.
                            loading_string = "not";
                            bottomMargin();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Acts on the tab in Constant.fragments. Home and categories load in place, first from their
     * cache file, and from the network when the cache read returns "no". The other three tabs each
     * open their own activity. Every branch also recolors the tab bar through setColor.
     */
    private void callFragments() {
        switch (Constant.fragments) {
            case "home":
                Constant.logPrint("device_id", Constant.device_id);
                Constant.logPrint("user_id", Constant.user_id);
                String response = Constant.readHomeFromFile(MainActivity.this);
                if (!response.equals("no")) {
                    setData(response);
                } else {
                    checkInternet();
                }
                setColor();
                break;
            case "categories":
                String response2 = Constant.readCategoryFromFile(MainActivity.this);
                if (!response2.equals("no")) {
                    setData(response2);
                } else {
                    checkInternet();
                }
                setColor();
                break;
            case "deals":
                setColor();
                startActivity(new Intent(MainActivity.this, Deals.class));
                break;
            case "profile":
                setColor();
                // A logged-in user with an empty first name goes to EditMyProfile and any other
                // logged-in user to MyAccount; guests go to Login. The drawer's account links
                // follow the same rule.
                if (sessionManager.isLoggedIn()) {

                    if (sessionManager.getFirstName().equals("")) {
                        Intent intent = new Intent(MainActivity.this, EditMyProfile.class);
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(MainActivity.this, MyAccount.class);
                        startActivity(intent);
                    }

                } else {
                    startActivity(new Intent(MainActivity.this, Login.class));
                }

                break;
            case "wishlist":
                setColor();
                startActivity(new Intent(MainActivity.this, MyWishList.class));
                break;
        }
    }

    private void checkInternet() {
        Constant.logPrint("device_id", Constant.device_id);
        Constant.logPrint("user_id", Constant.user_id);

        // Home uses getDashboardData and every other tab uses the category list. The request is
        // stored in Constant.call, which getDashboard later checks for cancellation; the one it
        // replaces is cancelled first, so that its late reply is not taken for this one.
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            Constant.cancelCall();
            if (Constant.fragments.equals("home")) {
                Constant.call = Constant.getUrl().getDashboardData(Constant.device_id, Constant.user_id);
                getDashboard(Constant.call);
            } else {
                Constant.call = Constant.getUrl().getCategoriesWithChild(Constant.device_id, Constant.user_id);
                getDashboard(Constant.call);
            }
        } else {
            // Without a connection a non-cancellable dialog appears, and its Ok button calls
            // checkInternet again. The user stays in this loop until a network is available.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("No internet Connection");
            builder.setMessage("Please turn on internet connection to continue");
            builder.setCancelable(false);
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface d, int id) {
                    d.dismiss();
                    checkInternet();
                }
            });


            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * The version check also needs the network, and it uses the same retry-until-connected dialog
     * as checkInternet.
     */
    private void checkInternetForVersion() {
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            sendRequestForVersionUpdate();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("No internet Connection");
            builder.setMessage("Please turn on internet connection to continue");
            builder.setCancelable(false);
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface d, int id) {
                    d.dismiss();
                    checkInternetForVersion();
                }
            });


            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    private void sendRequestForVersionUpdate() {
        Log.d("device_id", Constant.device_id);
        Log.d("user_id", Constant.user_id);
        // This call is cloned before enqueue and is not stored in Constant.call. So
        // Constant.cancelCall on a tab switch does not cancel it.
        Call<String> call = Constant.getUrl().getVersionDetails(Constant.device_id, Constant.user_id);
        call.clone().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                String res = response.body();
                Constant.logPrint("response version", res);
                if (res != null && !res.isEmpty()) {
                    try {
                        // The installed versionName of this package is the string compared with
                        // the server's value.
                        String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        JSONObject jObj = new JSONObject(res);
                        // The key is read as "varsion". If the reply lacks it, getString throws
                        // before the counts are stored, so neither the badges nor the version
                        // check are applied.
                        String serverVersion = jObj.getString("varsion");
                        Constant.cart_count = jObj.getString("cart");
                        Constant.notification_count = jObj.getString("notification");
                        refreshCount();
                        // Any difference opens the popup, not only a newer server version. For
                        // example, an installed "1.2" and a server "1.2.0" compare unequal as
                        // strings and show it.
                        if (!version.equals(serverVersion)) {
                            initiatePopupWindow_update(serverVersion);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // A failure leaves the counts and version as they are until the next start.
            }
        });
    }

    /**
     * The popup cannot be cancelled, and its update button opens the store page without dismissing
     * it. The popup is therefore still there when the user comes back.
     */
    private void initiatePopupWindow_update(String ver) {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.update_app_status_popup);
        dialog.setCancelable(false);

        final TextView ver_name = (TextView) dialog.findViewById(R.id.version_name);
        TextView update = (TextView) dialog.findViewById(R.id.update);
        ver_name.setText("New Version :- " + ver);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An ACTION_VIEW intent with a web address lets the system choose an app that can
                // open the store page.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=dorretro.g99"));
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Highlights one tab. Its label takes colorPrimary and its icon the variant whose name ends in
     * an underscore, while the other four get the "other" color and plain icons. Wishlist uses the
     * heart drawable in both states, so only its text color changes. A value of Constant.fragments
     * outside the five cases leaves the bar unchanged.
     */
    private void setColor() {
        switch (Constant.fragments) {
            case "home":
                home_.setTextColor(getResources().getColor(R.color.colorPrimary));
                home_icon.setImageResource(R.drawable.home_);

                profile_.setTextColor(getResources().getColor(R.color.other));
                profile_icon.setImageResource(R.drawable.accounts);
                deals_.setTextColor(getResources().getColor(R.color.other));
                deals_icon.setImageResource(R.drawable.deal);
                categories_.setTextColor(getResources().getColor(R.color.other));
                categories_icon.setImageResource(R.drawable.maintenance);
                wishlist_.setTextColor(getResources().getColor(R.color.other));
                wishlist_icon.setImageResource(R.drawable.heart);

                break;
            case "profile":

                home_.setTextColor(getResources().getColor(R.color.other));
                home_icon.setImageResource(R.drawable.home);

                profile_.setTextColor(getResources().getColor(R.color.colorPrimary));
                profile_icon.setImageResource(R.drawable.accounts_);
                deals_.setTextColor(getResources().getColor(R.color.other));
                deals_icon.setImageResource(R.drawable.deal);
                categories_.setTextColor(getResources().getColor(R.color.other));
                categories_icon.setImageResource(R.drawable.maintenance);
                wishlist_.setTextColor(getResources().getColor(R.color.other));
                wishlist_icon.setImageResource(R.drawable.heart);
                break;
            case "deals":

                home_.setTextColor(getResources().getColor(R.color.other));
                home_icon.setImageResource(R.drawable.home);
                profile_.setTextColor(getResources().getColor(R.color.other));
                profile_icon.setImageResource(R.drawable.accounts);

                deals_.setTextColor(getResources().getColor(R.color.colorPrimary));
                deals_icon.setImageResource(R.drawable.deal_);
                categories_.setTextColor(getResources().getColor(R.color.other));
                categories_icon.setImageResource(R.drawable.maintenance);
                wishlist_.setTextColor(getResources().getColor(R.color.other));
                wishlist_icon.setImageResource(R.drawable.heart);
                break;
            case "categories":
                home_.setTextColor(getResources().getColor(R.color.other));
                home_icon.setImageResource(R.drawable.home);
                profile_.setTextColor(getResources().getColor(R.color.other));
                profile_icon.setImageResource(R.drawable.accounts);

                deals_.setTextColor(getResources().getColor(R.color.other));
                deals_icon.setImageResource(R.drawable.deal);
                categories_.setTextColor(getResources().getColor(R.color.colorPrimary));
                categories_icon.setImageResource(R.drawable.maintenance_);
                wishlist_.setTextColor(getResources().getColor(R.color.other));
                wishlist_icon.setImageResource(R.drawable.heart);
                break;
            case "wishlist":
                home_.setTextColor(getResources().getColor(R.color.other));
                home_icon.setImageResource(R.drawable.home);
                profile_.setTextColor(getResources().getColor(R.color.other));
                profile_icon.setImageResource(R.drawable.accounts);

                deals_.setTextColor(getResources().getColor(R.color.other));
                deals_icon.setImageResource(R.drawable.deal);
                categories_.setTextColor(getResources().getColor(R.color.other));
                categories_icon.setImageResource(R.drawable.maintenance);
                wishlist_.setTextColor(getResources().getColor(R.color.colorPrimary));
                wishlist_icon.setImageResource(R.drawable.heart);
                break;
        }
    }

    /**
     * Restarts the banner rotation that onPause stopped. Tabs that only launch another activity
     * are set back to home, so returning from Deals, the profile screens or the wishlist shows the
     * home list with the home tab highlighted. The badges are then redrawn from the counts
     * Constant holds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume posts the runnable once after the delay, and onPause removes it again.
        handler.postDelayed(runnable, delay);
        if (Constant.fragments.equals("deals") || Constant.fragments.equals("profile") || Constant.fragments.equals("wishlist")) {
            if (!Constant.fragments.equals("home")) {
                Constant.fragments = "home";
            }
        }
        callFragments();
        refreshCount();
    }

    //swipe refresh
    SwipeRefreshLayout swiperefresh;


    /**
     * Opens the product list for entry pos of Constant.category_array, passing deal_id "0". If
     * that entry or one of its keys is missing, the JSONException is only logged. The activity
     * still starts, without the extras that were not yet set.
     */
    private void callProduct(int pos) {
        Intent intent = new Intent(MainActivity.this, CategoryProduct.class);
        try {
            intent.putExtra("category_id", Constant.category_array.getJSONObject(pos).getString("category_id"));
            intent.putExtra("category_name", Constant.category_array.getJSONObject(pos).getString("category_name"));
            intent.putExtra("deal_id", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    /**
     * Fills the home header's four-column category grid from Constant.category_array. Tapping a
     * cell calls callProduct with that cell's position.
     */
    public class CustomCategoriesHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_ITEM = 1;

        Activity activity;

        public CustomCategoriesHomeAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // getItemViewType always returns TYPE_ITEM, so this branch always runs and the null
            // holder is never returned.
            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_row, parent, false);
                viewHolder = new MainListHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            final MainListHolder mainListHolder = (MainListHolder) holder;
            try {
                Constant.setImage(Constant.category_url + Constant.category_array.getJSONObject(position).getString("category_icon"), mainListHolder.cat_icon);
                mainListHolder.cat_name.setText(Constant.category_array.getJSONObject(position).getString("category_name"));
                mainListHolder.cat_name.setTypeface(Constant.getFonts(getApplicationContext()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Besides returning the count, this method also shows or hides the view-all row, so
         * view_bg and view_more must already point at the bound home header. For example, 10
         * categories give 10 cells and a hidden row. With 20 categories it gives 16 cells and
         * "View All" while view_more_string is "hide", and all 20 with "View Less" otherwise.
         */
        @Override
        public int getItemCount() {
            int count = 0;

            if (Constant.category_array.length() <= 16) {
                view_bg.setVisibility(View.GONE);
                count = Constant.category_array.length();
            } else {
                view_bg.setVisibility(View.VISIBLE);
                if (view_more_string.equals("hide")) {
                    view_more.setText("View All");
                    count = 16;
                } else {
                    view_more.setText("View Less");
                    count = Constant.category_array.length();
                }
            }

            return count;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        public class MainListHolder extends RecyclerView.ViewHolder {
            ImageView cat_icon;
            TextView cat_name;

            public MainListHolder(View itemView) {
                super(itemView);
                cat_icon = itemView.findViewById(R.id.cat_icon);

                cat_name = itemView.findViewById(R.id.cat_name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Here the adapter position equals the category index, unlike the drawer
                        // list, where the header row shifts it by one.
                        callProduct(getAdapterPosition());
                    }
                });
            }
        }

    }

    /**
     * Starts true, so the first time the list end is reached it counts without a prior drag. Each
     * hit clears it until the next drag.
     */
    private boolean userScrolled = true;

    /**
     * Main list adapter with two rows. Position 0 is the header that carries all content for home
     * or categories, and position 1 is a plain other_item row. The header layout is chosen from
     * Constant.fragments when the holder is created, and HeaderHolder looks up only the views of
     * that layout.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;

        Activity activity;

        public CustomAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            switch (viewType) {
                case TYPE_HEADER:
                    if (Constant.fragments.equals("home")) {
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_home, parent, false);
                        viewHolder = new HeaderHolder(view);
                    } else if (Constant.fragments.equals("categories")) {
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_categories, parent, false);
                        viewHolder = new HeaderHolder(view);
                    } else {
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.other_item, parent, false);
                        viewHolder = new MainListHolder(view);
                    }
                    break;
                case TYPE_ITEM:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.other_item, parent, false);
                    viewHolder = new MainListHolder(view);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderHolder) {
                final HeaderHolder headerHolder = (HeaderHolder) holder;
                // Binding the header sets the loading state to done and hides the load-more row.
                // Any earlier countdown is cancelled before a new one may start on the timer view.
                loading_string = "items";
                bottomMargin();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (Constant.fragments.equals("home")) {
                    // The header's views are copied into static and activity fields. The runnable
                    // rotates mPager, and the category grid's count reads view_more and view_bg.
                    mPager = headerHolder.mPager_;
                    indicator = headerHolder.indicator_;
                    view_more = headerHolder.view_more_;
                    view_bg = headerHolder.view_bg_;

                    // setSlider relies on mPager and indicator, which are assigned just above.
                    setSlider();

                    headerHolder.view_more_.setTypeface(Constant.getFonts(getApplicationContext()));
                    headerHolder.brand.setTypeface(Constant.getFontsBold(getApplicationContext()));
                    headerHolder.shop_ong99.setTypeface(Constant.getFontsBold(getApplicationContext()));

                    // Tapping View All opens the Category screen. This click does not change
                    // view_more_string.
                    view_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(MainActivity.this, Category.class);
                            startActivity(intent);
                        }
                    });

                    CustomCategoriesHomeAdapter customCategoriesAdapter = new CustomCategoriesHomeAdapter(MainActivity.this);
                    headerHolder.recycler_view.setLayoutManager(new GridLayoutManager(MainActivity.this, 4));
                    headerHolder.recycler_view.setHasFixedSize(true);
                    headerHolder.recycler_view.setAdapter(customCategoriesAdapter);

                    // Each of the three fixed banners is hidden when its URL is empty; otherwise
                    // it is shown and its image is loaded.
                    if (Constant.first_banner_url.equals("")) {
                        headerHolder.static_banner_first.setVisibility(View.GONE);
                    } else {
                        headerHolder.static_banner_first.setVisibility(View.VISIBLE);
                        Constant.setImage(Constant.first_banner_url, headerHolder.static_banner_first);
                    }
                    if (Constant.second_banner_url.equals("")) {
                        headerHolder.static_banner_second.setVisibility(View.GONE);
                    } else {
                        headerHolder.static_banner_second.setVisibility(View.VISIBLE);
                        Constant.setImage(Constant.second_banner_url, headerHolder.static_banner_second);
                    }
                    if (Constant.third_banner_url.equals("")) {
                        headerHolder.static_banner_third.setVisibility(View.GONE);
                    } else {
                        headerHolder.static_banner_third.setVisibility(View.VISIBLE);
                        Constant.setImage(Constant.third_banner_url, headerHolder.static_banner_third);
                    }


                    // The deals block appears only when exactly four deals arrive, laid out as a 2
                    // by 2 grid. Any other count, such as zero or five, hides it.
                    if (Constant.deals_array.length() == 4) {
                        DealsAdaptor dealsAdaptor = new DealsAdaptor(MainActivity.this);
                        headerHolder.deals_recycleview.setLayoutManager(new GridLayoutManager(MainActivity.this, 2));
                        headerHolder.deals_recycleview.setHasFixedSize(true);
                        headerHolder.deals_recycleview.setAdapter(dealsAdaptor);

                        headerHolder.deal_of_the_day_bg.setVisibility(View.VISIBLE);

                        // The countdown starts only when deals_time is not empty. setTimer reads
                        // it as a number of seconds.
                        if (!Constant.deals_time.equals("")) {
                            setTimer(headerHolder.timer);

                        }
                        headerHolder.view_all_deals_click.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent1 = new Intent(MainActivity.this, Deals.class);
                                startActivity(intent1);
                            }
                        });
                    } else {
                        headerHolder.deal_of_the_day_bg.setVisibility(View.GONE);
                    }

                    // load_more_count is 1 only after the first scroll to the end, so the brand
                    // and category-product lists stay hidden on the initial bind.
                    if (load_more_count == 1) {
                        // Brands are shown in a horizontal list, and the per-category product
                        // sections in a one-column grid below them.
                        headerHolder.brand_bg.setVisibility(View.VISIBLE);
                        BrandAdapter brandAdapter = new BrandAdapter(MainActivity.this);
                        headerHolder.recycler_view_brand.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
                        headerHolder.recycler_view_brand.setHasFixedSize(true);
                        headerHolder.recycler_view_brand.setAdapter(brandAdapter);

                        CustomDashboardCatProductAdaptor customDashboardCatProductAdaptor = new CustomDashboardCatProductAdaptor(MainActivity.this);
                        headerHolder.recycler_view_category.setLayoutManager(new GridLayoutManager(MainActivity.this, 1));
                        headerHolder.recycler_view_category.setHasFixedSize(true);
                        headerHolder.recycler_view_category.setAdapter(customDashboardCatProductAdaptor);
                    } else {
                        headerHolder.brand_bg.setVisibility(View.GONE);
                    }
                } else if (Constant.fragments.equals("categories")) {
                    // On the categories tab the header holds only one list, filled by
                    // CustomCategoriesAdapter in a single column.
                    CustomCategoriesAdapter customAdapter = new CustomCategoriesAdapter(activity);
                    headerHolder.recycler_view.setLayoutManager(new GridLayoutManager(activity, 1));
                    headerHolder.recycler_view.setHasFixedSize(true);
                    headerHolder.recycler_view.setAdapter(customAdapter);
                }
            }
        }

        /**
         * The count is fixed at 2 whatever the data: one header and one plain row.
         */
        @Override
        public int getItemCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            } else {
                return TYPE_ITEM;
            }
        }

        /**
         * The home views are looked up only when the holder is created on the home tab. On
         * categories only recycler_view is set and the rest stay null, which is why
         * onBindViewHolder checks the tab before touching them.
         */
        public class HeaderHolder extends RecyclerView.ViewHolder {
            ViewPager mPager_;
            CircleIndicator indicator_;
            LinearLayout view_bg_, brand_bg;
            TextView view_more_, brand, shop_ong99, timer;
            RecyclerView recycler_view;

            RecyclerView recycler_view_brand, deals_recycleview, recycler_view_category;
            ImageView static_banner_first, static_banner_second, static_banner_third;
            RelativeLayout deal_of_the_day_bg;
            TextView view_all_deals_click;

            public HeaderHolder(View itemView) {
                super(itemView);
                if (Constant.fragments.equals("home")) {
                    mPager_ = itemView.findViewById(R.id.pager);
                    indicator_ = itemView.findViewById(R.id.indicator);
                    view_bg_ = itemView.findViewById(R.id.view_bg);
                    brand_bg = itemView.findViewById(R.id.brand_bg);
                    view_more_ = itemView.findViewById(R.id.view_more);
                    recycler_view = itemView.findViewById(R.id.recycler_view);

                    brand = itemView.findViewById(R.id.brand);
                    shop_ong99 = itemView.findViewById(R.id.shop_ong99);
                    recycler_view_brand = itemView.findViewById(R.id.recycler_view_brand);

                    static_banner_first = itemView.findViewById(R.id.static_banner_first);
                    static_banner_second = itemView.findViewById(R.id.static_banner_second);
                    static_banner_third = itemView.findViewById(R.id.static_banner_third);

                    deals_recycleview = itemView.findViewById(R.id.deals_recycle_view);
                    deal_of_the_day_bg = itemView.findViewById(R.id.deal_of_the_day_bg);
                    recycler_view_category = itemView.findViewById(R.id.recycler_view_category);
                    view_all_deals_click = itemView.findViewById(R.id.view_all_deals_click);
                    timer = itemView.findViewById(R.id.timer);

                } else if (Constant.fragments.equals("categories")) {
                    recycler_view = itemView.findViewById(R.id.recycler_view);
                }
            }
        }

        /**
         * Holds no views of its own. The other_item row is inflated but never bound.
         */
        public class MainListHolder extends RecyclerView.ViewHolder {

            public MainListHolder(View itemView) {
                super(itemView);
            }
        }

    }

    /**
     * The drawer list has a header at position 0, one row for each entry in category_array, and a
     * footer after them. The header and footer layouts depend on the login state when each holder
     * is created.
     */
    public class CustomAdapterNavigation extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;

        Activity activity;

        public CustomAdapterNavigation(Activity activity) {
            this.activity = activity;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            switch (viewType) {
                case TYPE_HEADER:
                    if (sessionManager.isLoggedIn()) {
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_header, parent, false);
                        viewHolder = new HeaderHolder(view);

                    } else {
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_header_login, parent, false);
                        viewHolder = new HeaderHolder(view);

                    }
                    break;
                case TYPE_ITEM:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_item, parent, false);
                    viewHolder = new MainListHolder(view);
                    break;
                case TYPE_FOOTER:
                    if (sessionManager.isLoggedIn()) {
                        View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_footer, parent, false);
                        viewHolder = new FooterHolder(view2);
                    } else {
                        View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_footer_login, parent, false);
                        viewHolder = new FooterHolder(view2);
                    }
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderHolder) {
                HeaderHolder headerHolder = (HeaderHolder) holder;
                if (sessionManager.isLoggedIn()) {
                    // The logged-in name view is stored in Constant.user_name in addition to being
                    // filled here.
                    Constant.user_name = headerHolder.user_name;

                    headerHolder.user_name.setText("Hi, " + sessionManager.getUserName());
                    headerHolder.user_email.setText(sessionManager.getUserEmail());

                    headerHolder.user_name.setTypeface(Constant.getFonts(getApplicationContext()));
                    headerHolder.user_email.setTypeface(Constant.getFonts(getApplicationContext()));

                    // The header's account link follows the same first-name rule as the profile
                    // tab, closing the drawer first.
                    headerHolder.goformyaccount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            drawer.closeDrawers();
                            if (sessionManager.getFirstName().equals("")) {
                                Intent intent = new Intent(MainActivity.this, EditMyProfile.class);
                                startActivity(intent);

                            } else {
                                Intent intent = new Intent(MainActivity.this, MyAccount.class);
                                startActivity(intent);
                            }
                        }
                    });

                } else {
                    headerHolder.hi_there.setTypeface(Constant.getFonts(getApplicationContext()));
                    headerHolder.login_to_access.setTypeface(Constant.getFonts(getApplicationContext()));
                    headerHolder.go_for_login.setTypeface(Constant.getFonts(getApplicationContext()));
                    headerHolder.go_for_register.setTypeface(Constant.getFonts(getApplicationContext()));

                    // For guests the header offers login and register, and each closes the drawer
                    // before starting its screen.
                    headerHolder.go_for_login.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            drawer.closeDrawers();
                            Intent intent = new Intent(MainActivity.this, Login.class);
                            startActivity(intent);
                        }
                    });
                    headerHolder.go_for_register.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            drawer.closeDrawers();
                            Intent intent = new Intent(MainActivity.this, Register.class);
                            startActivity(intent);
                        }
                    });
                }
            } else if (holder instanceof FooterHolder) {
                FooterHolder footerHolder = (FooterHolder) holder;
                if (sessionManager.isLoggedIn()) {
                    // Every logged-in footer link closes the drawer first, then opens its screen
                    // or dialog.
                    footerHolder.my_cart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            drawer.closeDrawers();
                            Intent intent = new Intent(MainActivity.this, Cart.class);
                            startActivity(intent);
                        }
                    });
                    footerHolder.feedback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            drawer.closeDrawers();
                            feedBack();
                        }
                    });
                    footerHolder.rate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            drawer.closeDrawers();
                            flagstateofgoogle = true;
                            // The rate link opens the market URI built from APP_PNAME.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                        }
                    });

                    footerHolder.notification.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            drawer.closeDrawers();
                            Intent intent = new Intent(MainActivity.this, Notifications.class);
                            startActivity(intent);
                        }
                    });
                    footerHolder.my_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            drawer.closeDrawers();
                            Intent intent = new Intent(MainActivity.this, MyOrder.class);
                            startActivity(intent);
                        }
                    });
                    footerHolder.my_account.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            drawer.closeDrawers();
                            if (sessionManager.getFirstName().equals("")) {
                                Intent intent = new Intent(MainActivity.this, EditMyProfile.class);
                                startActivity(intent);

                            } else {
                                Intent intent = new Intent(MainActivity.this, MyAccount.class);
                                startActivity(intent);
                            }
                        }
                    });
                    footerHolder.my_wishlist.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            drawer.closeDrawers();
                            Intent intent = new Intent(MainActivity.this, MyWishList.class);
                            startActivity(intent);
                        }
                    });
                    footerHolder.contact_us.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            drawer.closeDrawers();
                            Intent intent = new Intent(MainActivity.this, ContactUs.class);
                            startActivity(intent);
                        }
                    });
                }
                // The offer link exists in both footer layouts, and it is the only item wired up
                // for guests.
                footerHolder.offer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        drawer.closeDrawers();
                        Intent intent = new Intent(MainActivity.this, Deals.class);
                        startActivity(intent);
                    }
                });
            } else if (holder instanceof MainListHolder) {
                MainListHolder mainListHolder = (MainListHolder) holder;

                try {
                    // Category rows start at position 1, so the category index is position minus
                    // one. For example, row 3 shows category 2.
                    mainListHolder.cat_name.setText(Constant.category_array.getJSONObject(position - 1).getString("category_name").trim());
                    mainListHolder.cat_name.setTypeface(Constant.getFonts(getApplicationContext()));

                    // An empty category_image falls back to the lightbulb drawable. Otherwise the
                    // image is loaded from category_url followed by that file name.
                    if (Constant.category_array.getJSONObject(position - 1).getString("category_image").equals("")) {
                        mainListHolder.cat_icon.setImageResource(R.drawable.lightbulb);
                    } else {
                        Constant.setImage(Constant.category_url + Constant.category_array.getJSONObject(position - 1).getString("category_image"), mainListHolder.cat_icon);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * One header, all categories and one footer. For example, 5 categories give 7 rows: the
         * header at 0, categories at 1 to 5 and the footer at 6.
         */
        @Override
        public int getItemCount() {
            return Constant.category_array.length() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            } else {
                // The footer sits just past the last category row, at position length + 1.
                if (position == Constant.category_array.length() + 1) {
                    return TYPE_FOOTER;
                }
            }

            return TYPE_ITEM;
        }

        /**
         * Only one group of views is looked up, chosen by login state when the holder is created.
         * The other group stays null, and the bind checks the same state before using either.
         */
        public class HeaderHolder extends RecyclerView.ViewHolder {
            TextView user_name, user_email, goformyaccount; //user
            TextView hi_there, login_to_access, go_for_login, go_for_register; // guest

            public HeaderHolder(View itemView) {
                super(itemView);
                if (sessionManager.isLoggedIn()) {
                    user_name = itemView.findViewById(R.id.user_name);
                    user_email = itemView.findViewById(R.id.user_email);
                    goformyaccount = itemView.findViewById(R.id.goformyaccount);

                } else {
                    hi_there = itemView.findViewById(R.id.hi_there);
                    login_to_access = itemView.findViewById(R.id.login_to_access);
                    go_for_login = itemView.findViewById(R.id.go_for_login);
                    go_for_register = itemView.findViewById(R.id.go_for_register);
                }
            }
        }

        /**
         * For guests only offer is looked up, and the other footer views stay null.
         */
        public class FooterHolder extends RecyclerView.ViewHolder {
            TextView my_cart, my_wishlist, my_order, my_account,
                    notification, feedback, rate, contact_us, offer;

            public FooterHolder(View itemView) {
                super(itemView);
                if (sessionManager.isLoggedIn()) {
                    my_cart = itemView.findViewById(R.id.my_cart);
                    my_wishlist = itemView.findViewById(R.id.my_wishlist);
                    my_order = itemView.findViewById(R.id.my_order);
                    my_account = itemView.findViewById(R.id.my_account);
                    notification = itemView.findViewById(R.id.notification);
                    feedback = itemView.findViewById(R.id.feedback);
                    rate = itemView.findViewById(R.id.rate);
                    contact_us = itemView.findViewById(R.id.contact_us);
                }
                offer = itemView.findViewById(R.id.offer);
            }
        }

        public class MainListHolder extends RecyclerView.ViewHolder {
            ImageView cat_icon;
            TextView cat_name;

            public MainListHolder(View itemView) {
                super(itemView);
                cat_icon = itemView.findViewById(R.id.cat_icon);

                cat_name = itemView.findViewById(R.id.cat_name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        drawer.closeDrawers();
                        // The header row occupies position 0, so one is subtracted to get the
                        // category index.
                        callProduct(getAdapterPosition() - 1);
                    }
                });
            }
        }

    }

    /**
     * Defaults to "0" and is replaced in onCreate with the session id for logged-in users.
     * sendFeedback sends this value.
     */
    String user_id = "0";
    LinearLayout load_more_bg;
    /**
     * Holds "items" after a header bind, "load_more" while the first extra load is showing, and
     * "not" when nothing more will load.
     */
    String loading_string = "items";

    /**
     * The load-more row is visible only when loading_string is neither "items" nor "not", which
     * among the values set in this code means "load_more".
     */
    public void bottomMargin() {
        if (loading_string.equals("items")) {
            load_more_bg.setVisibility(View.GONE);
        } else if (loading_string.equals("not")) {
            load_more_bg.setVisibility(View.GONE);
        } else {
            load_more_bg.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The badges follow Constant's count strings. Exactly "0" hides a badge and resets its text,
     * and any other string shows it as given. For example, a cart count of "3" shows the badge
     * with 3, while "0" hides it.
     */
    private void refreshCount() {
        Constant.logPrint("cart_count", Constant.cart_count);
        if (!Constant.cart_count.equals("0")) {
            cart_count.setVisibility(View.VISIBLE);
            cart_count.setText("" + Constant.cart_count);
        } else {
            cart_count.setVisibility(View.GONE);
            cart_count.setText("0");

        }

        if (!Constant.notification_count.equals("0")) {
            notification_count.setVisibility(View.VISIBLE);
            notification_count.setText("" + Constant.notification_count);
        } else {
            notification_count.setVisibility(View.GONE);
            notification_count.setText("0");
        }
    }

    /**
     * Returns the seconds since local midnight, built from the hour, minute and second of the
     * current time, and prints that time to standard output. For example, at 13:05:30 it returns
     * 13 × 3600 + 5 × 60 + 30 = 47130.
     */
    public static long Datetime() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("HH");
        String hours = df.format(c.getTime());

        SimpleDateFormat df_minute = new SimpleDateFormat("mm");
        String minutes = df_minute.format(c.getTime());

        SimpleDateFormat df_second = new SimpleDateFormat("ss");
        String second = df_second.format(c.getTime());

        return (Long.parseLong(hours) * 60 * 60) + (Long.parseLong(minutes) * 60) + Long.parseLong(second);
    }

    /**
     * Counts down from deals_time, taken as seconds, writing the remaining time into the given
     * view once a second. A deals_time that is not a whole number makes parseLong throw
     * NumberFormatException.
     */
    private void setTimer(final TextView timer) {
        Constant.logPrint("currentHour", TimeUnit.DAYS.toMillis(1) + " currentHour");
        long dayMillis = TimeUnit.DAYS.toMillis(1);
        long secondsSinceMidnight = Datetime();
        long millisSinceMidnight = TimeUnit.SECONDS.toMillis(secondsSinceMidnight);
        long remaining;

        Constant.logPrint("deals_time", Constant.deals_time);

        // Converts seconds to milliseconds. For example, a deals_time of "3725" gives 3725000 ms.
        remaining = Long.parseLong(Constant.deals_time) * 1000;

        Constant.logPrint("remaining", remaining + "");

        countDownTimer = new CountDownTimer(remaining, 1000) {
            public void onTick(long millisUntilFinished) {
                // For example, 3725000 ms left gives 3725 s. Then 3725 / 3600 = 1 hour, 3725 %
                // 3600 = 125, 125 / 60 = 2 minutes and 125 % 60 = 5 seconds, shown as "01h 02min
                // 05s remaining". Hours are not wrapped at 24.
                long seconds = millisUntilFinished / 1000;
                long secondsPastHour = seconds % 3600;
                // Used for formatting digit to be in 2 digits only
                timer.setText(String.format("%02d", seconds / 3600) + "h " + String.format("%02d", secondsPastHour / 60) + "min "
                        + String.format("%02d", secondsPastHour % 60) + "s remaining");
            }

            // When the countdown reaches zero the view shows "Time up!" and the stored timer is
            // cancelled.
            public void onFinish() {
                timer.setText("Time up!");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        }.start();
    }

    /**
     * A new pager adapter is created on each header bind. The runnable's wrap-around check reads
     * the count of this latest adapter.
     */
    private void setSlider() {
        customPagerAdapter = new CustomPagerAdapter(MainActivity.this);
        mPager.setAdapter(customPagerAdapter);
        indicator.setViewPager(mPager);


    }

    /**
     * A dialog that cannot be cancelled, with three actions. One opens the feedback form, one
     * opens the store listing and the image simply closes it.
     */
    private void feedBack() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.feedback);
        dialog.setCancelable(false);

        ImageView dialog_image = (ImageView) dialog.findViewById(R.id.dialog_image);
        TextView goForRatting = (TextView) dialog.findViewById(R.id.goForRatting);
        TextView goForFeedback = (TextView) dialog.findViewById(R.id.goForFeedback);

        goForFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                goForFeedBack();
            }
        });

        goForRatting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                flagstateofgoogle = true;

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));


            }
        });
        dialog_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Removing the runnable stops the banner rotation while the screen is hidden. It pairs with
     * the post in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    /**
     * A dialog for typing feedback. The input view is kept in the textfield field, and its send
     * button checks the text before anything goes out.
     */
    private void goForFeedBack() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.go_for_feedback);
        dialog.setCancelable(false);

        ImageView dialog_image = (ImageView) dialog.findViewById(R.id.dialog_image);
        TextView goForFeedback = (TextView) dialog.findViewById(R.id.goForFeedback);
        textfield = dialog.findViewById(R.id.feedback_text);
        goForFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                feedbackdata = textfield.getText().toString();
                // Whitespace-only input is rejected. For example, "  \n " becomes "" after
                // removing \s, so a toast appears and the field is cleared. "ok " passes and is
                // sent as typed, trailing space included.
                if (feedbackdata.replaceAll("\\s", "").equals("")) {
                    Constant.setToast(MainActivity.this, "Please enter feedback");
                    textfield.setText("");
                } else {
                    Constant.hideKeyBoard(getApplicationContext(), textfield);
                    checkInternetForFeedback(feedbackdata, dialog);
                }
            }
        });
        dialog_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Without a network this alert can be dismissed but does not retry. The feedback dialog stays
     * open with its text so the user can press send again.
     */
    private void checkInternetForFeedback(String feedbackdata, Dialog dialog) {
        if (Constant.isNetworkConnectionAvailable(getApplicationContext())) {
            sendFeedback(feedbackdata, dialog);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("No internet Connection");
            builder.setMessage("Please turn on internet connection to continue");
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface d, int id) {
                    d.dismiss();
                }
            });


            AlertDialog alert = builder.create();

            alert.show();
        }
    }

    private void sendFeedback(final String feedbackdata, final Dialog dialog) {
        // Shows the shared progress dialog unless it is already up; every response or failure path
        // below dismisses it.
        if (!loading.isShowing()) {
            loading.show();
        }
        Call<String> call = Constant.getUrl().sendFeedback(user_id,feedbackdata);
        call.clone().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                String res = response.body();
                loading.dismiss();
                Constant.logPrint("response", res);
                // A null body offers a retry. An empty string only removes the progress dialog and
                // shows no message, and any other body is parsed as JSON.
                if (res != null) {
                    if (!res.equals("")) {
                        try {

                            JSONObject jObj = new JSONObject(res);

                            String message = jObj.getString("message");
                            String notification = jObj.getString("notification");

                            // On "ok" the server's notification is shown as a toast and the
                            // feedback dialog closes. Any other message is shown in an alert and
                            // the feedback dialog stays open.
                            if (message.equals("ok")) {
                                Toast.makeText(MainActivity.this, notification, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            } else {
                                new AlertDialog.Builder(MainActivity.this)
                                        .setMessage(notification)
                                        .setNegativeButton("ok", null)
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Null Response");
                    builder.setMessage("Please try again");
                    builder.setCancelable(false);
                    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface d, int id) {
                            d.dismiss();
                            // The retry sends the same text with the same dialog, building a new
                            // Call each time.
                            sendFeedback(feedbackdata, dialog);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // A network failure shows the error message, and the feedback dialog stays open.
                loading.dismiss();
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }

    /**
     * Runs a dashboard or category request by enqueueing a clone of cl. cl itself is never
     * executed, so the same object can be checked for cancellation and passed again on retry. The
     * progress dialog is shown only when no pull-to-refresh spinner is already visible.
     */
    private void getDashboard(final Call<String> cl) {
        if (!swiperefresh.isRefreshing()) {
            if (!loading.isShowing()) {
                loading.show();
            }
        }
        cl.clone().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                String res = response.body();
                Constant.logPrint("response dashboard", res);
                // The cancel flag is read from the call this request was cloned from, which a tab
                // switch cancels through Constant.cancelCall. When it is set, the body is neither
                // cached nor applied.
                if (cl.isCanceled()) {
                    Constant.logPrint("canceled", "webserves canceled from user");
                } else {
                    Constant.logPrint("response", res);
                    if (res != null) {
                        // The cache file is chosen by Constant.fragments as it stands when the
                        // reply arrives.
                        if (Constant.fragments.equals("home")) {
                            Constant.writeHomeToFile(MainActivity.this, "" + res);
                        } else {
                            Constant.writeCategoryToFile(MainActivity.this, "" + res);
                        }
                        // Constant.first_call is set to "No" once any non-null body has been
                        // received and cached.
                        Constant.first_call = "No";
                        setData(res);
                    } else {
                        // A null body overwrites this tab's cache with "no", so the next
                        // callFragments for it goes to the network instead of reusing an older
                        // reply.
                        if (Constant.fragments.equals("home")) {
                            Constant.writeHomeToFile(MainActivity.this, "no");
                        } else {
                            Constant.writeCategoryToFile(MainActivity.this, "no");
                        }

                        if (swiperefresh.isRefreshing()) {
                            swiperefresh.setRefreshing(false);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("Null Response");
                        builder.setMessage("Please try again");
                        builder.setCancelable(false);
                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface d, int id) {
                                d.dismiss();
                                // The retry passes the same call. getDashboard clones it again,
                                // so reusing it is allowed.
                                getDashboard(cl);
                            }
                        });

                        AlertDialog alert = builder.create();

                        alert.show();
                    }
                }
                // 100 ms after any response, including a cancelled one, the visible indicator is
                // stopped: the refresh spinner if it is active, otherwise the progress dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (swiperefresh.isRefreshing()) {
                            swiperefresh.setRefreshing(false);
                        } else {
                            loading.dismiss();
                        }
                    }
                }, 100);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Constant.logPrint("getMessage()", t.getMessage() + "");

                // Only a cancelled call ends quietly. Any other failure is shown to the user.
                if (swiperefresh.isRefreshing()) {
                    swiperefresh.setRefreshing(false);
                }
                if (cl.isCanceled()) {
                    Constant.logPrint("canceled", "webserves canceled from user");
                } else {
                    loading.dismiss();
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("Connection Error!")
                            .setMessage("" + t.getMessage())
                            .setNegativeButton("ok", null)
                            .show();
                }

            }
        });
    }

    /**
     * An open drawer is closed first. Otherwise a confirmation dialog asks before leaving the app.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
            adb.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Exit");
            adb.setMessage("Are you sure?");
            adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Yes closes every activity in the task and then ends the process. Posting
                    // with a delay of 0 runs this after the click has been handled.
                    exit = true;
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finishAffinity();
                            System.exit(0);
                        }
                    }, 0);
                }
            });
            adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = adb.create();
            dialog.show();
            // AlertDialog creates its buttons only once the dialog is shown, so their colors are
            // set after show.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#D6483F"));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#008000"));
        }
    }

    /**
     * Only action_settings is consumed, without doing anything. All other ids go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true without inflating a menu resource, so this activity adds no items to the
     * options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
