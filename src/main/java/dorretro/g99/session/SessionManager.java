/*
 * Keeps the signed-in user's details in the private "BQCSPref" preferences file and routes the app
 * to the login or main screen. createLoginSession fills the file from a user JSON object,
 * updateUserDetails overwrites the profile fields, the getters read them back, and logoutUser
 * wipes the file. Every write goes through commit, so it is on storage when the call returns.
 * Because the context field is static, the last instance built sets the context that checkLogin
 * and logoutUser start activities from.
 */
package dorretro.g99.session;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import dorretro.g99.activity.Constant;
import dorretro.g99.activity.Login;
import dorretro.g99.activity.MainActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {

    SharedPreferences pref;
    SharedPreferences autocompletepref;
    SharedPreferences.Editor editor;
    SharedPreferences.Editor autocompeditor;
    /**
     * Static, so it is shared by all instances, and each constructor overwrites it.
     */
    static Context _context;
    private Activity activity;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // shared pref file name
    public static final String PREF_NAME = "BQCSPref";
    // All Shared Preferences Keys
    public static final String IS_LOGIN = "IsLoggedIn";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String USER_PHONE = "user_phone";
    public static final String USER_EMAIL = "user_email";
    public static final String SHOWCASE = "showcase";
    /**
     * Equal to PREF_NAME, so autocompletepref and pref open one file, and logoutUser's clear also
     * empties keys written through autocompeditor.
     */
    public static final String AUTO_PREF_NAME = "BQCSPref";

    public SessionManager(Activity activity){
        this.activity = activity;
        // The application context is kept rather than the activity, so activities started from it
        // need FLAG_ACTIVITY_NEW_TASK.
        this._context = activity.getApplicationContext();
        pref = this._context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        autocompletepref = _context.getSharedPreferences(AUTO_PREF_NAME, PRIVATE_MODE);
        autocompeditor = autocompletepref.edit();
    }
    @SuppressLint("CommitPrefEdits")
    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        autocompletepref = _context.getSharedPreferences(AUTO_PREF_NAME, PRIVATE_MODE);
        autocompeditor = autocompletepref.edit();
    }
    /**
     * Anything staged through this editor is written by the next commit from any method here,
     * including logoutUser's clear.
     */
    public SharedPreferences.Editor getSessionEditor(){
        return this.editor;
    }

    public void setShowcase(String showcase){
        // Stored in the same file as the session, so logout clears it too.
        editor.putString(SHOWCASE,showcase).commit();
    }
    public String getIsLogin(){
        // Returns the text "true" or "false", and "false" when no session was stored.
        return String.valueOf(pref.getBoolean(IS_LOGIN, false));
    }

    public String getUserId(){
        // These getters return null for a key never written, such as before the first login or
        // after logout.
        return pref.getString(USER_ID, null);
    }

    public String getUserName(){
        return pref.getString(USER_NAME, null);
    }
    public String getFirstName(){
        return pref.getString(FIRST_NAME, null);
    }
    public String getLastName(){
        return pref.getString(LAST_NAME, null);
    }
    public String getUserPhone(){
        return pref.getString(USER_PHONE, null);
    }
    public String getUserEmail(){
        return pref.getString(USER_EMAIL, null);
    }

    public void createLoginSession(JSONObject userDetails) {
        try {
            // All five keys are read before anything is staged, so a missing key throws
            // JSONException here and nothing is written. A null userDetails throws
            // NullPointerException, which is also caught.
            String first_name=userDetails.getString("user_first_name");
            String last_name=userDetails.getString("user_last_name");
            String phone_number=userDetails.getString("user_mobile_number");
            String email_id=userDetails.getString("user_email");
            String user_id=userDetails.getString("user_id");

            editor.putBoolean(IS_LOGIN, true);
            editor.putString(USER_ID, user_id);
            // The joined name equals " " only when both parts are empty; a default greeting is
            // then stored and the name fields are left blank. With "Ann" and "", USER_NAME becomes
            // "Ann ".
            if((first_name+" "+last_name).equals(" ")){
                editor.putString(USER_NAME, "Hello Buddy");
                editor.putString(FIRST_NAME, "");
                editor.putString(LAST_NAME, "");
            }else{
                editor.putString(USER_NAME, (first_name+" "+last_name));
                editor.putString(FIRST_NAME, first_name);
                editor.putString(LAST_NAME, last_name);
            }
            editor.putString(USER_PHONE, phone_number);
            editor.putString(USER_EMAIL, email_id);
            editor.commit();
        }catch (JSONException E){
            E.printStackTrace();
        }catch (NullPointerException N){
            N.printStackTrace();
        }
    }

    /**
     * A key absent from the map gives null from get, and putString with null removes that
     * preference, so its getter then returns null.
     */
    public void updateUserDetails(HashMap<String, String> userDetail) {
        editor.putString(USER_NAME, userDetail.get("user_name"));
        editor.putString(FIRST_NAME, userDetail.get("first_name"));
        editor.putString(LAST_NAME, userDetail.get("last_name"));
        editor.putString(USER_PHONE, userDetail.get("user_phone"));
        editor.putString(USER_EMAIL, userDetail.get("user_email"));
        editor.commit();
    }

    /**
     * There are three outcomes. A stored session opens MainActivity; no session with Constant.skip
     * equal to "no" opens Login; any other skip value opens MainActivity without a session.
     */
    public void checkLogin(){
        Constant.logPrint("skip",Constant.skip);
        if(this.isLoggedIn()){
            Constant.logPrint("login ",""+this.isLoggedIn());
            // Starting MainActivity
            Intent i = new Intent(_context, MainActivity.class);
            // Closing all the Activities from stack
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Needed because _context may be an application context, which cannot start an
            // activity outside a new task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Add new Flag to start new Activity
            _context.startActivity(i);
        }else{
            Constant.logPrint("login ",""+this.isLoggedIn());
            if(Constant.skip.equals("no")){
                // Starting Login Activity
                Intent i = new Intent(_context, Login.class);
                // Closing all the Activities from stack
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Add new Flag to start new Activity
                _context.startActivity(i);
                Constant.logPrint("skip no",Constant.skip);
            }else{
                // Starting MainActivity
                Intent i = new Intent(_context, MainActivity.class);
                // Closing all the Activities from stack
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Add new Flag to start new Activity
                _context.startActivity(i);
                Constant.logPrint("skip yes",Constant.skip);
            }
        }
    }

    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();
        // Resets the shared fragment selection to home before MainActivity opens.
        Constant.fragments = "home";
        // After logout redirect user to MainActivity
        Intent i = new Intent(_context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(i);
    }

    public boolean isLoggedIn(){
        // False when the key is absent, which is the state after logout.
        return pref.getBoolean(IS_LOGIN, false);
    }
}
