/*
 * Base server response: isSuccess always returns true and getErrorMessage always returns null,
 * unless a subclass overrides them.
 */
package ru.ellenia.in.net.base;

import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Ответ сервера
 */
public class BaseJSONResponse implements AbstractResponse, Serializable {

    @Override
    public boolean isSuccess() {
        return true;
    }

    @Override
    @Nullable
    public String getErrorMessage() {
        return null;
    }
}
