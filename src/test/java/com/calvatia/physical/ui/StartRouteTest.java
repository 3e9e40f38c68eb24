/*
 * Covers three launcher routes. A first run with storage granted goes to the welcome pages and
 * then to login. A later run without a login goes straight to login. A first run without the
 * permissions shows an explanation dialog before going on. Each route is read from the activity
 * that SplashActivity starts, checked through next.
 */
package com.calvatia.physical.ui;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calvatia.physical.AppData;
import com.calvatia.physical.AppTest;
import com.calvatia.physical.R;
import com.calvatia.physical.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher routes by first run and login; the welcome pages lead to the login screen. */
public class StartRouteTest extends AppTest {

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void firstRunShowsWelcomePagesThenLogin() {
        // Granting before the splash starts skips the permission dialog that the last test
        // expects.
        grantStorage();
        SplashActivity splash = start(SplashActivity.class);
        WelcomeActivity welcome = next(splash, WelcomeActivity.class);
        assertTrue(splash.isFinishing());
        // Reaching the welcome pages clears the first-run flag, so a later start skips them.
        assertFalse(AppData.instance().isFirstRun);

        ViewPager2 pager = welcome.findViewById(R.id.mViewpager);
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, which gives access
        // to each page's views.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        assertEquals(3, pager.getAdapter().getItemCount());
        // Of the three pages, the first hides the button and the last, position 2, shows it.
        assertEquals(View.GONE, pages.getChildAt(0).findViewById(R.id.itemBtn).getVisibility());
        // The jump to page 2 has no smooth scroll, and the wait lets the RecyclerView bind that
        // position before its holder is read.
        pager.setCurrentItem(2, false);
        waitUntil(() -> pages.findViewHolderForAdapterPosition(2) != null);
        View button = pages.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.itemBtn);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        LoginActivity login = next(welcome, LoginActivity.class);
        assertNotNull(login.findViewById(R.id.mCountEditText));
        assertNotNull(login.findViewById(R.id.pswEditText));
        assertNotNull(login.findViewById(R.id.checkCodeEditText));
        assertNotNull(login.findViewById(R.id.loginBtn));
    }

    @Test
    public void laterStartWithoutLoginOpensLogin() throws Exception {
        // Clearing the flag and then restarting makes the new start read the stored value, not the
        // one held in memory.
        AppData.instance().setIsFirstRun(false);
        restartApp();
        grantStorage();
        next(start(SplashActivity.class), LoginActivity.class);
    }

    @Test
    public void refusedPermissionsExplainThenGoOn() {
        // No permission is granted here, so the splash shows the explanation dialog and starts
        // nothing until the dialog is confirmed.
        SplashActivity splash = start(SplashActivity.class);
        Dialog dialog = dialog();
        assertNotNull(dialog);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("权限说明"));
        assertTrue(shadowOf(splash).getNextStartedActivity() == null);
        click(dialog.getWindow().getDecorView(), "确认");
        // After confirmation the splash goes on to the welcome pages, even though the permissions
        // were never granted.
        next(splash, WelcomeActivity.class);
    }
}
