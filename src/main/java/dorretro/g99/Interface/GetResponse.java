/*
 * Retrofit service contract for the app's backend. Each method maps one relative path, resolved
 * against the base URL of the Retrofit instance that builds the implementation, to a Call<String>.
 * Every request sends a Cache-Control: no-cache header. All but the connectivity check are
 * form-encoded POSTs whose @Field names are the exact wire keys, and these sometimes differ from
 * the Java parameter names. Bodies come back as raw Strings, so that Retrofit instance needs a
 * String converter and callers parse the text. Nothing is sent until a returned Call is executed
 * or enqueued, and each Call can run only once.
 */
package dorretro.g99.Interface;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Every argument is a String, so ids, quantities, ratings and amounts go on the wire as text
 * exactly as passed, and a null argument drops that field from the form body.
 */
public interface GetResponse {

    /**
     * The only GET, and it takes no arguments, so it sends no form body at all.
     */
    @Headers({"Cache-Control: no-cache"})
    @GET("faq/checkinternet")
    Call<String> checkInternetConnection();

    /**
     * Credentials travel as the username and password form fields, so form encoding puts them in
     * the request body rather than the URL.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("register/loginUser")
    Call<String> doLogin(@Field("username") String username,
                         @Field("password") String password);

    /**
     * The profile is looked up by user_id alone.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("register/getuserprofile")
    Call<String> getUserProfile(@Field("user_id") String user_id);

    /**
     * Sends the device id and user id under cart_ prefixed keys, the same pair that getCart and
     * getCategoriesWithChild send.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("dashboard")
    Call<String> getDashboardData(@Field("cart_device_id") String cart_device_id,
                                  @Field("cart_user_id") String cart_user_id);

    /**
     * Only user_id is sent, to the bare deal path.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("deal")
    Call<String> getDeals(@Field("user_id") String user_id);

    /**
     * Uses the same cart_device_id and cart_user_id pair as getDashboardData.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("category/categorywithchild")
    Call<String> getCategoriesWithChild(@Field("cart_device_id") String cart_device_id,
                                        @Field("cart_user_id") String cart_user_id);

    /**
     * All three fields go in one body; a null category_id or deal_id leaves that key out rather
     * than sending an empty value.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("category/categoryproduct")
    Call<String> getCategoriesProduct(@Field("category_id") String category_id,
                                      @Field("deal_id") String deal_id,
                                      @Field("user_id") String user_id);

    /**
     * The product lookup also carries user_id alongside product_id.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("product")
    Call<String> getProductDetails(@Field("product_id") String product_id,
                                   @Field("user_id") String user_id);

    /**
     * Keys carry the feedback_ prefix, unlike the plain user_id used by most other calls.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("faq/feedback")
    Call<String> sendFeedback(@Field("feedback_user_id") String feedback_user_id,
                              @Field("feedback_message") String feedback_message);

    /**
     * Posts user_id to the bare faq path.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("faq")
    Call<String> getFaq(@Field("user_id") String user_id);

    /**
     * Same single user_id field as getFaq, posted to faq/notification.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("faq/notification")
    Call<String> getNotification(@Field("user_id") String user_id);

    /**
     * The lower-case method name stands as is; it posts user_id to the bare orders path.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("orders")
    Call<String> getmyorder(@Field("user_id") String user_id);

    /**
     * Keyed by trans_id, the same key that sendReviewTransaction, cancelMyOrder and sendInvoice
     * use.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("orders/getorderdetail")
    Call<String> getmyorderdetail(@Field("trans_id") String trans_id);

    /**
     * trans_rating is a String, so the caller must format a numeric rating itself, for example
     * "4".
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("orders/sendreview")
    Call<String> sendReviewTransaction(@Field("trans_id") String trans_id,
                                       @Field("trans_rating") String trans_rating,
                                       @Field("trans_comment") String trans_comment);

    /**
     * Only user_id is sent, to orders/getwallethistory.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("orders/getwallethistory")
    Call<String> getWalletHistory(@Field("user_id") String user_id);

    /**
     * Wishlist keys carry the wishlist_ prefix, and here the device id comes before the user id.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("wishlist")
    Call<String> getwishlist(@Field("wishlist_device_id") String wishlist_device_id,
                             @Field("wishlist_user_id") String wishlist_user_id);

    /**
     * Parameter order is product, user, device, unlike getwishlist's device then user, and because
     * every argument is a String, swapped arguments compile and are silently sent under the wrong
     * keys.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("cart/addtowishlist")
    Call<String> addtowishlist(@Field("wishlist_product_id") String wishlist_product_id,
                               @Field("wishlist_user_id") String wishlist_user_id,
                               @Field("wishlist_device_id") String wishlist_device_id);

    /**
     * Removal is keyed by wishlist_id alone, not by product or user.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("wishlist/delete")
    Call<String> removeWishlistItem(@Field("wishlist_id") String wishlist_id);

    /**
     * Same cart_device_id and cart_user_id pair as getDashboardData.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("cart")
    Call<String> getCart(@Field("cart_device_id") String cart_device_id,
                         @Field("cart_user_id") String cart_user_id);

    /**
     * brand_id is sent together with user_id.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("category/brandproduct")
    Call<String> getBrandProduct(@Field("brand_id") String brand_id,
                                 @Field("user_id") String user_id);

    /**
     * Address-book keys use the ab_ prefix, and this call sends only ab_user_id.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("addressbook")
    Call<String> getAddress(@Field("ab_user_id") String ab_user_id);

    /**
     * Nine positional fields. The first key is address_id, not the ab_id used by removeAddress and
     * setDefaultAddress, and the locality key goes out spelled exactly as ab_locallity.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("addressbook/addaddress")
    Call<String> doaddnewaddress(@Field("address_id") String address_id,
                                 @Field("ab_name") String ab_name,
                                 @Field("ab_mobile_number") String ab_mobile_number,
                                 @Field("ab_pincode") String ab_pincode,
                                 @Field("ab_state") String ab_state,
                                 @Field("ab_address") String ab_address,
                                 @Field("ab_locallity") String ab_locallity,
                                 @Field("ab_type") String ab_type,
                                 @Field("ab_user_id") String ab_user_id);

    /**
     * Registration sends email, mobile number, password and referral_code; a null referral_code
     * leaves that key out.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("register")
    Call<String> doRegister(@Field("user_email") String user_email,
                            @Field("user_mobile_number") String user_mobile_number,
                            @Field("user_password") String user_password,
                            @Field("referral_code") String referral_code);

    /**
     * The OTP check pairs user_id with user_otp.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("register/verifyotp")
    Call<String> doOtpVerify(@Field("user_id") String user_id,
                             @Field("user_otp") String user_otp);

    /**
     * Sends only user_id to register/resendotp.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("register/resendotp")
    Call<String> doResendOtp(@Field("user_id") String user_id);

    /**
     * Takes a single username field, the same key doLogin uses.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("register/forgotpassword")
    Call<String> doForgot(@Field("username") String username);

    /**
     * Posts user_id to register/sharetext.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("register/sharetext")
    Call<String> getShareScreen(@Field("user_id") String user_id);

    /**
     * The Java parameter coupon_id is sent under the key cart_coupon_id, the same key updateCoupon
     * sets, and the quantity goes as text, for example "2".
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("cart/addtocart")
    Call<String> addToCart(@Field("cart_product_id") String cart_product_id,
                           @Field("cart_product_qty") String cart_product_qty,
                           @Field("cart_device_id") String cart_device_id,
                           @Field("cart_user_id") String cart_user_id,
                           @Field("cart_coupon_id") String coupon_id);

    /**
     * Takes only a cart_id, and no product or user id is sent.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("cart/addtoWhishlishByCart")
    Call<String> addtoWhishlishByCart(@Field("cart_id") String cart_id);

    /**
     * Posts cart_id to cart/removeCartqty, a different path from removeCartItem below, which posts
     * the same single key to cart/delete.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("cart/removeCartqty")
    Call<String> removeFromCart(@Field("cart_id") String cart_id);

    /**
     * Same single cart_id field as removeFromCart, but posted to cart/delete.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("cart/delete")
    Call<String> removeCartItem(@Field("cart_id") String cart_id);

    /**
     * The method name differs from its path, dashboard/dashboardExtra, and its keys are device_id
     * and user_id without the cart_ prefix that getDashboardData uses.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("dashboard/dashboardExtra")
    Call<String> getVersionDetails(@Field("device_id") String device_id,
                                   @Field("user_id") String user_id);

    /**
     * Identifies the coupon by coupon_name together with cart, user and product ids, whereas
     * updateCoupon sends a cart_coupon_id.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("cart/updatetocartcouponbyname")
    Call<String> applyPromocode(@Field("cart_id") String cart_id,
                                @Field("user_id") String user_id,
                                @Field("product_id") String product_id,
                                @Field("coupon_name") String coupon_name);

    /**
     * Sets the coupon on one cart_id by its id.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("cart/updatetocartcoupon")
    Call<String> updateCoupon(@Field("cart_id") String cart_id,
                              @Field("cart_coupon_id") String cart_coupon_id);

    /**
     * The search sends only search_val.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("category/searchProduct")
    Call<String> searchedProduct(@Field("search_val") String search_val);

    /**
     * Adds category, deal, user and a min_selected/max_selected range to search_val; bounds go as
     * text, for example "100" and "500", and null ones are omitted.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("category/searchProductFilter")
    Call<String> filterProduct(@Field("search_val") String search_val,
                               @Field("category_id") String category_id,
                               @Field("deal_id") String deal_id,
                               @Field("user_id") String user_id,
                               @Field("min_selected") String min_selected,
                               @Field("max_selected") String max_selected);

    /**
     * Removes by ab_id and ab_user_id, while setDefaultAddress sends ab_id with a plain user_id
     * key.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("addressbook/removeaddress")
    Call<String> removeAddress(@Field("ab_id") String ab_id,
                               @Field("ab_user_id") String ab_user_id);

    /**
     * Contact-form keys carry the cu_ prefix, and no user id is sent.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("faq/contactusenquiry")
    Call<String> sendMessage(@Field("cu_name") String cu_name,
                             @Field("cu_email") String cu_email,
                             @Field("cu_phone") String cu_phone,
                             @Field("cu_message") String cu_message);

    /*FACEBOOK LOGIN*/
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("register/facebooklogincheck")
    public Call<String> sendRequestForFacebookLoginCheck(@Field("user_facebook_id") String user_facebook_id);

