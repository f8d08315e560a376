/*
 * Checks where the splash screen sends the user: to Login with no token and no session, and to
 * MainActivity when the saved token is "yes" or a login session exists. It also checks that the
 * image loader is set up and that Constant.device_id equals the platform's ANDROID_ID.
 */
package dorretro.g99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dorretro.g99.activity.Constant;
import dorretro.g99.activity.Login;
import dorretro.g99.activity.MainActivity;
import dorretro.g99.activity.SplashScreen;
import dorretro.g99.session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Builds the splash screen and returns the class name of the first activity it started; if
     * nothing was started, getNextStartedActivity returns null and this line fails.
     */
    private String launch() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void launcherRoutesGuestsAndUsers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Constant.imageLoader_.isInited());
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), Constant.device_id);
        assertFalse(Constant.device_id.isEmpty());

        assertEquals(Login.class.getName(), launch());

        // The token "yes" alone reaches MainActivity and sets Constant.skip to "yes".
        Constant.writeTokenToFile(app, "yes");
        assertEquals(MainActivity.class.getName(), launch());
        assertEquals("yes", Constant.skip);

        // With the token set back to "no", a stored login session must still route to
        // MainActivity.
        Constant.writeTokenToFile(app, "no");
        new SessionManager(app).createLoginSession(new JSONObject()
                .put("user_first_name", "Asha").put("user_last_name", "Rao")
                .put("user_mobile_number", "9000000001").put("user_email", "asha@shop.example")
                .put("user_id", "1"));
        assertEquals(MainActivity.class.getName(), launch());
        assertNotNull(new SessionManager(app).getUserId());
    }
}
