/*
 * Shows four guide fragments side by side in a ViewPager built in code rather than from a layout.
 * MainActivity opens this screen while the "guide" flag in the "fb" preferences is unset.
 */
package net.draveza.down.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import net.draveza.down.R;
import net.draveza.down.fragment.GuideFourFragment;
import net.draveza.down.fragment.GuideOneFragment;
import net.draveza.down.fragment.GuideThreeFragment;
import net.draveza.down.fragment.GuideTwoFragment;

/**
 * The four guide pages; a tap on one closes the guide for good.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        // FragmentPagerAdapter names and finds its fragments by the pager's id, so a pager made in
        // code needs an id before the adapter is set.
        pager.setId(R.id.guide_pager);
        setContentView(pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new GuideOneFragment();
                    case 1:
                        return new GuideTwoFragment();
                    case 2:
                        return new GuideThreeFragment();
                    default:
                        return new GuideFourFragment();
                }
            }

            @Override
            public int getCount() {
                // Keep this equal to the number of pages above; every position from 3 up falls to
                // the default page.
                return 4;
            }
        });
    }
}
