/*
 * Builds, in code and without a layout resource, a screen with one full-size button that launches
 * this extension's usage tips activity. The activity is found by its explicit component name. When
 * the button is tapped, the target class name is formed by appending a relative suffix to the
 * package name, and the activity is started with an explicit intent.
 */
package com.velnenor.swr30.extension.chromecast.test;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Activity to be used for Preference Activity E2E testing. Creates a view with a button
 * to be used from UI Automator for launching the usage tips activity.
 */
public class MonkeyTestActivity extends Activity {
    private static final String ACTIVITY_TEXT = "Preference Activity";
    /**
     * This is a relative class suffix that starts with a dot; startApp prepends APP_PACKAGE to it
     * to form the full class name.
     */
    private static final String USAGE_TIPS_ACTIVITY_SUFFIX = ".usagetips.UsageTipsActivity";
    private static final int BUTTON_TEXT_SIZE = 25;
    private static final float LINEAR_LAYOUT_WEIGHT = 1.0f;
    private static final String APP_PACKAGE = "com.velnenor.swr30.extension.chromecast";
    private static final String BUTTON_TEXT_USAGE_TIPS = "Usage Tips Preference Activity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(ACTIVITY_TEXT);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, LINEAR_LAYOUT_WEIGHT);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(createButton(USAGE_TIPS_ACTIVITY_SUFFIX, BUTTON_TEXT_USAGE_TIPS), params);
    	setContentView(layout);
    }

    private View createButton(final String activityName, final String buttonText) {
        Button button = new Button(this);
        button.setText(buttonText);
        // The size is in density-independent pixels, so 25 looks about the same physical size on
        // screens of any density.
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BUTTON_TEXT_SIZE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activityName is final so that the anonymous listener can still read it when a
                // click arrives later.
                startApp(APP_PACKAGE, activityName);
            }
        });
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return button;
    }

    private void startApp(String pkg, String cls) {
        Intent intent = new Intent();
        // Example: the package com.velnenor.swr30.extension.chromecast plus the suffix
        // .usagetips.UsageTipsActivity gives
        // com.velnenor.swr30.extension.chromecast.usagetips.UsageTipsActivity, and the
        // component's package is pkg itself.
        intent.setComponent(new ComponentName(pkg, pkg + cls));
        startActivity(intent);
    }
}
