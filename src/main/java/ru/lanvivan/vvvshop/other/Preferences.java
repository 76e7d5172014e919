/*
 * Keeps account, contact, sorting and per-shop values in the private SharedPreferences file
 * "retail", opened through an Activity when one is given and through a Service otherwise. Each
 * setter opens an editor, writes one key and commits. Each getter has a fixed default for an
 * absent key: empty string for most strings, null for filter id and basket, false for the two
 * flags, 10 for sort and 0 for last update. Basket and last-update keys add an underscore and the
 * shop id, so each shop has its own entries.
 */
package ru.lanvivan.vvvshop.other;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private static final String SID = "SID";
    private static final String PSW = "PSW";
    private static final String REG_EMAIL = "REG_EMAIL";
    private static final String First_Auth = "FirstAuth";
    /**
     * Default that getFirstAuth returns when the flag was never written.
     */
    private static final Boolean FirstAuth = false;
    private static final String Reg_User = "RegUser";
    private static final Boolean RegUser = false;
    private static final String NAME = "NAME";
    private static final String EMAIL = "EMAIL";
    private static final String PHONE = "PHONE";
    private static final String DELIVERY = "DELIVERY";
    private static final String FILTER_ID = "FILTER_ID";
    private static final String SORT = "SORT";
    private static final String BASKET = "BASKET";
    private static final String LAST_UPDATE = "LAST_UPDATE";

    /**
     * Public, so callers can also read or edit the file directly.
     */
    public SharedPreferences preferences;
    private Activity activity;

    /**
     * A non-null context must be an Activity, or the cast throws ClassCastException. With a null
     * context, the service must be non-null. Mode 0 is MODE_PRIVATE.
     */
    public Preferences(Context context, Service service) {
        if (context != null) {
            activity = (Activity) context;
            preferences = activity.getSharedPreferences("retail", 0);
        } else {
            preferences = service.getSharedPreferences("retail", 0);
        }
    }

    public void setSID(String str) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SID, str);
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // not read here.
        editor.commit();
    }

    public String getSID() {
        return preferences.getString(SID, "");
    }

    public void setPSW(String str) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PSW, str);
        editor.commit();
    }

    public String getPSW() {
        return preferences.getString(PSW, "");
    }


    public void setRegEmail(String str) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(REG_EMAIL, str);
        editor.commit();
    }

    public String getRegEmail() {
        return preferences.getString(REG_EMAIL, "");
    }

    public void setFirstAuth(boolean str) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(First_Auth, str);
        editor.commit();
    }

    public boolean getFirstAuth(String str) {
        return preferences.getBoolean(First_Auth, FirstAuth);
    }

    public void setRegUser(boolean str) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(Reg_User, str);
        editor.commit();
    }

    public Boolean getRegUser() {
        return preferences.getBoolean(Reg_User, RegUser);
    }

    public void setName(String str) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(NAME, str);
        editor.commit();
    }

    public String getName() {
        return preferences.getString(NAME, "");
    }

    public void setEmail(String str) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(EMAIL, str);
        editor.commit();
    }
    public String getEmail() {
        return preferences.getString(EMAIL, "");
    }

    public void setPhone(String str) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PHONE, str);
        editor.commit();
    }

    public String getPhone() {
        return preferences.getString(PHONE, "");
    }

    public void setDelivery(String str) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DELIVERY, str);
        editor.commit();
    }

    public String getDelivery() {
        return preferences.getString(DELIVERY, "");
    }

    public String getFilterId() {
        // Returns null, not "", when no filter id has been stored.
        return preferences.getString(FILTER_ID, null);
    }

    public void setFilterId(String str) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(FILTER_ID, str);
        editor.commit();
    }

    public int getSort() {
        // Returns 10 when no sort order has been stored.
        return preferences.getInt(SORT, 10);
    }

    public void setSort(int str) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SORT, str);
        editor.commit();
    }

    public String getBasket(String shopId) {
        // For example, shopId "7" reads key "BASKET_7", and a null shopId gives key "BASKET_null".
        return preferences.getString(BASKET + '_' + shopId, null);
    }

    public void setBasket(String shopId, String str) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(BASKET + '_' + shopId, str);
        editor.commit();
    }

    public long getLastUpdate(String shopId) {
        // Returns 0 for a shop that has never been recorded.
        return preferences.getLong(LAST_UPDATE + '_' + shopId, 0);
    }

    /**
     * The time comes first here, the reverse of the getter's single shop-id argument.
     */
    public void setLastUpdate(long time, String shopId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(LAST_UPDATE + '_' + shopId, time);
        editor.commit();
    }
}
