/*
 * Models the order-history reply: a top-level object with an error string, an array of orders and
 * a total count, where each order nests its items, extra priced fields and an optional review.
 * Success depends only on the error being absent. Each order computes its totals from its items,
 * splitting quantities and money sums by the loyalty flag: regular items and priced fields count
 * toward the price, and loyalty items count toward the bonus. Gson converts the whole tree to and
 * from a JSON string.
 */
package ru.lanvivan.vvvshop.net.order_history;

import com.google.gson.Gson;
import com.evtato.android.commons.db.Identifiable;
import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

import ru.ellenia.in.net.history.HistoryResponse;
import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.net.shop.ShopResponse;

public class OrderHistoryResponse implements AbstractResponse, Serializable {

    /**
     * Null means success; any non-null value, even an empty string, makes isSuccess return false.
     */
    private String error;
    private OrderHistoryItem[] orders;
    /**
     * The server-reported count is set independently of orders, so it need not equal
     * orders.length.
     */
    private int total_orders;

    public OrderHistoryResponse() {
    }

    @Override
    public boolean isSuccess() {
        return (error == null);
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return getError();
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public OrderHistoryItem[] getOrders() {
        return orders;
    }

    public int getTotal_orders() {
        return total_orders;
    }

    public void setTotal_orders(int total_orders) {
        this.total_orders = total_orders;
    }

    /**
     * Serializes this object and all nested orders with a fresh Gson; field names such as
     * total_orders become the JSON keys exactly as written.
     */
    public String getJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Ignores this object's own state and returns a new instance parsed from the string; callers
     * must use the return value, because this object is left unchanged.
     */
    public OrderHistoryResponse fromJsonString(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, OrderHistoryResponse.class);
    }

    public void setOrders(OrderHistoryItem[] orders) {
        // A null argument is replaced by an empty array, so getOrders returns a non-null array
        // after this setter; orders never set through it can still be null.
        if (orders != null) {
            this.orders = orders;
        } else {
            this.orders = new OrderHistoryItem[0];
        }
    }

    /**
     * One past order; as a non-static inner class, each instance is tied to an enclosing response
     * object.
     */
    public class OrderHistoryItem implements Identifiable, Serializable {

        private Long id;
        private Long sys_order_id;
        private String date;
        private String address;
        private String email;
        private String phone;
        private String comment;
        private String buyer_name;
        private ShopResponse.ShopInfo.Delivery delivery;
        private ShopResponse.ShopInfo shop;
        private Item[] items;
        private ArrayList<HistoryResponse.Order.Field> fields;
        private Review review;

        public OrderHistoryItem() {
        }

        @Nullable
        @Override
        public Long getId() {
            return id;
        }

