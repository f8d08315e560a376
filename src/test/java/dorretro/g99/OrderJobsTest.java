/*
 * Exercises the cart, checkout, address, order and review screens end to end against the shared
 * server, then pins down the cart's amount rules and its handling of errors. Most tests start from
 * the cart helper, which logs a user in and returns the Cart's controller once the first reply
 * shows. Pausing and resuming that controller makes the cart reload after another screen changes
 * data. Intents that a click starts are passed to open, so each next screen is built from the
 * intent the app itself sent. Results are checked on screen through row text and in the server's
 * state through the find-based lookups, while post changes that state directly over HTTP.
 */
package dorretro.g99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dorretro.g99.activity.AddAddress;
import dorretro.g99.activity.AddNewAddress;
import dorretro.g99.activity.AddressBook;
import dorretro.g99.activity.AddressBookNew;
import dorretro.g99.activity.Cart;
import dorretro.g99.activity.Checkout;
import dorretro.g99.activity.Constant;
import dorretro.g99.activity.Deals;
import dorretro.g99.activity.EditMyProfile;
import dorretro.g99.activity.Login;
import dorretro.g99.activity.MainActivity;
import dorretro.g99.activity.MyOrder;
import dorretro.g99.activity.MyOrderDetails;
import dorretro.g99.activity.ProductDetails;
import dorretro.g99.activity.Promocode;
import dorretro.g99.activity.SendReview;

/** Jobs 14-19 (cart, checkout, addresses, orders, reviews) and the cart's amount rules. A tall screen lays out every list row. */
@Config(qualifiers = "w400dp-h4000dp")
public class OrderJobsTest extends ShopTest {

    // ---------------------------------------------------------------- jobs

    @Test
    public void cartShowsRowsAndTotalsAndChangesQuantityWishlistAndRemoval() throws Exception {
        Cart cart = cart("101").get();
        String shown = texts(cart);
        assertTrue(shown, shown.contains("Classic Cotton T-Shirt") && shown.contains("Nova Buds Wireless Earphones") && shown.contains("FLAT50 Applied"));
        // Seed cart: Nova Buds 1 × 1499 plus Classic Cotton 2 × 399 make 2297, and FLAT50 takes 50
        // off, leaving 2247 payable.
        assertTrue(shown, shown.contains("Price (2) Item") && shown.contains("₹2297.0") && shown.contains("Amount Payable\n₹2247.0"));
        assertTrue(shown, shown.contains("Flat 4B, 12 MG Road") && shown.contains("Camp - 411001, Maharashtra"));
        // One more Nova Buds adds 1499 (2247 + 1499 = 3746), then one fewer Classic Cotton takes
        // 399 off (3746 - 399 = 3347).
        click(cart, "Nova Buds", R.id.increase_item);
        waitFor(() -> texts(cart).contains("Amount Payable\n₹3746.0"));
        click(cart, "Classic Cotton", R.id.delete_item);
        waitFor(() -> texts(cart).contains("Amount Payable\n₹3347.0"));
        // The server now holds Nova Buds (product 1003) at quantity 2 and Classic Cotton (1005) at
        // 1.
        assertEquals("2", qty("101", "1003"));
        assertEquals("1", qty("101", "1005"));
        // Moving the T-shirt to the wishlist takes it out of the cart, so the title drops to one
        // item and the wishlist holds product 1005.
        click(cart, "Classic Cotton", R.id.addtowishlish);
        waitFor(() -> texts(cart).contains("My Cart (1)"));
        assertTrue(server.wishlistOf("101").toString().contains("\"product_id\":\"1005\""));
        // Removing the last row must show the empty view and leave the server's cart empty.
        click(cart, "Nova Buds", R.id.removecartitem);
        waitFor(() -> cart.findViewById(R.id.empty_data).isShown());
        assertEquals(0, server.cartOf("101").length());
    }

