/*
 * Stores user profile fields, per-shop baskets, settings and payment flags as key-value pairs in a
 * single private SharedPreferences file named "retail", which both constructors open. Every setter
 * writes one key and commits synchronously, so the value is on disk before the method returns, and
 * getters fall back to fixed defaults when a key is absent. Per-shop keys end with "_" plus the
 * shop ID, as in "BASKET_42", and shop parameter maps are stored as a JSON string built by Gson.
 */
package ru.ellenia.in.other;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Предназначен для хранения данных настроек на смартфоне в SharedPreferences
 *
 */
public class Preferences {

    /**
     * Public, so callers can read or edit any key directly, bypassing the typed accessors.
     */
    public SharedPreferences preferences;

    private Activity activity;
    private static final String NAME = "NAME";
    private static final String EMAIL = "EMAIL";
    private static final String PHONE = "PHONE";
    private static final String DELIVERY = "DELIVERY";
    private static final String FILTER_ID = "FILTER_ID";
    private static final String FILTER_PARAM = "FILTER_PARAM";
    private static final String BASKET = "BASKET";
    private static final String SORT = "SORT";
    private static final String LAST_UPDATE = "LAST_UPDATE";
    private static final String STAMP = "STAMP";
    private static final String LAST_VERSION = "LAST_VERSION";
    private static final String DELIVERY_TYPE = "DELIVERY_TYPE";
    private static final String NEED_CLEAR_BASKET = "NEED_CLEAR_BASKET";
    private static final String NEED_RECURRENT_PAYMENT = "NEED_RECURRENT_PAYMENT";
    private static final String ORDER_ID_RECURRENT_PAYMENT = "ORDER_ID_RECURRENT_PAYMENT";
    private static final String FIRST_RECURRENT_PAYMENT = "FIRST_RECURRENT_PAYMENT";
    private static final String ADDRESS = "ADDRESS";
    private static final String POINTS_LOGIN = "POINTS_LOGIN";
    private static final String POINTS_PASSWORD = "POINTS_PASSWORD";
    /**
     * Used as a prefix only: the shop ID is appended directly, so shop "42" gives "SHOP_42".
     */
    private static final String SHOP_FIELDS = "SHOP_";

    /**
     * A non-null context must be an Activity, or the cast throws ClassCastException. Only when
     * context is null is the service used, and it must then be non-null.
     */
    public Preferences(Context context, Service service) {
        if (context != null) {
            activity = (Activity) context;
            preferences = activity.getSharedPreferences("retail", Context.MODE_PRIVATE);
        } else {
            preferences = service.getSharedPreferences("retail", Context.MODE_PRIVATE);
        }
    }

    /**
     * Accepts any Context, without the Activity requirement of the other constructor.
     */
    public Preferences(Context context) {
        preferences = context.getSharedPreferences("retail", Context.MODE_PRIVATE);
    }

    public void setAddress(String address){
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(ADDRESS, address);
        ed.commit();
    }

    public void setPointsLogin(String pointsLogin){
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(POINTS_LOGIN, pointsLogin);
        ed.commit();
    }

    public void setPointsPassword(String password){
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(POINTS_PASSWORD, password);
        ed.commit();
    }

    /**
     * Returns an empty mutable HashMap when nothing is stored for the shop. Otherwise it returns
     * the map Gson decodes from the stored JSON, whose keys are strings and whose numbers come
     * back as Double.
     */
    public Map<String, Object> getShopParams(String shopID){

        Map<String, Object> shopParams = new HashMap<String, Object>();
        Object js;
        if(preferences.contains(SHOP_FIELDS + shopID)) {
            String jsonFields = preferences.getString(SHOP_FIELDS + shopID, null);
            Gson gson = new Gson();
            js = gson.fromJson(jsonFields, Map.class);
            shopParams = (Map<String, Object>) js;
        }

        return shopParams;
    }

    /**
     * Gson writes the Integer keys as JSON object names, so a field stored under key 3 is read
     * back by getShopParams under the string "3".
     */
    public void setShopParams(String shopID, Map<Integer, Object> fields){
        SharedPreferences.Editor ed = preferences.edit();

        Gson gson = new Gson();
        String jsonFields = gson.toJson(fields);

        ed.putString(SHOP_FIELDS + shopID, jsonFields);
        ed.commit();
    }

    /**
     * Address, points login and points password each default to "" when never set.
     */
    public String getAddress(){
        return preferences.getString(ADDRESS, "");
    }

    public String getPointsLogin(){
        return preferences.getString(POINTS_LOGIN, "");
    }

    public String getPointsPassword(){
        return preferences.getString(POINTS_PASSWORD, "");
    }

