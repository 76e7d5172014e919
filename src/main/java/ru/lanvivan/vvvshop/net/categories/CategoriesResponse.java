/*
 * The reply is itself the category list, so Gson maps the top-level JSON array straight into it.
 * The error lives outside the list data.
 */
package ru.lanvivan.vvvshop.net.categories;

import com.google.gson.Gson;
import com.evtato.android.commons.net.AbstractResponse;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * Reply of /api/agregate_scopes.json: the list of top categories (kept in categories.json).
 */
public class CategoriesResponse extends ArrayList<Category> implements AbstractResponse {

    /**
     * Transient, so it is never written to the stored JSON, and a list read back always reports
     * success.
     */
    private transient String error;

    @Override
    public boolean isSuccess() {
        return error == null;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Gson writes a collection subclass as a plain JSON array of its categories.
     */
    public String getJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public CategoriesResponse fromJsonString(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, CategoriesResponse.class);
    }
}
