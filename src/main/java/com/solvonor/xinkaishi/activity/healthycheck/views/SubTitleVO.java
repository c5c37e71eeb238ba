/*
 * Wraps a string as a row tagged ViewType.Subtitle.
 */
package com.solvonor.xinkaishi.activity.healthycheck.views;

/**
 * 子标题的ViewObject
 */
public class SubTitleVO extends QuestionsViewObject<String> {
    public SubTitleVO(String raw) {
        super(ViewType.Subtitle, raw);
    }
}
