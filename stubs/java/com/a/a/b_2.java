package com.a.a;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for the obfuscated JSON library's array (not served by any registry under this name):
 * the elements of a parsed JSON array, each given back as JSON text.
 */
public class b_2 {

    private final JSONArray array;

    b_2(JSONArray array) {
        this.array = array;
    }

    public int size() {
        return array.length();
    }

    public String getString(int index) throws JSONException {
        return array.get(index).toString();
    }
}
