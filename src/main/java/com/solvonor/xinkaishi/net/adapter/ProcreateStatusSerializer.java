/*
 * Gson adapter that stores a ProcreateStatus as its enum ordinal. Reading turns the JSON integer
 * back into the constant at that position, and writing emits the ordinal, so the JSON values
 * depend on the declaration order of ProcreateStatus.
 */
package com.solvonor.xinkaishi.net.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.solvonor.xinkaishi.bean.user.ProcreateStatus;

import java.lang.reflect.Type;

public class ProcreateStatusSerializer implements JsonSerializer<ProcreateStatus>, JsonDeserializer<ProcreateStatus> {

    @Override
    public ProcreateStatus deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        int rtn = jsonElement.getAsInt();

        // Out-of-range numbers such as -1 or values().length fall back to unset instead of
        // throwing ArrayIndexOutOfBoundsException.
        if (rtn < 0 || rtn >= ProcreateStatus.values().length)
            return ProcreateStatus.unset;

        return ProcreateStatus.values()[rtn];
    }

    @Override
    public JsonElement serialize(ProcreateStatus procreateStatus, Type type, JsonSerializationContext jsonSerializationContext) {
        int ordinal = procreateStatus.ordinal();
        return new JsonPrimitive(ordinal);
    }
}
