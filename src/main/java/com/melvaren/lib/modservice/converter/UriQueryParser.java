/*
 * Turns a URI's query string into a key-to-value map, decoding each key and value and stripping
 * all spaces.
 */
package com.melvaren.lib.modservice.converter;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class UriQueryParser {

    /**
     * A URI without a query gives an empty map. Input "a=1&b&c=x=y" gives a=1, b="" and c="x=y",
     * because only the first "=" splits. Empty segments are skipped, and a repeated key keeps its
     * last value.
     */
    public static Map<String, String> parseQuery(Uri uri) {

        Map<String, String> queryMap = new HashMap<>();

        String queryStr = uri.getEncodedQuery();

        if (queryStr != null) {

            queryStr = queryStr.replace(" ", "");

            String[] queries = queryStr.split("&");
            if (queries != null && queries.length != 0) {
                for (String kv : queries) {
                    String[] kvSplit = kv.split("=", 2);
                    if (kvSplit != null && kvSplit.length == 2) {
                        queryMap.put(Uri.decode(kvSplit[0]).replace(" ", ""), Uri.decode(kvSplit[1]).replace(" ", ""));
                    } else if (kvSplit != null && kvSplit.length > 0 && !kvSplit[0].isEmpty()) {
                        queryMap.put(Uri.decode(kvSplit[0]).replace(" ", ""), "");
                    }
                }
            }
        }

        return queryMap;

    }

}
