package com.velnenor.swr30.extension.chromecast.util;

import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;

import com.velnenor.swr30.extension.chromecast.ApplicationData;
import com.velnenor.swr30.extension.chromecast.model.ThemeColorEnum;

/**
 * Utility class for the SWR30 Chromecast Extension.
 */
public final class ExtensionUtils {

    /** Static String for logging. */
    public static final String LOG_TAG = "ChromecastExtension";

    /** Resource type for colors. */
    private static final String DEF_TYPE_COLOR = "color";
    /** Package name for the theme color resources. */
    private static final String DEF_PACKAGE = "com.sonyericsson.uxp";
    /** Name of the light theme accent color resource, fetched by name. */
    private static final String SOMC_THEME_COLOR_LIGHT = "somc_theme_accent_color_light";
    /** Name of the fallback theme accent color resource, fetched by name. */
    private static final String SEMC_THEME_COLOR = "semc_theme_accent_color";

    /** Empty private constructor to prevent initialization. */
    private ExtensionUtils() {
    }

    /**
     * Return the current theme component color or a default blue tone in case of failure.
     *
     * @param themeColor the theme color to retrieve.
     * @return the integer value of the theme component color.
     */
    public static int getThemeComponentColor(final ThemeColorEnum themeColor) {
        /** Hard-coded default blue color in case of failure. */
        int accentColor = ApplicationData.getAppContext().getResources()
                .getColor(android.R.color.holo_blue_light);
        int themeColorAttribute;
        switch (themeColor) {
            case PRIMARY:
                themeColorAttribute = android.R.attr.colorPrimary;
                break;
            case PRIMARY_DARK:
                themeColorAttribute = android.R.attr.colorPrimaryDark;
                break;
            case ACCENT:
            default:
                themeColorAttribute = android.R.attr.colorAccent;
                break;
        }
        // From Lollipop the color is resolved from a fresh DeviceDefault Light theme, independent
        // of the activity theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Resources.Theme newTheme = ApplicationData.getAppContext().getResources().newTheme();
            newTheme.applyStyle(android.R.style.Theme_DeviceDefault_Light, false);
            TypedValue typedValueAccent = new TypedValue();
            // Resolves theme references so data holds the final color value rather than a
            // reference id.
            newTheme.resolveAttribute(themeColorAttribute, typedValueAccent, true);
            accentColor = typedValueAccent.data;
        } else {
            // Before Lollipop the accent color is looked up by resource name.
            try {
                // getIdentifier returns 0 when the name is missing and getColor(0) throws
                // NotFoundException, which triggers the fallback name.
                accentColor = ApplicationData.getAppContext().getResources().getColor(
                        ApplicationData.getAppContext().getResources()
                                .getIdentifier(SOMC_THEME_COLOR_LIGHT,
                                        DEF_TYPE_COLOR, DEF_PACKAGE));
            } catch (Resources.NotFoundException exception) {
                // If both names are missing, the holo blue default read at the start is returned.
                try {
                    accentColor = ApplicationData.getAppContext().getResources().getColor(
                            ApplicationData.getAppContext().getResources()
                                    .getIdentifier(SEMC_THEME_COLOR,
                                            DEF_TYPE_COLOR, DEF_PACKAGE));
                } catch (Resources.NotFoundException nestedException) {
                    // Reached when something went wrong with fetching resources,
                    // will then use hard-coded default.
                }
            }
        }
        return accentColor;
    }
}
