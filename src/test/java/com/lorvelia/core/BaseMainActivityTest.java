/*
 * Hosts BaseMainActivity in a small subclass with two menus and checks that its bottom navigation
 * and its pager follow each other in both directions. Selecting a navigation item moves the pager,
 * and moving the pager selects the matching item.
 */
package com.lorvelia.core;

import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.calvatia.physical.AppTest;
import com.calvatia.physical.R;
import com.calvatia.physical.ui.course.CourseFragment;
import com.calvatia.physical.ui.user.MeFragment;
import com.lorvelia.core.bean.Menu;
import com.lorvelia.core.bean.MenuConfig;
import com.lorvelia.core.ui.base.BaseMainActivity;
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** core.ui.base.BaseMainActivity, which no screen of the app extends: its bottom navigation and pager switch together. */
public class BaseMainActivityTest extends AppTest {

    /**
     * The subclass supplies just the menus and the colour config; each Menu pairs an icon, a title
     * and the fragment its page shows.
     */
    public static class Host extends BaseMainActivity<Object, BaseViewModel<Object>> {
        @Override
        public List<Menu> obtainMenus() {
            return Arrays.asList(new Menu(R.drawable.ic_up, "课程", new CourseFragment()),
                    new Menu(R.drawable.ic_head, "我的", new MeFragment()));
        }

        @Override
        public MenuConfig obtainMenuConfig() {
            // Two opaque ARGB colours, a blue and a grey.
            return new MenuConfig(0xFF1E88E5, 0xFF757575);
        }
    }

    @Test
    public void bottomNavigationAndPagerSwitchTogether() {
        Host host = start(Host.class);
        AHBottomNavigation navigation = host.findViewById(com.lorvelia.core.R.id.m_navigationView);
        ViewPager pager = host.findViewById(com.lorvelia.core.R.id.mViewpager);
        assertEquals(2, navigation.getItemsCount());
        navigation.setCurrentItem(1);
        waitUntil(() -> pager.getCurrentItem() == 1);
        // Moving without smooth scrolling changes the page at once, so only the navigation has to
        // catch up.
        pager.setCurrentItem(0, false);
        waitUntil(() -> navigation.getCurrentItem() == 0);
    }
}
