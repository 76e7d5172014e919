package ru.ellenia.in.net.points;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Connection
 */
@SuppressWarnings("unchecked")
public class PointsConnection<T extends PointsResponse> extends ServerConnection {

  DefaultParams params = new DefaultParams();

  /**
   * Send request to the page
   *
   * @param url        URL
   * @param baseAnswer base answer
   * @return Created response
   * @throws NetworkException on network error
   */
  public PointsResponse request(String url, PointsResponse baseAnswer)
      throws NetworkException, NotModifiedException {
    return sendRequest(params, url, baseAnswer.getClass());
  }

  public void setParam(@NotNull String name, @NotNull String value) {
    this.params.set(name, value);
  }

}
