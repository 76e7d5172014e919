/*
 * Parses the popular-catalogs JSON into a PopularResponse from a stream or a string, with the
 * target type chosen by the caller; both overrides just delegate to the parent reader with a
 * narrower return type.
 */
package ru.ellenia.in.net.popular;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Json reader, converting stream with catalog json to AbstractResponse
 */
public class PopularReader extends JsonReader<PopularResponse> {

  @Override
  public PopularResponse read(@NotNull InputStream stream, @NotNull Type cl)
      throws ResponseErrorException {
    return super.read(stream, cl);
  }

  @Override
  public PopularResponse read(@NotNull String str, @NotNull Type cl)
      throws ResponseErrorException {
    return super.read(str, cl);
  }
}
