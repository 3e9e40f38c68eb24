/*
 * Checks the course detail against the seeded class: its header, member counts, date and chips. It
 * also checks that opening the detail gives each student a default 出勤 record, marks the course
 * unsynced and sends the attendance-insert message. openDetail is shared with the attendance
 * tests; it opens the first course row of the main list and returns only once the chips are laid
 * out. Opening the detail a second time must leave the record count at 10.
 */
package com.calvatia.physical.ui.course;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.physical.AppTest;
import com.calvatia.physical.EventCode;
import com.calvatia.physical.R;
import com.calvatia.physical.room.AppDataBase;
import com.calvatia.physical.room.entiy.DbAttendanceRecord;
import com.calvatia.physical.ui.MainActivity;
import com.lorvelia.libbase.manaer.GlobalMessageManager;

import org.joda.time.DateTime;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The course detail, opened from a course row of the first tab. */
public class CourseDetailTest extends AppTest {

    /** On the main screen: the first of today's course rows, its "see more", and the detail once its chips show. */
    public static CourseDetailActivity2 openDetail(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        // Both a row and its seeMoreTv must exist before the tap, or the click would fail on a
        // null view.
        waitUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.seeMoreTv) != null);
        list.getChildAt(0).findViewById(R.id.seeMoreTv).performClick();
        CourseDetailActivity2 detail = next(main, CourseDetailActivity2.class);
        RecyclerView chips = detail.findViewById(R.id.mTypeRv);
        // Returning only after the chips exist lets callers read or tap them at once.
        waitUntil(() -> chips.getChildCount() > 0);
        return detail;
    }

    @Test
    public void detailShowsCourseClassAndChipsAndGivesEveryStudentTheDefaultType() throws Exception {
        MainActivity main = next(login("t001", "123456"), MainActivity.class);
        RecyclerView courses = main.findViewById(R.id.mRecyclerView);
        waitUntil(() -> courses.getChildCount() > 0 && courses.getChildAt(0).findViewById(R.id.seeMoreTv) != null);
        // today's first course, as after a sync
        String courseId = "K-C701-p0";
        background(() -> {
            AppDataBase.instance().updateDao().updateCourseSate(courseId, true);
            return null;
        });
        List<Integer> messages = new ArrayList<>();
        // The interceptor is registered before the detail opens, so a message sent while the
        // detail opens is caught.
        GlobalMessageManager.getInstance().registerMessageInterceptor(event -> {
            messages.add(event.eventType());
            return false;
        });
        CourseDetailActivity2 detail = openDetail(main);
        assertEquals(courseId, detail.getIntent().getStringExtra("courseId"));
        assertEquals("七年级1班-体育与健康", ((TextView) detail.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals("七年级1班", ((TextView) detail.findViewById(R.id.mClassNameTv)).getText().toString());
        assertEquals("10人", ((TextView) detail.findViewById(R.id.peopleCountTv)).getText().toString());
        assertEquals("6人", ((TextView) detail.findViewById(R.id.manCountTv)).getText().toString());
        assertEquals("4人", ((TextView) detail.findViewById(R.id.womanCountTv)).getText().toString());
        assertTrue(texts(detail.findViewById(R.id.timeLinear)).contains(DateTime.now().getDayOfMonth() + "日"));
        // one chip per type, the most frequent first: everyone is present by default
        assertEquals("出勤\n10人\n迟到\n0人\n早退\n0人\n请假\n0人\n旷课\n0人\n", texts(detail.findViewById(R.id.mTypeRv)));

        // Every record of the course must be a type "1" record of class C701 that is not yet
        // synced.
        List<DbAttendanceRecord> records = background(() ->
                AppDataBase.instance().queryDao().queryAttendanceRecordByCourse(courseId));
        Set<String> students = new TreeSet<>();
        for (DbAttendanceRecord record : records) {
            assertEquals("1", record.typeId);
            assertEquals("C701", record.classId);
            assertFalse(record.sync);
            students.add(record.studentId);
        }
        // 10 records for 10 distinct students means no student got two default records.
        assertEquals(10, records.size());
        assertEquals(10, students.size());
        // The sync flag set before opening is cleared once the default records are added.
        assertFalse(background(() -> AppDataBase.instance().queryDao().queryCourse(courseId).sync));
        assertTrue(messages.contains(EventCode.CODE_ATTENDANCE_INSERT));

        // opened again, the students who have a record get no second one
        detail.finish();
        // The pause keeps the second tap on the row from falling within 800 ms of the first, which
        // the list would ignore.
        Thread.sleep(900);
        openDetail(main);
        // The count stays at 10 after reopening, because default records are added only for
        // students who have none.
        assertEquals(10, (int) background(() ->
                AppDataBase.instance().queryDao().queryAttendanceRecordByCourse(courseId).size()));
    }
}
