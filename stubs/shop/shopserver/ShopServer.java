/*
 * ShopServer: a STAND-IN for the shop's web API (Constant.YOUR_API_URL, ".../webapi/"), used by the
 * tests and by the start command. It is NOT the real server: it keeps everything in memory, is
 * seeded from stubs/shop-seed.json and cannot send SMS or e-mail (it records them in `outbox`
 * and prints them instead).
 *
 * It answers every path of dorretro.g99.Interface.GetResponse the app calls, as form-encoded
 * POSTs, with JSON objects shaped exactly as the app's onResponse code and adapters read them
 * (every value the app reads with getString is a JSON string). Any GET under /webapi/images/
 * returns one small solid-colour PNG; every other unknown path gets a 404.
 *
 * Built on the JDK's com.sun.net.httpserver only; org.json is used with its classic API
 * (the android-all copy on the test class path, where JSONException is a checked exception).
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ShopServer {

    /** Seed file loaded by {@link #start(int)}, relative to the working directory. */
    public static final String DEFAULT_SEED = "stubs/shop-seed.json";

    /** Every SMS and e-mail the server would have sent, oldest first ("SMS to ..." / "MAIL to ..."). */
    public final List<String> outbox = Collections.synchronizedList(new ArrayList<String>());

    private interface Handler { JSONObject handle(Form f) throws Exception; }

    /** Form fields of one request (query string and urlencoded body), values trimmed, "" if absent. */
    @SuppressWarnings("serial")
    private static final class Form extends HashMap<String, String> {
        String v(String k) { String x = get(k); return x == null ? "" : x.trim(); }
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Random random = new Random();
    private HttpServer http;
    private ExecutorService pool;
    private byte[] png;

    // ---- in-memory state (records are JSONObjects whose values are all strings) ----
    private JSONObject settings;
    private final List<JSONObject> categories, brands, sellers, banners, products, offers, deals, users,
            addresses, carts, wishlists, orders, reviews, notifications;
    private final List<JSONObject> feedback = new ArrayList<>(), enquiries = new ArrayList<>();
    /** notification ids each user has already fetched (for the unread badge count) */
    private final Map<String, Set<String>> seenNotifications = new HashMap<>();
    private long lastId = 10000;

    // ================================================================ life cycle

    public ShopServer(String seedPath) throws IOException {
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
            settings = seed.getJSONObject("settings");
            categories = list(seed, "categories"); brands = list(seed, "brands"); sellers = list(seed, "sellers");
            banners = list(seed, "banners"); products = list(seed, "products"); offers = list(seed, "offers");
            deals = list(seed, "deals"); users = list(seed, "users"); addresses = list(seed, "addresses");
            carts = list(seed, "carts"); wishlists = list(seed, "wishlists"); orders = list(seed, "orders");
            reviews = list(seed, "reviews"); notifications = list(seed, "notifications");
            for (List<JSONObject> l : List.of(categories, brands, sellers, banners, products, offers, deals, users,
                    addresses, carts, wishlists, orders, reviews, notifications))
                for (JSONObject o : l) {
                    java.util.Iterator<String> keys = o.keys();
                    while (keys.hasNext()) {
                        String k = keys.next();
                        if (k.endsWith("_id") && s(o, k).matches("\\d{1,12}")) lastId = Math.max(lastId, Long.parseLong(s(o, k)));
                    }
                }
            for (JSONObject u : users) { def(u, "user_otp", ""); def(u, "user_balance", "0"); def(u, "user_verified", "1"); def(u, "referred_by", ""); }
            for (JSONObject n : notifications) def(n, "notification_id", newId());
            for (JSONObject t : orders) normaliseSeedOrder(t);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, 0xF3612E);
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot load seed " + seedPath + ": " + e, e);
        }
        registerRoutes();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the seed {@value #DEFAULT_SEED}. */
    public static ShopServer start(int port) throws IOException { return start(port, DEFAULT_SEED); }

    public static ShopServer start(int port, String seedPath) throws IOException {
        ShopServer s = new ShopServer(seedPath);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.http.createContext("/", s::serve);
        s.pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "shop-stub"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/webapi/"; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    // ================================================================ state for tests (copies)

    /** The OTP last "sent" to this user ("" once verified or for unknown users). */
    public synchronized String otpOf(String userId) { JSONObject u = findUser(userId); return u == null ? "" : s(u, "user_otp"); }

    /** The stored user record (password, user_verified, user_balance, user_otp, ...), or null. */
    public synchronized JSONObject user(String userId) { return copy(findUser(userId)); }

    /** Id of the user with this e-mail or mobile number, or null. */
    public synchronized String userIdOf(String emailOrMobile) { JSONObject u = userByLogin(emailOrMobile); return u == null ? null : s(u, "user_id"); }

    /** Cart rows {cart_id, owner, product_id, cart_product_qty, cart_coupon_id} of a user id or a guest device id. */
    public synchronized JSONArray cartOf(String userIdOrDevice) { return copies(rowsOf(carts, userIdOrDevice)); }

    /** Wishlist rows {wishlist_id, owner, product_id} of a user id or a guest device id. */
    public synchronized JSONArray wishlistOf(String userIdOrDevice) { return copies(rowsOf(wishlists, userIdOrDevice)); }

    public synchronized JSONArray addressesOf(String userId) { return copies(where(addresses, "ab_user_id", userId)); }

    /** The user's transactions (one per product line) as stored, oldest first. */
    public synchronized JSONArray ordersOf(String userId) { return copies(where(orders, "trans_user_id", userId)); }

    /** Feedback received through faq/feedback: {feedback_user_id, feedback_message, date}. */
    public synchronized JSONArray feedback() { return copies(feedback); }

    /** Enquiries received through faq/contactusenquiry: {cu_name, cu_email, cu_phone, cu_message, date}. */
    public synchronized JSONArray enquiries() { return copies(enquiries); }

    // ================================================================ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/webapi/")) { send(ex, 404, "application/json", err("Not found").toString().getBytes(StandardCharsets.UTF_8)); return; }
            String route = path.substring("/webapi/".length());
            while (route.endsWith("/")) route = route.substring(0, route.length() - 1);
            if (route.startsWith("images/")) { send(ex, 200, "image/png", png); return; }
            Handler h = routes.get(route);
            if (h == null) { send(ex, 404, "application/json", err("Not found: " + route).toString().getBytes(StandardCharsets.UTF_8)); return; }
            Form f = new Form();
            parseForm(ex.getRequestURI().getRawQuery(), f);
            try (InputStream in = ex.getRequestBody()) { parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), f); }
            JSONObject reply;
            synchronized (this) { reply = h.handle(f); }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parseForm(String s, Form f) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        ex.close();
    }

    // ================================================================ routes

    private void registerRoutes() {
        // ---- users
        routes.put("register", this::register);
        routes.put("register/verifyotp", this::verifyOtp);
        routes.put("register/resendotp", f -> {
            JSONObject u = findUser(f.v("user_id"));
            if (u == null) return err("User not found");
            if (s(u, "user_verified").equals("1")) return err("Your account is already verified");
            sendOtp(u);
            return ok("OTP sent again to " + s(u, "user_mobile_number"));
        });
        routes.put("register/loginUser", f -> {
            JSONObject u = userByLogin(f.v("username"));
            if (u == null || !s(u, "user_password").equals(f.v("password"))) return err("Invalid username or password");
            if (!s(u, "user_verified").equals("1")) return err("Please verify your account with the OTP sent to your mobile number");
            return ok("Login successful").put("result", loginResult(u));
        });
        routes.put("register/forgotpassword", f -> {
            JSONObject u = userByLogin(f.v("username"));
            if (u == null) return err("No account found with this e-mail or mobile number");
            mail(s(u, "user_email"), "Your password", "Hello " + name(u) + ", your password is: " + s(u, "user_password"));
            return ok("Your password has been sent to your registered e-mail");
        });
        routes.put("register/changepassword", f -> {
            JSONObject u = findUser(f.v("user_id"));
            if (u == null) return err("User not found");
            if (!s(u, "user_password").equals(f.v("user_old_password"))) return err("Old password is incorrect");
            if (f.v("user_new_password").isEmpty()) return err("Please enter a new password");
            u.put("user_password", f.v("user_new_password"));
            return ok("Password changed successfully");
        });
        routes.put("register/getuserprofile", f -> {
            JSONObject u = findUser(f.v("user_id"));
            return u == null ? err("User not found") : ok("").put("result", profile(u));
        });
        routes.put("register/updateuserprofile", f -> {
            JSONObject u = findUser(f.v("user_id"));
            if (u == null) return err("User not found");
            String email = f.v("user_email"), mobile = f.v("user_mobile_number");
            if (f.v("user_first_name").isEmpty() || email.isEmpty() || mobile.isEmpty()) return err("Please enter first name, e-mail and mobile number");
            JSONObject other = userByLogin(email);
            if (other != null && other != u) return err("This e-mail is already registered");
            other = userByLogin(mobile);
            if (other != null && other != u) return err("This mobile number is already registered");
            u.put("user_first_name", f.v("user_first_name")).put("user_last_name", f.v("user_last_name")).put("user_email", email)
                    .put("user_mobile_number", mobile).put("user_location", f.v("user_location"));
            return ok("Profile updated successfully").put("result", profile(u));
        });
        routes.put("register/sharetext", f -> {
            JSONObject u = findUser(f.v("user_id"));
            if (u == null) return err("Please log in to refer your friends");
            return ok("").put("user_share_code", shareCode(u))
                    .put("text_share_screen", s(settings, "share_screen_text").replace("{bonus}", s(settings, "referral_bonus")).replace("{code}", shareCode(u)))
                    .put("text_share_message", s(settings, "share_message_text").replace("{bonus}", s(settings, "referral_bonus")).replace("{code}", shareCode(u)));
        });

        // ---- catalogue
        routes.put("dashboard", this::dashboard);
        routes.put("dashboard/dashboardExtra", f -> {
            String owner = owner(f.v("user_id"), f.v("device_id"));
            return ok("").put("varsion", s(settings, "varsion")).put("cart", "" + rowsOf(carts, owner).size())
                    .put("notification", "" + unreadNotifications(f.v("user_id")));
        });
        routes.put("deal", f -> {
            JSONArray a = new JSONArray();
            for (JSONObject d : deals) a.put(dealRow(d));
            return ok("").put("result", a);
        });
        routes.put("category/categorywithchild", f -> {
            owner(f.v("cart_user_id"), f.v("cart_device_id"));
            JSONArray a = new JSONArray();
            for (JSONObject c : where(categories, "parent_id", "0")) {
                JSONArray child = new JSONArray();
                for (JSONObject ch : where(categories, "parent_id", s(c, "category_id"))) child.put(categoryRow(ch));
                a.put(categoryRow(c).put("child", child));
            }
            return ok("").put("url", url("category")).put("result", a);
        });
        routes.put("category/categoryproduct", f -> listing(f.v("category_id"), f.v("deal_id"), "", f.v("user_id"), null));
        routes.put("category/brandproduct", f -> listing(f.v("brand_id"), "", f.v("brand_id"), f.v("user_id"), null));
        routes.put("category/searchProductFilter", f -> listing(f.v("category_id"), f.v("deal_id"), "", f.v("user_id"), f));
        routes.put("category/searchProduct", f -> {
            String q = f.v("search_val").toLowerCase(Locale.ROOT);
            JSONArray a = new JSONArray();
            if (!q.isEmpty())
                for (JSONObject p : products) if (s(p, "product_name").toLowerCase(Locale.ROOT).contains(q)) a.put(productRow(p, ""));
            return ok("").put("result", a);
        });
        routes.put("product", this::productDetails);

        // ---- cart
        routes.put("cart", f -> cartReply(owner(f.v("cart_user_id"), f.v("cart_device_id")), f.v("cart_user_id")));
        routes.put("cart/addtocart", this::addToCart);
        routes.put("cart/removeCartqty", f -> {
            JSONObject row = find(carts, "cart_id", f.v("cart_id"));
            if (row == null) return err("Cart item not found");
            int qty = num(row, "cart_product_qty") - 1;
            if (qty <= 0) carts.remove(row); else row.put("cart_product_qty", "" + qty);
            return ok(qty <= 0 ? "Item removed from cart" : "Quantity updated");
        });
        routes.put("cart/delete", f -> {
            JSONObject row = find(carts, "cart_id", f.v("cart_id"));
            if (row == null) return err("Cart item not found");
            carts.remove(row);
            return ok("Item removed from cart");
        });
        routes.put("cart/addtoWhishlishByCart", f -> {
            JSONObject row = find(carts, "cart_id", f.v("cart_id"));
            if (row == null) return err("Cart item not found");
            carts.remove(row);
            addWish(s(row, "owner"), s(row, "product_id"));
            return ok("Item moved to your wishlist");
        });
        routes.put("cart/updatetocartcoupon", f -> {
            JSONObject row = find(carts, "cart_id", f.v("cart_id"));
            if (row == null) return err("Cart item not found");
            String cid = f.v("cart_coupon_id").isEmpty() ? "0" : f.v("cart_coupon_id");
            if (!cid.equals("0") && offerFor(s(row, "product_id"), "coupon_id", cid) == null) return err("This offer is not available for this product");
            row.put("cart_coupon_id", cid);
            return ok(cid.equals("0") ? "Coupon removed" : "Coupon applied");
        });
        routes.put("cart/updatetocartcouponbyname", f -> {
            JSONObject row = find(carts, "cart_id", f.v("cart_id"));
            if (row == null) return err("Cart item not found");
            if (f.v("coupon_name").isEmpty()) return err("Please enter a coupon code");
            JSONObject c = offerFor(s(row, "product_id"), "coupon_code", f.v("coupon_name"));
            if (c == null) return err("Invalid coupon code");
            row.put("cart_coupon_id", s(c, "coupon_id"));
            return ok("Coupon " + s(c, "coupon_code") + " applied");
        });

        // ---- wishlist
        routes.put("wishlist", f -> {
            JSONArray a = new JSONArray();
            for (JSONObject w : rowsOf(wishlists, owner(f.v("wishlist_user_id"), f.v("wishlist_device_id")))) {
                JSONObject p = find(products, "product_id", s(w, "product_id"));
                if (p == null) continue;
                a.put(new JSONObject().put("wishlist_id", s(w, "wishlist_id")).put("product_id", s(p, "product_id"))
                        .put("product_name", s(p, "product_name")).put("product_mrp", s(p, "product_mrp"))
                        .put("product_image", firstImage(p)));
            }
            return ok("").put("url", url("product")).put("result", a);
        });
        routes.put("cart/addtowishlist", f -> {
            String owner = owner(f.v("wishlist_user_id"), f.v("wishlist_device_id"));
            if (owner == null) return err("Please log in to use your wishlist");
            if (find(products, "product_id", f.v("wishlist_product_id")) == null) return err("Product not found");
            return ok(addWish(owner, f.v("wishlist_product_id")) ? "Added to your wishlist" : "Already in your wishlist");
        });
        routes.put("wishlist/delete", f -> {
            JSONObject w = find(wishlists, "wishlist_id", f.v("wishlist_id"));
            if (w == null) return err("Wishlist item not found");
            wishlists.remove(w);
            return ok("Removed from your wishlist");
        });

        // ---- address book
        routes.put("addressbook", f -> {
            if (findUser(f.v("ab_user_id")) == null) return err("User not found");
            return ok("").put("result", copies(where(addresses, "ab_user_id", f.v("ab_user_id"))));
        });
        routes.put("addressbook/addaddress", this::saveAddress);
        routes.put("addressbook/removeaddress", f -> {
            JSONObject a = find(where(addresses, "ab_user_id", f.v("ab_user_id")), "ab_id", f.v("ab_id"));
            if (a == null) return err("Address not found");
            addresses.remove(a);
            if (s(a, "ab_default").equals("1")) {
                List<JSONObject> rest = where(addresses, "ab_user_id", f.v("ab_user_id"));
                if (!rest.isEmpty()) rest.get(0).put("ab_default", "1");
            }
            return ok("Address removed");
        });
        routes.put("addressbook/setDefaultAddress", f -> {
            JSONObject a = find(where(addresses, "ab_user_id", f.v("user_id")), "ab_id", f.v("ab_id"));
            if (a == null) return err("Address not found");
            for (JSONObject o : where(addresses, "ab_user_id", f.v("user_id"))) o.put("ab_default", o == a ? "1" : "0");
            return ok("Default address updated");
        });

        // ---- orders
        routes.put("orders/createTransactionOnCartId", this::checkout);
        routes.put("orders", f -> {
            if (findUser(f.v("user_id")) == null) return err("User not found");
            return ok("").put("result", orderList(f.v("user_id")));
        });
        routes.put("orders/getorderdetail", f -> {
            JSONObject t = find(orders, "trans_id", f.v("trans_id"));
            return t == null ? err("Order not found") : ok("").put("result", transRow(t));
        });
        routes.put("orders/cancelorder", f -> {
            JSONObject t = find(where(orders, "trans_user_id", f.v("user_id")), "trans_id", f.v("trans_id"));
            String why = t == null ? "Order not found" : s(t, "trans_status").equals("2") ? "This order is already cancelled"
                    : s(t, "trans_delivery_status").equals("true") ? "A delivered order cannot be cancelled" : null;
            if (why != null) return err(why);
            t.put("trans_status", "2");
            JSONObject p = find(products, "product_id", s(t, "trans_product_id"));
            if (p != null) p.put("product_qty_instock", "" + (num(p, "product_qty_instock") + num(t, "trans_quantity")));
            JSONObject u = findUser(f.v("user_id"));
            u.put("user_balance", money(dbl(u, "user_balance") + dbl(t, "trans_redeem_amount")));
            return ok("Your order has been cancelled").put("result", orderList(f.v("user_id")));
        });
        routes.put("orders/sendreview", f -> {
            JSONObject t = find(orders, "trans_id", f.v("trans_id"));
            if (t == null) return err("Order not found");
            if (!s(t, "trans_delivery_status").equals("true")) return err("You can review a product once it has been delivered");
            double rating;
            try { rating = Double.parseDouble(f.v("trans_rating")); } catch (NumberFormatException e) { rating = 0; }
            if (rating < 1 || rating > 5) return err("Please give a rating from 1 to 5");
            String when = now();
            t.put("trans_rating", f.v("trans_rating")).put("trans_comment", f.v("trans_comment"));
            JSONObject r = find(reviews, "trans_id", s(t, "trans_id"));
            if (r == null) reviews.add(r = new JSONObject());
            r.put("product_id", s(t, "trans_product_id")).put("user_id", s(t, "trans_user_id")).put("trans_id", s(t, "trans_id"))
                    .put("trans_rating", f.v("trans_rating")).put("trans_comment", f.v("trans_comment")).put("trans_review_datetime", when);
            return ok("Thank you for your review");
        });
        routes.put("orders/getinvoiceonemail", f -> {
            JSONObject t = find(orders, "trans_id", f.v("trans_id"));
            if (t == null) return err("Order not found");
            JSONObject u = findUser(s(t, "trans_user_id")), p = find(products, "product_id", s(t, "trans_product_id"));
            mail(s(u, "user_email"), "Invoice for order " + s(t, "trans_id"), "Product: " + s(p, "product_name") + ", quantity "
                    + s(t, "trans_quantity") + ", unit price " + s(t, "trans_unit_price") + ", discount " + s(t, "trans_discount_amount")
                    + ", wallet " + s(t, "trans_redeem_amount") + ", delivery " + s(t, "trans_delivery_charge") + ", total paid "
                    + s(t, "trans_amt") + ". Payment: " + s(t, "trans_method") + ". Ship to: " + s(t, "trans_delivery_address"));
            return ok("The invoice has been sent to " + s(u, "user_email"));
        });

        // ---- faq
        routes.put("faq/notification", f -> {
            JSONArray a = new JSONArray();
            List<JSONObject> mine = visibleNotifications(f.v("user_id"));
            for (int i = mine.size() - 1; i >= 0; i--) {
                JSONObject n = mine.get(i);
                a.put(new JSONObject().put("notification_title", s(n, "notification_title"))
                        .put("notification_text", s(n, "notification_text")).put("notification_date", s(n, "notification_date")));
                if (findUser(f.v("user_id")) != null)
                    seenNotifications.computeIfAbsent(f.v("user_id"), k -> new HashSet<>()).add(s(n, "notification_id"));
            }
            return ok("").put("result", a);
        });
        routes.put("faq/feedback", f -> {
            if (f.v("feedback_message").isEmpty()) return err("Please enter your feedback");
            feedback.add(new JSONObject().put("feedback_user_id", f.v("feedback_user_id")).put("feedback_message", f.v("feedback_message")).put("date", now()));
            return ok("Thank you for your feedback");
        });
        routes.put("faq/contactusenquiry", f -> {
            if (f.v("cu_name").isEmpty() || f.v("cu_email").isEmpty() || f.v("cu_phone").isEmpty() || f.v("cu_message").isEmpty())
                return err("Please fill in all the fields");
            enquiries.add(new JSONObject().put("cu_name", f.v("cu_name")).put("cu_email", f.v("cu_email")).put("cu_phone", f.v("cu_phone"))
                    .put("cu_message", f.v("cu_message")).put("date", now()));
            return ok("Thank you for contacting us. We will get back to you soon.");
        });
    }

    // ================================================================ users

    private JSONObject register(Form f) throws Exception {
        String email = f.v("user_email"), mobile = f.v("user_mobile_number").replace(" ", ""), ref = f.v("referral_code");
        if (email.isEmpty() || mobile.isEmpty() || f.v("user_password").isEmpty()) return err("Please enter e-mail, mobile number and password");
        if (userByLogin(email) != null) return err("This e-mail is already registered");
        if (userByLogin(mobile) != null) return err("This mobile number is already registered");
        JSONObject referrer = null;
        if (!ref.isEmpty()) {
            for (JSONObject u : users) if (shareCode(u).equalsIgnoreCase(ref)) referrer = u;
            if (referrer == null) return err("Invalid referral code");
        }
        JSONObject u = new JSONObject().put("user_id", newId()).put("user_first_name", "").put("user_last_name", "")
                .put("user_email", email).put("user_mobile_number", mobile).put("user_password", f.v("user_password"))
                .put("user_location", "").put("user_verified", "0").put("user_balance", "0").put("user_otp", "")
                .put("referred_by", referrer == null ? "" : s(referrer, "user_id"));
        users.add(u);
        sendOtp(u);
        return ok("An OTP has been sent to " + mobile).put("user_id", s(u, "user_id"));
    }

    private JSONObject verifyOtp(Form f) throws Exception {
        JSONObject u = findUser(f.v("user_id"));
        if (u == null) return err("User not found");
        if (s(u, "user_otp").isEmpty() || !s(u, "user_otp").equals(f.v("user_otp"))) return err("Invalid OTP");
        u.put("user_otp", "").put("user_verified", "1");
        notify(s(u, "user_id"), "Welcome", "Your account has been verified. Happy shopping!");
        JSONObject referrer = findUser(s(u, "referred_by"));
        if (referrer != null) {
            referrer.put("user_balance", money(dbl(referrer, "user_balance") + dbl(settings, "referral_bonus")));
            notify(s(referrer, "user_id"), "Referral bonus", "Your friend joined with your code: " + s(settings, "referral_bonus") + " added to your wallet.");
            u.put("referred_by", "");
        }
        return ok("Your account has been verified").put("result", loginResult(u));
    }

    private void sendOtp(JSONObject u) throws Exception {
        String otp = "" + (1000 + random.nextInt(9000));
        u.put("user_otp", otp);
        record("SMS to " + s(u, "user_mobile_number") + ": Your verification OTP is " + otp);
    }

    private void mail(String to, String subject, String body) { record("MAIL to " + to + " | " + subject + " | " + body); }

    private void record(String message) { outbox.add(message); System.out.println("[shop-stub outbox] " + message); }

    private JSONObject loginResult(JSONObject u) throws Exception {
        return new JSONObject().put("user_id", s(u, "user_id")).put("user_first_name", s(u, "user_first_name"))
                .put("user_last_name", s(u, "user_last_name")).put("user_mobile_number", s(u, "user_mobile_number"))
                .put("user_email", s(u, "user_email"));
    }

    private JSONObject profile(JSONObject u) throws Exception {
        return loginResult(u).put("user_location", s(u, "user_location"));
    }

    private static String shareCode(JSONObject u) { return "REF" + s(u, "user_id"); }

    private static String name(JSONObject u) { return (s(u, "user_first_name") + " " + s(u, "user_last_name")).trim(); }

    private JSONObject findUser(String id) { return isUser(id) ? find(users, "user_id", id) : null; }

    private JSONObject userByLogin(String login) {
        if (login == null || login.trim().isEmpty()) return null;
        for (JSONObject u : users)
            if (s(u, "user_email").equalsIgnoreCase(login.trim()) || s(u, "user_mobile_number").equals(login.trim())) return u;
        return null;
    }

    private static boolean isUser(String id) { return id != null && !id.isEmpty() && !id.equals("0"); }

    private void notify(String userId, String title, String text) throws Exception {
        notifications.add(new JSONObject().put("notification_id", newId()).put("user_id", userId)
                .put("notification_title", title).put("notification_text", text).put("notification_date", now()));
    }

    private List<JSONObject> visibleNotifications(String userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : notifications) if (s(n, "user_id").equals("0") || (isUser(userId) && s(n, "user_id").equals(userId))) out.add(n);
        return out;
    }

    private int unreadNotifications(String userId) {
        if (findUser(userId) == null) return 0;
        Set<String> seen = seenNotifications.getOrDefault(userId, Collections.<String>emptySet());
        int n = 0;
        for (JSONObject o : visibleNotifications(userId)) if (!seen.contains(s(o, "notification_id"))) n++;
        return n;
    }

    // ================================================================ catalogue

    private JSONObject dashboard(Form f) throws Exception {
        owner(f.v("cart_user_id"), f.v("cart_device_id"));
        JSONArray cats = new JSONArray(), withChild = new JSONArray(), brandArr = new JSONArray(), bannerArr = new JSONArray(), dealArr = new JSONArray();
        for (JSONObject c : where(categories, "parent_id", "0")) {
            cats.put(categoryRow(c));
            JSONArray prods = new JSONArray();
            for (JSONObject p : productsOfCategory(s(c, "category_id"))) if (prods.length() < 10) prods.put(productRow(p, f.v("cart_user_id")));
            withChild.put(new JSONObject().put("category_id", s(c, "category_id")).put("category_name", s(c, "category_name"))
                    .put("category_banner", s(c, "category_banner")).put("child_product", prods));
        }
        for (JSONObject b : brands) brandArr.put(copy(b));
        for (JSONObject b : banners) bannerArr.put(copy(b));
        for (JSONObject d : deals) dealArr.put(dealRow(d));
        JSONArray statics = settings.optJSONArray("static_banners");
        String[] st = new String[3];
        for (int i = 0; i < 3; i++) {
            String name = statics == null ? "" : statics.optString(i, "");
            st[i] = name.isEmpty() ? "" : url("banner") + name;
        }
        long secondsLeft = 24L * 3600 - LocalTime.now().toSecondOfDay();
        return ok("").put("deals_time", "" + secondsLeft)
                .put("category_url", url("category")).put("category_array", cats)
                .put("brand_url", url("brand")).put("brand_array", brandArr)
                .put("banner_url", url("banner")).put("banner_array", bannerArr)
                .put("product_url", url("product")).put("deals_array", dealArr)
                .put("first_banner", st[0]).put("second_banner", st[1]).put("third_banner", st[2])
                .put("category_with_child_array", withChild);
    }

    private JSONObject categoryRow(JSONObject c) throws Exception {
        return new JSONObject().put("category_id", s(c, "category_id")).put("category_name", s(c, "category_name"))
                .put("category_icon", s(c, "category_icon")).put("category_image", s(c, "category_image"));
    }

    private JSONObject dealRow(JSONObject d) throws Exception {
        List<JSONObject> ps = dealProducts(d);
        return new JSONObject().put("deal_id", s(d, "deal_id")).put("deal_title", s(d, "deal_title")).put("deal_off", s(d, "deal_off"))
                .put("deal_category", s(d, "deal_category")).put("product_image", ps.isEmpty() ? "" : firstImage(ps.get(0)));
    }

    private List<JSONObject> dealProducts(JSONObject d) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ids = d.optJSONArray("product_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject p = find(products, "product_id", ids.optString(i));
            if (p != null) out.add(p);
        }
        return out;
    }

    /** Products of a category and of its child categories. */
    private List<JSONObject> productsOfCategory(String categoryId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : products) {
            JSONObject c = find(categories, "category_id", s(p, "category_id"));
            if (s(p, "category_id").equals(categoryId) || (c != null && s(c, "parent_id").equals(categoryId))) out.add(p);
        }
        return out;
    }

    /**
     * categoryproduct / brandproduct / searchProductFilter. With a deal id other than "", "0" and
     * "-1" it lists the deal's products; otherwise the id is a category (with its children) or,
     * when no category has it, a brand (CategoryProduct sends brand ids as category_id with deal
     * "-1"; category and brand ids never overlap). `filter` (search_val, min_selected,
     * max_selected) narrows the result; min, max, filter and the chips stay those of the whole listing.
     */
    private JSONObject listing(String categoryId, String dealId, String brandId, String userId, Form filter) throws Exception {
        List<JSONObject> base;
        JSONArray children = new JSONArray();
        JSONObject c = brandId.isEmpty() ? find(categories, "category_id", categoryId) : null;
        JSONObject b = find(brands, "brand_id", brandId.isEmpty() ? categoryId : brandId);
        if (!dealId.isEmpty() && !dealId.equals("0") && !dealId.equals("-1")) {
            JSONObject d = find(deals, "deal_id", dealId);
            if (d == null) return emptyListing("Deal not found");
            base = dealProducts(d);
        } else if (c != null) {
            base = productsOfCategory(categoryId);
            for (JSONObject ch : where(categories, "parent_id", categoryId)) children.put(categoryRow(ch));
        } else if (b != null) {
            base = where(products, "brand_id", s(b, "brand_id"));
        } else {
            return emptyListing(brandId.isEmpty() ? "Category not found" : "Brand not found");
        }
        // filter attributes (label -> options, in first-seen order), price range and brand chips of the whole listing
        Map<String, Set<String>> attrs = new LinkedHashMap<>();
        Set<String> brandIds = new LinkedHashSet<>();
        double min = Double.MAX_VALUE, max = 0;
        for (JSONObject p : base) {
            JSONArray a = p.optJSONArray("attributes");
            for (int i = 0; a != null && i < a.length(); i++)
                attrs.computeIfAbsent(s(a.getJSONObject(i), "label"), k -> new LinkedHashSet<>()).add(s(a.getJSONObject(i), "value"));
            min = Math.min(min, dbl(p, "product_mrp"));
            max = Math.max(max, dbl(p, "product_mrp"));
            brandIds.add(s(p, "brand_id"));
        }
        JSONArray filterArr = new JSONArray(), brandArr = new JSONArray(), result = new JSONArray();
        for (Map.Entry<String, Set<String>> e : attrs.entrySet())
            filterArr.put(new JSONObject().put("attr_label", e.getKey()).put("attr_option", String.join(",", e.getValue())));
        for (String id : brandIds) { JSONObject br = find(brands, "brand_id", id); if (br != null) brandArr.put(copy(br)); }
        // chosen options grouped by attribute label: a product must match one chosen option of every label that has some
        Map<String, Set<String>> chosen = new HashMap<>();
        double lo = -1, hi = -1;
        if (filter != null) {
            for (String opt : filter.v("search_val").split(","))
                for (Map.Entry<String, Set<String>> e : attrs.entrySet())
                    if (!opt.trim().isEmpty() && e.getValue().contains(opt.trim())) chosen.computeIfAbsent(e.getKey(), k -> new HashSet<>()).add(opt.trim());
            lo = parseOr(filter.v("min_selected"), -1);
            hi = parseOr(filter.v("max_selected"), -1);
        }
        for (JSONObject p : base) {
            double price = dbl(p, "product_mrp");
            if ((lo >= 0 && price < lo) || (hi >= 0 && price > hi)) continue;
            boolean match = true;
            for (Map.Entry<String, Set<String>> e : chosen.entrySet()) match &= e.getValue().contains(attributeOf(p, e.getKey()));
            if (match) result.put(productRow(p, userId));
        }
        return ok("").put("url", url("product")).put("min", base.isEmpty() ? "0" : money(min)).put("max", money(max))
                .put("filter", filterArr).put("childcategory", children).put("resBrandInfo", brandArr).put("result", result);
    }

    private JSONObject emptyListing(String why) throws Exception {
        return err(why).put("filter", new JSONArray());
    }

    private static String attributeOf(JSONObject p, String label) throws Exception {
        JSONArray a = p.optJSONArray("attributes");
        for (int i = 0; a != null && i < a.length(); i++) if (s(a.getJSONObject(i), "label").equals(label)) return s(a.getJSONObject(i), "value");
        return "";
    }

    /** A product as the listings, dashboard strips and search read it. */
    private JSONObject productRow(JSONObject p, String userId) throws Exception {
        JSONObject r = new JSONObject();
        for (String k : new String[]{"product_id", "product_name", "product_mrp", "product_msp", "product_cashback",
                "product_qty_instock", "product_cash_on_delivery"}) r.put(k, s(p, k));
        List<JSONObject> rs = where(reviews, "product_id", s(p, "product_id"));
        double sum = 0;
        for (JSONObject x : rs) sum += dbl(x, "trans_rating");
        String pid = s(p, "product_id");
        return r.put("product_image", firstImage(p)).put("percent_off_string", percentOff(p))
                .put("product_rating", rs.isEmpty() ? "0" : money(Math.round(sum / rs.size() * 10) / 10.0))
                .put("product_order", "" + rs.size())
                .put("wishlist_status", findUser(userId) != null && find(rowsOf(wishlists, userId), "product_id", pid) != null ? "1" : "0");
    }

    private static String percentOff(JSONObject p) {
        double mrp = dbl(p, "product_mrp"), msp = dbl(p, "product_msp");
        return msp > mrp && msp > 0 ? Math.round((msp - mrp) * 100 / msp) + "% off" : "";
    }

    private static String firstImage(JSONObject p) { JSONArray a = p.optJSONArray("images"); return a == null ? "" : a.optString(0, ""); }

    private JSONObject productDetails(Form f) throws Exception {
        JSONObject p = find(products, "product_id", f.v("product_id"));
        if (p == null) return err("Product not found");
        String userId = f.v("user_id");
        JSONObject r = productRow(p, userId);
        JSONArray images = p.optJSONArray("images"), imgArr = new JSONArray();
        for (int i = 0; images != null && i < images.length(); i++)
            imgArr.put(new JSONObject().put("pimage_file", images.optString(i)));
        String transId = "0";
        for (JSONObject t : where(orders, "trans_user_id", userId))
            if (s(t, "trans_product_id").equals(s(p, "product_id")) && !s(t, "trans_status").equals("2")) transId = s(t, "trans_id");
        r.put("product_description", s(p, "product_description")).put("product_specification", s(p, "product_specification"))
                .put("product_image__array", imgArr).put("trans_id", transId)
                .put("delivery_date", date("EEE, dd MMM", num(p, "delivery_days")))
                .put("delivery_amount", dbl(p, "product_mrp") >= dbl(settings, "free_delivery_above") ? "0" : s(settings, "delivery_charge"));
        JSONArray offerArr = new JSONArray(), reviewArr = new JSONArray();
        for (JSONObject o : offersOf(s(p, "product_id"))) offerArr.put(offerRow(o));
        for (JSONObject x : where(reviews, "product_id", s(p, "product_id"))) {
            JSONObject u = findUser(s(x, "user_id"));
            reviewArr.put(new JSONObject().put("trans_rating", s(x, "trans_rating"))
                    .put("trans_comment", s(x, "trans_comment")).put("trans_review_datetime", s(x, "trans_review_datetime"))
                    .put("user", new JSONObject().put("user_first_name", s(u != null ? u : x, "user_first_name"))
                            .put("user_last_name", s(u != null ? u : x, "user_last_name"))));
        }
        JSONObject seller = find(sellers, "seller_id", s(p, "seller_id")), address = defaultAddress(userId);
        JSONObject reply = ok("").put("result", r).put("offerce", offerArr).put("all_review", reviewArr)
                .put("seller_status", seller == null ? "0" : "1").put("seller_result", seller == null ? new JSONObject() : copy(seller))
                .put("address_status", address == null ? "0" : "1").put("address_result", address == null ? new JSONObject() : copy(address));
        return reply;
    }

    private List<JSONObject> offersOf(String productId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : offers) {
            JSONArray ids = o.optJSONArray("product_ids");
            boolean applies = ids == null || ids.length() == 0;
            for (int i = 0; ids != null && i < ids.length(); i++) applies |= ids.optString(i).equals(productId);
            if (applies) out.add(o);
        }
        return out;
    }

    private JSONObject offerFor(String productId, String key, String value) {
        for (JSONObject o : offersOf(productId)) if (s(o, key).equalsIgnoreCase(value)) return o;
        return null;
    }

    private static JSONObject offerRow(JSONObject o) throws Exception {
        JSONObject r = new JSONObject();
        for (String k : new String[]{"coupon_id", "coupon_code", "coupon_desc", "coupon_discount_mode", "coupon_discount",
                "coupon_max_discount", "coupon_extra_type"}) r.put(k, s(o, k));
        return r;
    }

    // ================================================================ cart

    /**
     * The cart owner for a request: the user id when it names a known user (a guest cart and
     * wishlist kept under the device id are then merged into the user's), else "device:" + the
     * device id, else null.
     */
    private String owner(String userId, String deviceId) throws Exception {
        String device = deviceId.isEmpty() ? null : "device:" + deviceId;
        if (findUser(userId) == null) return device;
        if (device != null) {
            for (JSONObject row : new ArrayList<>(rowsOf(carts, device))) {
                JSONObject mine = find(rowsOf(carts, userId), "product_id", s(row, "product_id"));
                if (mine == null) row.put("owner", userId);
                else { mine.put("cart_product_qty", "" + (num(mine, "cart_product_qty") + num(row, "cart_product_qty"))); carts.remove(row); }
            }
            for (JSONObject w : new ArrayList<>(rowsOf(wishlists, device))) {
                wishlists.remove(w);
                addWish(userId, s(w, "product_id"));
            }
        }
        return userId;
    }

    private List<JSONObject> rowsOf(List<JSONObject> list, String owner) {
        List<JSONObject> out = new ArrayList<>();
        if (owner != null) for (JSONObject r : list) if (s(r, "owner").equals(owner) || s(r, "owner").equals("device:" + owner)) out.add(r);
        return out;
    }

    private boolean addWish(String owner, String productId) throws Exception {
        if (find(rowsOf(wishlists, owner), "product_id", productId) != null) return false;
        wishlists.add(new JSONObject().put("wishlist_id", newId()).put("owner", owner).put("product_id", productId));
        return true;
    }

    private JSONObject addToCart(Form f) throws Exception {
        JSONObject p = find(products, "product_id", f.v("cart_product_id"));
        if (p == null) return err("Product not found");
        String owner = owner(f.v("cart_user_id"), f.v("cart_device_id"));
        if (owner == null) return err("Missing device or user id");
        int qty = (int) parseOr(f.v("cart_product_qty"), 1), stock = num(p, "product_qty_instock");
        if (qty < 1) return err("Invalid quantity");
        if (stock <= 0) return err("This product is out of stock");
        JSONObject row = find(rowsOf(carts, owner), "product_id", s(p, "product_id"));
        int total = qty + (row == null ? 0 : num(row, "cart_product_qty"));
        if (total > stock) return err("Only " + stock + " left in stock");
        if (row == null) {
            row = new JSONObject().put("cart_id", newId()).put("owner", owner).put("product_id", s(p, "product_id")).put("cart_coupon_id", "0");
            carts.add(row);
        }
        row.put("cart_product_qty", "" + total);
        String coupon = f.v("cart_coupon_id");
        if (!coupon.isEmpty() && !coupon.equals("0") && offerFor(s(p, "product_id"), "coupon_id", coupon) != null) row.put("cart_coupon_id", coupon);
        return ok(total == qty ? "Product added to your cart" : "Quantity updated in your cart").put("cart_count", "" + rowsOf(carts, owner).size());
    }

    /** {line total at product_mrp, coupon discount off the price (a cashback coupon takes nothing off), saving against product_msp} */
    private double[] lineAmounts(JSONObject row, JSONObject p) {
        int qty = num(row, "cart_product_qty");
        double mrp = dbl(p, "product_mrp"), total = mrp * qty, off = 0;
        JSONObject c = s(row, "cart_coupon_id").equals("0") ? null : offerFor(s(p, "product_id"), "coupon_id", s(row, "cart_coupon_id"));
        if (c != null) {
            // as the app shows it: mode "1" a fixed amount, otherwise a percentage of mrp x qty capped at coupon_max_discount
            double a = s(c, "coupon_discount_mode").equals("1") ? dbl(c, "coupon_discount")
                    : Math.min(total * dbl(c, "coupon_discount") / 100, dbl(c, "coupon_max_discount"));
            a = round2(Math.min(a, total));
            if (!s(c, "coupon_extra_type").equals("0")) off = a;
        }
        return new double[]{total, off, Math.max(0, (dbl(p, "product_msp") - mrp) * qty)};
    }

    private double deliveryCharge(double payable, int rows) {
        return rows == 0 || payable >= dbl(settings, "free_delivery_above") ? 0 : dbl(settings, "delivery_charge");
    }

    private JSONObject cartReply(String owner, String userId) throws Exception {
        JSONArray rows = new JSONArray();
        double item = 0, off = 0, saving = 0;
        for (JSONObject c : rowsOf(carts, owner)) {
            JSONObject p = find(products, "product_id", s(c, "product_id"));
            if (p == null) continue;
            double[] a = lineAmounts(c, p);
            item += a[0]; off += a[1]; saving += a[2];
            JSONArray offerArr = new JSONArray();
            for (JSONObject o : offersOf(s(p, "product_id"))) offerArr.put(offerRow(o));
            JSONObject seller = find(sellers, "seller_id", s(p, "seller_id"));
            JSONObject prod = productRow(p, userId);
            rows.put(new JSONObject().put("cart_id", s(c, "cart_id"))
                    .put("cart_product_qty", s(c, "cart_product_qty")).put("cart_coupon_id", s(c, "cart_coupon_id"))
                    .put("product_image", firstImage(p)).put("percent_off_string", percentOff(p))
                    .put("delivery_string", "Delivery by " + date("EEE, dd MMM", num(p, "delivery_days")))
                    .put("offerce_string", offerArr.length() == 0 ? "" : offerArr.length() + (offerArr.length() == 1 ? " offer" : " offers") + " available")
                    .put("seller_name", seller == null ? "" : "Seller: " + s(seller, "se_business_name"))
                    .put("product_wise_offerce", offerArr).put("product", prod));
        }
        JSONObject u = findUser(userId), address = defaultAddress(userId);
        double payable = item - off;
        return ok("").put("product_url", url("product")).put("cart_array", rows)
                .put("item_amount", money(item)).put("payble_amount", money(payable)).put("total_saving", money(saving))
                .put("delivery_charge", money(deliveryCharge(payable, rows.length())))
                .put("user_balance", u == null ? "0" : money(dbl(u, "user_balance"))).put("redeem_precent", s(settings, "redeem_precent"))
                .put("address_status", address == null ? "0" : "1").put("address_result", address == null ? new JSONObject() : copy(address));
    }

    // ================================================================ addresses

    private JSONObject saveAddress(Form f) throws Exception {
        String userId = f.v("ab_user_id");
        if (findUser(userId) == null) return err("Please log in to save an address");
        String[] keys = {"ab_name", "ab_mobile_number", "ab_pincode", "ab_state", "ab_address", "ab_locallity"};
        for (String k : keys) if (f.v(k).isEmpty()) return err("Please fill in all the address fields");
        List<JSONObject> mine = where(addresses, "ab_user_id", userId);
        String id = f.v("address_id");
        JSONObject a;
        if (id.isEmpty() || id.equals("0")) {
            a = new JSONObject().put("ab_id", newId()).put("ab_user_id", userId).put("ab_default", mine.isEmpty() ? "1" : "0");
            addresses.add(a);
        } else if ((a = find(mine, "ab_id", id)) == null) return err("Address not found");
        for (String k : keys) a.put(k, f.v(k));
        a.put("ab_type", f.v("ab_type").isEmpty() ? "Home" : f.v("ab_type"));
        return ok(id.isEmpty() || id.equals("0") ? "Address added successfully" : "Address updated successfully");
    }

    private JSONObject defaultAddress(String userId) {
        List<JSONObject> mine = findUser(userId) == null ? new ArrayList<JSONObject>() : where(addresses, "ab_user_id", userId);
        JSONObject d = find(mine, "ab_default", "1");
        return d != null ? d : mine.isEmpty() ? null : mine.get(0);
    }

    private static String addressText(JSONObject a) {
        return a == null ? "" : s(a, "ab_name") + ", " + s(a, "ab_address") + ", " + s(a, "ab_locallity") + " - " + s(a, "ab_pincode")
                + ", " + s(a, "ab_state") + ". Mobile: " + s(a, "ab_mobile_number");
    }

    // ================================================================ orders

    /**
     * Places the caller's cart as an order: one transaction per cart line, the delivery charge on
     * the first. Amounts are recomputed from the cart (coupon discounts, delivery);
     * redeem_amount is checked against the wallet (at most user_balance x redeem_precent / 100)
     * and taken from it; stock goes down and the cart is emptied.
     */
    private JSONObject checkout(Form f) throws Exception {
        JSONObject u = findUser(f.v("user_id"));
        if (u == null) return err("Please log in to place an order");
        List<JSONObject> rows = rowsOf(carts, s(u, "user_id"));
        if (rows.isEmpty()) return err("Your cart is empty");
        JSONObject address = find(where(addresses, "ab_user_id", s(u, "user_id")), "ab_id", f.v("ab_id"));
        if (address == null) return err("Please choose a delivery address");
        String option = f.v("payment_option").isEmpty() ? "0" : f.v("payment_option");
        double item = 0, off = 0;
        for (JSONObject r : rows) {
            JSONObject p = find(products, "product_id", s(r, "product_id"));
            if (p == null) return err("A product in your cart is no longer available");
            if (num(r, "cart_product_qty") > num(p, "product_qty_instock"))
                return err("Only " + num(p, "product_qty_instock") + " of " + s(p, "product_name") + " left in stock");
            if (option.equals("0") && s(p, "product_cash_on_delivery").equals("0"))
                return err("Cash on delivery is not available for " + s(p, "product_name"));
            double[] a = lineAmounts(r, p);
            item += a[0]; off += a[1];
        }
        double delivery = deliveryCharge(item - off, rows.size());
        double redeem = parseOr(f.v("redeem_amount"), 0);
        if (redeem < 0 || redeem > dbl(u, "user_balance") * dbl(settings, "redeem_precent") / 100 + 0.005)
            return err("The wallet amount cannot be redeemed");
        redeem = round2(Math.min(redeem, item - off + delivery));
        u.put("user_balance", money(dbl(u, "user_balance") - redeem));
        boolean first = true;
        double redeemLeft = redeem;
        for (JSONObject r : rows) {
            JSONObject p = find(products, "product_id", s(r, "product_id"));
            double[] a = lineAmounts(r, p);
            double ship = first ? delivery : 0, net = a[0] - a[1] + ship, take = Math.min(redeemLeft, net);
            redeemLeft = round2(redeemLeft - take);
            JSONObject t = new JSONObject().put("trans_id", newId()).put("trans_user_id", s(u, "user_id"))
                    .put("trans_product_id", s(p, "product_id")).put("trans_quantity", s(r, "cart_product_qty"))
                    .put("trans_unit_price", s(p, "product_mrp")).put("trans_total_amt", money(a[0]))
                    .put("trans_discount_amount", money(a[1])).put("trans_redeem_amount", money(take))
                    .put("trans_delivery_charge", money(ship)).put("trans_amt", money(net - take))
                    .put("trans_payment_option", option).put("trans_ab_id", s(address, "ab_id")).put("trans_status", "1")
                    .put("trans_delivery_status", "false").put("trans_delivery_date", date("dd MMM yyyy", num(p, "delivery_days")))
                    .put("trans_rating", "0").put("trans_comment", "");
            finishOrder(t);
            orders.add(t);
            first = false;
            p.put("product_qty_instock", "" + (num(p, "product_qty_instock") - num(r, "cart_product_qty")));
            carts.remove(r);
        }
        return ok("Order placed successfully");
    }

    /** Fills the derived fields of a transaction (method and address texts, defaults). */
    private void finishOrder(JSONObject t) throws Exception {
        t.put("trans_method", s(t, "trans_payment_option").equals("1") ? "Online payment" : "Cash on delivery");
        t.put("trans_delivery_address", addressText(find(addresses, "ab_id", s(t, "trans_ab_id"))));
    }

    private void normaliseSeedOrder(JSONObject t) throws Exception {
        JSONObject p = find(products, "product_id", s(t, "trans_product_id"));
        double total = dbl(p, "product_mrp") * num(t, "trans_quantity");
        def(t, "trans_unit_price", s(p, "product_mrp")); def(t, "trans_total_amt", money(total)); def(t, "trans_discount_amount", "0");
        def(t, "trans_redeem_amount", "0"); def(t, "trans_delivery_charge", "0");
        def(t, "trans_amt", money(total)); def(t, "trans_payment_option", "0"); def(t, "trans_status", "1");
        def(t, "trans_delivery_status", "false"); def(t, "trans_rating", "0"); def(t, "trans_comment", "");
        finishOrder(t);
        if (dbl(t, "trans_rating") > 0 && find(reviews, "trans_id", s(t, "trans_id")) == null)
            reviews.add(new JSONObject().put("product_id", s(t, "trans_product_id"))
                    .put("user_id", s(t, "trans_user_id")).put("trans_id", s(t, "trans_id")).put("trans_rating", s(t, "trans_rating"))
                    .put("trans_comment", s(t, "trans_comment")).put("trans_review_datetime", s(t, "trans_review_datetime")));
    }

    /** A transaction as MyOrder / MyOrderDetails / SendReview read it (product_image is a full URL). */
    private JSONObject transRow(JSONObject t) throws Exception {
        JSONObject r = copy(t), p = find(products, "product_id", s(t, "trans_product_id"));
        return r.put("product_image", p == null ? "" : url("product") + firstImage(p)).put("product", p == null ? new JSONObject() : productRow(p, ""));
    }

    private JSONArray orderList(String userId) throws Exception {
        JSONArray a = new JSONArray();
        List<JSONObject> mine = where(orders, "trans_user_id", userId);
        for (int i = mine.size() - 1; i >= 0; i--) a.put(transRow(mine.get(i)));
        return a;
    }

    // ================================================================ small helpers

    private String url(String kind) { return baseUrl() + "images/" + kind + "/"; }

    private String newId() { return String.valueOf(++lastId); }

    private static JSONObject ok(String notification) throws Exception { return new JSONObject().put("message", "ok").put("notification", notification); }

    private static JSONObject err(String notification) {
        try { return new JSONObject().put("message", "error").put("notification", notification); } catch (Exception e) { throw new RuntimeException(e); }
    }

    private static String s(JSONObject o, String k) { return o == null ? "" : o.optString(k, ""); }

    private static double dbl(JSONObject o, String k) { return parseOr(s(o, k), 0); }

    private static int num(JSONObject o, String k) { return (int) parseOr(s(o, k), 0); }

    private static double parseOr(String v, double fallback) {
        try { return v == null || v.trim().isEmpty() ? fallback : Double.parseDouble(v.trim()); } catch (NumberFormatException e) { return fallback; }
    }

    private static double round2(double v) { return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue(); }

    /** Amount as the app parses it: "499", "149.9". */
    private static String money(double v) { return BigDecimal.valueOf(round2(v)).stripTrailingZeros().toPlainString(); }

    private static void def(JSONObject o, String k, String v) throws Exception { if (!o.has(k)) o.put(k, v); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()); }

    private static String date(String pattern, int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    private static List<JSONObject> list(JSONObject seed, String key) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = seed.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list) if (s(o, key).equals(value)) return o;
        return null;
    }

    private static List<JSONObject> where(List<JSONObject> list, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list) if (s(o, key).equals(value)) out.add(o);
        return out;
    }

    private static JSONObject copy(JSONObject o) {
        try { return o == null ? null : new JSONObject(o.toString()); } catch (Exception e) { throw new RuntimeException(e); }
    }

    private static JSONArray copies(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject o : list) a.put(copy(o));
        return a;
    }
}
