package com.bravovio.ad;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.bravovio.ad.modules.ApiSitesResult;
import com.bravovio.web.ResponseCallback;
import com.sysato.game.sdk.api.LoginApi;
import com.sysato.game.sdk.utils.LogUtils;

/**
 * Ties the ads to the game's server: setTcadId fetches the ad sites config of the game's tcad id
 * and hands it to AdConfigure, and the ad slots report what they received, showed and had clicked.
 */
public class AdStatistics {
    private static String sTcadId;

    public static void init(Context context) {
        AdConfigure.setApplicationContext(context.getApplicationContext());
    }

    /**
     * Keeps the id and asks the server for its ad sites config, which becomes AdConfigure's default
     * config when it comes. When the server can't be reached, the config stays as it was.
     */
    public static void setTcadId(Context context, String tcadId) {
        sTcadId = tcadId;
        LoginApi.request("ad/sites", LoginApi.params("tcad_id", tcadId), null, ApiSitesResult.class, 0,
                new ResponseCallback() {
                    @Override
                    public String onResponse(int what, Bundle headers, Object result) {
                        if (result instanceof ApiSitesResult) {
                            AdConfigure.setAdSites(null, (ApiSitesResult) result);
                        } else {
                            LogUtils.log("AdStatistics no ad sites for " + tcadId);
                        }
                        return null;
                    }
                });
    }

    public static void reportShow(String key, String vendorName, int type, String position) {
        report("show", key, vendorName, type, position, true);
    }

    public static void reportReceive(String key, String vendorName, int type, String position, boolean ok) {
        report("receive", key, vendorName, type, position, ok);
    }

    public static void reportClick(String key, String vendorName, int type, String position) {
        report("click", key, vendorName, type, position, true);
    }

    private static void report(String event, String key, String vendorName, int type, String position, boolean ok) {
        LoginApi.request("ad/report", LoginApi.params("tcad_id", sTcadId, "event", event, "key", key,
                "vendor", vendorName, "type", String.valueOf(type), "position", position, "ok", String.valueOf(ok)),
                null, JSONObject.class, 0, null);
    }
}
