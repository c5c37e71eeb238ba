/*
 * Assembles the rows shown in community thread lists. Header view objects are placed at the front
 * of the same list as the thread items.
 */
package com.solvonor.xinkaishi.domain;

import android.support.annotation.NonNull;

import com.solvonor.xinkaishi.activity.community.thread.main.list.ViewObjHotTopic;
import com.solvonor.xinkaishi.activity.community.thread.main.list.ViewTopSpace;
import com.solvonor.xinkaishi.activity.community.thread.main.recommend.RecommendLayout;
import com.solvonor.xinkaishi.activity.community.topic.main.view.ViewObjTopicSection;
import com.solvonor.xinkaishi.bean.community.CommunityCategory;
import com.solvonor.xinkaishi.bean.community.CommunityThread;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.community.CommunityThreadsList;
import com.solvonor.xinkaishi.bean.community.IdolPostDetailsList;
import com.solvonor.xinkaishi.bean.community.topic.Topic;
import com.solvonor.xinkaishi.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class CommunityDomain {

    /**
     * Starts from the curated threads for the category, then prepends the hot and essence threads,
     * then a hot-topic row if any hot topics exist, then a top spacer. Each step inserts at index
     * 0, so the final order is spacer, hot topics, top threads, curated threads. The list returned
     * by getCuratedThreadsList is changed and then returned.
     */
    public List<CommunityThreadDetails> buildThreadList(@NonNull CommunityThreadsList communityThreadsList,
            CommunityCategory selectedCategory) {
        List<CommunityThreadDetails> filteredThreadList = communityThreadsList.getCuratedThreadsList(selectedCategory);
        List<CommunityThreadDetails> topThreadsList = communityThreadsList.hotAndEssenceItems;
        if (!CollectionUtil.isEmpty(topThreadsList)) {
            CollectionUtil.loopList(topThreadsList, new CollectionUtil.Func<CommunityThreadDetails>() {
                @Override
                public void every(CommunityThreadDetails communityThreadDetails) {
                    CommunityThread thread = communityThreadDetails.getThread();
                    if (thread != null) {
                        thread.showOnTop = true;
                    }
                }
            });
            // Only the final top thread is marked as the last hot one, marking where the top block
            // ends; this is skipped if that item has no thread.
            CommunityThread lastThread = topThreadsList.get(topThreadsList.size() - 1).getThread();
            if (lastThread != null) {
                lastThread.setLastHot(true);
            }
            filteredThreadList.addAll(0, topThreadsList);
        }
        if (!CollectionUtil.isEmpty(communityThreadsList.hotTopics)) {
            ViewObjHotTopic hotTopic = new ViewObjHotTopic(communityThreadsList.hotTopics);
            filteredThreadList.add(0, hotTopic);
        }
        ViewTopSpace topSpace = new ViewTopSpace();
        filteredThreadList.add(0, topSpace);
        return filteredThreadList;
    }

    /**
     * Header rows are added only on the first fetch: the hot-users header always, then a
     * followed-topics section when followTopics is non-empty. Later fetches return only the post
     * items, with no header rows.
     */
    public List<CommunityThreadDetails> buildRecommendsList(IdolPostDetailsList list, boolean firstTimeFetch,
            List<Topic> followTopics) {
        List<CommunityThreadDetails> returnList = new ArrayList<>();
        if (firstTimeFetch) {
            RecommendLayout.RecommendHeader header = new RecommendLayout.RecommendHeader(list.hotUsers);
            returnList.add(header);

            if (!CollectionUtil.isEmpty(followTopics)) {
                ViewObjTopicSection section = new ViewObjTopicSection(followTopics);
                returnList.add(section);
            }
        }
        returnList.addAll(list.items);
        return returnList;
    }
}
