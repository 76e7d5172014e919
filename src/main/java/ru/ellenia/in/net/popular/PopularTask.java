/*
 * Loads the popular catalogs with a GET request in the background and keeps a file cache of the
 * last successful reply. doTask returns the parsed response or null after recording an error
 * message; onPostExecute then either saves a fresh result to the cache file or, on null, tries to
 * rebuild one from that file before handing it to the parent task.
 */
package ru.ellenia.in.net.popular;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.ellenia.in.other.FlipcatUtils;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;

/**
 * Popular task
 *
 */
public class PopularTask extends LoadingTask<PopularResponse> implements NetConstants {

  public final PopularReceiver receiver;
  public final int messageId;
  private final Context context;
  private final PopularConnection connection;

  public PopularTask(Context context, PopularReceiver receiver, int messageId) {
    super(new WeakReference<Context>(context), receiver, messageId);
    this.receiver = receiver;
    this.messageId = messageId;
    this.context = context;
    // The context is cast to FlipcatActivity, so constructing the task with any other context
    // throws ClassCastException.
    this.connection = new PopularConnection((FlipcatActivity) context);
  }

  @Override
  protected void onPreExecute() {
    FlipcatActivity activity = (FlipcatActivity) context;
  }

  @Override
  protected void onPostExecute(PopularResponse result) {
    /*
    кака нема интернета, то тянем данные из закешированнного файла
     */
    if (result == null) {
      String fileString = FlipcatUtils.readFromFile("popular_page.json", context);
      // An empty string from the read means no usable cache, so null is passed on unchanged.
      if (!fileString.equals("")) {
        result = new PopularResponse();
        result = result.fromJsonString(fileString);
        super.onPostExecute(result);
      } else {
          super.onPostExecute(result);
      }
    } else {// пишем данные в файл
        // Only a non-null result reaches this write, so the cache is refreshed only with
        // successful replies.
        FlipcatUtils.writeToFile(result.getJsonString(), "popular_page.json", context);
        super.onPostExecute(result);
    }

  }

  @Override
  protected PopularResponse doInBackground(Params... params) {
    PopularResponse result = doTask(new PopularReader(), connection, new PopularResponse());
    return result;
  }

  protected PopularResponse doTask(PopularReader reader, PopularConnection connection, PopularResponse baseAnswer) {
    if (connection != null) {
      try {
        connection.open(reader, "api.vendor.example", "GET", false);
        return connection.request("/api/popular.json", baseAnswer);
      } catch (NetworkException e) {
        // A NetworkException gets a localized message; any other exception keeps its own text, and
        // both paths end in a null result that triggers the cache fallback in onPostExecute.
        setErrorMsg(context.getResources().getString(R.string.network_error));
        AppLog.e("flipcat", e.getMessage());
      } catch (Exception e) {
        setErrorMsg(e.getMessage());
        AppLog.e("flipcat", e.getMessage());
      }
    }
    return null;
  }

}
