/*
 * Models the popular-catalogs reply: a null error means success, and catalogs holds the shops that
 * were returned. It also converts itself to and from JSON with Gson, which PopularTask uses to
 * cache the reply in a file.
 */
package ru.lanvivan.vvvshop.net.popular;

import com.google.gson.Gson;
import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class PopularResponse implements AbstractResponse, Serializable {

    private String   error;
    private Catalog[]  catalogs =  new Catalog[0];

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

    public Catalog[] getCatalogs() {
        return catalogs;
    }

    /**
     * A null argument becomes an empty array, so code that loops over catalogs after this setter
     * needs no null check.
     */
    public void setCatalogs(Catalog[] catalogs) {
        if (catalogs != null) {
            this.catalogs = catalogs;
        }
        else {
            this.catalogs = new Catalog[0];
        }
    }

    public Catalog getCatalogById(String sid) {
        for(int i = 0; i < catalogs.length; i++)
        {
            // Reference equality matches when both sids are null, and equals is used otherwise;
            // for example, a null sid finds only a catalog whose sid is also null.
            if(catalogs[i].getSid() == sid || (sid != null && sid.equals(catalogs[i].getSid())))
            {
                return catalogs[i];
            }
        }
        return null;
    }

    public String getJsonString() {
        Gson gson = new Gson();

        return gson.toJson(this);
    }

    /**
     * Ignores this instance and returns a new object parsed from jsonString.
     */
    public PopularResponse fromJsonString(String jsonString) {
        PopularResponse popularResponse;
        Gson gson = new Gson();
        popularResponse = gson.fromJson(jsonString,PopularResponse.class);
        return popularResponse;
    }


}
