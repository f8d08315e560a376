/*
 * Broadcast receiver that unpacks the PDUs from an incoming SMS intent and passes each message
 * body, with the stored type string, to the listener set by bindListener. Listener and type are
 * static, so each bindListener call replaces both for every receiver instance.
 */
package dorretro.g99.Interface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver {



    private static SmsListener mListener;

    private static String type_;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle data  = intent.getExtras();

        Log.d("data",data+"     data");
        Object[] pdus = (Object[]) data.get("pdus");

        try{

            // A multipart SMS arrives as several PDUs, so the listener is called once per part,
            // each time with only that part's text.
            for(int i=0;i<pdus.length;i++){

                SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);

                String messageBody = smsMessage.getMessageBody();

                mListener.messageReceived(messageBody,type_);
            }

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public static void bindListener(SmsListener listener, String type){

        mListener = listener;
        type_ = type;

    }   
}
