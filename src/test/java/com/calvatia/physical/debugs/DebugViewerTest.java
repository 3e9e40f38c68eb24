/*
 * Drives the hidden database viewer from start to finish. The test logs in as t001, opens About
 * from the Me tab, taps the app icon and follows each started activity to the table list and then
 * to one table's rows. The last check compares every row's cell count with the header row, so a
 * value left out of a row would show up as a shorter row.
 */
package com.calvatia.physical.debugs;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.physical.AppTest;
import com.calvatia.physical.R;
import com.calvatia.physical.ui.AboutActivity;
import com.calvatia.physical.ui.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Seven quick taps on About's app icon open the table list; a table opens a dump of its rows. */
public class DebugViewerTest extends AppTest {

    @Test
    public void sevenTapsOpenTheTablesAndATableShowsItsRows() throws Exception {
        MainActivity main = next(login("t001", "123456"), MainActivity.class);
        main.findViewById(R.id.item3).performClick();
        // The Me tab's views exist only after the click has been handled, so the test waits for
        // the About item to appear.
        waitUntil(() -> main.findViewById(R.id.aboutItem) != null);
        main.findViewById(R.id.aboutItem).performClick();
        AboutActivity about = next(main, AboutActivity.class);
        View icon = about.findViewById(R.id.appIconImage);
        for (int i = 0; i < 6; i++) {
            icon.performClick();
        }
        // After six taps nothing may have started, which proves the seventh tap is the one that
        // counts.
        assertTrue(org.robolectric.Shadows.shadowOf(about).peekNextStartedActivity() == null);
        icon.performClick();
        DBEntranceActivity tables = next(about, DBEntranceActivity.class);
        waitUntil(() -> texts(tables.getWindow().getDecorView()).contains("班级信息表"));
        click(tables.getWindow().getDecorView(), "班级信息表");
        Activity rows = next(tables, DBActivity.class);
        waitUntil(() -> texts(rows.getWindow().getDecorView()).contains("七年级1班"));
        String shown = texts(rows.getWindow().getDecorView());
        assertTrue(shown, shown.contains("className") && shown.contains("七年级2班"));
        // a class's empty value (the stand-in names no teacher) keeps its cell, so each value stands under its header
        RecyclerView table = rows.findViewById(R.id.mContentRecycler);
        // Row 0 is the header, so counting starts at 1 and each data row is compared with it.
        for (int i = 1; i < table.getChildCount(); i++) {
            assertEquals(cells(table, 0), cells(table, i));
        }
    }

    private static int cells(RecyclerView table, int row) {
        // Each row holds its own nested RecyclerView of cells, so that adapter's item count is the
        // number of cells in the row.
        return ((RecyclerView) table.getChildAt(row).findViewById(R.id.mChildRecyclerView)).getAdapter().getItemCount();
    }
}
