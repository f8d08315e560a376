package dorretro.g99.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import dorretro.g99.session.SessionManager;

/**
 * Launcher: reads the skip token, lets SessionManager route to MainActivity or Login, and closes.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.skip = Constant.readTokenFromFile(this);
        new SessionManager(this).checkLogin();
        finish();
    }
}
