/*
 * Describes one shop catalog entry, filled from the info block and item list of a ShopResponse.
 * The sid field is the entry's identity: getId returns it and setId(String) writes it. The
 * setId(Object) required by Identifiable stores nothing.
 */
package ru.lanvivan.vvvshop.net.popular;

import com.evtato.android.commons.db.Identifiable;

import ru.ellenia.in.net.shop.ShopResponse;

public class Catalog implements Identifiable {

    private String id;
    private String company_name;
    private String company_url;
    private String contact_city;
    private int scope;
    private int shop_id;
    private String contact_address;
    private String  contact_email;
    private String  contact_phone;
    private int     items_count;
    private String  logotype_url;
    private String  logotype_thumbnail;
    private String  sid;

    /**
     * Copies the shop fields one at a time from shopResponse.getInfo() and sets items_count from
     * the length of shopResponse.getItems(). Both getInfo() and getItems() must return non-null
     * values.
     */
    public void Fill(ShopResponse shopResponse){
        this.setId   (Integer.valueOf(shopResponse.getInfo().getId()));
        this.setCompany_name   (shopResponse.getInfo().getCompany_name());
        this.setCompany_url    (shopResponse.getInfo().getCompany_url());
        this.setContact_city   (shopResponse.getInfo().getContact_city());
        this.setScope          (shopResponse.getInfo().getScope());
        this.setShop_id        (shopResponse.getInfo().getShop_id());
        this.setContact_address(shopResponse.getInfo().getContact_address());
        this.setContact_email(shopResponse.getInfo().getContact_email());
        this.setContact_phone(shopResponse.getInfo().getContact_phone());
        // sid is the value getId returns, so this line sets the catalog's identity.
        this.setSid(shopResponse.getInfo().getSid());
        // items_count records the array length at the time of filling and does not change if the
        // item list changes later.
        this.setItems_count(shopResponse.getItems().length);
        this.setLogotype_url(shopResponse.getInfo().getLogotype_url());
        this.setLogotype_thumbnail(shopResponse.getInfo().getLogotype_thumbnail());
    }
    public Catalog() {
    }

    /**
     * The identity is the sid field, not the id field.
     */
    @Override
    public String getId() {
        return sid;
    }

    /**
     * Left empty, so an identity given through the Identifiable interface is dropped; use
     * setId(String) or setSid instead.
     */
    @Override
    public void setId(Object id) {

    }

    /**
     * Writes sid, the same field setSid writes, so the two setters have the same effect.
     */
    public void setId(String id) {
        this.sid = id;
    }


    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }
    public String getCompany_url() {
        return company_url;
    }

    public void setCompany_url(String company_url) {
        this.company_url = company_url;
    }
    public String getContact_city() {
        return contact_city;
    }

    public void setContact_city(String contact_city) {
        this.contact_city = contact_city;
    }
    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }
    /**
     * Returns the int field widened to a long.
     */
    public long getShop_id() {
        return shop_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }
    public String getContact_address() {
        return contact_address;
    }

    public void setContact_address(String contact_address) {
        this.contact_address = contact_address;
    }
    public String getContact_email() {
        return contact_email;
    }

    public void setContact_email(String contact_email) {
        this.contact_email = contact_email;
    }
    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }
    public int getItems_count() {
        return items_count;
    }

    public void setItems_count(int items_count) {
        this.items_count = items_count;
    }
    public String getLogotype_url() {
        return logotype_url;
    }

    public void setLogotype_url(String logotype_url) {
        this.logotype_url = logotype_url;
    }
    public String getLogotype_thumbnail() {
        return logotype_thumbnail;
    }

    public void setLogotype_thumbnail(String logotype_thumbnail) {
        this.logotype_thumbnail = logotype_thumbnail;
    }
    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }


}
