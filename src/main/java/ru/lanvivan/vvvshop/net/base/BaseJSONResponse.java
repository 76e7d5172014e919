/*
 * A default response that always reports success and never carries an error message, for response
 * types whose payload signals no errors.
 */
package ru.lanvivan.vvvshop.net.base;

import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class BaseJSONResponse implements AbstractResponse, Serializable {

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
