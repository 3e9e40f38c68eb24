/*
 * Opens screens directly through their companion gotoActivity launchers rather than by tapping.
 * The older course detail gets the first stored course converted to a Course. The attendance query
 * gets that course's class. The query fragment is swapped into the main screen's container. Each
 * check waits until the screen shows its expected text.
 */
package com.calvatia.physical.ui.course;

import android.app.Activity;

import com.calvatia.physical.AppTest;
import com.calvatia.physical.ExpandUtilKt;
import com.calvatia.physical.beans.base.Course;
import com.calvatia.physical.room.AppDataBase;
import com.calvatia.physical.room.entiy.DbCourse;
import com.calvatia.physical.ui.attendance.QueryAttendanceActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** The screens nothing opens any more (the older course detail, the attendance query): each opens with its extras. */
public class UnreachedScreensTest extends AppTest {

    @Test
    public void oldCourseDetailAndAttendanceQueryShowTheirData() throws Throwable {
        Activity app = login("t001", "123456");
        // get(0) needs at least one stored course; the login's download stores eight.
        DbCourse dbCourse = background(() -> AppDataBase.instance().queryDao().queryAllCourse().get(0));
        Course course = ExpandUtilKt.convert(dbCourse);
        // The older detail is started from the login activity, and next picks up the activity it
        // started.
        CourseDetailActivity.Companion.gotoActivity(app, course);
        Activity detail = next(app, CourseDetailActivity.class);
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("出勤"));
        String shown = texts(detail.getWindow().getDecorView());
        // The shown text is passed as the message, so a failing check prints what the screen held.
        assertTrue(shown, shown.contains("七年级") && shown.contains("10人"));

        QueryAttendanceActivity.Companion.gotoActivity(app, dbCourse.classId, null, "1");
        Activity query = next(app, QueryAttendanceActivity.class);
        waitUntil(() -> texts(query.getWindow().getDecorView()).contains("出勤"));
    }

    @Test
    public void oldQueryPageShowsTheFirstClass() throws Exception {
        com.calvatia.physical.ui.MainActivity main = next(login("t001", "123456"), com.calvatia.physical.ui.MainActivity.class);
        // commitNow attaches the fragment at once, before the wait starts polling its text.
        main.getSupportFragmentManager().beginTransaction()
                .replace(com.calvatia.physical.R.id.mFragmentFL, new com.calvatia.physical.ui.query.QueryFragment()).commitNow();
        waitUntil(() -> texts(main.getWindow().getDecorView()).contains("七年级1班"));
    }
}
