/*
 * Implements EventTracker by sending events to a KaishiMixpanelAPI instance built from the stored
 * Context and the mixpanel_api_token string resource. Only the two trackEvent methods do work: the
 * one-argument form delegates with null properties, and the other converts the map to a JSONObject
 * before calling track. Every other override has an empty body.
 */
package com.solvonor.xinkaishi.app.analytics;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiMixPanel.KaishiMixpanelAPI;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.bean.user.UserDetails;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KSEventTracker implements EventTracker {

    private KaishiMixpanelAPI mApi;
    private Context context;

    public KSEventTracker(Context context) {
        this.context = context;
    }

    /**
     * The method is synchronized, so threads racing on the first call create a single instance,
     * and later calls return the cached mApi. The constructor's context must be non-null, since
     * getString runs on it at first use.
     */
    public synchronized KaishiMixpanelAPI getTracker() {
        // Lazy-load on first use
        if (mApi == null) {
            mApi = KaishiMixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_api_token));
        }
        return mApi;
    }

    /**
     * Like the other empty overrides below, this ignores its input and does nothing.
     */
    @Override
    public void reset() {

    }

    @Override
    public void setTracker(MixpanelAPI tracker) {

    }

    @Override
    public void addUser(User user) {

    }

    @Override
    public void addUserAttribute(String key, Object value) {

    }

    @Override
    public void trackEvent(String event) {
        trackEvent(event, null);
    }

    @Override
    public void trackEvent(String event, HashMap<String, Object> properties) {
        // json stays null when properties is null or empty; for example, trackEvent("X") reaches
        // here with null, so track receives no properties object.
        JSONObject json = null;
        if(properties != null && properties.size() > 0) {
            json = new JSONObject();
            for(Map.Entry<String, Object> entry:properties.entrySet()){
                // A put that throws is printed and skipped, so the remaining entries are still
                // added and the event is still tracked.
                try {
                    json.put(entry.getKey(), entry.getValue());
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

        getTracker().track(event, json);
    }

    @Override
    public void timeEvent(String event) {

    }

    @Override
    public void flush() {

    }

    @Override
    public void registerPush(String regId) {

    }

    @Override
    public void setHasConnectedDevice(boolean hasConnectedDevice) {

    }

    @Override
    public void alias(String distinctId) {

    }

    @Override
    public void activate(Context context) {

    }

    @Override
    public void trackUser(UserDetails userWrapper) {

    }

    @Override
    public void identify(String id) {

    }
}
