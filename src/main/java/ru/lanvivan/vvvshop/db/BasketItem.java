package ru.lanvivan.vvvshop.db;

import com.evtato.android.commons.db.Identifiable;

import org.jetbrains.annotations.Nullable;

/**
 * A sent order kept in the table "Baskets" (ID = order id, JSONSTRING = the basket, DATE, SID).
 */
public class BasketItem implements Identifiable<Long> {

    @Nullable
    private Long id;
    private String jsonString;
    private String date;
    private String sid;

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

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
