/*
 * A dashboard card that turns a PregnancyNew into a titled list of child modules, one for each
 * news item, chosen by the item's type. init sets the title, then walks newList and adds an
 * article, audio note, audio progress or video image module built by the matching Provider. Every
 * audio child is also kept in a list that getAudioList returns.
 */
package com.solvonor.xinkaishi.activity.dashboard.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.NomalViewProvider;
import com.solvonor.xinkaishi.bean.PregnancyNew;
import com.solvonor.xinkaishi.bean.PregnancyNewItem;

import java.util.ArrayList;
import java.util.List;

public class PregnancyNewsModule extends RelativeLayout {

    public PregnancyNewsModule(Context context) {
        this(context, null);
    }

    public PregnancyNewsModule(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PregnancyNewsModule(Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
    }

    private LinearLayout container;
    private TextView title;
    /**
     * Each instance has its own providers; init calls get(getContext()) on them to obtain a child
     * module for every matching item.
     */
    private ArticleModule.Provider articleModue = new ArticleModule.Provider();
    private AudioNoteModule.Provider audioModue = new AudioNoteModule.Provider();
    private AudioProgressModule.Provider audioProgressModue = new AudioProgressModule.Provider();
    private VideoImageModule.Provider videoModue = new VideoImageModule.Provider();

    private List<AudioProgressModule> audioList = new ArrayList<>();


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = (LinearLayout) findViewById(R.id.module_pregnancynews_container);
        title = (TextView) findViewById(R.id.module_pregnancynews_title);
    }

    public PregnancyNewsModule init(PregnancyNew pregnancyNews, AudioProgressModule.AudioPlayAction action){
        // Cleared before the null checks, so a null PregnancyNew or an empty newList leaves
        // getAudioList empty.
        audioList.clear();
        if(pregnancyNews==null) return this;
        title.setText(pregnancyNews.name);
        List<PregnancyNewItem> newList = pregnancyNews.newList;
        if(newList == null || newList.isEmpty())return this;
        for (PregnancyNewItem item : newList) {
            // Items with a null or empty type are skipped, and so are types that match none of the
            // four strings below.
            if(TextUtils.isEmpty(item.type))continue;
            if("article".equals(item.type)){
                container.addView(articleModue.get(getContext()).init(item));
            }else if("audio_note".equals(item.type)){
                // The audio_note provider also returns an AudioProgressModule, so both audio kinds
                // are tracked in audioList. Example: types [article, audio_note, "", video_image]
                // add three children and one audioList entry.
                AudioProgressModule module = audioModue.get(getContext()).init(item, action);
                container.addView(module);
                audioList.add(module);
            }else if("audio_progress".equals(item.type)){
                AudioProgressModule module = audioProgressModue.get(getContext()).init(item,action);
                container.addView(module);
                audioList.add(module);
            }else if("video_image".equals(item.type)){
                // Video modules get the same play action as the audio ones but are not added to
                // audioList.
                container.addView(videoModue.get(getContext()).init(item,action));
            }
        }
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Returns the field itself rather than a copy, so the next init clears what a caller is
     * holding.
     */
    public List<AudioProgressModule> getAudioList(){
        return audioList;
    }

    public static class Provider extends NomalViewProvider<PregnancyNewsModule>{
        public Provider() {
            super(R.layout.module_pregnancynews);
        }
    }
}
