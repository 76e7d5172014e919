/*
 * Response whose success depends only on the error field: isSuccess is true exactly when error is
 * null, and getErrorMessage and getError both return that same field.
 */
package ru.ellenia.in.net.base;

import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Ответ сервера на запрос изображения: файл, в котором лежит картинка
 */
public class BaseImageResponse implements AbstractResponse, Serializable {

    private String error;

    public BaseImageResponse(String imageFilename) {
    }

    @Override
    public boolean isSuccess() {
        return error == null;
    }

    @Override
    @Nullable
    public String getErrorMessage() {
        return error;
    }

    public String getError() {
        return error;
    }
}
