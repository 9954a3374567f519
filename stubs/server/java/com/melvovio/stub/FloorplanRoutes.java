package com.melvovio.stub;

import org.json.JSONObject;

/**
 * Stand-in for where the backend keeps the floor plans' images: points the sample plans' "${stub}" image
 * urls (stubs/server/data/files, served by {@link WebRoutes}) at this server.
 */
public class FloorplanRoutes {

    public static void register(StandInServer server) throws Exception {
        String root = server.getBaseUrl().replace("/api/", "");
        for (JSONObject map : server.rows("map")) {
            map.put("imageurl", map.optString("imageurl").replace("${stub}", root));
        }
    }
}
