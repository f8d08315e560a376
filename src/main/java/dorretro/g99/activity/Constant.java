/*
 * Holds app-wide shared state and helpers used across activities. Public static JSON arrays,
 * string flags and counters act as one global store that screens read and overwrite directly, with
 * no locking or reset logic here. The helpers cover fonts, toasts, image display through Universal
 * Image Loader, a Retrofit service factory whose responses arrive as raw strings, a progress
 * dialog, a connectivity check, persisting three strings in app-private files, and hiding the
 * keyboard. Image display needs imageLoader_ to be assigned and initialised elsewhere with
 * getImageLoaderConfig before setImage is called with a non-empty URL. cancelCall acts only on
 * whatever request was last stored in call.
 */
package dorretro.g99.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dorretro.g99.Interface.GetResponse;
import dorretro.g99.R;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class Constant {
    /**
     * Single shared request slot: cancelCall cancels whatever Call was last stored here, so
     * storing a new one replaces the reference and the older request can no longer be cancelled
     * through this field.
     */
    public static Call<String> call;

    public static Activity activity;
    /**
     * setImage dereferences this without a null check, so it must be assigned before any non-empty
     * URL is displayed.
     */
    public static ImageLoader imageLoader_;
    /**
     * Arrays start empty rather than null, so callers can read length() or iterate before the
     * first server response has filled them.
     */
    public static JSONArray category_array = new JSONArray(), category_array_home = new JSONArray(), banner_array = new JSONArray(), brand_array = new JSONArray(), cart_array = new JSONArray(), all_review = new JSONArray(), notification_result = new JSONArray();
    public static JSONObject address_result = new JSONObject();
    public static JSONArray offerce_ = new JSONArray(), wishlist_array = new JSONArray(), deals_array = new JSONArray();
    public static JSONArray category_with_child = new JSONArray();
    public static List<String> listDataHeader = new ArrayList<String>();
    public static HashMap<String, JSONArray> listDataChild = new HashMap<String, JSONArray>();
    /**
     * Flags and counts are kept as text, so callers must compare with equals on these exact
     * spellings; note the defaults mix "No" and "no" across fields.
     */
    public static String cart_count = "0", notification_count="0", user_id = "0", banner_url = "", first_banner_url = "", second_banner_url = "", third_banner_url = "", brand_url = "", category_url = "", product_url = "", address_from = "", address_status = "", cart_id = "", coupon_id = "0", cart_coupon_id="", from_review = "No", from_checkout = "No", coupon_call = "No";
    public static double discount_amount, cashback_amount;
    public static String category_id_string = "", ab_id_string = "", product_mrp = "", product_id = "", deal_id = "";
    /**
     * Starts at -1, which is outside every valid list index.
     */
    public static int product_position = -1;
    public static JSONArray product_array = new JSONArray();
    /**
     * min and max stay empty until set; filter_data, fragments and first_call carry their own text
     * defaults that callers compare against.
     */
    public static String min = "", max = "", min_selected = "", max_selected = "", filter_data = "No", fragments = "home", first_call = "Yes";
    public static JSONArray childcategory = new JSONArray(), resBrandInfo = new JSONArray();
    /**
     * Shared view reference that any screen can update once it has been assigned.
     */
    public static TextView user_name;
    public static String device_id = "", skip = "no", click = "";
    public static JSONArray search_product_array = new JSONArray();
    public static String deals_time="";
    /**
     * Returns the Void type, so the only possible value is null. The field is not cleared after
     * cancelling, so a later call cancels the same Call again.
     */
    public static Void cancelCall()
    {
        if (call != null)
        {
            call.cancel();
            logPrint("Canceled", "webservices");
        }
        return null;
    }
    /**
     * Each call loads a new Typeface from the assets folder, and nothing here caches it between
     * calls.
     */
    public static Typeface getFonts(Context context)
    {
        return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
    }
    public static Typeface getFontsBold(Context context)
    {
        return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
    }
    public static Typeface getFontsLight(Context context)
    {
        return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
    }
    /**
     * Short-duration toast shown on the given context.
     */
    public static void setToast(Context context, String msg)
    {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
    /**
     * An empty URL sets the placeholder directly and skips the loader. Any other URL goes through
     * imageLoader_ with a listener that shows the placeholder on start, failure or cancel and the
     * bitmap on success. A null URL throws at equals.
     */
    public static Void setImage(final String image_url, final ImageView imageView)
    {
        if (image_url.equals(""))
        {
            final int stub_id = R.drawable.no_img;
            imageView.setImageResource(stub_id);
        } else
            {
            final DisplayImageOptions options = getImageOptions();
            // The listener sets the ImageView itself on top of the placeholders configured in the
            // options, so the view ends up showing either no_img or the loaded bitmap.
            imageLoader_.displayImage(image_url, imageView, options, new ImageLoadingListener() {
                public void onLoadingStarted(String imageUri, View view)
                {
                    final int stub_id = R.drawable.no_img;
                    imageView.setImageResource(stub_id);
                }
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    final int stub_id = R.drawable.no_img;
                    imageView.setImageResource(stub_id);
                }
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    imageView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    final int stub_id = R.drawable.no_img;
                    imageView.setImageResource(stub_id);
                }
            });
        }
        return null;
    }
    /**
     * The same placeholder is used for loading, empty URI and failure. Results are cached in
     * memory and on disk, EXIF orientation is applied, and RGB_565 stores 2 bytes per pixel
     * instead of 4 for ARGB_8888, at the cost of alpha.
     */
    private static DisplayImageOptions getImageOptions()
    {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_img)
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        return options;
    }
    /**
     * Configuration meant for ImageLoader.init. The disk cache cap is 100 * 1024 * 1024 =
     * 104,857,600 bytes, and WeakMemoryCache lets cached bitmaps be reclaimed under memory
     * pressure.
     */
    public static ImageLoaderConfiguration getImageLoaderConfig(Context context)
    {
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(getImageOptions())
                .memoryCache(new WeakMemoryCache())
                .discCacheSize(100 * 1024 * 1024).build();

        return configuration;
    }
    /**
     * The system property g99.api.url overrides the default base. Retrofit rejects a base URL that
     * does not end in '/', so an override without the trailing slash makes getUrl throw.
     */
    public static final String YOUR_API_URL = System.getProperty("g99.api.url", "https://shop.example/webapi/");
    private static final String YOUR_API_URL_new = "https://shop.example/webapi/";
    /**
     * Endpoint paths are relative, so Retrofit resolves them against YOUR_API_URL.
     */
    public static final String VERSION_DETAILS = "dashboard/dashboardExtra";
    public static final String FACEBOOK_LOGIN_CHECK = "register/facebooklogincheck";
    public static final String OTP_VERIFY = "register/verifyotp";
    public static final String OTP_RESEND = "register/resendotp";
    public static final String OTP_CHANGE_PASSWORD = "register/changepassword";
    public static final String OTP_FORGOT = "register/forgotpassword";
    public static final String FACEBOOK_LOGIN = "register/facebooklogin";
    public static final String GOOGLE_LOGIN_CHECK = "register/googlepluslogincheck";
    public static final String LOGIN = "register/loginUser";
    public static final String NOTIFICATION = "faq/notification";
    public static final String REGISTER = "register";
    public static final String DASHBOARD = "dashboard";
    public static final String GET_CATEGORIES_CHILD = "category/categorywithchild";
    public static final String GET_CATEGORIES_PRODUCT = "category/categoryproduct";
    public static final String SEARCHED_PRODUCT = "category/searchProduct";
    public static final String FILTER_PRODUCT = "category/searchProductFilter";
    public static final String ADD_TO_CART = "cart/addtocart";
    public static final String UPDATE_CUPON = "cart/updatetocartcoupon";
    public static final String APPLY_PROMOCODE = "cart/updatetocartcouponbyname";
    public static final String ADD_ADDRESS = "addressbook/addaddress";
    public static final String REMOVE_QTY = "cart/removeCartqty";
    public static final String ADDRESS_BOOK = "addressbook";
    public static final String REMOVE_ADDRESS = "addressbook/removeaddress";
    public static final String DEFAULT_ADDRESS = "addressbook/setDefaultAddress";
    public static final String GET_BRAND_PRODUCT = "category/brandproduct";
    public static final String GET_PRODUCT_DETAILS = "product";
    public static final String REMOVE_CART_ITEM = "cart/delete";
    public static final String CART = "cart";
    public static final String SHARE_DATA = "register/sharetext";
    public static final String WISHLIST_BY_CART = "cart/addtoWhishlishByCart";
    public static final String WISHLIST = "wishlist";
    public static final String ADD_WISHLIST = "cart/addtowishlist";
    public static final String REMOVE_WISHLIST_ITEM = "wishlist/delete";
    public static final String DEALS = "deal";
    public static final String FAQ = "faq";
    public static final String SEND_MESSAGE = "faq/contactusenquiry";
    public static final String CHECK_INTERNET = "faq/checkinternet";
    public static final String USER_PROFILE = "register/getuserprofile";
    public static final String UPDATE_PROFILE = "register/updateuserprofile";
    public static final String CHECKOUT = "orders/createTransactionOnCartId";
    public static final String SEND_FEEDBACK = "faq/feedback";
    public static final String MY_ORDER = "orders";
    public static final String SEND_REVIEW = "orders/sendreview";
    public static final String INVOICE_EMAIL = "orders/getinvoiceonemail";
    public static final String MY_ORDER_DETAIL = "orders/getorderdetail";
    public static final String CANCEL_ORDER = "orders/cancelorder";
    public static final String WALLET_HISTORY = "orders/getwallethistory";

    /**
     * Builds a new OkHttpClient and Retrofit on every call. Connect times out after 4 seconds,
     * read and write after 60. The scalars converter hands back bodies as plain Strings, which
     * callers parse with JSONObject.
     */
    public static GetResponse getUrl() {
        OkHttpClient okClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(4, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(YOUR_API_URL).client(okClient).build();

        GetResponse service = retrofit.create(GetResponse.class);
        return service;
    }
    /**
     * ColorStateList takes the first spec that matches the view state, so the negated
     * state_enabled entry matches disabled views and the second entry matches enabled ones; each
     * color lines up by index with its spec.
     */
    public static ColorStateList getColorState()
    {
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{-android.R.attr.state_enabled}, //disabled
                        new int[]{android.R.attr.state_enabled} //enabled
                },
                new int[] {

                        Color.parseColor("#666666") //disabled
                        , Color.parseColor("#F3612E") //enabled
                }
        );
        return colorStateList;
    }
    /**
     * The dialog cannot be cancelled by the user, so the caller must dismiss it on every success
     * and failure path, or it stays on screen.
     */
    public static ProgressDialog getProgressBar(Context mContext)
    {
        ProgressDialog loading = new ProgressDialog(mContext);
        loading.setMessage("Please wait... For a while");
        loading.setIndeterminate(true);
        loading.setCancelable(false);

        Drawable progressDrawable = mContext.getResources().getDrawable(R.drawable.layout_process_bar);
        loading.setIndeterminateDrawable(progressDrawable);
        return loading;
    }
    /**
     * Concatenating with "" turns a null msg into the text "null" before it reaches Log.d.
     */
    public static void logPrint(String tag, String msg)
    {
        Log.d(tag,""+msg);
    }
    /**
     * Returns true only when there is an active network and it reports connected;
     * getActiveNetworkInfo returns null when there is no default network.
     */
    public static boolean isNetworkConnectionAvailable(Context mContext)
    {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null)
        {
            if (info.isConnected())
            {
                Log.d("Network","Connected to internet");
                return true;
            }
        }
        Log.d("Network","Not Connected to internet");
        return false;
    }
    /**
     * MODE_PRIVATE replaces any previous content of skip.txt in app-private storage. A write
     * failure is logged, not thrown, so the caller cannot tell that it failed.
     */
    public static void writeTokenToFile(Context mContext, String token) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput("skip.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(token);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Returns "no" when the file is missing or unreadable, which cannot be told apart from a
     * stored "no". readLine strips line breaks, so "a\nb" stored as two lines comes back as "ab".
     */
    public static String readTokenFromFile(Context mContext) {
        String is = "no";
        try {
            InputStream inputStream = mContext.openFileInput("skip.txt");
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ( (receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                is = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        return is;
    }
    /**
     * Same write pattern as writeTokenToFile, but for category.txt.
     */
    public static void writeCategoryToFile(Context mContext, String category) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput("category.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(category);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Same read pattern, with the same "no" fallback and the same line joining, for category.txt.
     */
    public static String readCategoryFromFile(Context mContext) {
        String is = "no";
        try {
            InputStream inputStream = mContext.openFileInput("category.txt");
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ( (receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                is = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        return is;
    }
    /**
     * Takes an Activity but only uses it as a Context to open home.txt for overwriting.
     */
    public static void writeHomeToFile(Activity mContext, String home) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput("home.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(home);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Returns home.txt joined without line breaks, or "no" if it is absent or unreadable.
     */
    public static String readHomeFromFile(Activity mContext) {
        String is = "no";
        try {
            InputStream inputStream = mContext.openFileInput("home.txt");
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ( (receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                is = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        return is;
    }
    /**
     * Hides the soft keyboard attached to the window that holds editText; flag 0 requests no
     * special hide conditions.
     */
    public static Void hideKeyBoard(Context context, EditText editText)
    {
        InputMethodManager immHide = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        immHide.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        return null;
    }
}
