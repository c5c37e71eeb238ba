/*
 * Kinds of rows in a thread's detail list; each row object declares one.
 */
package com.solvonor.xinkaishi.activity.community.thread.detail.view;

public enum ViewType {
        contentV2, pictures,link, questionnaire, parentComment, toolbar, deepComment
}
