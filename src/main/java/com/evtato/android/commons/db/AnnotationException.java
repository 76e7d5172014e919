/*
 * Unchecked wrapper for reflection failures while mapping annotated fields.
 */
package com.evtato.android.commons.db;

public class AnnotationException extends RuntimeException {

    public AnnotationException(Exception e) {
        super(e);
    }

}
