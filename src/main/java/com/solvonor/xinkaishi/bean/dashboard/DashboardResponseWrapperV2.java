/*
 * Models the dashboard response: Gson fills lists of journal prompts, content, post-pregnancy
 * content, questionnaires, tidbits, advice, news, action items and banners, plus a recipe, baby
 * size and two scores. Beyond plain accessors, getJournalPromptItems filters journals down to
 * known prompt types, getNextJournalPrompt picks the first prompt not recorded in the weekly or
 * permanent records, getItem finds content by category, and two methods split questionnaires by
 * category. getJournalPromptItems writes its filtered list back into journals, so
 * getNextJournalPrompt and getJournals called afterwards see only the kept items.
 */
package com.solvonor.xinkaishi.bean.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.PregnancyNew;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.nutrition.Recipe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DashboardResponseWrapperV2 implements Serializable {

    @Expose
    @SerializedName("journals")
    List<DashboardItemV2> journals = new ArrayList<>();

    @Expose
    @SerializedName("contents")
    List<DashboardItemV2> contents = new ArrayList<>();

    @Expose
    @SerializedName("postPregnancyContents")
    List<DashboardItemV2> postPregnancyContents = new ArrayList<>();

    @Expose
    @SerializedName("questionnaires")
    List<DashboardItemV2> questionnaires = new ArrayList<>();

    @Expose
    @SerializedName("tidbits")
    List<DashboardItemV2> tidbits = new ArrayList<>();

    /**
     * Has no initializer, so it is null when the key is absent; babySize below behaves the same.
     */
    @Expose
    @SerializedName("recipe")
    Recipe recipe;

    @Expose
    @SerializedName("topPostDetails")
    List<CommunityThreadDetails> popularDiscussions = new ArrayList<>();

    @Expose
    @SerializedName("advice")
    List<DashboardItemV2> advices = new ArrayList<>();

    /**
     * The JSON key is newsList, while the field and its getter use newList.
     */
    @Expose
    @SerializedName("newsList")
    List<PregnancyNew> newList=new ArrayList<>();

    @Expose
    @SerializedName("babySize")
    BabySize babySize;
    @Expose
    @SerializedName("actionItems")
    List<ActionItem> actionItems= new ArrayList<>();

    /**
     * No SerializedName, so Gson reads it under the field name todayAdvice; with no initializer it
     * stays null when absent.
     */
    @Expose
    public List<TodayAdvice> todayAdvice;


    /**
     * Read under the field name banners and left null when absent; getBanners returns it as is, so
     * callers must check for null.
     */
    @Expose
    private List<ActionItem> banners;

    /**
     * Primitive, so a missing key leaves 0; babyScore below behaves the same.
     */
    @Expose
    public int bodyScore;

    @Expose
    public int babyScore;


    public List<DashboardItemV2> getJournals() {
        return journals;
    }

    public DashboardResponseWrapperV2 setJournals(List<DashboardItemV2> journals) {
        this.journals = journals;
        return this;
    }

    public List<DashboardItemV2> getContents() {
        return contents;
    }

    public List<PregnancyNew> getNewList() {
        return newList;
    }

    public DashboardResponseWrapperV2 setContents(List<DashboardItemV2> contents) {
        this.contents = contents;
        return this;
    }

    public List<DashboardItemV2> getPostPregnancyContents() {
        return postPregnancyContents;
    }

    public DashboardResponseWrapperV2 setPostPregnancyContents(List<DashboardItemV2> postPregnancyContents) {
        this.postPregnancyContents = postPregnancyContents;
        return this;
    }

    public List<DashboardItemV2> getQuestionnaires() {
        return questionnaires;
    }

    public DashboardResponseWrapperV2 setQuestionnaires(List<DashboardItemV2> questionnaires) {
        this.questionnaires = questionnaires;
        return this;
    }

    public List<DashboardItemV2> getTidbits() {
        return tidbits;
    }

    public DashboardResponseWrapperV2 setTidbits(List<DashboardItemV2> tidbits) {
        this.tidbits = tidbits;
        return this;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public DashboardResponseWrapperV2 setRecipe(Recipe recipe) {
        this.recipe = recipe;
        return this;
    }
    public BabySize getBabySize() {
        return babySize;
    }

    public DashboardResponseWrapperV2 setBabySize(BabySize babySize) {
        this.babySize = babySize;
        return this;
    }

    /**
     * Keeps each item whose action is non-null and maps to a PromptType other than Other, then
     * replaces journals with the kept list, so the unfiltered list is gone after the first call.
     * For example, three items whose actions map to a known type, to Other and are null leave one
     * item. A null journals is returned as null.
     */
    public List<DashboardItemV2> getJournalPromptItems() {
        if (journals != null) {
            List<DashboardItemV2> goodItems = new ArrayList<>(journals.size());
            for (DashboardItemV2 item : journals) {
                if (item.getAction() != null && DashboardDailyRecord.PromptType.getPrompt(item.getAction()) != DashboardDailyRecord.PromptType.Other) {
                    goodItems.add(item);
                }
            }
            journals = goodItems;
        }
        return journals;
    }

    public DashboardResponseWrapperV2 setJournalPromptItems(List<DashboardItemV2> journalPromptItems) {
        this.journals = journalPromptItems;
        return this;
    }



    /**
     * Returns the first journal item with a known prompt type whose id is in neither the weekly
     * nor the permanent prompt ids, but only while the daily record's prompt ids are empty; once
     * that list holds any id, the daily test fails for every item and the result is null. A null
     * journals list or record throws NullPointerException.
     */
    public DashboardItemV2 getNextJournalPrompt(DashboardDailyRecord dailyRecord, DashboardWeeklyRecord weekRecord, DashboardPermanentRecord permRecord) {
        for (DashboardItemV2 item : journals) {
            if (DashboardDailyRecord.PromptType.getPrompt(item.getAction()) != DashboardDailyRecord.PromptType.Other
                    && dailyRecord.getPromptIds().isEmpty()
                    && !weekRecord.getPromptIds().contains(item.getId())
                    && !permRecord.getPromptIds().contains(item.getId())
                    ) {
                return item;
            }
        }
        return null;
    }

    /**
     * Searches postPregnancyContents when isPostPregnancy is true and contents otherwise,
     * returning the first item whose category is the same enum constant, or null if none is. With
     * several matches, the order of the JSON list decides which one wins.
     */
    public DashboardItemV2 getItem(boolean isPostPregnancy, DashboardItemV2.Category category) {
        if (isPostPregnancy) {
            for (DashboardItemV2 item : postPregnancyContents) {
                if (item.getCategory() == category) {
                    return item;
                }
            }
            return null;
        } else {
            for (DashboardItemV2 item : contents) {
                if (item.getCategory() == category) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Builds a new list on each call from the questionnaires whose category is Survey, leaving the
     * field untouched; nothing matching gives an empty list, not null.
     */
    public List<DashboardItemV2> getSurveyItems() {
        List<DashboardItemV2> surveyItems = new ArrayList<>();
        for (DashboardItemV2 questionnaire : questionnaires) {
            if (questionnaire.getCategory() == DashboardItemV2.Category.Survey) {
                surveyItems.add(questionnaire);
            }
        }
        return surveyItems;
    }

    /**
     * Same filter as getSurveyItems, for the Questionnaire category.
     */
    public List<DashboardItemV2> getQuestionnaireItems() {
        List<DashboardItemV2> questionnaireItems = new ArrayList<>();
        for (DashboardItemV2 questionnaire : questionnaires) {
            if (questionnaire.getCategory() == DashboardItemV2.Category.Questionnaire) {
                questionnaireItems.add(questionnaire);
            }
        }
        return questionnaireItems;
    }

    public List<CommunityThreadDetails> getPopularDiscussions() {
        return popularDiscussions;
    }

    public DashboardResponseWrapperV2 setPopularDiscussions(List<CommunityThreadDetails> popularDiscussions) {
        this.popularDiscussions = popularDiscussions;
        return this;
    }

    public List<DashboardItemV2> getAdvices() {
        return advices;
    }

    public DashboardResponseWrapperV2 setAdvices(List<DashboardItemV2> advices) {
        this.advices = advices;
        return this;
    }

    public List<ActionItem> getActionItems() {
        return actionItems;
    }

    public List<ActionItem> getBanners() {
        return banners;
    }
}
