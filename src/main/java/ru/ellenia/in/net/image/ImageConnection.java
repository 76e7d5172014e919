/*
 * Downloads an image through the base image connection: callers may add query parameters with set,
 * then call request, which sends them to the given path and builds the result as an instance of
 * the passed response's runtime class.
 */
package ru.ellenia.in.net.image;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.net.base.BaseImageConnection;
import ru.ellenia.in.ui.CommonActivity;

public class ImageConnection<T extends ImageResponse> extends BaseImageConnection {

	DefaultParams params = new DefaultParams();

	public ImageConnection(CommonActivity activity) {
        super(activity);
	}

	public ImageResponse request(String path, ImageResponse response) throws NetworkException
	{
		  // Only the class of the passed response is used here, not the object itself; the
		  // returned value is cast back to ImageResponse.
		  return  (ImageResponse) sendRequestWithCheck(params, path, response.getClass());
	}
	
	 public void set(@NotNull String key, @NotNull String val) {
		params.set(key, val);
	 }
	 
}
