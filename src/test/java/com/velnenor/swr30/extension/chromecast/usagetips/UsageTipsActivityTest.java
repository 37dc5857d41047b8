/*
 * Checks the phone side: the launcher button, UsageTipsActivity's five tip pages and its action
 * bar, the licence dialog, CustomIndicator, and the theme colours from ExtensionUtils. Activities
 * are built with Robolectric.buildActivity(...).setup(), which takes them through create, start
 * and resume. Images are identified by the resource id that Robolectric records for their
 * drawable, read through resourceOf. page finds a tip page by its title rather than its child
 * index, because ViewPager's children need not be in page order.
 */
package com.velnenor.swr30.extension.chromecast.usagetips;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.swr30.extension.chromecast.ApplicationData;
import com.velnenor.swr30.extension.chromecast.R;
import com.velnenor.swr30.extension.chromecast.model.ThemeColorEnum;
import com.velnenor.swr30.extension.chromecast.test.MonkeyTestActivity;
import com.velnenor.swr30.extension.chromecast.util.CustomIndicator;
import com.velnenor.swr30.extension.chromecast.util.ExtensionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's screens: launcher, usage tips, licence dialog, page indicator, theme colours. */
@RunWith(RobolectricTestRunner.class)
public class UsageTipsActivityTest {

    @Test
    public void launcherButtonStartsUsageTipsByExplicitComponent() {
        MonkeyTestActivity launcher = Robolectric.buildActivity(MonkeyTestActivity.class).setup()
                .get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content))
                .getChildAt(0);
        // The launcher layout holds exactly one view, the button.
        assertEquals(1, layout.getChildCount());
        layout.getChildAt(0).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // The intent names UsageTipsActivity explicitly, in the launcher's own package.
        assertEquals(new ComponentName(launcher.getPackageName(),
                UsageTipsActivity.class.getName()), intent.getComponent());
    }

    @Test
    public void usageTipsShowFivePagesThatTheIndicatorFollows() {
        ActivityController<UsageTipsActivity> controller =
                Robolectric.buildActivity(UsageTipsActivity.class).setup();
        UsageTipsActivity activity = controller.get();
        // The resumed activity holds the cast manager's UI counter at 1.
        assertEquals(1, ApplicationData.getCastManager().getUiCounter());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.usage_tips_view_pager);
        assertEquals(5, pager.getAdapter().getCount());

        View first = page(pager, activity.getString(R.string.CE_USAGE_TIPS_TITLE_PAGE_ONE));
        TextView title = (TextView) first.findViewById(R.id.smartband_talk_usage_tips_title);
        // The first page's title uses the accent colour, its second line is gone and its overlay
        // image carries no colour filter.
        assertEquals(ExtensionUtils.getThemeComponentColor(ThemeColorEnum.ACCENT),
                title.getCurrentTextColor());
        assertEquals(activity.getString(R.string.CE_USAGE_TIPS_TEXT_PAGE_ONE), ((TextView) first
                .findViewById(R.id.smartband_talk_usage_tips_text)).getText().toString());
        assertEquals(R.drawable.ut_no_media_selected, resourceOf(first.findViewById(
                R.id.smartbandtalk_usage_tip_image)));
        assertEquals(View.GONE, first.findViewById(
                R.id.smartband_talk_usage_tips_text_second_line).getVisibility());
        assertNull(((ImageView) first.findViewById(R.id.smartbandtalk_accent_collor_image))
                .getColorFilter());

        // The idle lets the page change reach the indicator, which then follows to index 1.
        pager.setCurrentItem(1);
        idle();
        CustomIndicator indicator =
                (CustomIndicator) activity.findViewById(R.id.preference_page_indicator);
        assertEquals(1, indicator.getSelectedIndex());
        View second = page(pager, activity.getString(R.string.CE_USAGE_TIPS_TITLE_PAGE_TWO));
        TextView secondLine = (TextView) second.findViewById(
                R.id.smartband_talk_usage_tips_text_second_line);
        assertEquals(View.VISIBLE, secondLine.getVisibility());
        assertEquals(activity.getString(R.string.CE_USAGE_TIPS_TEXT_PAGE_TWO_SECOND_LINE),
                secondLine.getText().toString());
        ImageView overlay = (ImageView) second.findViewById(R.id.smartbandtalk_accent_collor_image);
        assertEquals(R.drawable.sc_tap_overlay, resourceOf(overlay));
        // The second page's overlay is sc_tap_overlay and carries a colour filter, unlike the
        // first page's overlay.
        assertTrue(overlay.getColorFilter() != null);

        // A pause followed by a resume leaves the counter at 1, while stop brings it to 0.
        controller.pause().resume();
        assertEquals(1, ApplicationData.getCastManager().getUiCounter());
        controller.pause().stop();
        assertEquals(0, ApplicationData.getCastManager().getUiCounter());
    }

    @Test
    public void actionBarHasUpArrowThatClosesAndTheCastButton() {
        UsageTipsActivity activity = Robolectric.buildActivity(UsageTipsActivity.class).setup()
                .get();
        idle();
        // Exactly these two display options are set: the up arrow and the title.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE,
                activity.getSupportActionBar().getDisplayOptions());
        assertTrue(activity.findViewById(R.id.media_route_menu_item).isShown());
        // The home item is the up arrow, and clicking it finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void licenceMenuOpensDialogWithTheLicenceText() throws Exception {
        UsageTipsActivity activity = Robolectric.buildActivity(UsageTipsActivity.class).setup()
                .get();
        shadowOf(activity).clickMenuItem(R.id.oss_license_menu);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = (TextView) dialog.findViewById(R.id.oss_license_text_view);
        // The text fills in later, so this waits for it: up to 500 rounds of sleeping 10 ms and
        // idling the looper, about 5 s, stopping once the text is non-empty.
        for (int i = 0; i < 500 && text.getText().length() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        // The expected text is read from the source tree relative to the working directory and
        // decoded as UTF-8.
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/res/raw/oss_license_text.txt")),
                StandardCharsets.UTF_8), text.getText().toString());
    }

    @Test
    public void indicatorIsBuiltFromXmlAndMovesOnTapOrSetIndex() {
        UsageTipsActivity activity = Robolectric.buildActivity(UsageTipsActivity.class).setup()
                .get();
        CustomIndicator indicator =
                (CustomIndicator) activity.findViewById(R.id.preference_page_indicator);
        final List<String> changes = new ArrayList<>();
        indicator.setCustomIndicatorListener(new CustomIndicator.ICustomIndicatorListener() {
            @Override
            public void onIndexChanged(int oldIndex, int newIndex) {
                // Records each change as "old>new".
                changes.add(oldIndex + ">" + newIndex);
            }
        });
        // The indicator has five dots, with the first one selected at the start.
        assertEquals(5, indicator.getChildCount());
        assertEquals(R.drawable.indicator_selected, resourceOf(indicator.getChildAt(0)));
        indicator.getChildAt(3).performClick();
        // Clicking dot 3 reports 0>3 and setIndex(1) reports 3>1; setIndex(5), one past the last
        // dot, reports nothing and changes nothing.
        indicator.setIndex(5);
        indicator.setIndex(1);
        assertEquals(Arrays.asList("0>3", "3>1"), changes);
        assertEquals(1, indicator.getSelectedIndex());
        assertEquals(R.drawable.indicator_not_selected, resourceOf(indicator.getChildAt(3)));
        assertEquals(R.drawable.indicator_selected, resourceOf(indicator.getChildAt(1)));
    }

    @Test
    public void themeColoursComeFromTheDeviceDefaultLightTheme() {
        Application application = RuntimeEnvironment.getApplication();
        // Attributes and colours are parallel arrays, so entry i of one belongs to entry i of the
        // other.
        int[] attributes = {android.R.attr.colorAccent, android.R.attr.colorPrimary,
                android.R.attr.colorPrimaryDark};
        ThemeColorEnum[] colors = {ThemeColorEnum.ACCENT, ThemeColorEnum.PRIMARY,
                ThemeColorEnum.PRIMARY_DARK};
        for (int i = 0; i < colors.length; i++) {
            TypedArray theme = application.obtainStyledAttributes(
                    android.R.style.Theme_DeviceDefault_Light, new int[] {attributes[i]});
            // getColor falls back to 0 when the theme does not define the attribute.
            assertEquals(theme.getColor(0, 0), ExtensionUtils.getThemeComponentColor(colors[i]));
            theme.recycle();
        }
        // Makes sure the colours differ, so matching values cannot come from both lookups
        // returning the same fallback.
        assertNotEquals(ExtensionUtils.getThemeComponentColor(ThemeColorEnum.ACCENT),
                ExtensionUtils.getThemeComponentColor(ThemeColorEnum.PRIMARY));
    }

    private static View page(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            TextView pageTitle = (TextView) page.findViewById(R.id.smartband_talk_usage_tips_title);
            if (title.equals(pageTitle.getText().toString())) {
                return page;
            }
        }
        // Fails the test with the title that was looked for when no child page shows it.
        throw new AssertionError("No page titled " + title);
    }

    private static int resourceOf(View image) {
        // The view must be an ImageView that has a drawable.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
