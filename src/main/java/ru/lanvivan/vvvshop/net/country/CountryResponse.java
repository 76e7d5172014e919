/*
 * The reply is itself the country list, mapped from a JSON array. It has no error field, so it
 * always reports success and never carries an error message.
 */
package ru.lanvivan.vvvshop.net.country;

import com.evtato.android.commons.net.AbstractResponse;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * Reply of /api/countries: the list of countries.
 */
public class CountryResponse extends ArrayList<Country> implements AbstractResponse {

    @Override
    public boolean isSuccess() {
        return true;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return null;
    }
}
