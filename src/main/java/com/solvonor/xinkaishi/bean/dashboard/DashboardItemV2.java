/*
 * Holds one dashboard item read from JSON: an id, category, prompt, frequency, action, text and
 * image fields, a choices array with a result array and an answer number, an explanation, a
 * creation time, a score detail and an extras object. Accessors are plain except getCategory,
 * which turns the stored category text into a Category carrying resource ids, and getImgUrl, which
 * gives a placeholder for a missing image. Items compare by id only, and updateExtras refreshes
 * the extras object in place.
 */
package com.solvonor.xinkaishi.bean.dashboard;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;

import java.io.Serializable;

public class DashboardItemV2 implements Serializable {

    /**
     * Defaults to empty so that equals and hashCode, which compare only this field, work on an
     * item built without an id.
     */
    @Expose
    @SerializedName("id")
    String id = "";

    /**
     * Raw category text as sent; getCategory matches it to the enum, and getAdviceCategory returns
     * it unchanged.
     */
    @Expose
    @SerializedName("category")
    String category;

    @Expose
    @SerializedName("prompt")
    String prompt = "";

    @Expose
    @SerializedName("frequency")
    String frequency;

    @Expose
    @SerializedName("action")
    String action;

    @Expose
    @SerializedName("title")
    String title = "";

    @Expose
    @SerializedName("content")
    String content = "";

    @Expose
    @SerializedName("imgUrl")
    String imgUrl = "";

    @Expose
    @SerializedName("choices")
    String[] choices;

    @Expose
    @SerializedName("result")
    int result[];

    @Expose
    @SerializedName("rightAnswer")
    int rightAnswer;

    @Expose
    @SerializedName("explanation")
    String explanation = "";

    /**
     * Starts non-null because updateExtras writes into this object instead of replacing it.
     */
    @Expose
    @SerializedName("extras")
    DashboardItemV2Extras extras = new DashboardItemV2Extras();

    @Expose
    @SerializedName("created")
    long created;

    @Expose
    @SerializedName("userScoreDetail")
    UserScoreDetail userScoreDetail;

    /**
     * No-arg constructor that Gson can use, so the field defaults above apply to keys missing from
     * the JSON.
     */
    public DashboardItemV2() {
    }

    /**
     * Builds an item with just content and choices; the choices array is kept by reference, not
     * copied.
     */
    public DashboardItemV2(String content, String[] choices) {
        this.content = content;
        this.choices = choices;
    }

    public String getId() {
        return id;
    }

    public DashboardItemV2 setId(String id) {
        this.id = id;
        return this;
    }

    /**
     * Compares the stored text to each constant name, ignoring case, and returns the first match.
     * It returns Other if nothing matches or the text is null, so "health" gives Health but
     * "Recipes" gives Other.
     */
    public Category getCategory() {
        for (Category category : Category.values())
            if (category.name().equalsIgnoreCase(this.category))
                return category;
        return Category.Other;
    }

    public String getAdviceCategory() {
        return category;
    }

    public DashboardItemV2 setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getPrompt() {
        return prompt;
    }

    public DashboardItemV2 setPrompt(String prompt) {
        this.prompt = prompt;
        return this;
    }

    public String getFrequency() {
        return frequency;
    }

    public DashboardItemV2 setFrequency(String frequency) {
        this.frequency = frequency;
        return this;
    }

    public String getAction() {
        return action;
    }

