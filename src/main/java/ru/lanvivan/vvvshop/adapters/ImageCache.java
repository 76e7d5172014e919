/*
 * Specialises Cache to String keys and Bitmap values, keeping each cached bitmap only through a
 * WeakReference.
 */
package ru.lanvivan.vvvshop.adapters;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

public class ImageCache<K extends String, V extends Bitmap> extends Cache<K,V> {

    @Override
    protected WeakReference<V> createReference(V value) {
        return new WeakReference<V>(value);
    }

}