        @Override
        public void setId(Object id) {
            // Casts without checking, so a non-Long argument such as an Integer throws
            // ClassCastException.
            this.id = (Long) id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public Long getSys_order_id() {
            return sys_order_id;
        }

        public void setSys_order_id(Long sys_order_id) {
            this.sys_order_id = sys_order_id;
        }

        public ShopResponse.ShopInfo.Delivery getDelivery() {
            return delivery;
        }

        public void setDelivery(ShopResponse.ShopInfo.Delivery delivery) {
            this.delivery = delivery;
        }

        public ShopResponse.ShopInfo getShop() {
            return shop;
        }

        public void setShop(ShopResponse.ShopInfo shop) {
            this.shop = shop;
        }

        public String getBuyer_name() {
            return buyer_name;
        }

        public void setBuyer_name(String buyer_name) {
            this.buyer_name = buyer_name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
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

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public Item[] getItems() {
            return items;
        }

        /**
         * Sums the quantities of regular items only, those flagged 0. For example, items with
         * quantities 2 and 3 flagged 0 plus one of quantity 1 flagged 1 give 5. Requires items to
         * be non-null, and each flag to be non-null because it is unboxed for the comparison.
         */
        public int getAllItemsCount() {
            int count = 0;
            for (Item item : items) {
                if (item.getIs_loyalty_product() == 0) {
                    count = count + item.getQuantity();
                }
            }
            return count;
        }

        /**
         * Mirrors getAllItemsCount for loyalty items flagged 1, so the same items give 1. A flag
         * other than 0 or 1 is counted by neither method.
         */
        public int getAllBonusItemsCount() {
            int count = 0;
            for (Item item : items) {
                if (item.getIs_loyalty_product() == 1) {
                    count = count + item.getQuantity();
                }
            }
            return count;
        }

        public void setItems(Item[] items) {
            this.items = items;
        }

        /**
         * Gives the order's money total: each regular item adds its quantity times its price
         * string parsed as a double, then each field with a non-empty price adds that price parsed
         * as a float. Example: items 2 × "150.5" (flag 0) and 1 × "40" (flag 1), with fields
         * priced "200" and "", give 301 + 200 = 501. Requires items and fields to be non-null; an
         * unparsable price throws NumberFormatException.
         */
        public double getPrice() {
            double sum = 0;
            for (Item item : items) {
                if (item.getIs_loyalty_product() == 0) {
                    sum = sum + item.getQuantity() * Double.valueOf(item.getPrice());
                }
            }
            for (HistoryResponse.Order.Field field : fields) {
                // Null and empty prices are skipped because Float.valueOf would throw on them.
                if ((field.getPrice() != null) && (!field.getPrice().isEmpty())) {
                    sum = sum + Float.valueOf(field.getPrice());
                }
            }
            return sum;
        }

        /**
         * Sums quantity times price for loyalty items only and ignores fields; with the example
         * under getPrice it returns 40.
         */
        public double getBonus() {
            double sum = 0;
            for (Item item : items) {
                if (item.getIs_loyalty_product() == 1) {
                    sum = sum + item.getQuantity() * Double.valueOf(item.getPrice());
                }
            }
            return sum;
        }

        public ArrayList<HistoryResponse.Order.Field> getFields() {
            return fields;
        }

        public void setFields(ArrayList<HistoryResponse.Order.Field> fields) {
            this.fields = fields;
        }

        public Review getReview() {
            return review;
        }

        public void setReview(Review review) {
            this.review = review;
        }

        /**
         * The review left for the order, with both the comment and the rating kept as strings.
         */
        public class Review implements Serializable {

            private String review_comment;
            private String review_rating;

            public Review() {
            }

            public String getReview_comment() {
                return review_comment;
            }

            public void setReview_comment(String review_comment) {
                this.review_comment = review_comment;
            }

            public String getReview_rating() {
                return review_rating;
            }

            public void setReview_rating(String review_rating) {
                this.review_rating = review_rating;
            }

        }

        /**
         * One ordered product; its price stays a string until the order's totals parse it, and
         * is_loyalty_product decides whether it counts toward the price or the bonus.
         */
        public class Item implements Serializable {

            /**
             * The totals compare this to 0 or 1 after unboxing, so it must be non-null whenever
             * they run.
             */
            private Integer is_loyalty_product;
            private Long id;
            private String title;
            private String description;
            private int quantity;
            private String currency;
            private String price;
            ItemsResponse.Item.Photo[] photos;

            public Item() {
            }

            public Integer getIs_loyalty_product() {
                return is_loyalty_product;
            }

            public void setIs_loyalty_product(Integer is_loyalty_product) {
                this.is_loyalty_product = is_loyalty_product;
            }

            public Long getId() {
                return id;
            }

            public void setId(Long id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public int getQuantity() {
                return quantity;
            }

            public void setQuantity(int quantity) {
                this.quantity = quantity;
            }

            public String getCurrency() {
                return currency;
            }

            public void setCurrency(String currency) {
                this.currency = currency;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public ItemsResponse.Item.Photo[] getPhotos() {
                return photos;
            }

            public void setPhotos(ItemsResponse.Item.Photo[] photos) {
                this.photos = photos;
            }
        }
    }

}
