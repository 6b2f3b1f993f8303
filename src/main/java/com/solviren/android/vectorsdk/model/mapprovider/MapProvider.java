/*
 * Enumerates the supported map providers, each carrying its API key, client id, app id, template
 * id and name strings. ofName maps a name string back to its constant.
 */
package com.solviren.android.vectorsdk.model.mapprovider;

public enum MapProvider {

    TOM_TOM("YOUR_TOM_TOM_API_KEY", "YOUR_TOM_TOM_CLIENT_ID", "YOUR_TOM_TOM_APP_ID", "8182", "3"),
    OSM("YOUR_OSM_API_KEY", "YOUR_OSM_CLIENT_ID", "YOUR_OSM_APP_ID", "6060", "4");

    private final String mApiKey;
    private final String mAppId;
    private final String mClientId;
    private final String mName;
    private final String mTemplateId;

    /**
     * Arguments are taken as key, client id, app id, template id, name, so each constant lists the
     * client id before the app id.
     */
    MapProvider(String apikey, String clientId, String appId, String templateId, String name) {
        mApiKey = apikey;
        mClientId = clientId;
        mAppId = appId;
        mTemplateId = templateId;
        mName = name;
    }

    /**
     * Compares against OSM first, then TOM_TOM; any other string, including null, gives null, so
     * "4" gives OSM and "3" gives TOM_TOM.
     */
    public static MapProvider ofName(String mapMatchingProvider) {
        if (OSM.getName().equals(mapMatchingProvider)) {
            return OSM;
        } else {
            return TOM_TOM.getName().equals(mapMatchingProvider) ? TOM_TOM : null;
        }
    }

    public final String getApiKey() {
        return mApiKey;
    }

    public final String getAppId() {
        return mAppId;
    }

    public final String getClientId() {
        return mClientId;
    }

    public final String getName() {
        return mName;
    }

    public final String getTemplateId() {
        return mTemplateId;
    }
}
