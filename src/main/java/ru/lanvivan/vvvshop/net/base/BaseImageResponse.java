package ru.lanvivan.vvvshop.net.base;

/**
 * An image stored in a file: the shop front's image response serves the aggregator too.
 */
public class BaseImageResponse extends ru.ellenia.in.net.base.BaseImageResponse {

    public BaseImageResponse(String imageFilename) {
        super(imageFilename);
    }
}
