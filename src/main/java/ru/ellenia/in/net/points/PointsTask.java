/*
 * Runs the points check as a loading task: fillJson serializes the sid, id and magic values into a
 * JSON body, then doInBackground posts that body and parses the reply. fillJson must therefore be
 * called before the task executes. Any failure becomes an error message and a null result.
 */
package ru.ellenia.in.net.points;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class PointsTask extends LoadingTask<PointsResponse> implements NetConstants {

  public final PointsReceiver receiver;
  private final Context context;
  private final PointsConnection connection;
  /**
   * JSON request body built by fillJson and sent by doTask; it stays null until fillJson runs.
   */
  private String dataStr;

  public PointsTask(Context context, PointsReceiver receiver) {
    super(new WeakReference<Context>(context), receiver, R.string.loading);

    this.receiver = receiver;
    this.context = context;
    this.connection = new PointsConnection();
  }

  @Override
  protected PointsResponse doInBackground(Params... params) {
    return doTask(new PointsReader(), connection, new PointsResponse());
  }

  protected PointsResponse doTask(PointsReader reader, PointsConnection connection,
      PointsResponse baseAnswer) {
    if (connection != null) {
      try {
        // The connection is opened here and its getURI builds the full request address, but the
        // HTTP call itself goes through a separate client.
        connection.open(reader, "api.vendor.example", "POST", false);

        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost request = new HttpPost(connection.getURI("/api/check_points"));

        StringEntity entity = new StringEntity(dataStr, "UTF8");
        request.setEntity(entity);

        HttpResponse response = httpclient.execute(request);

        int statusCode = response.getStatusLine().getStatusCode();
        // Only status 200 is parsed; any other code raises an IOException that the generic catch
        // below turns into the error message, e.g. a 500 yields "Incorrect status code 500 for url
        // ...".
        if (statusCode == 200) {
          InputStream str = response.getEntity().getContent();
          return reader.read(str, PointsResponse.class);
        } else {
          throw new IOException("Incorrect status code " + statusCode + " for url " + request.getURI());
        }
      } catch (NetworkException e) {
        // Network failures get a localized message instead of the raw exception text.
        setErrorMsg(context.getResources().getString(R.string.network_error));
        AppLog.e("flipcat", e.getMessage());
      } catch (Exception e) {
        setErrorMsg(e.getMessage());
        AppLog.e("flipcat", e.getMessage());
      }
    }
    return null;
  }

  String convertStreamToString(java.io.InputStream is) {
    String s = "";
    try {
      s = new Scanner(is).useDelimiter("\\A").next();
    } catch (NoSuchElementException e) {
    }
    return s;
  }

  public void fillJson(String sid, String id, String magic) {
    Gson gson = new Gson();

    PointsData pointsData = new PointsData(sid, id, magic);
    // Overwrites any previous body, so the latest call before execution wins.
    dataStr = gson.toJson(pointsData);
    Log.d("flipcat", "pointsDataStr filled");
  }
}
