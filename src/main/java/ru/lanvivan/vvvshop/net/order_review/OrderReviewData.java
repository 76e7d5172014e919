/*
 * Holds the body of a review submission, which Gson turns into JSON whose keys are the field names
 * stamp, review_comment, sys_order_id and review_rating. Every value, including the order id and
 * the rating, is a string.
 */
package ru.lanvivan.vvvshop.net.order_review;

import com.google.gson.Gson;

public class OrderReviewData {

    private String stamp;
    private String review_comment;
    private String sys_order_id;
    private String review_rating;

    /**
     * Argument order differs from field order: the order id comes first and the stamp third, so
     * callers must match these positions rather than the field list.
     */
    public OrderReviewData(String sys_order_id, String review_comment, String stamp, String review_rating) {
        this.stamp = stamp;
        this.review_comment = review_comment;
        this.sys_order_id = sys_order_id;
        this.review_rating = review_rating;
    }

    public String getReview_comment() {
        return review_comment;
    }

    public void setReview_comment(String review_comment) {
        this.review_comment = review_comment;
    }

    public String getSys_order_id() {
        return sys_order_id;
    }

    public void setSys_order_id(String sys_order_id) {
        this.sys_order_id = sys_order_id;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String getReview_rating() {
        return review_rating;
    }

    public void setReview_rating(String review_rating) {
        this.review_rating = review_rating;
    }

    public String getJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
