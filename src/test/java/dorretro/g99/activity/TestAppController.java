package dorretro.g99.activity;

import android.provider.Settings;

/**
 * Robolectric starts this in place of the manifest's AppController: a device has its ANDROID_ID
 * before the app starts, Robolectric's settings have none.
 */
public class TestAppController extends AppController {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c21d7e84b60");
        super.onCreate();
    }
}
