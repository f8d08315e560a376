/*
 * Account hub that shows the session's name, e-mail and phone and opens the profile, address book
 * and referral screens. onCreate binds the views and wires each link through openOnClick, which
 * sets the font and starts the given activity. onResume then refills the three texts from the
 * SessionManager kept in a field. Logout ends the session through SessionManager.logoutUser and
 * closes this screen.
 */
package dorretro.g99.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import dorretro.g99.R;
import dorretro.g99.session.SessionManager;

/**
 * The signed-in user's name, e-mail and phone from the session, with links to the profile,
 * address book and referral screens, and logout.
 */
public class MyAccount extends AppCompatActivity {
    TextView user_name, user_email, user_phone;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle("");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("My Account");
        title.setTypeface(Constant.getFonts(getApplicationContext()));
        // Kept as a field because onResume reads from it on every return to this screen.
        session = new SessionManager(getApplicationContext());
        user_name = (TextView) findViewById(R.id.user_name);
        user_email = (TextView) findViewById(R.id.user_email);
        user_phone = (TextView) findViewById(R.id.user_phone);
        user_name.setTypeface(Constant.getFontsBold(getApplicationContext()));
        user_email.setTypeface(Constant.getFonts(getApplicationContext()));
        user_phone.setTypeface(Constant.getFonts(getApplicationContext()));
        openOnClick(R.id.edit_profile, EditMyProfile.class);
        openOnClick(R.id.my_addresses, AddressBook.class);
        openOnClick(R.id.refer_earn, Share.class);
        TextView logout = (TextView) findViewById(R.id.logout);
        logout.setTypeface(Constant.getFonts(getApplicationContext()));
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh SessionManager clears the session, and finish follows at once, so this
                // screen never shows the cleared values.
                new SessionManager(MyAccount.this).logoutUser();
                finish();
            }
        });
    }

    /**
     * Each link is a TextView found by id; target is final so the listener can start that activity
     * later.
     */
    private void openOnClick(int id, final Class<?> target) {
        TextView entry = (TextView) findViewById(id);
        entry.setTypeface(Constant.getFonts(getApplicationContext()));
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new instance of the target activity with no extras, on top of this
                // screen.
                startActivity(new Intent(MyAccount.this, target));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EditMyProfile updates the session, so the texts are read again on every return.
        user_name.setText(session.getUserName());
        user_email.setText(session.getUserEmail());
        user_phone.setText(session.getUserPhone());
    }
}
