package com.solvonor.xinkaishi.app;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own analytics project, sent through the Mixpanel library under its own token, apart
 * from the MixpanelEventTracker's project.
 */
public class KaishiMixPanel {

    /**
     * One instance per token; events go to the MixpanelAPI of that token.
     */
    public static class KaishiMixpanelAPI {

        /**
         * Token to wrapper; read and filled only inside the synchronized getInstance, so each
         * token gets one wrapper.
         */
        private static final Map<String, KaishiMixpanelAPI> sInstances = new HashMap<>();

        private final MixpanelAPI mixpanel;

        private KaishiMixpanelAPI(MixpanelAPI mixpanel) {
            this.mixpanel = mixpanel;
        }

        public static synchronized KaishiMixpanelAPI getInstance(Context context, String token) {
            KaishiMixpanelAPI instance = sInstances.get(token);
            if (instance == null) {
                // The application context, since the wrapper is kept for the life of the process
                // and must not hold an activity.
                instance = new KaishiMixpanelAPI(MixpanelAPI.getInstance(context.getApplicationContext(), token));
                sInstances.put(token, instance);
            }
            return instance;
        }

        /**
         * properties may be null.
         */
        public void track(String eventName, JSONObject properties) {
            // Sent to the project of the token this wrapper was made for.
            mixpanel.track(eventName, properties);
        }
    }
}
