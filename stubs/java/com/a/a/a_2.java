package com.a.a;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for the obfuscated JSON library's entry point (not served by any registry under this
 * name): parses a JSON array, with org.json doing the work.
 */
public class a_2 {

    public static b_2 parseArray(String text) throws JSONException {
        return new b_2(new JSONArray(text));
    }
}
