/*
 * Background task that downloads one image URL to a local path derived from the URL's filename.
 * The constructor splits the URL into host and path. onPreExecute claims the URL in the activity's
 * shared urls collection or cancels itself if the URL is already there, and the completion and
 * both cancel callbacks remove it again. doInBackground opens the connection with an ImageReader
 * for the target file and requests the path; errors become the task's error message and a null
 * result.
 */
package ru.ellenia.in.net.image;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.ellenia.in.other.FlipcatUtils;
import ru.ellenia.in.ui.CommonActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class ImageTask extends LoadingTask<ImageResponse> implements NetConstants {

	private final String url;
	private final ImageConnection connection;
	private String host;
	private String path;
	public final ImageReceiver receiver;
	public final int messageId;
	private final CommonActivity activity;
	private final Context context;

	private final String filename;

	public ImageTask(Context context, ImageReceiver receiver, int messageId, final String url) {
		super(new WeakReference<Context>(context), receiver, messageId);
		this.receiver = receiver;
		this.messageId = messageId;
		this.context = context;
		this.url = url;
		activity = (CommonActivity) context;
		connection = new ImageConnection<ImageResponse>(activity);
		extractHostAndPath(url);
		filename = activity.getFullImagePath(FlipcatUtils.getFilename(url));
	}
	
	@Override
	protected void onPreExecute() {
		// Duplicate guard: a URL already in the shared collection makes this task cancel;
		// otherwise it is recorded so later tasks for it cancel.
		if (activity.urls.contains(url)) {
			cancel(true);
		} else {
			activity.urls.add(url);
		}
	}
	
	@Override
	protected void onCancelled(ImageResponse imageResponse) {
		super.onCancelled(imageResponse);
		activity.urls.remove(url);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		activity.urls.remove(url);
	}
	
	@Override
	protected void onPostExecute(ImageResponse imageResponse) {
		super.onPostExecute(imageResponse);
		activity.urls.remove(url);
	}
	
	@Override
	protected ImageResponse doInBackground(com.evtato.android.commons.auth.Params... arg0) {
		// A task cancelled in onPreExecute returns here without touching the network.
		if (isCancelled()) {
			return null;
		} else {
			// When filename is null nothing is downloaded and the result is null.
			if (filename != null) {
				return doTask(new ImageReader(filename), connection, new ImageResponse(filename));
			} else {
				return null;
			}
		}
	}

	protected ImageResponse doTask(ImageReader reader, ImageConnection conn, ImageResponse imageResponse) {
		if (conn != null) {
			try {
                // Opens a GET to the extracted host, then requests the extracted path.
                conn.open(reader, host, "GET", false);
                return conn.request(path, imageResponse);

            } catch (NetworkException e) {

				// Network failures get a localized generic message; any other exception passes on
				// its own message, which may be null.
				setErrorMsg(context.getResources().getString(R.string.network_error));
				AppLog.e("flipcat", e.getMessage());

			} catch (Exception e) {
				setErrorMsg(e.getMessage());
				AppLog.e("flipcat", e.getMessage());
			}
		}
        return null;
	}
	
	public void extractHostAndPath(String url) {
		final Pattern pattern = Pattern.compile("http://([^/]+)(/.+)$");
		final Matcher matcher = pattern.matcher(url);
		if (matcher.find()) {
			host = matcher.group(1);
			path = matcher.group(2);
		}
	}

}
