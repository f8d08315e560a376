package dorretro.g99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dorretro.g99.session.SessionManager;
import shopserver.ShopServer;

/** Runs each test against a freshly seeded stand-in shop server at the address the app reads. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(URI.create(System.getProperty("g99.api.url")).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
        if (failing != null) failing.stop(0);
    }

    private HttpServer failing;

    /** Takes the stand-in off its port, so that every request fails to connect. */
    protected void serverDown() {
        server.stop();
    }

    /** In place of the stand-in, answers every request on its port with this status and no body. */
    protected void answerAll(int status) throws Exception {
        int port = server.port();
        serverDown();
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        failing.start();
    }

    /**
     * Gives the replies to the requests already sent a second to come in, then runs the step while
     * the server holds every new request, so that the step sees those replies alone.
     */
    protected void withServerHeld(Step step) throws Exception {
        Thread.sleep(1000);
        synchronized (server) {
            step.run();
        }
    }

    protected interface Step {
        void run() throws Exception;
    }

    /** Waits until a dialog that shows this text is up. */
    protected static void waitForDialog(String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
    }

    /** Restarts the stand-in on its port from a copy of its seed with the change made here. */
    protected void reseed(SeedChange change) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(ShopServer.DEFAULT_SEED)), StandardCharsets.UTF_8));
        change.apply(seed);
        Path copy = Files.createTempFile("shop-seed", ".json");
        Files.write(copy, seed.toString().getBytes(StandardCharsets.UTF_8));
        int port = server.port();
        server.stop();
        server = ShopServer.start(port, copy.toString());
    }

    protected interface SeedChange {
        void apply(JSONObject seed) throws Exception;
    }

    /** Logs the seeded user in as Login would, from the server's own record. */
    protected void logIn(String userId) throws Exception {
        JSONObject user = server.user(userId);
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(user);
    }

    /**
     * Runs the main looper, its clock going on 10 ms a step, until the condition holds as replies
     * come in; fails after 15 s of real time.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** All texts shown in the view tree, joined by newlines. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next activity started, once the reply that starts it is in. */
    protected static Intent started() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** As started, checked to be of this type. */
    protected static Intent started(Class<? extends Activity> type) {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** An intent for the screen with these extras, given as name, value pairs. */
    protected static Intent intent(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The innermost list row (a RecyclerView's child) on the screen that shows this text. */
    protected static View row(Activity activity, String text) {
        View row = row(activity.getWindow().getDecorView(), text);
        assertNotNull(text, row);
        return row;
    }

    private static View row(View view, String text) {
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i), inner = row(child, text);
            if (inner != null) return inner;
            if (group instanceof RecyclerView && texts(child).contains(text)) return child;
        }
        return null;
    }

    /** Clicks the view with this id in the list row that shows the text. */
    protected static void click(Activity activity, String rowText, int viewId) {
        row(activity, rowText).findViewById(viewId).performClick();
    }

    /** Clicks the list row that shows the text, and runs what the click posts. */
    protected static void clickRow(Activity activity, String text) {
        row(activity, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
