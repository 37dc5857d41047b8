/*
 * Supplies a ViewPager with one fragment per usage tips page. Each fragment is created on demand
 * from the list entry at the same position.
 */
package com.velnenor.swr30.extension.chromecast.usagetips;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velnenor.swr30.extension.chromecast.model.UsageTipsPage;

import java.util.List;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    private List<UsageTipsPage> usageTipsPages;

    public ScreenSlidePagerAdapter(List<UsageTipsPage> usageTipsPages, FragmentManager fm) {
        super(fm);
        this.usageTipsPages = usageTipsPages;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter can destroy off-screen fragments and ask for them again, so
        // every call builds a new fragment.
        return UsageTipsFragment.newInstance(usageTipsPages.get(position));
    }

    @Override
    public int getCount() {
        // The page count follows the list size, and the list is held by reference.
        return usageTipsPages.size();
    }
}
