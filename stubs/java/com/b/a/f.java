package com.b.a;

import com.google.gson.Gson;

/**
 * Stand-in for the obfuscated JSON-to-object mapper (not served by any registry under this name):
 * hands on to the real Gson.
 */
public class f {

    private final Gson gson = new Gson();

    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