    public DashboardItemV2 setAction(String action) {
        this.action = action;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public DashboardItemV2 setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public DashboardItemV2 setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Returns the literal "img/url" when the stored URL is null or empty, so callers never get a
     * blank value from here.
     */
    public String getImgUrl() {
        return TextUtils.isEmpty(imgUrl) ? "img/url" : imgUrl;
    }

    public DashboardItemV2 setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    public String[] getChoices() {
        return choices;
    }

    public DashboardItemV2 setChoices(String[] choices) {
        this.choices = choices;
        return this;
    }

    public int[] getResult() {
        return result;
    }

    public DashboardItemV2 setResult(int[] result) {
        this.result = result;
        return this;
    }

    public int getRightAnswer() {
        return rightAnswer;
    }

    public DashboardItemV2 setRightAnswer(int rightAnswer) {
        this.rightAnswer = rightAnswer;
        return this;
    }

    public String getExplanation() {
        return explanation;
    }

    public DashboardItemV2 setExplanation(String explanation) {
        this.explanation = explanation;
        return this;
    }

    public DashboardItemV2Extras getExtras() {
        return extras;
    }

    public DashboardItemV2 setExtras(DashboardItemV2Extras extras) {
        this.extras = extras;
        return this;
    }

    public long getCreated() {
        return created;
    }

    public DashboardItemV2 setCreated(long created) {
        this.created = created;
        return this;
    }

    /**
     * Copies comment count, commented flag, comments, liked flag and like count from the given
     * extras into this item's own extras object. Any other fields and the object's identity stay
     * as they were, so anyone holding getExtras() sees the new values. The argument must not be
     * null.
     */
    public void updateExtras(DashboardItemV2Extras extras) {
        this.extras.setCommentsCount(extras.getCommentsCount());
        this.extras.setCommented(extras.isCommented());
        this.extras.setComments(extras.getComments());
        this.extras.setLiked(extras.isLiked());
        this.extras.setLikesCount(extras.getLikesCount());
    }

    /**
     * Equality rests on id alone, so two items with the same id but different content count as
     * equal; hashCode follows the same field.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DashboardItemV2 that = (DashboardItemV2) o;
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Each constant holds icon, background, title color and title resource ids. Other reuses
     * BabyDevelopment's resources, and Tips reuses the lifestyle icon with its own background,
     * color and title.
     */
    public enum Category {
        BabyDevelopment(R.drawable.icon_dashboard_baby, R.drawable.circle_dashboard_baby, R.color.dashboard_baby, R.string.baby_development_title),
        MotherDevelopment(R.drawable.icon_dashboard_mother, R.drawable.circle_dashboard_mother, R.color.dashboard_mother, R.string.mother_development_title),
        Parenting(R.drawable.icon_dashboard_parenting, R.drawable.circle_dashboard_parenting, R.color.dashboard_parenting, R.string.parenting_title),
        Article(R.drawable.icon_dashboard_article, R.drawable.circle_dashboard_article, R.color.dashboard_article, R.string.article_title),
        Health(R.drawable.icon_dashboard_health, R.drawable.circle_dashboard_health, R.color.dashboard_health, R.string.health_title),
        LifeStyle(R.drawable.icon_dashboard_lifestyle, R.drawable.circle_dashboard_lifestyle, R.color.dashboard_lifestyle, R.string.lifestyle_title),

        Tips(R.drawable.icon_dashboard_lifestyle, R.drawable.circle_dashboard_tips, R.color.dashboard_tips, R.string.tips_title),
        Nutrition(R.drawable.icon_dashboard_nutrition, R.drawable.circle_dashboard_nutrition, R.color.dashboard_nutrition, R.string.nutrition_title),
        Recipe(R.drawable.icon_dashboard_recipe, R.drawable.circle_dashboard_recipe, R.color.dashboard_recipe, R.string.recipe_title),
        FunFact(R.drawable.icon_dashboard_funfact, R.drawable.circle_dashboard_funfact, R.color.dashboard_funfact, R.string.fun_fact_title),
        Questionnaire(R.drawable.icon_dashboard_questionnaire, R.drawable.circle_dashboard_questionnaire, R.color.dashboard_questionnaire, R.string.questionnaire_title),
        Survey(R.drawable.icon_dashboard_survey, R.drawable.circle_dashboard_survey, R.color.dashboard_survey, R.string.survey_title),
        Other(R.drawable.icon_dashboard_baby, R.drawable.circle_dashboard_baby, R.color.dashboard_baby, R.string.baby_development_title);

        private int iconDrawable;
        private int bgDrawable;
        private int titleColor;
        private int title;

        Category(int iconDrawable, int bgDrawable, int titleColor, int title) {
            this.iconDrawable = iconDrawable;
            this.bgDrawable = bgDrawable;
            this.titleColor = titleColor;
            this.title = title;
        }

        public int getIconDrawable() {
            return iconDrawable;
        }

        public int getBgDrawable() {
            return bgDrawable;
        }

        public int getTitleColor() {
            return titleColor;
        }

        public int getTitle() {
            return title;
        }
    }

    /**
     * Separate from the community ContentType enum of the same name; because it is nested here,
     * code refers to it as DashboardItemV2.ContentType.
     */
    public enum ContentType {
        pregnancy,
        questionnaire,
        advice
    }

    public UserScoreDetail getUserScoreDetail() {
        return userScoreDetail;
    }

    public void setUserScoreDetail(UserScoreDetail userScoreDetail) {
        this.userScoreDetail = userScoreDetail;
    }
}
