/*
 * Pairs SQL selection placeholders with their arguments in a JSON object keyed by column name.
 */
package com.melvaren.lib.modservice.converter;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WhereArgsJsonBuilder {
    public static JSONObject buildJsonArgs(String selection, String[] selectionArgs) {

        JSONObject args = new JSONObject();

        // An empty selection or null arguments give an empty object.
        if (TextUtils.isEmpty(selection) || selectionArgs == null) {
            return args;
        }

        // Each "column = ?" match takes the next argument in order, so "name = ? AND id=?" with
        // ["a","7"] gives {"name":"a","id":"7"}. The loop stops when matches run out.
        Pattern pattern = Pattern.compile("(\\w+)\\s*=\\s*\\?");
        Matcher matcher = pattern.matcher(selection);

        for (String arg : selectionArgs) {
            if (!matcher.find()) {
                break;
            }

            try {
                args.put(matcher.group(1), arg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return args;
    }
}
