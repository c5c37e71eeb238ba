/*
 * Declares the analytics operations the app calls: event tracking with optional property maps,
 * event timing, flushing, user identity and attributes, push registration and device-connection
 * state. KSEventTracker implements it, but only its two trackEvent methods send anything; the
 * other methods there have empty bodies.
 */
package com.solvonor.xinkaishi.app.analytics;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.bean.user.UserDetails;

import java.util.HashMap;

public interface EventTracker {

	public abstract void reset();

	public abstract void setTracker(MixpanelAPI tracker);

	public abstract void trackEvent(String event);

    public abstract void trackEvent(String event, HashMap<String, Object> properties);

	public abstract void timeEvent(String event);

	public abstract void flush();

	public abstract void setHasConnectedDevice(boolean hasConnectedDevice);

	public abstract void alias(String distinctId);

	void trackUser(UserDetails userWrapper);

	void activate(Context context);

	void registerPush(String regId);

    void addUser(User user);

    void addUserAttribute(String key, Object value);

    void identify(String id);
}
