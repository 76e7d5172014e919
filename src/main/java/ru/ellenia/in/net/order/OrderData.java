/*
 * Order payload serialised by Gson. It carries the shop id, device stamp, basket items and extra
 * template fields, plus an optional check flag, transaction id and system order id. Gson writes
 * the private fields under their own names, so renaming a field changes the JSON sent. A default
 * Gson leaves null fields out of the output.
 */
package ru.ellenia.in.net.order;

import com.google.gson.Gson;

public class OrderData {
    
    private String sid; //id шопа, с которого заказывают
    private String stamp; //id пользователя (устройства)
    private Item[] items; //товары
    private OrderField[] fields; //дополнительные поля

    /**
     * Integer rather than int, so it stays null and absent from the JSON unless setCheck is
     * called.
     */
    private Integer check; //нужно ли проверять
    private String payid; //номер транзакции
    private String sys_order_id;
  
    public void setCheck(Integer check) {
        this.check = check;
    }

    public void setPayid(String payid) {
        this.payid = payid;
    }

    /**
     * The order id is stored as its decimal string; for example, 1502 becomes "1502".
     */
    public OrderData(String sid, String stamp, long order_id){
        this.sid = sid;
        this.stamp = stamp;
        this.sys_order_id = String.valueOf(order_id);
    }

    /**
     * Without an order id, sys_order_id stays null and is not written.
     */
    public OrderData(String sid, String stamp){
        this.sid = sid;
        this.stamp = stamp;
    }

    public Item[] getItems() {
        return items;
    }

    public void setItems(Item[] items) {
        this.items = items;
    }

    public OrderField[] getFields() {
        return fields;
    }

    public void setFields(OrderField[] fields) {
        this.fields = fields;
    }

    public String getSid() {
        return sid;
    }

    public String getStamp() {
        return stamp;
    }

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setStamp(String stamp) {
		this.stamp = stamp;
	}

	/**
	 * A non-static inner class, so instances are made through an OrderData object, as in data.new
	 * Item().
	 */
	public class Item {
        private int count; //количество товара
        private int unit_id; //id товара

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

    /**
     * Also an inner class. value holds any object Gson can serialise, for example a String or a
     * number.
     */
    public class OrderField {
        private int id; //Идентификатор поля
        private Object value; //Значение поля

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }
       
    /**
     * Builds a new Gson on each call and returns the JSON of this object's fields, including
     * nested items and fields.
     */
    public String getJsonString(){
        Gson g = new Gson();
        return g.toJson(this);
    }
}
