/*
 * Defines the analytics operations the app calls: identify a user, set user attributes, record
 * plain, property-carrying and timed events, flush, and register push.
 */
package com.solvonor.xinkaishi.analytics;

import com.solvonor.xinkaishi.bean.User;

import java.util.HashMap;

public interface EventTracker {

    public void addUser(User user);
    public void addUserAttribute(String key, Object value);
    public void trackEvent(String name);
    public void trackEvent(String name, HashMap<String, Object> properties);
    public void timeEvent(String name);
    public void flush();
    public void registerPush(String token);

}
