/*
 * Tests how JsonReader maps a JSON body onto a response class. A date string becomes a Date in one
 * of two forms, a calendar day or a time of day. A server "error" field is surfaced through
 * AbstractResponse, and a malformed body is wrapped in ResponseErrorException with its cause kept.
 * The stream overload and the string overload of read are both used.
 */
package com.evtato.android.commons.net;

import android.app.Application;

import com.evtato.android.commons.net.json.JsonReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonReaderTest {

    /**
     * Minimal response type: the reader fills the fields by name, and success means only that no
     * error field came back.
     */
    public static class DatedResponse implements AbstractResponse {
        String error;
        Date day;
        Date time;

        @Override
        public boolean isSuccess() {
            return error == null;
        }

        @Override
        public String getErrorMessage() {
            return error;
        }
    }

    /**
     * The text is encoded as UTF-8 bytes so that the stream overload sees exactly the characters
     * the string overload would.
     */
    private static DatedResponse read(String json) throws ResponseErrorException {
        return new JsonReader<DatedResponse>().read(
                new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), DatedResponse.class);
    }

    @Test
    public void readsDatesAsDayOrTimeOfDay() throws Exception {
        DatedResponse response = read("{\"day\":\"2015-03-08\",\"time\":\"14:30\"}");
        Calendar c = Calendar.getInstance();
        c.setTime(response.day);
        assertEquals(2015, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(8, c.get(Calendar.DAY_OF_MONTH));
        // "14:30" carries no date, so only the hour and minute fields are checked: 14 and 30.
        c.setTime(response.time);
        assertEquals(14, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, c.get(Calendar.MINUTE));
        assertTrue(response.isSuccess());
    }

    @Test
    public void carriesTheServersError() throws Exception {
        // The string overload is used here, and the Cyrillic message must come back unchanged.
        DatedResponse response = new JsonReader<DatedResponse>().read("{\"error\":\"Нет такого магазина\"}", DatedResponse.class);
        assertEquals("Нет такого магазина", response.getErrorMessage());
    }

    @Test
    public void malformedBodyGivesResponseErrorException() {
        try {
            // The array is never closed, so parsing stops in the middle of a value.
            read("{\"day\": [1, 2");
            fail("a malformed body must not be read");
        } catch (ResponseErrorException expected) {
            // A non-null cause shows that the parser's own exception was kept inside
            // ResponseErrorException.
            assertTrue(expected.getCause() != null);
        }
    }
}
