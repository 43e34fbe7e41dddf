// Stand-in for the IronSource SDK's service-data callback.
package com.ironsource.sdk.service;

import org.json.JSONObject;

public interface d_2 {
    void a(JSONObject serviceData);
}
