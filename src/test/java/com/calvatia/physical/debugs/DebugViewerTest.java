package com.calvatia.physical.debugs;

import android.app.Activity;
import android.view.View;

import com.calvatia.physical.AppTest;
import com.calvatia.physical.R;
import com.calvatia.physical.ui.AboutActivity;
import com.calvatia.physical.ui.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** Job 26: seven quick taps on About's app icon open the table list; a table opens a dump of its rows. */
public class DebugViewerTest extends AppTest {

    @Test
    public void sevenTapsOpenTheTablesAndATableShowsItsRows() throws Exception {
        MainActivity main = next(login("t001", "123456"), MainActivity.class);
        main.findViewById(R.id.item3).performClick();
        waitUntil(() -> main.findViewById(R.id.aboutItem) != null);
        main.findViewById(R.id.aboutItem).performClick();
        AboutActivity about = next(main, AboutActivity.class);
        View icon = about.findViewById(R.id.appIconImage);
        for (int i = 0; i < 6; i++) {
            icon.performClick();
        }
        assertTrue(org.robolectric.Shadows.shadowOf(about).peekNextStartedActivity() == null);
        icon.performClick();
        DBEntranceActivity tables = next(about, DBEntranceActivity.class);
        waitUntil(() -> texts(tables.getWindow().getDecorView()).contains("班级信息表"));
        click(tables.getWindow().getDecorView(), "班级信息表");
        Activity rows = next(tables, DBActivity.class);
        waitUntil(() -> texts(rows.getWindow().getDecorView()).contains("七年级1班"));
        String shown = texts(rows.getWindow().getDecorView());
        assertTrue(shown, shown.contains("className") && shown.contains("七年级2班"));
    }
}
