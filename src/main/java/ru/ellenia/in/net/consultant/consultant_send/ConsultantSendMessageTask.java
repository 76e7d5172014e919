/*
 * Posts one consultant message and parses the reply in the background. fillJson must run before
 * the task executes, because it builds the JSON body from the message, sid, name and the model's
 * stamp and stores it in dataStr. doTask opens the connection and takes the endpoint URI from it,
 * then sends the body itself with an Apache HTTP client POST and reads a 200 reply through the
 * reader. Any other status or a caught failure ends with null after logging and, except for
 * not-modified, an error text.
 */
package ru.ellenia.in.net.consultant.consultant_send;

import android.content.Context;

import com.google.gson.Gson;
import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.ellenia.in.ui.CommonActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class ConsultantSendMessageTask extends LoadingTask<ConsultantSendMessageResponse> implements NetConstants {

	public final CommonResultReceiver receiver;
	private final ConsultantSendMessageConnection connection;
	private final Context context;

    private String dataStr;

	public ConsultantSendMessageTask(Context context, CommonResultReceiver receiver) {
		super(new WeakReference<Context>(context), receiver, R.string.loading);
		this.receiver = receiver;
		this.context = context;
        // The context must be a CommonActivity, or this cast throws ClassCastException.
        connection = new ConsultantSendMessageConnection((CommonActivity) context);
      }


    @Override
	protected void onPreExecute() {
	}


    @Override
	protected ConsultantSendMessageResponse doInBackground(Params... args) {
        ConsultantSendMessageReader reader = new ConsultantSendMessageReader();
		return doTask(reader, connection, new ConsultantSendMessageResponse());
	}

	protected ConsultantSendMessageResponse doTask(ConsultantSendMessageReader reader, ConsultantSendMessageConnection connection, ConsultantSendMessageResponse response) {
		if (connection != null) {
			try {
				connection.open(reader, "api.shop.example", "POST", false);

                // The message is posted as a JSON body built by fillJson
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(connection.getURI("/api/consultant_message"));
                // Only dataStr forms the UTF-8 body. The connection's own parameters, such as its
                // stamp, are not attached to this POST, and the stamp travels inside the JSON
                // instead.
                StringEntity se = new StringEntity(dataStr, "UTF8");

                post.setEntity(se);
                HttpResponse httpResponse = httpClient.execute(post);
                final int statusCode = httpResponse.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    return reader.read(inputStream, ConsultantSendMessageResponse.class);
                } else {
                    // A non-200 status such as 500 becomes an IOException caught below. Its text,
                    // "Incorrect status code 500 for url ...", is then set as the error message.
                    throw new IOException("Incorrect status code " + statusCode + " for url " + post.getURI());
                }
			} catch (NotModifiedException e) {
				// A not-modified reply sets no error text, and the method still returns null.
				AppLog.e("flipcat", e.getMessage());
			} catch (NetworkException e) {
				// Network failures set the localized network_error string rather than the
				// exception text.
				setErrorMsg(context.getResources().getString(R.string.network_error));
				AppLog.e("flipcat", e.getMessage());
			} catch (Exception e) {
				setErrorMsg(e.getMessage());
				AppLog.e("flipcat", e.getMessage());
			}
		}
		return null;
	}

    public void fillJson (String message, String sid, String name) {
        ConsultantSendMessageData consultantSendMessageData;

        Gson gson = new Gson();
        consultantSendMessageData = new ConsultantSendMessageData (message, sid, name, FlipcatModel.getInstance().stamp);
        // This overwrites any earlier body, so only the last fillJson call before execution is
        // sent.
        dataStr = gson.toJson(consultantSendMessageData);

        AppLog.d("flipcat", "orderDataStr=" + consultantSendMessageData);
    }

}
