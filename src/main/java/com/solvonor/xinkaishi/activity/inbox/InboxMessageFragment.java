/*
 * Shows one inbox message passed in as serialized InboxMessageDetails: a subject, a body, an
 * optional image and an optional link card. Taps on the image or the link card are forwarded as
 * URLs to the host activity, which must implement OnFragmentInteractionListener. The listener
 * exists only between onAttach and onDetach, so taps outside that window do nothing. If the
 * details are missing, the fragment navigates back immediately instead of rendering.
 */
package com.solvonor.xinkaishi.activity.inbox;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.InboxMessageDetails;

public class InboxMessageFragment extends Fragment {

    /**
     * Bundle key for the serialized details; newInstance writes it and onViewCreated reads it.
     */
    private static final String KEY_INBOX_MESSAGE = "key_inbox_message";

    /**
     * Read from the arguments in onViewCreated; the click listeners read it again later to get the
     * current URLs.
     */
    private InboxMessageDetails inboxMessageDetails;

    private OnFragmentInteractionListener mListener;

    TextView txtTitle;
    ImageView headerBackButton;
    TextView headerRightText;

    ImageView promotionImage;
    TextView promotionTitle;
    TextView promotionBody;

    View promotionLinkContainer;
    TextView promotionLinkTitle;
    TextView promotionLinkDesc;
    TextView promotionLinkUrl;
    ImageView promotionLinkImage;

    /**
     * The host decides how to open the URL from the image or the link card.
     */
    public interface OnFragmentInteractionListener {
        void onLinkClicked(String url);
    }

    /**
     * The details are stored in the arguments as a Serializable, so they are restored with the
     * fragment rather than kept only in memory.
     */
    public static InboxMessageFragment newInstance(InboxMessageDetails details) {
        InboxMessageFragment fragment = new InboxMessageFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_INBOX_MESSAGE, details);
        fragment.setArguments(args);
        return fragment;
    }

    public InboxMessageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inbox_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        txtTitle.setText(R.string.inbox);
        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // INVISIBLE rather than GONE hides the right header text but keeps its space, so the
        // header layout does not shift.
        headerRightText.setVisibility(View.INVISIBLE);

        inboxMessageDetails = (InboxMessageDetails) getArguments().getSerializable(KEY_INBOX_MESSAGE);
        // With no details, the fragment backs out and skips all the binding below.
        if (inboxMessageDetails == null) {
            getActivity().onBackPressed();
        } else {
            // TextUtils.isEmpty treats null and "" alike, so either value removes the image from
            // the layout with GONE.
            if (TextUtils.isEmpty(inboxMessageDetails.getImgUrl())) {
                promotionImage.setVisibility(View.GONE);
            } else {
                promotionImage.setVisibility(View.VISIBLE);
                // Picasso loads the image asynchronously and shows icon_no_image if the load
                // fails.
                KaishiApp.getPicasso()
                        .load(inboxMessageDetails.getImgUrl())
                        .error(R.drawable.icon_no_image)
                        .into(promotionImage);
                // The image gets a click listener only when it has a separate link URL; otherwise
                // taps on it do nothing.
                if (!TextUtils.isEmpty(inboxMessageDetails.getImgLinkUrl())) {
                    promotionImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onLinkClicked(inboxMessageDetails.getImgLinkUrl());
                            }
                        }
                    });
                }
            }

            // The subject and description are set directly with no empty check, unlike the image
            // and link fields.
            promotionTitle.setText(inboxMessageDetails.getSubject());
            promotionBody.setText(inboxMessageDetails.getDescription());
            // The link card is shown only when a link URL exists; its title and description are
            // set even if they are empty.
            if (!TextUtils.isEmpty(inboxMessageDetails.getLinkUrl())) {
                promotionLinkContainer.setVisibility(View.VISIBLE);
                promotionLinkTitle.setText(inboxMessageDetails.getLinkTitle());
                promotionLinkDesc.setText(inboxMessageDetails.getLinkDescription());
                promotionLinkUrl.setText(inboxMessageDetails.getLinkUrl());
                String imgPath = inboxMessageDetails.getLinkImgUrl();
                if (!TextUtils.isEmpty(imgPath)) {
                    // The thumbnail is scaled to 80 by 80 and centre-cropped, with icon_add_link
                    // shown while it loads. Without a thumbnail URL, the view keeps whatever image
                    // the layout gives it.
                    KaishiApp.getPicasso()
                            .load(imgPath)
                            .resize(80, 80)
                            .centerCrop()
                            .placeholder(R.drawable.icon_add_link)
                            .into(promotionLinkImage);
                }
                // The whole container is the tap target, so the title, description, URL and
                // thumbnail all open the same link.
                promotionLinkContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onLinkClicked(inboxMessageDetails.getLinkUrl());
                        }
                    }
                });
            } else {
                // GONE removes the card's space entirely when there is no link.
                promotionLinkContainer.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The header IDs here differ from the ones InboxFragment uses for its own header.
     */
    private void findViews(View view) {
        headerBackButton = (ImageView) view.findViewById(R.id.header_left_image);
        txtTitle = (TextView) view.findViewById(R.id.main_title);
        headerRightText = (TextView) view.findViewById(R.id.header_right_text);

        promotionImage = (ImageView) view.findViewById(R.id.promotion_image);
        promotionTitle = (TextView) view.findViewById(R.id.promotion_title);
        promotionBody = (TextView) view.findViewById(R.id.promotion_body);

        promotionLinkContainer = view.findViewById(R.id.promotion_link_container);
        promotionLinkTitle = (TextView) view.findViewById(R.id.promotion_link_title);
        promotionLinkDesc = (TextView) view.findViewById(R.id.promotion_link_description);
        promotionLinkUrl = (TextView) view.findViewById(R.id.promotion_link_url);
        promotionLinkImage = (ImageView) view.findViewById(R.id.promotion_link_image);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement the interface, the cast fails and is rethrown as a
            // ClassCastException that names the host.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, link taps see a null listener and are ignored.
        mListener = null;
    }
}
