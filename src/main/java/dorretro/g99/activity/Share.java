/*
 * Loads the current user's share screen from the server and lets the user send an invitation
 * through any app that accepts plain text. onCreate reads the user id from the session, hides the
 * content and requests the screen at once. An "ok" reply fills in the share text and code, stores
 * the message to share and reveals the content; any other reply shows a short failure toast. The
 * share button builds a chooser from the stored message plus the app's store link.
 */
package dorretro.g99.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorretro.g99.R;
import dorretro.g99.session.SessionManager;


import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Share extends AppCompatActivity {
    TextView title,share_button,share_text,share_code;
    SessionManager session;
    /**
     * share_messsage stays empty until an ok reply arrives, so sharing before then sends only the
     * link.
     */
    String user_id="",share_messsage="";
    private ProgressDialog loading;

    LinearLayout main_bg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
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

        loading = Constant.getProgressBar(this);
        session = new SessionManager(getApplicationContext());
        user_id=session.getUserId();

        title = (TextView)findViewById(R.id.title);
        main_bg = (LinearLayout)findViewById(R.id.main_bg);
        // The content stays hidden until the server returns an ok reply.
        main_bg.setVisibility(View.GONE);
        share_button = (TextView)findViewById(R.id.share_button);
        share_text = (TextView)findViewById(R.id.share_text);
        share_code = (TextView)findViewById(R.id.share_code);


        share_code.setTypeface(Constant.getFonts(getApplicationContext()));
        title.setTypeface(Constant.getFonts(getApplicationContext()));
        share_button.setTypeface(Constant.getFonts(getApplicationContext()));
        share_text.setTypeface(Constant.getFontsBold(getApplicationContext()));


        // The request starts before the button is wired, and its reply can arrive at any later
        // time.
        getShareScreen();

        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareIt();
            }
        });

    }

    private void getShareScreen() {

        loading.show();
        Constant.getUrl().getShareScreen(user_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                loading.dismiss();
                String responseObj = response.body();
                Constant.logPrint("response",responseObj);
                if (responseObj != null && !responseObj.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseObj);

                        String message = jsonObject.getString("message");

                        // Any message other than "ok" leaves the content hidden.
                        if(message.equals("ok")) {

                            main_bg.setVisibility(View.VISIBLE);
                            share_text.setText(jsonObject.getString("text_share_screen"));
                            share_code.setText(jsonObject.getString("user_share_code"));
                            // Kept for shareIt, which appends the store link to it.
                            share_messsage=jsonObject.getString("text_share_message");

                            loading.dismiss();


                        } else {

                            loading.dismiss();
                            Toast.makeText(Share.this, "failed", Toast.LENGTH_SHORT).show();

                        }

                    } catch (Exception e) {
                        // A missing key after the reveal leaves the content shown but only partly
                        // filled; a failure before the reveal leaves it hidden.
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();

                // A failure shows the error text and leaves the content hidden.
                new AlertDialog.Builder(Share.this)
                        .setTitle("Connection Error!")
                        .setMessage("" + t.getMessage())
                        .setNegativeButton("ok", null)
                        .show();
            }
        });
    }


    private void shareIt() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = share_messsage;
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The message is followed by a space, a line break and the store link.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + " \n" + "https://play.google.com/store/apps/details?id=dorretro.g99");
        // createChooser lets the user pick the target app each time.
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }



}
