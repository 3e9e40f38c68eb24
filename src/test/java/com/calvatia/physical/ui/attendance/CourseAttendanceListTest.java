/*
 * Opens a course detail and checks its type chips: a chip with no students only shows the 暂无数据
 * toast and starts nothing, while the 出勤 chip opens the course attendance list. That list shows
 * its title and one row per present student, each carrying today's date and a time.
 */
package com.calvatia.physical.ui.attendance;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.physical.AppTest;
import com.calvatia.physical.R;
import com.calvatia.physical.ui.MainActivity;
import com.calvatia.physical.ui.course.CourseDetailActivity2;
import com.calvatia.physical.ui.course.CourseDetailTest;

import org.joda.time.DateTime;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The students of one attendance type in a course, from a chip of the course detail. */
public class CourseAttendanceListTest extends AppTest {

    @Test
    public void chipListsTheStudentsOfItsTypeAndAnEmptyChipOpensNothing() throws Exception {
        MainActivity main = next(login("t001", "123456"), MainActivity.class);
        CourseDetailActivity2 detail = CourseDetailTest.openDetail(main);
        RecyclerView chips = detail.findViewById(R.id.mTypeRv);
        click(chips, "旷课");
        assertEquals("暂无数据", toast());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());

        // Without this pause, the second chip tap would fall within 800 ms of the first and be
        // ignored, as the other list taps in these tests assume.
        Thread.sleep(900);
        click(chips, "出勤");
        CourseAttendanceListActivity list = next(detail, CourseAttendanceListActivity.class);
        assertEquals("考勤出勤名单", ((TextView) list.findViewById(R.id.toolbarTitle)).getText().toString());
        RecyclerView rows = list.findViewById(R.id.mContentRv);
        waitUntil(() -> rows.getChildCount() > 0);
        // All 10 students of the class start with the default present type, so the 出勤 list holds
        // 10 rows.
        assertEquals(10, rows.getAdapter().getItemCount());
        String row = texts(rows.getChildAt(0));
        // Any time of day is accepted; the date must be today, the remark must be 暂无, and the name
        // can be any text without spaces.
        assertTrue(row, row.matches("\\S+\n日期:" + DateTime.now().toString("yyyy-MM-dd") + " \\d\\d:\\d\\d:\\d\\d\n备注:暂无\n出勤\n"));
    }
}
