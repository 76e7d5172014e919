/*
 * Result of an image download, keyed by the local image filename; it counts as successful exactly
 * when no error is set, and that error text is the failure message.
 */
package ru.ellenia.in.net.image;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.ellenia.in.net.base.BaseImageResponse;

public class ImageResponse extends BaseImageResponse implements Serializable{

	public ImageResponse(String imageFilename)
	{
		super(imageFilename);
	}
	
	@Override
	public boolean isSuccess() {
        boolean success = (getError() == null);
        return success;
	}
	
	@Override
	@Nullable
	public String getErrorMessage() {
		return getError();
	}

}
