/*
 * Part of the stand-in for the app's backend: the fields of each bean the app parses with Gson, with their
 * defaults (beans.json: "" for text, "0" for numbers kept as text, false, [], nested beans as "@Name"), so an
 * answer carries every field even where the state has no value for it.
 */
package com.belteno.ccb.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class Beans {
    private static final JsonObject TEMPLATES;

    static {
        try (Reader in = new InputStreamReader(Beans.class.getResourceAsStream("beans.json"), StandardCharsets.UTF_8)) {
            TEMPLATES = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("beans.json", e);
        }
    }

    private Beans() {
    }

    /** The bean's defaults overlaid with the given values (extra keys kept). */
    static JsonObject of(String cls, JsonObject values) {
        JsonObject o = blank(cls, 0);
        if (values != null) for (Map.Entry<String, JsonElement> e : values.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    static JsonObject of(String cls, Object... kv) {
        return of(cls, J.o(kv));
    }

    private static JsonObject blank(String cls, int depth) {
        JsonObject t = TEMPLATES.getAsJsonObject(cls);
        JsonObject o = new JsonObject();
        if (t == null) return o;
        for (Map.Entry<String, JsonElement> e : t.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsString().startsWith("@")) {
                o.add(e.getKey(), depth < 2 ? blank(v.getAsString().substring(1), depth + 1) : new JsonObject());
            } else {
                o.add(e.getKey(), v.deepCopy());
            }
        }
        return o;
    }
}
