package dorretro.g99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import dorretro.g99.activity.MainActivity;
import dorretro.g99.R;

public class HomeTest extends ShopTest {

    @Test
    public void homeShowsDashboardCategoriesAndTheUsersCartCount() throws Exception {
        logIn("101");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView cartCount = home.findViewById(R.id.cart_count);
        waitFor(() -> texts(home).contains("Electronics") && cartCount.getVisibility() == View.VISIBLE);
        System.out.println(Thread.currentThread().getName() + "\n" + texts(home));
        assertTrue(texts(home).contains("Fashion"));
        assertEquals(String.valueOf(server.cartOf("101").length()), cartCount.getText().toString());
    }
}
