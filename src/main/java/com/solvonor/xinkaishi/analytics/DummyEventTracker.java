/*
 * Keeps analytics calls in memory instead of sending them, so code and tests can read what was
 * tracked through getEvents and getTimedEvents. timeEvent stores a START entry in a separate list,
 * and each later trackEvent with a matching name is stored as a STOP event rather than a plain
 * one. User, attribute and push calls do nothing.
 */
package com.solvonor.xinkaishi.analytics;

import com.solvonor.xinkaishi.bean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DummyEventTracker implements EventTracker{
    private List<DummyEvent> timedEvents = new ArrayList<DummyEvent>();
    private List<DummyEvent> events = new ArrayList<DummyEvent>();
    /**
     * timed holds START, STOP or null for an untimed event; properties stays null when the caller
     * gave none.
     */
    public class DummyEvent {
        public String name;
        public long time;
        public String timed;
        public HashMap<String, Object> properties;
        DummyEvent() {}
        DummyEvent(String name, long time) {
            this.name = name;
            this.time = time;
        }
        DummyEvent(String name, long time, HashMap<String, Object> properties) {
            this.name = name;
            this.time = time;
            this.properties = properties;
        }
        DummyEvent(String name, long time, String timed) {
            this.name = name;
            this.time = time;
            this.timed = timed;
        }
        public DummyEvent(String name, long time, String timed, HashMap<String, Object> properties) {
            this.name = name;
            this.time = time;
            this.timed = timed;
            this.properties = properties;
        }
    }
    @Override
    public void addUser(User user) {

    }

    @Override
    public void addUserAttribute(String key, Object value) {

    }

    @Override
    public void trackEvent(String name) {
        boolean hasEvent = false;
        // Timed entries are never removed, so every later event with this name becomes a STOP, and
        // a name timed twice adds two STOP events per call.
        for(DummyEvent event : timedEvents) {
            if(event.name.equals(name)) {
                events.add(new DummyEvent(name, System.currentTimeMillis(), "STOP"));
                hasEvent = true;
            }
        }
        if(!hasEvent) events.add(new DummyEvent(name, System.currentTimeMillis()));
    }

    @Override
    public void trackEvent(String name, HashMap<String, Object> properties) {
        boolean hasEvent = false;
        for(DummyEvent event : timedEvents) {
            if(event.name.equals(name)) {
                events.add(new DummyEvent(name, System.currentTimeMillis(), "STOP", properties));
                hasEvent = true;
            }
        }
        if(!hasEvent) events.add(new DummyEvent(name, System.currentTimeMillis(), properties));
    }

    @Override
    public void timeEvent(String name) {
        timedEvents.add(new DummyEvent(name, System.currentTimeMillis(), "START"));
    }

    @Override
    public void flush() {
        // Clears only recorded events; START entries remain, so later matching events are still
        // stored as STOP.
        events.clear();
    }

    @Override
    public void registerPush(String token) {

    }

    /**
     * Returns the live list, so callers see later additions and any change they make affects this
     * tracker.
     */
    public List<DummyEvent> getEvents() {
        return events;
    }

    public List<DummyEvent> getTimedEvents() {
        return timedEvents;
    }
}
