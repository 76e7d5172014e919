/*
 * Holds the aggregated news list with an error and a message, mapped by Gson. getJsonString
 * serializes it for storage. load reads news.json, parses it through fromJsonString, or returns an
 * empty instance. The Context is kept out of the JSON and is reattached after parsing.
 */
package ru.lanvivan.vvvshop.net.News;

import android.content.Context;

import com.google.gson.Gson;
import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.lanvivan.vvvshop.other.FlipcatUtils;

/**
 * Reply of /api/agregate_news: the news of all shops (kept in news.json).
 */
public class NewsResponse implements AbstractResponse, Serializable {

    /**
     * Transient, so Gson neither writes nor reads it; it has to be set again after parsing.
     */
    private transient Context context;

    private String error;
    private String message;

    /**
     * Stays null on an instance created by load when no file content exists, so readers must check
     * it before iterating.
     */
    public newsItem[] news;

    /**
     * Field names match the JSON keys of each news entry, which is how Gson fills them.
     */
    public static class newsItem implements Serializable {

        private String id;
        private String title;
        private String text;
        private String date;
        private String image;
        private String sid;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getDate() {
            return date;
        }

        public String getImage() {
            return image;
        }

        public String getSid() {
            return sid;
        }
    }

    public NewsResponse(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSuccess() {
        return error == null;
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

    public void setMessage(String message) {
        this.message = message;
    }

    public String getJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Leaves this instance unchanged and returns a new one. Gson creates that object without
     * calling the Context constructor, so the context is copied over from this instance.
     */
    public NewsResponse fromJsonString(String jsonString) {
        Gson gson = new Gson();
        NewsResponse response = gson.fromJson(jsonString, NewsResponse.class);
        response.context = context;
        return response;
    }

    // Restores the last saved news, or an empty list when nothing is stored
    public static NewsResponse load(Context context) {
        String s = FlipcatUtils.readFromFile("news.json", context);
        NewsResponse r = new NewsResponse(context);
        // When the file has content, the parsed object replaces the empty instance created above
        // and keeps the same context.
        if (!s.equals("")) r = r.fromJsonString(s);

        return r;
    }
}
