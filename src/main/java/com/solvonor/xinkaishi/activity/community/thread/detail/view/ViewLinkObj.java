/*
 * Shows a thread's link as text in a reusable list row, and opens it in an in-app web page when
 * tapped. getView inflates the row only when no recycled view is given. It keeps the found
 * TextView in a holder stored as the view's tag, and on later calls reads the holder back from
 * that tag. Each call sets both the text and a new click listener, so a recycled row always opens
 * the URL of the thread it was last bound to.
 */
package com.solvonor.xinkaishi.activity.community.thread.detail.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.community.thread.detail.CommunityThreadDetailsFragment;
import com.solvonor.xinkaishi.activity.webview.WebViewActivity;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;

public class ViewLinkObj extends ViewObject<CommunityThreadDetails> {

    private CommunityThreadDetailsFragment.OnFragmentInteractionListener listener;

    public ViewLinkObj(CommunityThreadDetailsFragment.OnFragmentInteractionListener listener, CommunityThreadDetails raw) {
        super(ViewType.link, raw);
        this.listener = listener;
    }

    @Override
    public View getView(final Context context, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_community_thread_link, null);
            viewHolder = new ViewHolder();
            viewHolder.findViews(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The URL is captured in a final local, so the click listener opens the link read at bind
        // time rather than a later value.
        final String linkUrl = raw.getThread().getLink();
        viewHolder.threadLinkUrl.setText(linkUrl);
        viewHolder.threadLinkUrl.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {

                // The Intent is built with the context passed to this bind, and the URL travels as
                // a string extra under "url_extra".
                Intent gotoWebPage = new Intent(context, WebViewActivity.class);
                gotoWebPage.putExtra("url_extra", linkUrl);

                context.startActivity(gotoWebPage);
            }
        });

        return convertView;
    }

    private class ViewHolder {

        TextView threadLinkUrl;

        public void findViews(View view) {
            threadLinkUrl = (TextView) view.findViewById(R.id.thread_link_url);
        }

    }
}
