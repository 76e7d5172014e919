/*
 * Tests the ShopReader and ItemsReader on shapes the server sends. In shop params an empty JSON
 * array stands for an absent object. Item actions arrive either as an array or as an object keyed
 * by id. A reply can be written to a cache file and read back later. TemporaryFolder gives each
 * test a fresh directory that is removed afterwards.
 */
package ru.ellenia.in.net;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import ru.ellenia.in.net.items.ItemsReader;
import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.net.shop.ShopReader;
import ru.ellenia.in.net.shop.ShopResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Wraps the given params JSON in a minimal shop body and returns the parsed Params object.
     */
    private static ShopResponse.ShopInfo.Params shopParams(String params) throws Exception {
        return new ShopReader().read("{\"info\":{\"sid\":\"flora\",\"params\":" + params + "}}", ShopResponse.class)
                .getInfo().getParams();
    }

    @Test
    public void shopLoyaltyAndCardPaymentSentAsPhpEmptyArrayAreAbsent() throws Exception {
        // An empty array sent where an object is expected must read as null, not fail.
        ShopResponse.ShopInfo.Params params = shopParams("{\"loyalty\":[],\"cardPayment\":[]}");
        assertNull(params.getLoyalty());
        assertNull(params.getCardPayment());

        // A real object is parsed field by field, and even an empty object {} gives a non-null
        // value.
        params = shopParams("{\"loyalty\":{\"url\":\"http://api.shop.example/loyalty\"},\"cardPayment\":{}}");
        assertEquals("http://api.shop.example/loyalty", params.getLoyalty().getUrl());
        assertNotNull(params.getCardPayment());
    }

    @Test
    public void itemActionsComeAsArrayOrMap() throws Exception {
        // The first item sends actions as an array; the second sends them as an object keyed by
        // "7".
        ItemsResponse response = new ItemsReader().read("{\"items\":["
                + "{\"id\":\"1\",\"actions\":[{\"title\":\"2 по цене 1\"}]},"
                + "{\"id\":\"2\",\"actions\":{\"7\":{\"title\":\"Скидка\"}}}]}",
                ItemsResponse.class);
        ItemsResponse.Item.Action fromArray = response.getItems()[0].getActions()[0];
        assertEquals("2 по цене 1", fromArray.getTitle());
        ItemsResponse.Item.Action fromMap = response.getItems()[1].getActions()[0];
        assertEquals("Скидка", fromMap.getTitle());
        // The one-entry map becomes a one-element array, and its key is not kept.
        assertEquals(1, response.getItems()[1].getActions().length);
    }

    @Test
    public void replyIsCachedInItsFileAndReadBack() throws Exception {
        // Nothing creates the json subfolder here, so neither the file nor its folder exists
        // before readToFile.
        String file = new File(folder.getRoot(), "json/items_parent_3.txt").getPath();
        ItemsReader reader = new ItemsReader();
        // A cache file that does not exist gives null rather than an exception.
        assertNull(reader.getResponse(file, ItemsResponse.class));

        String body = "{\"items\":[{\"id\":\"5\",\"name\":\"Пицца\",\"actions\":{\"1\":{\"title\":\"Акция\"}}}]}";
        // readToFile writes the stream to the file; getResponse then parses that file, and the
        // map-form actions come back as an array.
        reader.readToFile(file, new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), ItemsResponse.class);

        ItemsResponse cached = reader.getResponse(file, ItemsResponse.class);
        assertEquals("Пицца", cached.getItems()[0].getName());
        assertEquals("Акция", cached.getItems()[0].getActions()[0].getTitle());
    }
}
