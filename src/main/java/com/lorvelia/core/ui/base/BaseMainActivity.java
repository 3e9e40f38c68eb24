/*
 * Provides a base screen where a bottom navigation bar and a ViewPager show the fragments a
 * subclass supplies as menus. onCreate builds one navigation item and one page per menu in the
 * same order, so item i always matches page i. It then wires two listeners that keep the bar and
 * the pager in step. After the adapter is set, it calls the two config hooks, then applies the
 * menu colours, then onInitComplet, so subclasses see a fully built screen there. The badge
 * helpers and fragment lookups read the item count and menu list built here.
 */
package com.lorvelia.core.ui.base;

import android.Manifest;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.lorvelia.core.R;
import com.lorvelia.core.bean.Menu;
import com.lorvelia.core.bean.MenuConfig;
import com.lorvelia.libbase.adapter.FragmentAdapter;
import com.lorvelia.libbase.ui.BaseActivity;
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 主界面
 */
public abstract class BaseMainActivity<D,VM extends BaseViewModel<D>> extends BaseActivity<D,VM> {
    /**
     * Filled in onCreate from obtainMenus and null before that, which getFragment and
     * getFragmentCount allow for.
     */
    private List<Menu> menuList;

    /**
     * fragment
     */
    protected FragmentAdapter mAdapter;
    /**
     * 底部导航栏
     */
    protected AHBottomNavigation mNavigationView;
    /**
     * 主内容
     */
    protected ViewPager mViewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.base_main_activity);

        //隐藏statusBar(状态栏)
        hideStatusBar();
        mAdapter =  new FragmentAdapter(getSupportFragmentManager());
        mViewpager = findViewById(R.id.mViewpager);
        mNavigationView = findViewById(R.id.m_navigationView);
        //配置导航菜单
        menuList = obtainMenus();

        //获取所有的Fragment(构建fragment list)
        List<Fragment> fragments = new ArrayList<>();
        // Each menu adds its item before its fragment is checked, so a null fragment throws after
        // the bar already holds that item.
        for(Menu menu:menuList){
            AHBottomNavigationItem item = new AHBottomNavigationItem(menu.title, menu.icon);
            mNavigationView.addItem(item);
            if(menu.fragment!=null){
                fragments.add(menu.fragment);
            }else {
                throw new IllegalArgumentException("Menu对应的 Fragment 不能为空");
            }
        }
        mAdapter.addFragments(fragments);
        mViewpager.setAdapter(mAdapter);
        mNavigationView.setOnTabSelectedListener((position, wasSelected) -> {
            // wasSelected is true when the current tab is tapped again, which is ignored; the
            // position check avoids scrolling to the page already shown.
            if (!wasSelected) {
                //未选中的item才需要切换页面
                if(mViewpager.getCurrentItem()!=position){
                    //跳转到对应的item
                    mViewpager.setCurrentItem(position, true);
                }
            }
            //返回 false 表示不拦截
            return false;
        });

        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Passing false keeps the bar from calling its tab listener, so a swipe does not
                // loop back into setCurrentItem on the pager.
                mNavigationView.setCurrentItem(position,false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The hooks run after the adapter and listeners are in place. The colours set next are
        // applied after them, so they override any colours a subclass sets in
        // configBottomNavigationView.
        configBottomNavigationView(mNavigationView);
        configViewpager(mViewpager);
        MenuConfig menuConfig = obtainMenuConfig();

        mNavigationView.setAccentColor(menuConfig.selectColor);
        mNavigationView.setInactiveColor(menuConfig.unSelectColor);

        onInitComplet();
    }

    /**
     * 配置底部导航栏
     *
     * @param view 导航栏实例
     */
    protected void configBottomNavigationView(AHBottomNavigation view) {
        // Keeps the bar fixed while content scrolls, forces tinting of the icons with the accent
        // and inactive colours, and always shows titles.
        view.setBehaviorTranslationEnabled(false);
        view.setForceTint(true);
        view.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
    }

    protected void configViewpager(ViewPager viewpager){
        // Up to three pages on each side of the current one stay in memory; with four tabs, at
        // positions 0 to 3, no page is ever torn down.
        viewpager.setOffscreenPageLimit(3);
    }

    protected AHBottomNavigation getBottomNavigationView() {
        return mNavigationView;
    }

    /**
     * 设置底部导航item的角标
     * @param number        角标数字
     * @param position      角标在第几个
     * @param canOverFlow   数字大于99时是否显示为99+
     * @param bgColor       背景颜色
     * @param txtColor      文字颜色
     */
    public void setBottomSubscriptNumber(int number, int position, boolean canOverFlow, int bgColor, int txtColor){
        // Valid positions run from 0 to the item count minus 1; with four items, 4 throws here and
        // -1 throws below.
        if(position>=mNavigationView.getItemsCount()){
            throw new IllegalArgumentException("设定位置不能超出item总大小");
        }else if(position<0){
            throw new IllegalArgumentException("设定位置不能小于0");
        }
        String subscript;
        // Example: 150 with canOverFlow shows 99+ and without it shows 150, while 99 shows 99
        // either way.
        if(canOverFlow&&number>99){
            subscript = "99+";
        }else {
            subscript = String.valueOf(number);
        }
        AHNotification mNotification = new AHNotification.Builder()
                .setText(subscript)
                .setBackgroundColor(bgColor)
                .setTextColor(txtColor)
                .build();
        mNavigationView.setNotification(mNotification,position);
    }

    /**
     * 清除所有角标
     */
    public void clearAllBottomSubcriptNumber(){
        final int num = mNavigationView.getItemsCount();
        for(int i=0; i<num; i++){
            // An empty AHNotification removes the badge at that index.
            mNavigationView.setNotification(new AHNotification(), i);
        }
    }

    /**
     * 清除某个位置的角标
     * @param position 位置
     */
    public void clearBottomSubcriptNumber(final int position){
        if(position>=mNavigationView.getItemsCount()){
            throw new IllegalArgumentException("设定位置不能超出item总大小");
        }else if(position<0){
            throw new IllegalArgumentException("设定位置不能小于0");
        }
        mNavigationView.setNotification(new AHNotification(), position);
    }

    @Override
    public String[] onRuntimePermissionList() {
        // External storage read and write are requested at runtime for every subclass.
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * 构建底部导航栏菜单
     *
     * @return List<Menu>
     */
    public abstract List<Menu> obtainMenus();

    /**
     * 获取底部menu配置,主要是针对于颜色配置
     *
     * @return MenuConfig
     */
    public abstract  MenuConfig obtainMenuConfig();

    /**
     * 界面获取完menu之后,紧接着的回调
     */
    protected void onInitComplet(){

    }

    /**
     * 根据反射获取实例
     * @return Fragment
     */
    public static Fragment getInstance(Class<?> classz) {
        // newInstance needs an accessible no-argument constructor. When that is missing or the
        // class is abstract, the trace is printed and null is returned. An exception thrown by the
        // constructor itself still propagates, and a class that is not a Fragment fails the cast.
        try {
            return (Fragment) classz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the same fragment object handed to the adapter; an empty list gives null, but an
     * out-of-range position throws from List.get.
     */
    protected Fragment getFragment(int position) {
        if(menuList==null||menuList.isEmpty()){
            return null;
        }
        return menuList.get(position).fragment;
    }

    /**
     * Counts menus rather than navigation items; the two match once onCreate has finished.
     */
    public int getFragmentCount() {
        if(menuList==null||menuList.isEmpty()){
            return 0;
        }
        return menuList.size();
    }
}
