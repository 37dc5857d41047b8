/*
 * Renders one usage tips page. newInstance stores the page object directly on a new fragment,
 * onSaveInstanceState writes it to the bundle, and onCreate reads it back when the fragment is
 * recreated without it. onCreateView then fills in a title in the accent colour, a black first
 * description line, the main image, an optional second line and an optional overlay image tinted
 * with the accent colour.
 */
package com.velnenor.swr30.extension.chromecast.usagetips;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.swr30.extension.chromecast.R;
import com.velnenor.swr30.extension.chromecast.model.ThemeColorEnum;
import com.velnenor.swr30.extension.chromecast.model.UsageTipsPage;
import com.velnenor.swr30.extension.chromecast.util.ExtensionUtils;

/**
 * Fragment component for the UsageTipsActivity class
 * Receives a reference to the UsageTipsPage object and loads the information attached to it on the view
 */
public class UsageTipsFragment extends Fragment {

    private static final String BUNDLE_USAGE_PAGE_SERIALIZABLE_TAG = "usageTipsPage";
    private UsageTipsPage mUsageTipsPageInfo;

    public static Fragment newInstance(UsageTipsPage usageTipsInfoObject) {
        UsageTipsFragment fragment = new UsageTipsFragment();
        // The page is stored in a field, not in fragment arguments, so after the system recreates
        // the fragment the page exists only in the saved state.
        fragment.mUsageTipsPageInfo = usageTipsInfoObject;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the page here is what allows onCreate to restore it; without it, a recreated
        // fragment would have no page to show.
        outState.putSerializable(BUNDLE_USAGE_PAGE_SERIALIZABLE_TAG, mUsageTipsPageInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the field is still set, the fragment came from newInstance; if it is null, the
        // fragment was recreated and the page must be read from the saved bundle.
        if (mUsageTipsPageInfo == null) {
            mUsageTipsPageInfo = (UsageTipsPage) savedInstanceState.getSerializable(BUNDLE_USAGE_PAGE_SERIALIZABLE_TAG);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.smartband_talk_preference_usage_tips, container, false);
        // The colour is looked up once and used for both the title text and the overlay tint.
        int accentColor = ExtensionUtils.getThemeComponentColor(ThemeColorEnum.ACCENT);

        TextView title = (TextView) rootView.findViewById(R.id.smartband_talk_usage_tips_title);
        TextView descriptionLine1 = (TextView) rootView.findViewById(R.id.smartband_talk_usage_tips_text);
        TextView descriptionLine2 = (TextView) rootView.findViewById(R.id.smartband_talk_usage_tips_text_second_line);
        ImageView usageTipsImage = (ImageView) rootView.findViewById(R.id.smartbandtalk_usage_tip_image);
        ImageView usageTipsImageOverlay = (ImageView) rootView.findViewById(R.id.smartbandtalk_accent_collor_image);

        title.setText(mUsageTipsPageInfo.getTitle());
        title.setTextColor(accentColor);

        descriptionLine1.setText(mUsageTipsPageInfo.getDescription());
        descriptionLine1.setTextColor(Color.BLACK);

        usageTipsImage.setImageResource(mUsageTipsPageInfo.getImage());

        // The second description line is only shown when the page provides one
        if (!TextUtils.isEmpty(mUsageTipsPageInfo.getDescriptionSecondLine())) {
            descriptionLine2.setText(mUsageTipsPageInfo.getDescriptionSecondLine());
            descriptionLine2.setTextColor(Color.BLACK);
            descriptionLine2.setVisibility(View.VISIBLE);
        } else {
            descriptionLine2.setVisibility(View.GONE);
        }

        // Pages with an ID of 0 skip this step, so the overlay view keeps what the layout gives
        // it. For any other ID, a colour filter draws the overlay in the accent colour, so one
        // drawable can take on the theme colour.
        if (mUsageTipsPageInfo.getSecondImage() != UsageTipsActivity.USAGE_TIPS_PAGE_NO_IMAGE) {
            usageTipsImageOverlay.setImageResource(mUsageTipsPageInfo.getSecondImage());
            usageTipsImageOverlay.setColorFilter(accentColor);
        }
        return rootView;
    }
}
