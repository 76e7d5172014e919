/*
 * Parses a reply from a stream or string into a response of the given type, reporting failures as
 * ResponseErrorException.
 */
package com.evtato.android.commons.net;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public interface ResponseReader<T extends AbstractResponse> {

    T read(@NotNull InputStream src, @NotNull Type type) throws ResponseErrorException;


    T read(@NotNull String src, @NotNull Type type)throws ResponseErrorException;


    T read(@NotNull InputStream src,String message, @NotNull Type type) throws ResponseErrorException;
}
