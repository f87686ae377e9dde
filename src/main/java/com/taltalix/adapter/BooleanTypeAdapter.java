/*
 * Turns a JSON value into a Boolean for Gson, accepting real booleans, numbers and text. It never
 * returns null: a missing or JSON-null value reads false. A number counts as true when its int
 * value is non-zero, so 2 is true and 0 false. Text counts as true only when it is "true" in any
 * case or "1" after trimming, so " TRUE " gives true and "yes" gives false.
 */
package com.taltalix.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/** Reads the server's booleans, which come as true/false, 1/0 or their text. */
public class BooleanTypeAdapter implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return false;
        }
        // An object or array is not a primitive, and Gson's getAsJsonPrimitive throws for it.
        JsonPrimitive value = json.getAsJsonPrimitive();
        if (value.isBoolean()) {
            return value.getAsBoolean();
        }
        if (value.isNumber()) {
            return value.getAsInt() != 0;
        }
        String text = value.getAsString().trim();
        return text.equalsIgnoreCase("true") || text.equals("1");
    }
}
