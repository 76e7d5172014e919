/*
 * Converts Date values to and from text with the pattern dd-MM-yyyy HH:mm:ss.
 */
package com.evtato.android.commons.db;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DateConverter implements ObjectConverter<Date, String> {
    public static final String DATE_FORMAT = "dd-MM-yyyy";
    public static final String TIME_FORMAT = "HH:mm:ss";
    public static final String DATE_TIME_FORMAT = DATE_FORMAT + " " + TIME_FORMAT;

    @Override
    public String serialize(@NotNull Date object) {
        // A fresh formatter per call, so none is shared across threads; it uses the default locale
        // and time zone.
        return new SimpleDateFormat(DATE_TIME_FORMAT).format(object);
    }

    @Override
    public Date deserialize(@Nullable String datetimeStr) {
        Date result = null;
        // Null or empty text yields null; non-empty text that does not match the pattern throws a
        // RuntimeException wrapping the ParseException.
        if (datetimeStr != null && datetimeStr.length() != 0) {
        try {
            result = new SimpleDateFormat(DATE_TIME_FORMAT).parse(datetimeStr);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }}
        return result;
    }
}
