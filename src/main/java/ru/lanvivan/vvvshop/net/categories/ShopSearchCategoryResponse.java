package ru.lanvivan.vvvshop.net.categories;

import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Reply of /api/companies: the shops found (catalogs).
 */
public class ShopSearchCategoryResponse implements AbstractResponse, Serializable {

    private String error;
    /**
     * Empty by default, so a reply missing the "catalogs" key yields zero shops instead of null.
     */
    private ShopSearchCategory[] catalogs = new ShopSearchCategory[0];

    @Override
    public boolean isSuccess() {
        return error == null;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return error;
    }

    public ShopSearchCategory[] getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(ShopSearchCategory[] catalogs) {
        this.catalogs = catalogs;
    }
}