    /**
     * The Java parameter user_mobile goes out under user_mobile_number; with nine positional
     * String fields, the argument order must match exactly.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("register/facebooklogin")
    public Call<String> sendRequestForFacebookLogin(@Field("user_email") String user_email,
                                                    @Field("user_mobile_number") String user_mobile,
                                                    @Field("user_password") String user_password,
                                                    @Field("user_first_name") String user_first_name,
                                                    @Field("user_last_name") String user_last_name,
                                                    @Field("user_tocken_id") String user_tocken_id,
                                                    @Field("user_device_id") String user_device_id,
                                                    @Field("user_facebook_id") String user_facebook_id,
                                                    @Field("referral_code") String referral_code);

    /*GOOGLE LOGIN*/
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("register/googlepluslogincheck")
    public Call<String> sendRequestForGoogleLoginCheck(@Field("user_googleplus_id") String user_googleplus_id);

    /**
     * Posts to the same register/facebooklogin path as sendRequestForFacebookLogin, with
     * user_googleplus_id in place of user_facebook_id and every other key the same.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("register/facebooklogin")
    public Call<String> sendRequestForGoogleLogin(@Field("user_email") String user_email,
                                                  @Field("user_mobile_number") String user_mobile,
                                                  @Field("user_password") String user_password,
                                                  @Field("user_first_name") String user_first_name,
                                                  @Field("user_last_name") String user_last_name,
                                                  @Field("user_tocken_id") String user_tocken_id,
                                                  @Field("user_device_id") String user_device_id,
                                                  @Field("user_googleplus_id") String user_googleplus_id,
                                                  @Field("referral_code") String referral_code);


    /**
     * The key here is user_id, not the ab_user_id that removeAddress uses.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("addressbook/setDefaultAddress")
    Call<String> setDefaultAddress(@Field("ab_id") String ab_id,
                                   @Field("user_id") String user_id);

    /**
     * Both the old and the new password are sent along with user_id.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("register/changepassword")
    Call<String> doChangePassword(@Field("user_old_password") String user_old_password,
                                  @Field("user_new_password") String user_new_password,
                                  @Field("user_id") String user_id);

    /**
     * Cancellation sends both trans_id and user_id.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("orders/cancelorder")
    Call<String> cancelMyOrder(@Field("trans_id") String trans_id,
                               @Field("user_id") String user_id);

    /**
     * Six profile fields, including user_location, are sent in the order listed.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("register/updateuserprofile")
    Call<String> updateUserProfile(@Field("user_first_name") String user_first_name,
                                   @Field("user_last_name") String user_last_name,
                                   @Field("user_email") String user_email,
                                   @Field("user_mobile_number") String user_mobile_number,
                                   @Field("user_location") String user_location,
                                   @Field("user_id") String user_id);

    /**
     * Only trans_id is sent.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("orders/getinvoiceonemail")
    Call<String> sendInvoice(@Field("trans_id") String trans_id);

    /**
     * Amounts travel as Strings, so discount_amount, redeem_amount and cashback_amount must be
     * preformatted, for example "50.00". No cart id is sent, only user_id, the ab_id address and
     * the payment fields.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("orders/createTransactionOnCartId")
    Call<String> doCheckout(@Field("user_id") String user_id,
                            @Field("ab_id") String ab_id,
                            @Field("discount_amount") String discount_amount,
                            @Field("coupon_id") String coupon_id,
                            @Field("payment_option") String payment_option,
                            @Field("redeem_amount") String redeem_amount,
                            @Field("cashback_amount") String cashback_amount);

}