    @Test
    @Config(qualifiers = "+de-rDE") // a decimal comma: the SAVE10 discount of 149.9 still totals
    public void cartCouponByNameRefusesAnUnknownCodeAndByPickingAnOffer() throws Exception {
        ActivityController<Cart> controller = cart("101");
        Cart cart = controller.get();
        // The offer area of a row without a coupon opens Promocode for that product.
        click(cart, "Nova Buds", R.id.offers_apply_bg);
        Promocode promo = open(Promocode.class, started(Promocode.class));
        EditText code = promo.findViewById(R.id.enter_promocode);
        code.setText("BOGUS");
        // An unknown code is refused with a toast, and Promocode stays open for another try.
        promo.findViewById(R.id.promocode_apply).performClick();
        waitFor(() -> "Invalid coupon code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(promo.isFinishing());
        // The lower-case "save10" is accepted and stored on product 1003 as coupon 402; the cart
        // shows it only after it is resumed and reloads.
        code.setText("save10");
        promo.findViewById(R.id.promocode_apply).performClick();
        waitFor(promo::isFinishing);
        assertEquals("402", coupon("101", "1003"));
        controller.pause().resume();
        waitFor(() -> texts(cart).contains("SAVE10 Applied"));

        // The applied-offer area of a row that already has a coupon also opens Promocode; picking
        // CASH5 there stores coupon 403 on product 1005.
        click(cart, "Classic Cotton", R.id.offers_applied_bg);
        Promocode offers = open(Promocode.class, started(Promocode.class));
        waitFor(() -> texts(offers).contains("CASH5"));
        clickRow(offers, "CASH5");
        waitFor(offers::isFinishing);
        assertEquals("403", coupon("101", "1005"));
        controller.pause().resume();
        waitFor(() -> texts(cart).contains("CASH5 Applied"));
    }

    @Test
    public void cartContinueSendsAGuestToLogin() throws Exception {
        // User id "0" makes this a guest, so the cart row is added by device id and not by user
        // id.
        Constant.user_id = "0";
        post("cart/addtocart", "cart_product_id=1005&cart_product_qty=1&cart_device_id=" + Constant.device_id);
        Cart guest = open(Cart.class, intent(Cart.class));
        waitFor(() -> texts(guest).contains("Classic Cotton T-Shirt"));
        // The guest's cart offers to add a delivery address, and continuing leads to Login.
        assertTrue(texts(guest).contains("+ Add Delivery Address"));
        guest.findViewById(R.id.continue_checkout).performClick();
        started(Login.class);
    }

    @Test
    public void checkoutPlacesTheCartsOrderAndShowsItInMyOrders() throws Exception {
        Cart cart = cart("101").get();
        // The wallet switch takes 25 off (2247 - 25 = 2222) and the payment button selects option
        // 1; these travel to Checkout as extras, together with the default address 601.
        cart.findViewById(R.id.user_balance_switch).performClick();
        waitFor(() -> texts(cart).contains("Amount Payable\n₹2222.0"));
        cart.findViewById(R.id.pay_via_razorpay).performClick();
        cart.findViewById(R.id.continue_checkout).performClick();
        Intent toCheckout = started(Checkout.class);
        assertEquals("601", toCheckout.getStringExtra("ab_id"));
        assertEquals("1", toCheckout.getStringExtra("payment_option"));
        assertEquals("25.0", toCheckout.getStringExtra("redeem_amount"));

        Checkout checkout = open(Checkout.class, toCheckout);
        String shown = texts(checkout);
        // Checkout repeats the cart's coupon deduction (50) and wallet deduction (25).
        assertTrue(shown, shown.contains("Flat 4B, 12 MG Road") && shown.contains("Online payment") && shown.contains("-₹50.0") && shown.contains("-₹25.0"));
        checkout.findViewById(R.id.place_order).performClick();
        waitFor(checkout::isFinishing);
        // The placed order is the fourth and last on the server, with the chosen payment option
        // and address; the wallet falls from 250 to 225 and the cart empties.
        JSONArray orders = server.ordersOf("101");
        assertEquals(4, orders.length());
        assertEquals("1", orders.getJSONObject(3).getString("trans_payment_option"));
        assertEquals("601", orders.getJSONObject(3).getString("trans_ab_id"));
        assertEquals("225", server.user("101").getString("user_balance"));
        assertEquals(0, server.cartOf("101").length());

        // After the order, MyOrder lists four orders, and pressing back from it starts
        // MainActivity.
        MyOrder myOrders = open(MyOrder.class, started(MyOrder.class));
        waitFor(() -> texts(myOrders).contains("Classic Cotton T-Shirt"));
        assertEquals(4, ((RecyclerView) myOrders.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        myOrders.onBackPressed();
        started(MainActivity.class);
    }

    @Test
    public void deliveryAddressChoosesTheDefaultForTheCartAndRemovesOne() throws Exception {
        ActivityController<Cart> controller = cart("101");
        // Change address opens the picker with the cart's current address 601.
        controller.get().findViewById(R.id.change_address).performClick();
        Intent toBook = started(AddressBookNew.class);
        assertEquals("601", toBook.getStringExtra("ab_id"));
        AddressBookNew book = open(AddressBookNew.class, toBook);
        waitFor(() -> texts(book).contains("2 Address Found"));
        // Picking Tower 3 and delivering there returns to the existing Cart with CLEAR_TOP and
        // makes address 602 the default on the server; the resumed cart then shows it.
        click(book, "Tower 3, Tech Park", R.id.radio_click);
        waitFor(() -> ((CompoundButton) row(book, "Tower 3").findViewById(R.id.select_address)).isChecked());
        book.findViewById(R.id.delivery_here).performClick();
        assertTrue((started(Cart.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("1", address("101", "602").getString("ab_default"));
        controller.pause().resume();
        waitFor(() -> texts(controller.get()).contains("Tower 3, Tech Park"));

        // The removal's reply runs while the list reload is held, then the list comes back with
        // one address.
        click(book, "Flat 4B, 12 MG Road", R.id.remove_address);
        spinnerUpWhileTheListReloads();
        waitFor(() -> texts(book).contains("1 Address Found"));
        assertEquals(1, server.addressesOf("101").length());
    }

    @Test
    public void deliveryAddressAddsOneFromTheCartAndFromTheListAndEditsIt() throws Exception {
        // User 102 gets a cart row by post; continuing from that cart opens AddNewAddress.
        post("cart/addtocart", "cart_product_id=1005&cart_product_qty=1&cart_user_id=102");
        cart("102").get().findViewById(R.id.continue_checkout).performClick();
        AddNewAddress first = open(AddNewAddress.class, started(AddNewAddress.class));
        // The name is left empty first, so saving must set the "Please Enter Name" error; once the
        // name is filled, saving returns to Cart.
        fill(first, "", "9123456780", "110001", "Delhi", "House 7, Ring Road", "Lajpat Nagar");
        first.findViewById(R.id.add_address_button).performClick();
        assertEquals("Please Enter Name", ((EditText) first.findViewById(R.id.add_name)).getError().toString());
        ((EditText) first.findViewById(R.id.add_name)).setText("Ravi Kumar");
        first.findViewById(R.id.add_address_button).performClick();
        started(Cart.class);
        String abId = server.addressesOf("102").getJSONObject(0).getString("ab_id");

        // Opens the list with the new address's ab_id; editing its pincode returns to the list
        // with the same ab_id and updates the server's row.
        AddressBookNew book = open(AddressBookNew.class, intent(AddressBookNew.class).putExtra("ab_id", abId));
        waitFor(() -> texts(book).contains("1 Address Found"));
        click(book, "House 7, Ring Road", R.id.edit_address);
        AddNewAddress edit = open(AddNewAddress.class, started(AddNewAddress.class));
        assertEquals("Lajpat Nagar", ((EditText) edit.findViewById(R.id.user_town)).getText().toString());
        ((EditText) edit.findViewById(R.id.add_pincode)).setText("110024");
        edit.findViewById(R.id.add_address_button).performClick();
        assertEquals(abId, started(AddressBookNew.class).getStringExtra("ab_id"));
        assertEquals("110024", address("102", abId).getString("ab_pincode"));

        // A second address added from the list with the work option chosen is stored with ab_type
        // "Office".
        book.findViewById(R.id.add_address_button).performClick();
        AddNewAddress other = open(AddNewAddress.class, started(AddNewAddress.class));
        fill(other, "Ravi Kumar", "9123456780", "122002", "Haryana", "Plot 9, Cyber City", "DLF Phase 2");
        ((TextView) other.findViewById(R.id.radion_button_work)).performClick();
        other.findViewById(R.id.add_address_button).performClick();
        started(AddressBookNew.class);
        assertEquals("Office", server.addressesOf("102").getJSONObject(1).getString("ab_type"));
    }

    @Test
    public void addressBookListsAddsEditsAndRemoves() throws Exception {
        logIn("101");
        Constant.user_id = "101";
        AddressBook book = open(AddressBook.class, intent(AddressBook.class));
        waitFor(() -> texts(book).contains("2 Address Found"));
        assertTrue(texts(book).contains("Tower 3, Tech Park"));
        book.findViewById(R.id.add_address_button).performClick();
        AddAddress add = open(AddAddress.class, started(AddAddress.class));
        // An empty pincode raises its field error; once it is filled, saving reopens AddressBook
        // and the server holds three addresses.
        fill(add, "Asha Verma", "9876543210", "", "Maharashtra", "12 Lake View", "Baner");
        add.findViewById(R.id.add_address_button).performClick();
        assertEquals("Please Enter Pincode", ((EditText) add.findViewById(R.id.add_pincode)).getError().toString());
        ((EditText) add.findViewById(R.id.add_pincode)).setText("411045");
        add.findViewById(R.id.add_address_button).performClick();
        AddressBook reloaded = open(AddressBook.class, started(AddressBook.class));
        assertEquals(3, server.addressesOf("101").length());
        waitFor(() -> texts(reloaded).contains("3 Address Found") && texts(reloaded).contains("12 Lake View"));
        // Changing Tower 3's town field to Wakad updates ab_locallity and keeps its Office type.
        click(reloaded, "Tower 3, Tech Park", R.id.edit_address);
        AddAddress edit = open(AddAddress.class, started(AddAddress.class));
        assertEquals("Hinjawadi", ((EditText) edit.findViewById(R.id.user_town)).getText().toString());
        ((EditText) edit.findViewById(R.id.user_town)).setText("Wakad");
        edit.findViewById(R.id.add_address_button).performClick();
        started(AddressBook.class);
        assertEquals("Wakad", address("101", "602").getString("ab_locallity"));
        assertEquals("Office", address("101", "602").getString("ab_type"));

        // The removal runs with the reload held, as above; the list then shows two addresses
        // without the removed one.
        click(reloaded, "Flat 4B, 12 MG Road", R.id.remove_address);
        spinnerUpWhileTheListReloads();
        waitFor(() -> texts(reloaded).contains("2 Address Found"));
        assertFalse(texts(reloaded).contains("Flat 4B, 12 MG Road"));
    }

    @Test
    public void myOrdersListsCancelsAndShowsDetailsWithInvoiceByMail() throws Exception {
        logIn("101");
        MyOrder orders = open(MyOrder.class, intent(MyOrder.class));
        waitFor(() -> texts(orders).contains("Stride Canvas Sneakers"));
        String shown = texts(orders);
        assertTrue(shown, shown.contains("Nova Buds Wireless Earphones") && shown.contains("05 Jan 2024") && shown.contains("Ordered & Approve"));
        // Cancelling order 9002 sets its server status to "2", and its row reads "Order canceled".
        click(orders, "Stride Canvas Sneakers", R.id.cancel_order);
        waitFor(() -> texts(orders).contains("Order canceled"));
        assertEquals("2", order("101", "9002").getString("trans_status"));

        // Tapping the Nova Buds row passes its trans_id 9001 to MyOrderDetails.
        clickRow(orders, "Nova Buds");
        Intent toDetails = started(MyOrderDetails.class);
        assertEquals("9001", toDetails.getStringExtra("trans_id"));
        MyOrderDetails details = open(MyOrderDetails.class, toDetails);
        waitFor(() -> texts(details).contains("Nova Buds Wireless Earphones"));
        shown = texts(details);
        assertTrue(shown, shown.contains("Quantity : 1") && shown.contains("₹2999.0") && shown.contains("Payment mode : Cash on delivery") && shown.contains("Delivered"));
        // The invoice button makes the server record a mail for order 9001, and the app confirms
        // it with a toast.
        details.findViewById(R.id.goformaiinvice).performClick();
        waitFor(() -> "The invoice has been sent to asha@example.com".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.outbox.toString().contains("MAIL to asha@example.com | Invoice for order 9001"));
    }

    @Test
    public void writeReviewSendsRatingAndCommentAndTheOrderListReloads() throws Exception {
        logIn("101");
        // The controller is kept so the order list can be resumed after the review closes.
        ActivityController<MyOrder> controller = Robolectric.buildActivity(MyOrder.class, intent(MyOrder.class)).setup();
        MyOrder orders = controller.get();
        waitFor(() -> texts(orders).contains("Nova Buds"));
        click(orders, "Nova Buds", R.id.goforate);
        SendReview review = open(SendReview.class, started(SendReview.class));
        AppCompatRatingBar stars = review.findViewById(R.id.product_rating_);
        EditText comment = review.findViewById(R.id.trans_message);
        // The form opens with the order's saved rating and comment.
        assertEquals(4f, stars.getRating(), 0f);
        assertEquals("Good sound for the price.", comment.getText().toString());
        // Zero stars is refused with a toast; five stars with a new comment is then saved on order
        // 9001.
        stars.setRating(0);
        review.findViewById(R.id.send_review_data).performClick();
        waitFor(() -> "Please give a rating from 1 to 5".equals(ShadowToast.getTextOfLatestToast()));
        stars.setRating(5);
        comment.setText("Still great after a month.");
        review.findViewById(R.id.send_review_data).performClick();
        waitFor(review::isFinishing);
        assertEquals(5.0, Double.parseDouble(order("101", "9001").getString("trans_rating")), 0);
        assertEquals("Still great after a month.", order("101", "9001").getString("trans_comment"));
        // Resuming reloads the list, and the Nova Buds row must then show five stars.
        controller.pause().resume();
        waitFor(() -> ((AppCompatRatingBar) row(orders, "Nova Buds").findViewById(R.id.product_rating_)).getRating() == 5f);
    }

    // ---------------------------------------------------------------- rules

    @Test
    @Config(qualifiers = "w400dp-h400dp")
    public void deliverHereSendsTheChosenAddressWhoseRowWasNeverShown() throws Exception {
        // On this 400dp-tall screen, six more addresses (ids 650 to 655) bring the list to eight,
        // and the Block 5 row is never laid out.
        logIn("101");
        Constant.user_id = "101";
        reseed(seed -> {
            for (int i = 0; i < 6; i++)
                seed.getJSONArray("addresses").put(new JSONObject().put("ab_id", "" + (650 + i)).put("ab_user_id", "101").put("ab_name", "Asha Verma")
                        .put("ab_mobile_number", "9876543210").put("ab_address", "Block " + i).put("ab_locallity", "Aundh").put("ab_state", "Maharashtra")
                        .put("ab_pincode", "411007").put("ab_type", "Home").put("ab_default", "0"));
        });
        // ab_id 655 arrives only through the intent; delivering must still make it the default and
        // store it in Constant.address_result.
        AddressBookNew book = open(AddressBookNew.class, intent(AddressBookNew.class, "ab_id", "655"));
        waitFor(() -> texts(book).contains("8 Address Found"));
        assertFalse(texts(book).contains("Block 5"));
        book.findViewById(R.id.delivery_here).performClick();
        started(Cart.class);
        assertEquals("1", address("101", "655").getString("ab_default"));
        assertEquals("655", Constant.address_result.getString("ab_id"));
    }

    @Test
    public void anUnratedDeliveredOrderOffersNoCancelAndItsReviewStartsAtThreeStars() throws Exception {
        // Blanking trans_rating on delivered order 9001 leaves its row with no Cancel Order, and
        // its review starts at three stars.
        reseed(seed -> find(seed.getJSONArray("orders"), "trans_id", "9001").put("trans_rating", ""));
        logIn("101");
        MyOrder orders = open(MyOrder.class, intent(MyOrder.class));
        waitFor(() -> texts(orders).contains("Nova Buds"));
        assertFalse(texts(row(orders, "Nova Buds")).contains("Cancel Order"));
        click(orders, "Nova Buds", R.id.goforate);
        SendReview review = open(SendReview.class, started(SendReview.class));
        assertEquals(3f, ((AppCompatRatingBar) review.findViewById(R.id.product_rating_)).getRating(), 0f);
    }

    @Test
    public void anUnreachableServerIsReportedOnceAndNotResent() throws Exception {
        Cart cart = cart("101").get();
        click(cart, "Classic Cotton", R.id.offers_applied_bg);
        Promocode offers = open(Promocode.class, started(Promocode.class));
        waitFor(() -> texts(offers).contains("CASH5"));
        // The server goes down after the offers have loaded; picking an offer, applying a typed
        // code, removing a cart row and reopening the cart must each raise the Connection Error
        // dialog.
        serverDown();
        clickRow(offers, "CASH5");
        waitForDialog("Connection Error!");
        ((EditText) offers.findViewById(R.id.enter_promocode)).setText("save10");
        offers.findViewById(R.id.promocode_apply).performClick();
        waitForDialog("Connection Error!");
        click(cart, "Nova Buds", R.id.removecartitem);
        waitForDialog("Connection Error!");
        open(Cart.class, intent(Cart.class));
        waitForDialog("Connection Error!");
    }

    @Test
    public void aServerErrorReplyLeavesEachScreenStanding() throws Exception {
        logIn("101");
        Constant.user_id = "101";
        String flat = address("101", "601").toString();
        // Every request now gets HTTP 500; each screen must still close its loading spinner.
        answerAll(500);
        open(AddressBookNew.class, intent(AddressBookNew.class, "ab_id", "601"));
        spinnerGone();
        // Both address forms get an existing address as JSON in the "object" extra, so they start
        // filled and the save request goes out.
        open(AddAddress.class, intent(AddAddress.class, "object", flat)).findViewById(R.id.add_address_button).performClick();
        spinnerGone();
        open(AddNewAddress.class, intent(AddNewAddress.class, "object", flat)).findViewById(R.id.add_address_button).performClick();
        spinnerGone();
        open(Deals.class, intent(Deals.class));
        spinnerGone();
        EditMyProfile edit = open(EditMyProfile.class, intent(EditMyProfile.class));
        spinnerGone();
        // All five profile fields are filled before the update is sent.
        for (int id : new int[]{R.id.user_first_name, R.id.user_last_name, R.id.user_email, R.id.user_mob, R.id.user_loc})
            ((EditText) edit.findViewById(id)).setText("Asha");
        edit.findViewById(R.id.update_profile_button).performClick();
        spinnerGone();
    }

    @Test
    public void cartTotalsTakeTheCouponTheWalletAndTheDeliveryCharge() throws Exception {
        Cart cart = cart("101").get();
        String shown = texts(cart);
        // At 2247 payable, the coupon discount is 50 and delivery is free.
        assertTrue(shown, shown.contains("Coupon Discount\n-₹50.0") && shown.contains("Delivery Charges\nFree") && shown.contains("You will save ₹2350.0 on this order"));
        assertTrue(shown, shown.contains("Wallet Amount : ₹250.0"));
        // The wallet switch takes 25 of the 250 balance: 2247 - 25 = 2222, and 225 stays in the
        // wallet.
        cart.findViewById(R.id.user_balance_switch).performClick();
        waitFor(() -> texts(cart).contains("Amount Payable\n₹2222.0"));
        shown = texts(cart);
        assertTrue(shown, shown.contains("Wallet Deduction\n-₹25.0") && shown.contains("Wallet Amount : ₹225.0"));
        assertEquals("₹2222.0", ((TextView) cart.findViewById(R.id.total_amount_pay)).getText().toString());

        // With one T-shirt left, 399 - 50 coupon + 40 delivery = 389; the wallet's 25 then brings
        // it to 364.
        click(cart, "Nova Buds", R.id.removecartitem);
        waitFor(() -> texts(cart).contains("My Cart (1)"));
        click(cart, "Classic Cotton", R.id.delete_item);
        waitFor(() -> texts(cart).contains("Amount Payable\n₹389.0"));
        assertTrue(texts(cart).contains("Delivery Charges\n+₹40.0"));
        cart.findViewById(R.id.user_balance_switch).performClick();
        waitFor(() -> texts(cart).contains("Amount Payable\n₹364.0"));
    }

    @Test
    public void walletRedemptionLargerThanThePayableTakesOnlyThePayable() throws Exception {
        // The balance is set to 5000, and the two posts leave a single T-shirt at 389 payable.
        reseed(seed -> find(seed.getJSONArray("users"), "user_id", "101").put("user_balance", "5000"));
        post("cart/delete", "cart_id=702");
        post("cart/removeCartqty", "cart_id=701");
        Cart cart = cart("101").get();
        assertTrue(texts(cart).contains("Amount Payable\n₹389.0"));
        // The deduction stops at the payable 389, so 0 is due, 5000 - 389 = 4611 stays in the
        // wallet, and Checkout receives "389.0" as redeem_amount.
        cart.findViewById(R.id.user_balance_switch).performClick();
        waitFor(() -> texts(cart).contains("Wallet Deduction\n-₹389.0"));
        assertTrue(texts(cart).contains("Amount Payable\n₹0.0") && texts(cart).contains("Wallet Amount : ₹4611.0"));
        assertEquals("₹0.0", ((TextView) cart.findViewById(R.id.total_amount_pay)).getText().toString());
        cart.findViewById(R.id.continue_checkout).performClick();
        assertEquals("389.0", started(Checkout.class).getStringExtra("redeem_amount"));
    }

    @Test
    public void offerAmountsAreFixedOrAPercentageCappedInDetailsCartAndPromocode() throws Exception {
        logIn("101");
        Constant.user_id = "101";
        ProductDetails phone = open(ProductDetails.class, intent(ProductDetails.class).putExtra("product_id", "1001"));
        waitFor(() -> texts(phone).contains("SAVE10"));
        // FLAT50 shows a fixed 50, while SAVE10 on this phone shows 300.0, its cap.
        assertTrue(texts(phone).contains("FLAT50\nSave ₹50") && texts(phone).contains("SAVE10\nSave ₹300.0"));
        click(phone, "SAVE10", R.id.radio_click);
        phone.findViewById(R.id.add_to_cart).performClick();
        waitFor(() -> server.cartOf("101").length() == 3);
        // Adding the phone with SAVE10 selected stores coupon 402 on product 1001; a further
        // product is added by post with CASH5 (403).
        assertEquals("402", coupon("101", "1001"));
        post("cart/addtocart", "cart_product_id=1007&cart_product_qty=1&cart_user_id=101&cart_coupon_id=403");

        Cart cart = cart("101").get();
        // Each row shows its offer: FLAT50 as 50 off, SAVE10 as 300.0 off and CASH5 as a 99.95
        // cashback; the coupon discount of 350 = 50 + 300 leaves the cashback out.
        assertEquals("FLAT50 Applied\n₹50 OFF\n", offerShown(cart, "Classic Cotton"));
        assertEquals("SAVE10 Applied\n₹300.0 OFF\n", offerShown(cart, "Nova X1"));
        assertEquals("CASH5 Applied\n₹99.95 CASHBACK\n", offerShown(cart, "Stride Running Shoes"));
        assertTrue(texts(cart).contains("Coupon Discount\n-₹350.0"));
        click(cart, "Nova X1", R.id.offers_applied_bg);
        Promocode capped = open(Promocode.class, started(Promocode.class));
        waitFor(() -> texts(capped).contains("SAVE10\nSave ₹300.0"));
        // On the 1499 Nova Buds, SAVE10 is 10 percent, 149.9, which is under the cap.
        click(cart, "Nova Buds", R.id.offers_apply_bg);
        Promocode uncapped = open(Promocode.class, started(Promocode.class));
        waitFor(() -> texts(uncapped).contains("SAVE10"));
        assertTrue(texts(uncapped).contains("FLAT50\nSave ₹50") && texts(uncapped).contains("SAVE10\nSave ₹149.9"));
    }

    // ---------------------------------------------------------------- helpers

    /** The user's cart once its first reply is shown. */
    private ActivityController<Cart> cart(String userId) throws Exception {
        // Sets Constant.user_id as well as logging in, then waits for a "My Cart (" title so
        // callers see the first reply rendered. The controller is returned so tests can pause and
        // resume the cart to make it reload.
        logIn(userId);
        Constant.user_id = userId;
        ActivityController<Cart> controller = Robolectric.buildActivity(Cart.class, intent(Cart.class)).setup();
        waitFor(() -> texts(controller.get()).contains("My Cart ("));
        return controller;
    }

    /** Runs the removal's reply while the server holds the reload it sends: the spinner is still up. */
    private void spinnerUpWhileTheListReloads() throws Exception {
        withServerHeld(() -> {
            // Idling inside withServerHeld runs the removal's reply on the main thread while the
            // list request it sends cannot finish.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Address removed", ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        });
    }

    /** Waits for the reply that closes the screen's loading spinner. */
    private static void spinnerGone() {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String offerShown(Cart cart, String rowText) {
        // Returns the text of the applied-offer area in the row whose text contains rowText.
        return texts(row(cart, rowText).findViewById(R.id.offers_applied_bg));
    }

    /**
     * Fills the six address fields by id: the address text goes to user_locality and the locality
     * to user_town. An empty string leaves a field blank so the form's validation can be tested.
     */
    private static void fill(Activity form, String name, String mobile, String pincode, String state, String address, String locality) {
        ((EditText) form.findViewById(R.id.add_name)).setText(name);
        ((EditText) form.findViewById(R.id.user_mob)).setText(mobile);
        ((EditText) form.findViewById(R.id.add_pincode)).setText(pincode);
        ((EditText) form.findViewById(R.id.user_state)).setText(state);
        ((EditText) form.findViewById(R.id.user_locality)).setText(address);
        ((EditText) form.findViewById(R.id.user_town)).setText(locality);
    }

    private static JSONObject find(JSONArray rows, String key, String value) throws Exception {
        // Scans the rows in order and returns the first one whose key equals value. A row without
        // that key makes getString throw JSONException, and no match fails with the key, the value
        // and the whole array in the message.
        for (int i = 0; i < rows.length(); i++) if (rows.getJSONObject(i).getString(key).equals(value)) return rows.getJSONObject(i);
        throw new AssertionError("no " + key + " " + value + " in " + rows);
    }

    private String qty(String owner, String productId) throws Exception {
        // Reads the server's current cart for owner each time and returns the field as the server
        // stores it, e.g. "2" after one increase.
        return find(server.cartOf(owner), "product_id", productId).getString("cart_product_qty");
    }

    private String coupon(String owner, String productId) throws Exception {
        return find(server.cartOf(owner), "product_id", productId).getString("cart_coupon_id");
    }

    private JSONObject address(String userId, String abId) throws Exception {
        // Like qty and coupon, these look a row up in the server's current addresses or orders for
        // the user.
        return find(server.addressesOf(userId), "ab_id", abId);
    }

    private JSONObject order(String userId, String transId) throws Exception {
        return find(server.ordersOf(userId), "trans_id", transId);
    }

    /** Changes the stand-in's state through its HTTP API, as another client would. */
    private void post(String route, String form) throws Exception {
        // setDoOutput makes HttpURLConnection send the form as a POST body. getInputStream throws
        // IOException on an HTTP error status, and a reply without message ok fails with the reply
        // as the assertion message.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + route).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        String reply = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(reply, reply.contains("\"message\":\"ok\""));
    }
}
