/*
 * Holds a fixed pair of long values, start and end. Only the constructor sets them, through
 * private setters, and no check compares start with end.
 */
package ixdevia.desaysportspatternts;

public class TimeInterval {
    private long end;
    private long start;

    public TimeInterval(long start, long end) {
    
        this.setEnd(end);
        this.setStart(start);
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
