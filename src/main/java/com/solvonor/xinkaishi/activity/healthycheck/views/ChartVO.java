/*
 * Wraps a list of HealthyBriefly records so the question list can show them as a chart row, always
 * tagged ViewType.Chart.
 */
package com.solvonor.xinkaishi.activity.healthycheck.views;

import com.solvonor.xinkaishi.bean.healthycheck.HealthyBriefly;

import java.util.List;

/**
 * 展示曲线图的ViewObject
 */
public class ChartVO extends QuestionsViewObject<List<HealthyBriefly>> {
    public ChartVO(List<HealthyBriefly> raw) {
        super(ViewType.Chart, raw);
    }
}
