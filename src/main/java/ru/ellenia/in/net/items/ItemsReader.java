/*
 * Parses catalog JSON into an ItemsResponse through the base JSON reader, with two custom Gson
 * deserializers for fields whose JSON shape varies. An action list may arrive as an array or as an
 * object keyed by name. An action parameter may arrive as an object or as an array. Each is
 * reduced to one Java shape before the response is built.
 */
package ru.ellenia.in.net.items;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.evtato.android.commons.net.ResponseErrorException;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.net.base.BaseJSONReader;

/**
 * Парсит валидный json, формирует копию ответа
 */

public class ItemsReader extends BaseJSONReader<ItemsResponse> {

    /**
     * Built once when the class loads and shared by every reader; the unmodifiable wrapper keeps
     * that shared map from changing.
     */
    private static final Map<Type, JsonDeserializer> MY_MAP = createMap();

    private static Map<Type, JsonDeserializer> createMap() {

        Map<Type, JsonDeserializer> map = new HashMap();
        map.put(ItemsResponse.Item.ActionParam.class, new ParamDeserializer());
        map.put(ItemsResponse.Item.Action[].class, new ActionsDeserializer());
        return Collections.unmodifiableMap(map);
    }

    public ItemsReader() {

        super(MY_MAP);
    }

    @Override
    public ItemsResponse read(@NotNull InputStream is, @NotNull Type type) throws ResponseErrorException {

        // Both read overloads only delegate; the custom handling comes from the map passed to the
        // base class.
        return super.read(is, type);
    }

    @Override
    public ItemsResponse read(@NotNull String src, @NotNull Type type) throws ResponseErrorException {

        return super.read(src, type);
    }

    private static class ActionsDeserializer implements JsonDeserializer<ItemsResponse.Item.Action[]> {

        @Override
        public ItemsResponse.Item.Action[] deserialize(JsonElement json, Type typeOfT,
                                                       JsonDeserializationContext context) throws JsonParseException {

            // A fresh Gson carries none of the registered deserializers, so fields inside each
            // Action are parsed with Gson's defaults.
            Gson gson = new Gson();
            ItemsResponse.Item.Action action;
            ItemsResponse.Item.Action actionArray[];

            // Array form: elements are parsed in order, so [{...},{...}] gives a two-element
            // array.
            if(json.isJsonArray()) {
                ArrayList<ItemsResponse.Item.Action> array = new ArrayList<ItemsResponse.Item.Action>();
                JsonArray rootJson = json.getAsJsonArray();
                Iterator it = rootJson.iterator();
                while(it.hasNext()){
                    JsonElement actionJson = (JsonElement) it.next();
                    action = gson.fromJson(actionJson,ItemsResponse.Item.Action.class);
                    array.add(action);
                }
                actionArray = array.toArray(new ItemsResponse.Item.Action[array.size()]);
            } else {
                // Object form: the keys are dropped and only the values become actions, so
                // {"a":{...},"b":{...}} yields two actions.
                Type type = new TypeToken<Map<String, ItemsResponse.Item.Action>>() {
                }.getType();
                Map<String, ItemsResponse.Item.Action> actionsMap = gson.fromJson(json, type);
                actionArray = actionsMap.values().toArray(new ItemsResponse.Item.Action[actionsMap.values().size()]);
            }

            return actionArray;

        }

    }

    private static class ParamDeserializer implements JsonDeserializer<ItemsResponse.Item.ActionParam> {

        @Override
        public ItemsResponse.Item.ActionParam deserialize(JsonElement json, Type typeOfT,
                                                          JsonDeserializationContext context) throws JsonParseException {

            ItemsResponse.Item.ActionParam param;

            // A JSON array here, including an empty [], yields a null param instead of a Gson
            // error from reading an array as an object.
            if(json.isJsonArray()) {
                param = null;
            } else {
                Gson gson = new Gson();
                param = gson.fromJson(json, ItemsResponse.Item.ActionParam.class);
            }

            return param;

        }

    }

}
