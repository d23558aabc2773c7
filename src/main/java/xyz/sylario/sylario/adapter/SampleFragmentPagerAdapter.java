/*
 * Supplies a three-tab pager, building one fragment per tab up front and returning them by
 * position along with fixed tab titles. Tabs 0, 1 and 2 are a Tab1Fragment, a HotTagFragment and a
 * RandomFragment, each given its own index.
 */
package xyz.sylario.sylario.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import xyz.sylario.sylario.fragment.HotTagFragment;
import xyz.sylario.sylario.fragment.RandomFragment;
import xyz.sylario.sylario.fragment.Tab1Fragment;

public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must match the sizes of tabTitles and fragments, since getPageTitle and getItem index both
     * arrays directly.
     */
    final int pageCount = 3;
    private String tabTitles[] = new String[]{"最新", "热门", "随机"};
    private Context context;

    /**
     * Filled in tab order, so list index equals pager position.
     */
    List<Fragment> fragments = new ArrayList<>();

    public SampleFragmentPagerAdapter(FragmentManager fm, Context context, Bundle savedInstanceState) {
        super(fm);
        this.context = context;

        Tab1Fragment tab1 = null;
        HotTagFragment tab2 = null;
        RandomFragment tab3 = null;

        // Either way, new fragments are created with indices 0, 1 and 2.
        if (savedInstanceState == null) {
            tab1 = Tab1Fragment.newInstance(0);
            tab2 = HotTagFragment.newInstance(1);
            tab3 = RandomFragment.newInstance(2);
        } else {
            tab1 = Tab1Fragment.newInstance(0);
            tab2 = HotTagFragment.newInstance(1);
            tab3 = RandomFragment.newInstance(2);
        }

        fragments.add(tab1);
        fragments.add(tab2);
        fragments.add(tab3);

    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for that
        // position, and otherwise reuses the existing one.
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }


}
