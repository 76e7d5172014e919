package ru.lanvivan.vvvshop.net.notify;

import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * One notification of /api/notifies ({@link Notify}); the list itself is {@link NotifiesResponse}.
 */
public class NotifyResponse implements AbstractResponse, Serializable {

    private String error;

    public static class Notify implements Serializable {

        private int id;
        /** time of the notification, Unix seconds */
        private long date;
        /** how often to ask for notifications, minutes */
        private int push_interval;
        private String text;
        private String sid;
        private String shop_id;
        /** "0" when the notification is not about a news item */
        private String news_id;
        /** 1 when the notification is a consultant's answer */
        private int consultant;

        public int getId() {
            return id;
        }

        public long getDate() {
            return date;
        }

        public int getPush_interval() {
            return push_interval;
        }

        public String getText() {
            return text;
        }

        public String getSid() {
            return sid;
        }

        public String getShop_id() {
            return shop_id;
        }

        public String getNews_id() {
            return news_id;
        }

        public int getConsultant() {
            return consultant;
        }
    }

    @Override
    public boolean isSuccess() {
        return error == null;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return error;
    }
}
