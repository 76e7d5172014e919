/*
 * Holds a list of Catalog entries together with an error and a message. It is parsed from server
 * replies and is also the form saved to disk as JSON through Gson. Success means only that the
 * error field is null.
 */
package ru.lanvivan.vvvshop.net.favorite;

import com.google.gson.Gson;
import com.evtato.android.commons.db.Identifiable;
import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.lanvivan.vvvshop.net.popular.Catalog;

public class FavoriteResponse implements AbstractResponse, Serializable {
    private String error;
    /**
     * Starts as an empty array, and setFavorites swaps null for an empty array, so code that goes
     * through the setter can loop over it without a null check.
     */
    private Catalog[] favorites = new Catalog[0];
    private String message;

    public FavoriteResponse() {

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

    public void setMessage(String message) {
        this.message = message;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Scans the list in order and returns the first entry whose sid equals id, or null if none
     * does. A null id matches nothing.
     */
    public Catalog getFavoriteById(String id) {
        Catalog res = null;
        for (int i = 0; i < favorites.length; i++) {
            if (favorites[i].getSid().equals(id)) {
                res = favorites[i];
                break;
            }
        }
        return res;
    }

    /**
     * Serializes every field of this object, so the error and the message are saved along with the
     * list.
     */
    public String getJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Ignores this instance's state and returns a new object parsed from the string.
     */
    public FavoriteResponse fromJsonString(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, FavoriteResponse.class);
    }

    public Catalog[] getFavorites() {
        return favorites;
    }

    public void setFavorites(Catalog[] favorites) {
        if (favorites != null) {
            this.favorites = favorites;
        } else {
            this.favorites = new Catalog[0];
        }
    }

    /**
     * Inner class that holds only a sid and exposes it as its Identifiable id. setId casts, so an
     * id that is not a String throws ClassCastException.
     */
    public class Favorite implements Identifiable {
        private String sid;

        public Favorite() {

        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        @Nullable
        @Override
        public Object getId() {
            return sid;
        }

        @Override
        public void setId(Object id) {
            this.sid = (String)id;
        }


    }

}
