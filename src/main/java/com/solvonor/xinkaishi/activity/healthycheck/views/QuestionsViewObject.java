/*
 * Base for every row in the question list: a ViewType for choosing how to draw the row, its raw
 * content and an optional answer.
 */
package com.solvonor.xinkaishi.activity.healthycheck.views;

import com.solvonor.xinkaishi.bean.healthycheck.HealthyDetail;

public abstract class QuestionsViewObject<T> {

    public QuestionsViewObject(ViewType viewType, T raw) {
        this.viewType = viewType;
        this.raw = raw;
    }

    public T raw;

    public ViewType viewType;

    /**
     * The constructor does not set this, so it stays null until a caller assigns it.
     */
    public HealthyDetail answer;

}
