/*
 * Parses the JSON reply of the points request into a PointsResponse, from either a stream or a
 * string, with the target type chosen by the caller.
 */
package ru.ellenia.in.net.points;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Json reader, converting stream with points json to AbstractResponse
 */
public class PointsReader extends JsonReader<PointsResponse> {

  /**
   * Both overrides only delegate to the parent reader, narrowing the result type.
   */
  @Override
  public PointsResponse read(@NotNull InputStream stream, @NotNull Type cl)
      throws ResponseErrorException {
    return super.read(stream, cl);
  }

  @Override
  public PointsResponse read(@NotNull String str, @NotNull Type cl)
      throws ResponseErrorException {
    return super.read(str, cl);
  }
}
