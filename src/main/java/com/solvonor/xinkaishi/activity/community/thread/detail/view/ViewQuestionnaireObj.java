/*
 * Renders a community thread's questionnaire as one list row. getView reuses or inflates the row,
 * asks the provider for an InvestigationModule, and makes that module the only child of the row's
 * container. The module is given the thread's questionnaire item, re-keyed to the thread's id, and
 * the global dashboard permanent record, or a blank record when none is set. It is also given a
 * callback that redraws the module whenever the module reports an update.
 */
package com.solvonor.xinkaishi.activity.community.thread.detail.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.OnFragmentInteractionListenerImpl;
import com.solvonor.xinkaishi.activity.community.thread.detail.CommunityThreadDetailsFragment;
import com.solvonor.xinkaishi.activity.dashboard.module.InvestigationModule;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.bean.dashboard.DashboardPermanentRecord;
import com.solvonor.xinkaishi.util.Global;

/**
 * Item object for a thread's questionnaire
 */
public class ViewQuestionnaireObj extends ViewObject<CommunityThreadDetails> {
    /**
     * Asked for a module with the current context on every getView call, so each bind initialises
     * whatever module it returns.
     */
    private InvestigationModule.Provider surveyModuleProvider = new InvestigationModule.Provider();
    private final CommunityThreadDetailsFragment.OnFragmentInteractionListener listener;

    public ViewQuestionnaireObj(CommunityThreadDetailsFragment.OnFragmentInteractionListener listener, CommunityThreadDetails communityThreadDetails) {
        super(ViewType.questionnaire, communityThreadDetails);
        this.listener = listener;
    }


    @Override
    public View getView(Context context, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row: inflate one and cache its holder in
        // the tag, so later binds of a recycled row skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_community_thread_questionnaire, null);
            holder = new ViewHolder();
            holder.findViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DashboardPermanentRecord permRecord = Global.getDashboardPermanentRecord();
        // Falling back to an empty record means init always gets a non-null record, even before
        // any global record is set.
        if(permRecord == null){
            permRecord = new DashboardPermanentRecord();
        }


        DashboardItemV2 questionnaire = raw.getThread().getQuestionnNaire();
        //The ID for thread is under CommunityThread, if we get
        //the thread questionnaire, make it same as parent
        questionnaire.setId(raw.getThread().getId());
        final InvestigationModule questionnaireModule = surveyModuleProvider.get(context);
        questionnaireModule.setCommunityThreadInfo(raw);
        // The callback points back at this same module, so an update reported by the module
        // redraws it in place without rebinding the row.
        questionnaireModule.init(questionnaire, permRecord, new OnFragmentInteractionListenerImpl() {
            @Override
            public void onModuleUpdated() {
                questionnaireModule.updateView();
            }
        }, false);
        // A recycled row still holds the module from its earlier bind, so the container is cleared
        // first; without this, modules would pile up in one row.
        holder.threadQuestionnaireModuleContainer.removeAllViews();
        holder.threadQuestionnaireModuleContainer.addView(questionnaireModule);

        return convertView;
    }

    /**
     * Caches the row's container lookup; stored in the row's tag by getView.
     */
    private class ViewHolder {
        FrameLayout threadQuestionnaireModuleContainer;

        public void findViews(View rootView){
            threadQuestionnaireModuleContainer = (FrameLayout) rootView.findViewById(R.id.questionnaire_module);

        }
    }
}
