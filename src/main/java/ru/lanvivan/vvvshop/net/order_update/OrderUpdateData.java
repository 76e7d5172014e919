/*
 * Holds the four values of an order payment update and turns them into JSON with Gson, which
 * OrderUpdateTask sends as its POST body.
 */
package ru.lanvivan.vvvshop.net.order_update;

import com.google.gson.Gson;

public class OrderUpdateData {

    private String   stamp;
    private String   sid;
    private String   order_id;
    private String   cc_pay;

    /**
     * The parameters come in the order sid, order_id, cc_pay, stamp, which differs from the order
     * of the fields.
     */
    public OrderUpdateData(String sid,String order_id, String cc_pay,String stamp) {
        this.stamp    = stamp;
        this.sid      = sid;
        this.order_id = order_id;
        this.cc_pay   = cc_pay;
    }
    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getCc_pay() {
        return cc_pay;
    }

    public void setCc_pay(String cc_pay) {
        this.cc_pay = cc_pay;
    }

    /**
     * Gson writes each field under its own name, so renaming a field changes the JSON key the
     * server receives.
     */
    public String getJsonString() {
        Gson gson = new Gson();

        return gson.toJson(this);
    }
}
