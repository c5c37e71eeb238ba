/*
 * Gson adapter that maps a OneZero wrapper to and from a JSON number. On read, the integer 1 sets
 * raw to true and any other integer, such as 0, 2 or -1, sets it to false; on write, raw becomes 1
 * or 0.
 */
package com.solvonor.xinkaishi.net.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.solvonor.xinkaishi.util.gson.OneZero;

import java.lang.reflect.Type;

public class OneZeroBooleanSerializer implements JsonSerializer<OneZero>, JsonDeserializer<OneZero> {

    @Override
    public OneZero deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        OneZero oneZero = new OneZero();
        // getAsInt also reads a quoted number such as "1", but throws for a non-numeric value.
        oneZero.raw = jsonElement.getAsInt() == 1;
        return oneZero;
    }

    @Override
    public JsonElement serialize(OneZero oneZero, Type type, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(oneZero.raw ? 1 : 0);
    }
}