    /**
     * Name, email, phone and delivery follow the same pattern: one fixed key, with "" returned
     * when unset.
     */
    public void setName(String name){
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(NAME,name);
        ed.commit();
    }

    public String getName(){
        return preferences.getString(NAME, "");
    }

    public void setEmail(String email){
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(EMAIL,email);
        ed.commit();
    }

    public String getEmail(){
        return preferences.getString(EMAIL, "");
    }

    public void setPhone(String phone){
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(PHONE, phone);
        ed.commit();
    }

    public String getPhone(){
        return preferences.getString(PHONE, "");
    }

    public void setDelivery(String delivery){
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(DELIVERY,delivery);
        ed.commit();
    }

    public String getDelivery(){
        return preferences.getString(DELIVERY, "");
    }

    /**
     * Returns null rather than "" when unset, unlike the profile getters, so callers must check
     * for null.
     */
    public String getFilterId(){
        return preferences.getString(FILTER_ID, null);
    }

    public void setFilterId(String filterId){
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(FILTER_ID, filterId);
        ed.commit();
    }

    /**
     * The default of 10 matches neither sort code handled by FlipcatUtils.sortItems, so items stay
     * in their original order until a sort code is stored.
     */
    public int getSort(){
        return preferences.getInt(SORT, 10);
    }

    /**
     * Stores the code read by getSort; sortItems acts only on the codes 0 and 1.
     */
    public void setSort(int sort){
        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt(SORT, sort);
        ed.commit();
    }

    /**
     * Returns one basket string per shop, or null when none has been saved. The char '_' is
     * concatenated as text, giving keys like "BASKET_42".
     */
    public String getBasket(String shopID){
        return preferences.getString(BASKET + '_' + shopID, null);
    }

    public void setBasket(String shopID, String basket){
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(BASKET + '_' + shopID, basket);
        ed.commit();
    }

    /**
     * Returns 0 when nothing has been stored for this shop.
     */
    public long getLastUpdate(String shopID){
        return preferences.getLong(LAST_UPDATE + '_' + shopID, 0);
    }

    /**
     * Takes the value first and the shop ID second, the reverse of setBasket's parameter order.
     */
    public void setLastUpdate(long lastUpdate, String shopID){
        SharedPreferences.Editor ed = preferences.edit();
        ed.putLong(LAST_UPDATE + '_' + shopID, lastUpdate);
        ed.commit();
    }

    /**
     * Returns null when never set.
     */
    public String getStamp(){
        return preferences.getString(STAMP, null);
    }

    public void setStamp(String stamp){
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(STAMP, stamp);
        ed.commit();
    }

    /**
     * Returns 0 when never set.
     */
    public int getLastVersion(){
        return preferences.getInt(LAST_VERSION, 0);
    }

    public void setLastVersion(int version){
        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt(LAST_VERSION, version);
        ed.commit();
    }

    /**
     * Like setLastUpdate, takes the value first and the shop ID second; getDeliveryType returns ""
     * for a shop with nothing stored.
     */
    public void setDeliveryType(String deliveryType, String shopID){
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(DELIVERY_TYPE + "_" + shopID, deliveryType);
        ed.commit();
    }

    public String getDeliveryType(String shopID){
        return preferences.getString(DELIVERY_TYPE + "_" + shopID, "");
    }

    /**
     * Returns false until setNeedClearBasket stores a value.
     */
    public boolean getNeedClearBasket(){
        return preferences.getBoolean(NEED_CLEAR_BASKET, false);
    }

    /**
     * Committed synchronously like every setter, so the flag is on disk before the call returns.
     */
    public void setNeedClearBasket(boolean needClearBasket){
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean(NEED_CLEAR_BASKET, needClearBasket);
        ed.commit();
    }

    public boolean getNeedRecurrentPay(){
        return false;
    }

    public void setNeedRecurrentPay(boolean needRecurrentPay){
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean(NEED_RECURRENT_PAYMENT, needRecurrentPay);
        ed.commit();
    }

    public boolean getFirstRecurrentPay(){
        return false;
    }

    public void setFirstRecurrentPay(boolean firstRecurrentPay){
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean(FIRST_RECURRENT_PAYMENT, firstRecurrentPay);
        ed.commit();
    }

    /**
     * Stores one order ID shared across shops; getOrderIdRecurPayment returns "" when none is
     * stored.
     */
    public void setOrderIdRecurPayment(String orderIdRecurPayment){
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(ORDER_ID_RECURRENT_PAYMENT, orderIdRecurPayment);
        ed.commit();
    }

    public String getOrderIdRecurPayment(){
        return preferences.getString(ORDER_ID_RECURRENT_PAYMENT,"");
    }
}
