/*
 * Holds one questionnaire question as JSON-mapped text plus its list of answer choices, with
 * setters that chain.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionnNaire implements Serializable {

    @SerializedName("content")
    @Expose
    String content;
    @SerializedName("choices")
    @Expose
    List<String> choices = new ArrayList<>();

    public QuestionnNaire() {
    }

    /**
     * Stores the given list itself, so later changes to it show through getChoices; passing null
     * replaces the empty default with null.
     */
    public QuestionnNaire(String content, List<String> choices) {
        this.content = content;
        this.choices = choices;
    }

    public String getContent() {
        return content;
    }

    public QuestionnNaire setContent(String content) {
        this.content = content;
        return this;
    }

    public List<String> getChoices() {
        return choices;
    }

    public QuestionnNaire setChoices(List<String> choices) {
        this.choices = choices;
        return this;
    }
}
