/*
 * Supplies ViewPager pages and tab titles from two parallel lists, where the page at index i gets
 * the title at index i. getCount follows the fragments list, so titles must have at least as many
 * entries.
 */
package cn.garrotro.sunjk.device;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Collections;
import java.util.List;

/**
 * 描述：设备模块页面切换的adapter,以及设备名称切换栏
 */
public class DevicePagerAdapter extends FragmentPagerAdapter {
    /**
     * Frament集合
     */
    private List<Fragment> fragments;

    /**
     * 部件名称集合
     */
    private List<String> titles;

    /**
     * 构造
     */
    public DevicePagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        // Both lists are kept by reference, so changing their size afterwards needs
        // notifyDataSetChanged on this adapter.
        this.fragments = fragments;
        this.titles = titles;
    }

    /**
     * 构造
     */
    public DevicePagerAdapter(FragmentManager fm) {
        // This constructor sets fragments and titles to empty lists, so the adapter has no pages.
        super(fm);
        this.fragments = Collections.emptyList();
        this.titles = Collections.emptyList();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }


    /**
     * 通过getPageTitle返回的值显示每个栏目的说明文本。
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // TabLayout.setupWithViewPager reads these titles to label its tabs.
        return titles.get(position);
    }
}
