/*
 * Maps one shop entry of a category listing with Gson. Fields keep the JSON's snake_case keys, and
 * getters return them unchanged. The params array holds title/value/unit triples describing the
 * shop.
 */
package ru.lanvivan.vvvshop.net.categories;

import java.io.Serializable;

/**
 * A shop in the list of a category (delivery or pickup).
 */
public class ShopCategory implements Serializable {

    /**
     * Shop id used to address this shop in other requests.
     */
    private String sid;
    private String company_name;
    private String company_url;
    private String contact_city;
    private String contact_address;
    private String contact_email;
    private String contact_phone;
    private String logotype_url;
    private String logotype_thumbnail;
    /**
     * Numeric scope id; 0 when the key is missing.
     */
    private int scope;
    /**
     * Number of goods, as sent by the server; 0 when absent.
     */
    private int items_count;
    /**
     * Rating read as a double; 0.0 when absent.
     */
    private double review_rate;
    private int loyalty_shop_items;
    private String snippet;
    /**
     * No initializer, so this stays null when the reply has no "params" key; callers must check it
     * before looping.
     */
    private Params[] params;

    /**
     * One descriptive line of the shop. The value and unit are kept as separate strings, and
     * joining them for display is left to the caller.
     */
    public static class Params implements Serializable {

        private String title;
        private String value;
        private String unit;

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public String getUnit() {
            return unit;
        }
    }

    public String getSid() {
        return sid;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCompany_url() {
        return company_url;
    }

    public String getContact_city() {
        return contact_city;
    }

    public String getContact_address() {
        return contact_address;
    }

    public String getContact_email() {
        return contact_email;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public String getLogotype_url() {
        return logotype_url;
    }

    public String getLogotype_thumbnail() {
        return logotype_thumbnail;
    }

    public int getScope() {
        return scope;
    }

    public int getItems_count() {
        return items_count;
    }

    public double getReview_rate() {
        return review_rate;
    }

    /** 1 when the shop sells goods for loyalty points. */
    public int getLoyalty_shop_items() {
        return loyalty_shop_items;
    }

    public String getSnippet() {
        return snippet;
    }

    public Params[] getParams() {
        return params;
    }
}
