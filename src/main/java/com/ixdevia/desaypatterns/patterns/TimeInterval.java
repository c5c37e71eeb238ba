/*
 * Fixed pair of start and end timestamps that getHistorySportsList passes to new Date, set once
 * through the constructor.
 */
package com.ixdevia.desaypatterns.patterns;

public class TimeInterval {

    private long end;
    private long start;

    /**
     * Arguments are start then end. Nothing checks that start precedes end.
     */
    public TimeInterval(long start, long end) {
        setEnd(end);
        setStart(start);
    }

    private void setEnd(long end) {
        this.end = end;
    }

    public long getEnd() {
        return end;
    }

    private void setStart(long start) {
        this.start = start;
    }

    public long getStart() {
        return start;
    }

}
