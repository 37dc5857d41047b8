/*
 * Shows the usage tips as swipeable pages. onCreate builds the page list from string and drawable
 * resources, passes it to a pager adapter, and keeps a page indicator in step with the selected
 * page. On Lollipop and later it also tints the action bar and status bar with theme colours. The
 * options menu adds a cast route button and an open-source licence item. The cast manager's UI
 * counter is incremented in onResume and decremented in onPause.
 */
package com.velnenor.swr30.extension.chromecast.usagetips;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.libraries.cast.companionlibrary.cast.BaseCastManager;
import com.velnenor.swr30.extension.chromecast.ApplicationData;
import com.velnenor.swr30.extension.chromecast.R;
import com.velnenor.swr30.extension.chromecast.model.ThemeColorEnum;
import com.velnenor.swr30.extension.chromecast.model.UsageTipsPage;
import com.velnenor.swr30.extension.chromecast.util.CustomIndicator;
import com.velnenor.swr30.extension.chromecast.util.ExtensionUtils;
import com.velnenor.swr30.extension.chromecast.util.OSSDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to display tips about how to use the application, it consists of views that has a
 * formatted text, a position indicator and an image representing functionality
 */
public class UsageTipsActivity extends ActionBarActivity {

    /**
     * This value means "no overlay image"; UsageTipsFragment compares a page's second image ID
     * against it to decide whether to set the overlay.
     */
    public static final int USAGE_TIPS_PAGE_NO_IMAGE = 0;
    /**
     * Used when a page has no second text line; the fragment hides the second description view
     * when it gets an empty string.
     */
    public static final String USAGE_TIPS_PAGE_NO_TEXT_STRING = "";
    private PagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private CustomIndicator mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the title and an up arrow; a tap on the arrow arrives in onOptionsItemSelected
            // as android.R.id.home.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            // Window.setStatusBarColor exists only from API 21, so all of the tinting is kept
            // behind this version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ExtensionUtils.getThemeComponentColor(ThemeColorEnum.PRIMARY)));
                getWindow().setStatusBarColor(ExtensionUtils.getThemeComponentColor(ThemeColorEnum.PRIMARY_DARK));
            }
        }

        mViewPager = (ViewPager) findViewById(R.id.usage_tips_view_pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getUsageTipsPages(), getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // The listener is registered before mIndicator is assigned below, so the null check covers
        // any callback that comes in before that.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mIndicator != null) {
                    mIndicator.setIndex(position);
                }
            }
        });

        mIndicator = ((CustomIndicator) findViewById(R.id.preference_page_indicator));
        // getUsageTipsPages builds a fresh list each time. Both lists hold the same five pages, so
        // the indicator's count of 5 matches the adapter's count.
        mIndicator.setNumberOfItems(getUsageTipsPages().size());

        BaseCastManager.checkGooglePlayServices(this);
    }

    /**
     * Returns five pages in display order. Pages one and four have no second text line, and pages
     * one and five have no overlay image. Strings are read through the application context's
     * resources.
     */
    private List<UsageTipsPage> getUsageTipsPages() {
        List<UsageTipsPage> usageTipsList = new ArrayList<UsageTipsPage>();
        Resources resources = ApplicationData.getAppContext().getResources();

        usageTipsList.add(new UsageTipsPage(resources.getString(R.string.CE_USAGE_TIPS_TITLE_PAGE_ONE),
                            resources.getString(R.string.CE_USAGE_TIPS_TEXT_PAGE_ONE),
                            USAGE_TIPS_PAGE_NO_TEXT_STRING,
                            R.drawable.ut_no_media_selected,
                            USAGE_TIPS_PAGE_NO_IMAGE));

        usageTipsList.add(new UsageTipsPage(resources.getString(R.string.CE_USAGE_TIPS_TITLE_PAGE_TWO),
                            resources.getString(R.string.CE_USAGE_TIPS_TEXT_PAGE_TWO),
                            resources.getString(R.string.CE_USAGE_TIPS_TEXT_PAGE_TWO_SECOND_LINE),
                            R.drawable.ut_play_idle,
                            R.drawable.sc_tap_overlay));

        usageTipsList.add(new UsageTipsPage(resources.getString(R.string.CE_USAGE_TIPS_TITLE_PAGE_THREE),
                            resources.getString(R.string.CE_USAGE_TIPS_TEXT_PAGE_THREE),
                            resources.getString(R.string.CE_USAGE_TIPS_TEXT_PAGE_THREE_SECOND_LINE),
                            R.drawable.ut_pause,
                            R.drawable.sc_tap_overlay));

        usageTipsList.add(new UsageTipsPage(resources.getString(R.string.CE_USAGE_TIPS_TITLE_PAGE_FOUR),
                            resources.getString(R.string.CE_USAGE_TIPS_TEXT_PAGE_FOUR),
                            USAGE_TIPS_PAGE_NO_TEXT_STRING,
                            R.drawable.ut_play,
                            R.drawable.sc_tap_overlay));

        usageTipsList.add(new UsageTipsPage(resources.getString(R.string.CE_USAGE_TIPS_TITLE_PAGE_FIVE),
                            resources.getString(R.string.CE_USAGE_TIPS_TEXT_PAGE_FIVE),
                            resources.getString(R.string.CE_USAGE_TIPS_TEXT_PAGE_FIVE_SECOND_LINE),
                            R.drawable.ut_buffering,
                            USAGE_TIPS_PAGE_NO_IMAGE));
        return usageTipsList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the activity resumes, this adds one to the cast manager's UI counter; onPause
        // takes one away.
        ApplicationData.getCastManager().incrementUiCounter();
        // Sets RESULT_OK on every resume, so a caller that started this activity for a result gets
        // OK when it finishes.
        setResult(RESULT_OK);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_preference, menu);
        // The menu must be inflated first so that the media route item exists when the cast button
        // is attached to it.
        ApplicationData.getCastManager().addMediaRouterButton(menu, R.id.media_route_menu_item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        // Handled items return true; any other item is passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retValue = true;
                break;
            case R.id.oss_license_menu:
                OSSDialogFragment oss = new OSSDialogFragment();
                // Each selection shows a new dialog fragment with the tag ChromecastExtension.
                oss.show(getFragmentManager(), "ChromecastExtension");
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The counter is decremented after super.onPause, which balances the increment made in
        // onResume.
        ApplicationData.getCastManager().decrementUiCounter();
    }
}
