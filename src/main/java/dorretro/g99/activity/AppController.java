package dorretro.g99.activity;

import android.app.Application;
import android.provider.Settings;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Application class: readies the shared image loader and records the device id before any screen
 * starts.
 */
public class AppController extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Constant.imageLoader_ = ImageLoader.getInstance();
        Constant.imageLoader_.init(Constant.getImageLoaderConfig(this));
        Constant.device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
