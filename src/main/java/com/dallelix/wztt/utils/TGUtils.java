/*
 * Shares one Gson instance, made once, through defaultGson.
 */
package com.dallelix.wztt.utils;

import com.google.gson.Gson;

public class TGUtils {

    private static final Gson GSON = new Gson();

    public static Gson defaultGson() {
        return GSON;
    }
}
