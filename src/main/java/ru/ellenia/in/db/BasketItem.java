/*
 * Plain bean for one stored order. It holds an optional Long id, the basket as JSON text, a date,
 * a shop id, and the buyer's delivery and contact fields, each with a getter and a setter that
 * perform no checks. It implements Identifiable<Long>, so its id getter and setter are the only
 * part that code written against that interface sees.
 */
package ru.ellenia.in.db;

import com.evtato.android.commons.db.Identifiable;

import org.jetbrains.annotations.Nullable;

/**
 * A sent order kept in the table "Baskets" (ID = order id, JSONSTRING = the basket, DATE, SHOP_ID, DELIVERY_TYPE, ADDRESS, NAME, PHONE, EMAIL, COMMENT).
 */
public class BasketItem implements Identifiable<Long> {

    /**
     * Stays null until setId is called; every other field starts as null, or 0 for shop_id.
     */
    @Nullable
    private Long id;
    /**
     * The basket is kept as raw JSON text, and parsing it back is left to whoever reads it.
     */
    private String jsonString;
    /**
     * The date is kept as text, and no format is enforced here.
     */
    private String date;
    /**
     * An int that reads 0 until a shop is set.
     */
    private int shop_id;
    private String deliveryType;
    private String address;
    private String name;
    private String phone;
    private String email;
    private String comment;

    /**
     * The empty constructor leaves every field unset, so objects are filled through the setters.
     */
    public BasketItem() {
    }

    @Override
    @Nullable
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getShop_id() {
        return shop_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
