/*
 * Loads one order by the trans_id passed in the launching intent and fills a detail page with
 * prices, discount, address, payment method and delivery state. onCreate binds every view and
 * applies fonts, then calls getmyorder, which keeps main_view hidden until a reply with message
 * "ok" arrives. The price block is worked out in the response handler: the list price from
 * product_msp times quantity, and a single discount row from the sum of the promotional and redeem
 * amounts. sendInvoice runs only from the invoice link and shows the server's notification text as
 * a toast.
 */
package dorretro.g99.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import dorretro.g99.R;
import dorretro.g99.session.SessionManager;


import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyOrderDetails extends AppCompatActivity{
    private ProgressDialog loading;
    SessionManager session;
    String user_id="";
    /**
     * Replaced in onCreate by the intent extra; getStringExtra returns null when the extra is
     * missing, and that null is what the requests then send.
     */
    String trans_id="0";
    TextView product_name,trans_amt,trans_quantity,delivery_address,deliver_text_progress,deliver_date,order_approve_text,payment_mode;
    ImageView product_image,delivered_button;
    LinearLayout deliver_text,need_help_bg;
    TextView order_progress;
    TextView goformaiinvice;
    TextView list_price,selling_price,promotional_discount,trans_grand_total;
    RelativeLayout promotional_discount_bg;
    ScrollView main_view;
    TextView promotional_discount_text,selling_price_text,list_price_text,total_amount_text,need_help_text;
    CardView invoice_bg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_details);

        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle("");
        TextView title =  findViewById(R.id.title);
        main_view=findViewById(R.id.main_view);
         payment_mode=findViewById(R.id.payment_mode);
        // Hidden so the page is not shown with blank fields; it stays hidden after a failed, empty
        // or non-ok reply.
        main_view.setVisibility(View.GONE);
        product_name= findViewById(R.id.product_name);
        trans_amt=  findViewById(R.id.trans_amt);
        trans_quantity= findViewById(R.id.trans_quantity);
        product_image=  findViewById(R.id.product_image);
        delivered_button=findViewById(R.id.delivered_button);
        order_progress= findViewById(R.id.order_progress);
        deliver_text=findViewById(R.id.deliver_text);
        delivery_address= findViewById(R.id.delivery_address);
        list_price= findViewById(R.id.list_price);
        selling_price= findViewById(R.id.selling_price);
        trans_grand_total= findViewById(R.id.trans_grand_total);
        promotional_discount= findViewById(R.id.promotional_discount);
        promotional_discount_bg=findViewById(R.id.promotional_discount_bg);
        order_approve_text= findViewById(R.id.order_approve_text);
        deliver_text_progress=findViewById(R.id.deliver_text_progress);
        deliver_date=findViewById(R.id.deliver_date);
        goformaiinvice=findViewById(R.id.goformaiinvice);
        promotional_discount_text=findViewById(R.id.promotional_discount_text);
        selling_price_text=findViewById(R.id.selling_price_text);
        list_price_text=findViewById(R.id.list_price_text);
        total_amount_text=findViewById(R.id.total_amount_text);
        need_help_text=findViewById(R.id.need_help_text);
        need_help_bg=findViewById(R.id.need_help_bg);
        invoice_bg=findViewById(R.id.invoice_bg);
        title.setText("Orders Details");
        title.setTypeface(Constant.getFonts(getApplicationContext()));
        delivery_address.setTypeface(Constant.getFonts(getApplicationContext()));
        list_price.setTypeface(Constant.getFonts(getApplicationContext()));
        selling_price.setTypeface(Constant.getFonts(getApplicationContext()));
        trans_grand_total.setTypeface(Constant.getFontsBold(getApplicationContext()));
        promotional_discount.setTypeface(Constant.getFonts(getApplicationContext()));
        order_approve_text.setTypeface(Constant.getFontsBold(getApplicationContext()));
        trans_quantity.setTypeface(Constant.getFonts(getApplicationContext()));
        trans_amt.setTypeface(Constant.getFonts(getApplicationContext()));
        product_name.setTypeface(Constant.getFonts(getApplicationContext()));
        deliver_text_progress.setTypeface(Constant.getFontsBold(getApplicationContext()));
        deliver_date.setTypeface(Constant.getFonts(getApplicationContext()));
        promotional_discount_text.setTypeface(Constant.getFontsBold(getApplicationContext()));
        selling_price_text.setTypeface(Constant.getFontsBold(getApplicationContext()));
        list_price_text.setTypeface(Constant.getFontsBold(getApplicationContext()));
        total_amount_text.setTypeface(Constant.getFontsBold(getApplicationContext()));
        need_help_text.setTypeface(Constant.getFontsBold(getApplicationContext()));
        // Opens ContactUs without closing this screen, so back returns to the order details.
        need_help_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(MyOrderDetails.this,ContactUs.class);
                startActivity(intent);
            }
        });

        // One dialog is shared by the detail fetch and the invoice request.
        loading= Constant.getProgressBar(this);

        session = new SessionManager(getApplicationContext());
        user_id=session.getUserId();
        // Must be read before getmyorder, which sends this id.
        trans_id=getIntent().getStringExtra("trans_id");
        Constant.logPrint("trads",trans_id);
        getmyorder();

        // The invoice request can start while the detail fetch is still pending; both show and
        // dismiss the same dialog.
        goformaiinvice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendInvoice();
            }
        });
    }





    private void getmyorder() {
        // Fetches the order details. A failure shows the throwable's message in a dialog.
        loading.show();
        // clone() enqueues a new copy of the call, because a Retrofit Call can be executed only
        // once.
        Constant.getUrl().getmyorderdetail(trans_id).clone().enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull final Response<String> response) {
                loading.dismiss();
                String str_response = response.body();
                Constant.logPrint("response", str_response);
                // A null body, for example from a non-2xx reply, leaves main_view hidden and shows
                // no message.
                if (str_response!=null){
                    try {
                        JSONObject jObj = new JSONObject(str_response);
                        String message = jObj.getString("message");
                        if (message.equals("ok")) {
                            // Made visible before any field is parsed, so a parse error later in
                            // this block leaves the page visible with only some fields filled.
                            main_view.setVisibility(View.VISIBLE);
                            JSONObject trans = jObj.getJSONObject("result");
                            JSONObject product_details=trans.getJSONObject("product");
                            // Parsed to Double and then joined to the rupee sign, so "100" is
                            // shown as "₹100.0".
                            Double unit_price=Double.parseDouble(trans.getString("trans_unit_price"));
                            trans_amt.setText("\u20B9"+unit_price);
                            // The grand total is shown as the raw trans_amt string, without
                            // parsing.
                            trans_grand_total.setText("\u20B9"+trans.getString("trans_amt"));
                            product_name.setText(product_details.getString("product_name"));
                            trans_quantity.setText("Quantity : "+trans.getString("trans_quantity"));
                            delivery_address.setText(trans.getString("trans_delivery_address"));
                            deliver_date.setText(trans.getString("trans_delivery_date"));
                            payment_mode.setText("Payment mode : "+trans.getString("trans_method"));
                            // List price is product_msp times quantity: msp "250" and quantity "2"
                            // give 500.0, shown as "₹500.0". Quantity goes through
                            // Integer.parseInt, so a value such as "2.0" throws and jumps to the
                            // catch.
                            double list_price_total=Double.parseDouble(product_details.getString("product_msp"))*Integer.parseInt(trans.getString("trans_quantity"));
                            // Selling price comes straight from trans_total_amt and is not
                            // recomputed from the unit price.
                            double selling_price_total=Double.parseDouble(trans.getString("trans_total_amt"));
                            double prom_discount=Double.parseDouble(trans.getString("trans_discount_amount"));
                            double redeeem_discount=Double.parseDouble(trans.getString("trans_redeem_amount"));
                            // Promotional and redeem amounts are added into one figure: 30 and 20
                            // make 50.0, shown as "₹50.0".
                            double total_discount=prom_discount+redeeem_discount;
                            list_price.setText("\u20B9"+list_price_total);
                            selling_price.setText("\u20B9"+selling_price_total);
                            Constant.logPrint("total_discount",total_discount+" prom_discount "+prom_discount+" redeem_discount "+redeeem_discount);
                            // The discount row is shown only when the sum is positive; its text is
                            // set even when the row is hidden.
                            if (total_discount>0){
                                promotional_discount_bg.setVisibility(View.VISIBLE);
                            }else {
                                promotional_discount_bg.setVisibility(View.GONE);
                            }
                            promotional_discount.setText("\u20B9"+total_discount);
                            Constant.setImage(trans.getString("product_image"),product_image);

                            // Only the string "true" counts as delivered; the delivered marker and
                            // progress text are then shown, and the approve text, invoice and help
                            // areas keep their layout state.
                            if(trans.getString("trans_delivery_status").equals("true")){
                                deliver_text.setVisibility(View.VISIBLE);
                                delivered_button.setVisibility(View.VISIBLE);
                                order_progress.setVisibility(View.VISIBLE);
                            }else {
                                // trans_status "2" shows "Order canceled" and hides the invoice
                                // and help areas; any other value shows both.
                                if(trans.getString("trans_status").equals("2")){
                                    order_approve_text.setText("Order canceled");
                                    invoice_bg.setVisibility(View.GONE);
                                    need_help_bg.setVisibility(View.GONE);
                                }else {
                                    order_approve_text.setText("Ordered and Approved");
                                    invoice_bg.setVisibility(View.VISIBLE);
                                    need_help_bg.setVisibility(View.VISIBLE);

                                }
                                deliver_text.setVisibility(View.GONE);
                                delivered_button.setVisibility(View.GONE);
                                order_progress.setVisibility(View.GONE);
                            }
                        } else {
                            // A message other than "ok" gives only a toast, and main_view stays
                            // hidden.
                            Toast.makeText(MyOrderDetails.this,"failed",Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                loading.dismiss();
                new AlertDialog.Builder(MyOrderDetails.this).setTitle("Connection Error!").setMessage("" + t.getMessage()).setNegativeButton("ok", null).show();
            }

        });
    }
    /**
     * Asks the server to send the invoice for trans_id and shows the "notification" field of the
     * reply as a toast.
     */
    private void sendInvoice() {
        loading.show();
        Constant.getUrl().sendInvoice(trans_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull final Response<String> response) {
                loading.dismiss();
                String str_response = response.body();
                Constant.logPrint("response", str_response);
                // Null and empty bodies are skipped without any message; the dialog was already
                // dismissed above.
                if (str_response!=null && !str_response.equals("")){
                    try {
                        JSONObject jObj = new JSONObject(str_response);
                        // A reply without a "notification" key throws here, and no toast appears.
                        String message = jObj.getString("notification");
                        loading.dismiss();
                        Toast.makeText(MyOrderDetails.this,message,Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // Network or conversion failures show the throwable's message in a dialog, the
                // same way as the detail fetch.
                loading.dismiss();
                new AlertDialog.Builder(MyOrderDetails.this).setTitle("Connection Error!").setMessage("" + t.getMessage()).setNegativeButton("ok", null).show();
            }

        });
    }
}
