/*
 * Adapter for the thread details list that takes its construction and its item list mItems from
 * ViewObjectAdapter and adds one lookup, which turns a comment id into an index into mItems by
 * scanning the rows in order.
 */
package com.solvonor.xinkaishi.activity.community.thread.detail;

import android.content.Context;

import com.solvonor.xinkaishi.activity.community.thread.detail.view.ViewDeepCommentObj;
import com.solvonor.xinkaishi.activity.community.thread.detail.view.ViewObject;
import com.solvonor.xinkaishi.activity.community.thread.detail.view.ViewObjectAdapter;
import com.solvonor.xinkaishi.activity.community.thread.detail.view.ViewParentCommentObj;
import com.solvonor.xinkaishi.bean.community.CommunityCommentDetails;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;

public class CommunityThreadDetailsAdapter extends ViewObjectAdapter {
  public CommunityThreadDetailsAdapter(final CommunityThreadDetailsFragment fragment,
                                       final Context context,
                                       final CommunityThreadDetails thread,
                                       final CommunityThreadDetailsFragment.OnFragmentInteractionListener listener) {
    super(fragment, context, thread, listener);
  }

  // Returns the position of the comment with the given id, or 0 if it is not in the list.
  public int find(String commentId) {
    int position = 0;
    // The position counts every row, including rows that are not comments, so the result can be
    // used directly as a list position.
    for (ViewObject item : mItems) {
      // Only parent and deep comment rows are compared, and every other row just advances the
      // position.
      if (item instanceof ViewParentCommentObj || item instanceof ViewDeepCommentObj) {
        // The unchecked cast depends on both comment row types holding a CommunityCommentDetails
        // in raw.
        ViewObject<CommunityCommentDetails> _item = (ViewObject<CommunityCommentDetails>) item;
        // commentId must not be null, or equals throws. For example, with rows [header, parent
        // "a", deep "b"], find("b") returns 2.
        if (commentId.equals(_item.raw.getComment().getId())) {
          return position;
        }
      }
      position++;
    }
    return 0;
  }
}
