/*
 * Logs in and then clicks the three bottom items in turn, back to courses at the end. After each
 * click, shown checks which single fragment is visible. A last check confirms that the Me
 * fragment, found by its tag, is still held by the manager but hidden.
 */
package com.calvatia.physical.ui;

import androidx.fragment.app.Fragment;

import com.calvatia.physical.AppTest;
import com.calvatia.physical.R;
import com.calvatia.physical.ui.course.CourseFragment;
import com.calvatia.physical.ui.query.QueryFragment2;
import com.calvatia.physical.ui.user.MeFragment;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main screen opens on the courses tab and its tabs switch to the query and the me pages. */
public class MainTabsTest extends AppTest {

    @Test
    public void tabsSwitchBetweenCoursesQueryAndMe() throws Exception {
        MainActivity main = next(login("t001", "123456"), MainActivity.class);
        assertTrue(shown(main) instanceof CourseFragment);

        main.findViewById(R.id.item2).performClick();
        assertTrue(shown(main) instanceof QueryFragment2);
        main.findViewById(R.id.item3).performClick();
        assertTrue(shown(main) instanceof MeFragment);
        main.findViewById(R.id.item1).performClick();
        assertTrue(shown(main) instanceof CourseFragment);
        // findFragmentByTag must return the Me fragment here, or the call fails, so switching back
        // to courses hides the fragment and does not remove it.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("me").isVisible());
    }

    /** The one fragment of the main screen that is visible. */
    private static Fragment shown(MainActivity main) {
        // A condition that already holds makes waitUntil only run the main looper. This finishes
        // the last click's fragment transaction before visibility is read.
        waitUntil(() -> true);
        Fragment visible = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                // More than one visible fragment fails at this line. If none is visible, null is
                // returned and the caller's instanceof check fails.
                assertTrue("two tabs visible", visible == null);
                visible = fragment;
            }
        }
        return visible;
    }
}
