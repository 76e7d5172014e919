package ru.lanvivan.vvvshop.net.categories;

import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Reply of /api/companies: the shops found (catalogs).
 */
public class ShopCategoryResponse implements AbstractResponse, Serializable {

    private String error;
    /**
     * Starts as an empty array, so a reply without "catalogs" gives zero shops rather than null.
     */
    private ShopCategory[] catalogs = new ShopCategory[0];

    @Override
    public boolean isSuccess() {
        return error == null;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return error;
    }

    public ShopCategory[] getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(ShopCategory[] catalogs) {
        this.catalogs = catalogs;
    }
}
