/*
 * Request body for placing an order. It holds the sid and stamp given to the constructor, plus
 * arrays of items and fields filled in through setters. getJsonString serialises the whole object
 * with Gson, so the private field names (stamp, sid, items, fields, count, unit_id) become the
 * JSON keys. Gson leaves out any field that is still null.
 */
package ru.lanvivan.vvvshop.net.order;

import com.google.gson.Gson;

import ru.ellenia.in.net.order.OrderData.OrderField;

public class OrderData {
	private String stamp;
    private String sid;
    private Item[] items;
    private OrderField[] fields;
    
    public OrderData(String sid, String stamp) {
    	this.stamp = stamp;
    	this.sid = sid;
    }
    
    public OrderField[] getFields() {
		return fields;
	}

	public void setFields(OrderField[] fields) {
		this.fields = fields;
	}

	public Item[] getItems() {
        return items;
    }

    public void setItems(Item[] items) {
        this.items = items;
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
    
    public String getJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
    
    /**
     * Item is an inner, non-static class, so each instance needs an enclosing OrderData, as in
     * orderData.new Item().
     */
    public class Item {
        private int count;
        private int unit_id;
        
        public int getCount() {
            return count;
        }
        
        public void setCount(int count) {
            this.count = count;
        }

        public int getUnit_id() {
            return unit_id;
        }

        public void setUnit_id(int unit_id) {
            this.unit_id = unit_id;
        }
    }
}
