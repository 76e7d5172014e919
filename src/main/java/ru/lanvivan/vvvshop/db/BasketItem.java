package ru.lanvivan.vvvshop.db;

/**
 * A sent order kept in the table "Baskets" (ID = order id, JSONSTRING = the basket, DATE, SID):
 * the shop front's row, with the aggregator's shop sid.
 */
public class BasketItem extends ru.ellenia.in.db.BasketItem {

    private String sid;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
