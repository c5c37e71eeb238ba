package com.solvonor.xinkaishi.bean.dashboard;

import java.io.Serializable;

/**
 * One choice of a questionnaire or survey result: its text and the share of votes in percent;
 * bold marks the user's own choice.
 */
public class Answer implements Serializable {

    private final String text;
    private final double percent;
    /**
     * false until setBold is called; the constructor leaves it unset.
     */
    private boolean bold;

    public Answer(String text, double percent) {
        this.text = text;
        this.percent = percent;
    }

    public String getText() {
        return text;
    }

    public double getPercent() {
        return percent;
    }

    public boolean isBold() {
        return bold;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public Answer setBold(boolean bold) {
        this.bold = bold;
        return this;
    }
}
