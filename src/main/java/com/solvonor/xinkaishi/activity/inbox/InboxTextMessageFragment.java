/*
 * Shows one text inbox message full-screen with selectable content. newInstance stores the message
 * in the fragment's arguments. onViewCreated reads it back and fills the title bar and text, or
 * leaves through a back press when the arguments hold no message.
 */
package com.solvonor.xinkaishi.activity.inbox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.selectabletext.SelectableTextHelper;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.bean.InboxMessageDetails;

public class InboxTextMessageFragment extends Fragment {
    /**
     * The argument key under which newInstance stores the message and onViewCreated reads it.
     */
    private static final String KEY_INBOX_TEXT_MESSAGE = "key_inbox_text_message";
    private InboxMessageDetails inboxMessageDetails;
    private TitleBar mTitleBar;
    private TextView mContent;
    private SelectableTextHelper mSelectableTextHelper;

    public InboxTextMessageFragment() {
    }

    /**
     * The message goes into the arguments Bundle as a Serializable, so it is restored with the
     * fragment and onViewCreated can read it.
     */
    public static InboxTextMessageFragment newInstance(InboxMessageDetails inboxMessageDetails) {
        InboxTextMessageFragment fragment = new InboxTextMessageFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_INBOX_TEXT_MESSAGE, inboxMessageDetails);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inbox_text_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are found before the message is read, so both branches below can use them.
        findViews(view);

        inboxMessageDetails = (InboxMessageDetails) getArguments().getSerializable
                (KEY_INBOX_TEXT_MESSAGE);

        // Without a message there is nothing to show, so the fragment leaves through the
        // activity's back handling.
        if (inboxMessageDetails == null) {
            getActivity().onBackPressed();
        } else {

            mTitleBar.setCenterText(inboxMessageDetails.getTitle());
            mTitleBar.setLeftSectionOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            mContent.setText(inboxMessageDetails.getContent());

            // Makes the content selectable, with a selection highlight color, 20 dp cursor handles
            // and a handle color.
            mSelectableTextHelper =  new SelectableTextHelper.Builder(mContent)
                    .setSelectedColor(getResources().getColor(R.color.selected_blue))
                    .setCursorHandleSizeInDp(20)
                    .setCursorHandleColor(getResources().getColor(R.color.cursor_handle_color))
                    .build();
        }
    }

    private void findViews(View view) {
        mTitleBar = (TitleBar)view.findViewById(R.id.layout_header);
        mContent = (TextView) view.findViewById(R.id.text);
    }
}
