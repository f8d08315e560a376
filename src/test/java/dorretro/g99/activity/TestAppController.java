package dorretro.g99.activity;

import android.provider.Settings;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Robolectric starts this in place of the manifest's AppController. A device has its ANDROID_ID
 * before the app starts, and Robolectric's settings have none; and Constant reads the API address
 * once, so the stand-in server's free port is chosen here, before Constant is first used. The
 * JVM's name is Dalvik's, as on a device, so that Retrofit hands its replies to the main thread.
 */
public class TestAppController extends AppController {
    @Override
    public void onCreate() {
        System.setProperty("java.vm.name", "Dalvik");
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c21d7e84b60");
        if (System.getProperty("g99.api.url") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("g99.api.url", "http://127.0.0.1:" + socket.getLocalPort() + "/webapi/");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        super.onCreate();
    }
}
