/*
 * Wraps a HealthyQuesBean as a question row; the caller picks the question's ViewType.
 */
package com.solvonor.xinkaishi.activity.healthycheck.views;

import com.solvonor.xinkaishi.bean.healthycheck.HealthyQuesBean;

/**
 * 问答的ViewObject
 */
public class QuestionVO extends QuestionsViewObject<HealthyQuesBean> {
    public QuestionVO(ViewType viewType, HealthyQuesBean raw) {
        super(viewType, raw);
    }
}
