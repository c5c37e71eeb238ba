/*
 * Wraps a string as a row tagged ViewType.Input.
 */
package com.solvonor.xinkaishi.activity.healthycheck.views;

/**
 * 输入的ViewObject
 */
public class InputVO extends QuestionsViewObject<String> {
    public InputVO(String raw) {
        super(ViewType.Input, raw);
    }
}
