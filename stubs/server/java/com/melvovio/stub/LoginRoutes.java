package com.melvovio.stub;

import org.json.JSONObject;

/** Stand-in for the backend's sign-in (registrant/login): the registrant of the e-mail address signs in
 *  with the password of its row in the server-only table "accounts". */
public class LoginRoutes {

    public static void register(StandInServer server) {
        server.route("registrant/login", p -> {
            String email = p.get("email");
            for (JSONObject account : server.rows("accounts")) {
                if (account.optString("email").equalsIgnoreCase(email) && account.optString("password").equals(p.get("password"))) {
                    for (JSONObject registrant : server.rows("registrant")) {
                        if (registrant.optString("email").equalsIgnoreCase(email)) {
                            PubNubRoutes.signedIn(registrant.optString("eventid"), registrant.optString("id"));
                            return new JSONObject().put("registrant", registrant).put("logintype", "loginenabled");
                        }
                    }
                }
            }
            throw new StandInServer.ApiError(401, "Incorrect login");
        });
    }
}
