/*
 * Shows every review in Constant.all_review as a vertical list. The activity sets up the toolbar
 * and title, and CustomAdapterReviews reads each row's rating, comment, timestamp and reviewer
 * name from that shared JSONArray at bind time. The array must be filled before this screen opens,
 * since the row count is read from it directly.
 */
package dorretro.g99.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dorretro.g99.R;
import dorretro.g99.session.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AllReviews extends AppCompatActivity {

    SessionManager sessionManager;
    RecyclerView recycler_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_all_reviews);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle("");

        sessionManager = new SessionManager(getApplicationContext());
        TextView title = findViewById(R.id.title);
        title.setTypeface(Constant.getFonts(getApplicationContext()));
        title.setText("Ratings & Reviews");
        recycler_view = findViewById(R.id.recycler_view);

        CustomAdapterReviews listAdapter = new CustomAdapterReviews(AllReviews.this);
        recycler_view.setLayoutManager(new LinearLayoutManager(AllReviews.this, RecyclerView.VERTICAL, false));
        // Fixed size tells RecyclerView that item changes don't resize it, so it can skip
        // measuring itself again.
        recycler_view.setHasFixedSize(true);
        recycler_view.setAdapter(listAdapter);
    }

    public class CustomAdapterReviews extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Every row gets this one type, so any holder can be recycled for any review.
         */
        private static final int TYPE_ITEM = 1;
        Activity activity;

        public CustomAdapterReviews(Activity activity) {
            this.activity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_details_review_row, parent, false);
            return new MainListHolder(view);
        }

        /**
         * The fields are set in order inside one try, so a missing key or a timestamp that won't
         * parse stops the rest; a bad date leaves the name unset while rating and comment are
         * already shown.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
            MainListHolder holder = (MainListHolder) holder1;
            holder.trans_rating.setTypeface(Constant.getFonts(activity.getApplicationContext()));
            holder.trans_comment.setTypeface(Constant.getFonts(activity.getApplicationContext()));
            holder.user_name.setTypeface(Constant.getFontsBold(activity.getApplicationContext()));
            try {
                holder.trans_rating.setText(Constant.all_review.getJSONObject(position).getString("trans_rating"));
                holder.trans_comment.setText(Constant.all_review.getJSONObject(position).getString("trans_comment"));

                String trans_review_datetime = Constant.all_review.getJSONObject(position).getString("trans_review_datetime");
                // The stored timestamp must match this pattern or parse throws. The output gives
                // the weekday, a two-digit day, a short month and the year, with names in the
                // device's default locale since no Locale is passed.
                Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(trans_review_datetime);
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEEE, dd MMM, yyyy");
                holder.trans_review_datetime.setText("On " + dateFormat2.format(date1));
                // The name comes from the nested "user" object, first and last name joined by a
                // space.
                holder.user_name.setText("By " + Constant.all_review.getJSONObject(position).getJSONObject("user").getString("user_first_name") + " " + Constant.all_review.getJSONObject(position).getJSONObject("user").getString("user_last_name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads the shared array on every call, so it must be non-null before the list lays out.
         */
        @Override
        public int getItemCount() {
            return Constant.all_review.length();
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        public class MainListHolder extends RecyclerView.ViewHolder {
            TextView footer_line, trans_rating, trans_comment, user_name, trans_review_datetime;

            public MainListHolder(View itemView) {
                super(itemView);
                footer_line = itemView.findViewById(R.id.footer_line);
                trans_rating = itemView.findViewById(R.id.trans_rating);
                trans_comment = itemView.findViewById(R.id.trans_comment);
                user_name = itemView.findViewById(R.id.user_name);
                trans_review_datetime =  itemView.findViewById(R.id.trans_review_datetime);
            }
        }
    }


}
