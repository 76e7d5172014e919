package ru.ellenia.in.net.popular;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.ui.FlipcatActivity;

/**
 * Connection
 */
@SuppressWarnings("unchecked")
public class PopularConnection<T extends PopularResponse> extends ServerConnection {

  DefaultParams params = new DefaultParams();

  public PopularConnection(FlipcatActivity context) {
    
  }

  /**
   * Send request to the page
   *
   * @param url        URL
   * @param baseAnswer base answer
   * @return Created response
   * @throws NetworkException on network error
   */
  public PopularResponse request(String url, PopularResponse baseAnswer)
      throws NetworkException, NotModifiedException {
    return sendRequest(params, url, baseAnswer.getClass());
  }

  public void setParam(@NotNull String name, @NotNull String value) {
    this.params.set(name, value);
  }

}
