/*
 * Drives the app from login through marking two students on two different days, then opens the
 * class attendance list from a query-tab chip. It checks that each type's page lists only the
 * students of that type on the day picked on the list's own calendar strip. mark goes through the
 * course detail and its attendance dialog, pickDay taps a date cell by its two-digit day text, and
 * page finds a type's fragment by its attendanceType argument and reads its list. The test leans
 * on QueryTabTest's static helpers and database wait, and it calls QueryTabTest.endBackground
 * after each test.
 */
package com.calvatia.physical.ui.attendance;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.physical.AppTest;
import com.calvatia.physical.R;
import com.calvatia.physical.ui.MainActivity;
import com.calvatia.physical.ui.course.CourseDetailActivity2;
import com.calvatia.physical.ui.query.QueryTabTest;
import com.calvatia.physical.views.calendar.HorizontalCalendar;
import com.calvatia.physical.vm.CourseVM;
import com.lorvelia.libbase.adapter.BaseAdapter;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import static com.calvatia.physical.ui.query.QueryTabTest.courses;
import static com.calvatia.physical.ui.query.QueryTabTest.openFirstCourse;
import static com.calvatia.physical.ui.query.QueryTabTest.queryTab;
import static com.calvatia.physical.ui.query.QueryTabTest.waitForDatabase;
import static com.calvatia.physical.ui.query.QueryTabTest.tappable;
import static org.junit.Assert.assertEquals;

/** A class's attendance by type and day, from a chip of the query tab. */
@Config(qualifiers = "h3000dp")
public class ClassAttendanceListTest extends AppTest {

    @After
    public void endBackgroundWork() throws Exception {
        QueryTabTest.endBackground();
    }

    /** Taps the day on the calendar strip. */
    private static void pickDay(HorizontalCalendar calendar, DateTime day) {
        RecyclerView days = calendar.findViewById(R.id.timeRecyclerView);
        // Day cells show a zero-padded day, so the 5th must be matched as "05"; a plain
        // getDayOfMonth string would miss every day below 10.
        String text = String.format("%02d", day.getDayOfMonth());
        // Only cells currently laid out as children are searched, so a day scrolled out of the
        // strip is not found and ends in the AssertionError below.
        for (int i = 0; i < days.getChildCount(); i++) {
            if (text.contentEquals(((TextView) days.getChildAt(i).findViewById(R.id.dayNameTv)).getText())) {
                // Returns at the first match, so only one tap is made even if another cell shows
                // the same text.
                days.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no day " + text);
    }

    /** The texts of the list on one attendance type's page. */
    private static String page(ClassAttendanceListActivity list, String typeId) {
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            // Pages are told apart by the attendanceType argument each fragment was created with;
            // the test reads "1", "2" and "4" for the 出勤, 迟到 and 请假 tabs, and a fragment without
            // arguments makes requireArguments throw.
            if (typeId.equals(fragment.requireArguments().getString("attendanceType"))) {
                // requireView throws if the page's view has not been created, so only pages that
                // have been built can be read.
                return texts(fragment.requireView().findViewById(R.id.mRecyclerView));
            }
        }
        throw new AssertionError("no page " + typeId);
    }

    /** From the course detail, marks the student with the type for the course's day. */
    private static void mark(CourseDetailActivity2 detail, String student, String type) {
        detail.findViewById(R.id.attendanceRL).performClick();
        CourseAttendanceActivity attendance = next(detail, CourseAttendanceActivity.class);
        RecyclerView students = attendance.findViewById(R.id.mContentRv);
        // The student list may not yet hold the student when the screen opens, so the row is
        // looked up only after it exists.
        waitUntil(() -> tappable(students, student + "\n") != null);
        tappable(students, student + "\n").performClick();
        // The attendance dialog is a DialogFragment tagged "attendance", and its view is read only
        // after the fragment has been added.
        waitUntil(() -> attendance.getSupportFragmentManager().findFragmentByTag("attendance") != null);
        View dialog = ((DialogFragment) attendance.getSupportFragmentManager().findFragmentByTag("attendance")).requireView();
        click(dialog, type);
        dialog.findViewById(R.id.confirmBtn).performClick();
        waitUntil(() -> "数据更改成功".equals(toast()));
        // Both screens are finished only after the success toast, so the next mark starts again
        // from the main screen with the change stored.
        attendance.finish();
        detail.finish();
    }

    @Test
    public void tabsListTheStudentsOfEachTypeOnTheChosenDay() throws Exception {
        waitForDatabase();
        restartApp(); // on this test's application (see QueryTabTest.main)
        // Called a second time after restartApp, so login happens only once the restarted app's
        // database is ready.
        waitForDatabase();
        MainActivity main = courses(next(login("t001", "123456"), MainActivity.class));
        // today's course: everyone present by default, 张伟 late
        mark(openFirstCourse(main), "张伟", "迟到");
        // the course of another day of this month: 李强 on leave
        DateTime other = DateTime.now().getDayOfMonth() > 1 ? DateTime.now().minusDays(1) : DateTime.now().plusDays(1);
        Thread.sleep(800); // the app's lists take one tap in 800 ms
        // other is yesterday unless today is the 1st, in which case it is tomorrow, so it stays in
        // the current month: on the 1st the 2nd is picked, on the 15th the 14th.
        pickDay(main.findViewById(R.id.mCalendar), other);
        // The strip's title follows the picked day as the year, 年, the unpadded month number and
        // 月, so a day in month 3 of year Y reads Y年3月.
        assertEquals(other.getYear() + "年" + other.getMonthOfYear() + "月",
                ((TextView) main.findViewById(R.id.mCalendar).findViewById(R.id.timeTv)).getText().toString());
        RecyclerView courses = main.findViewById(R.id.mRecyclerView);
        // The course list reloads for the picked day, and the first row's start day shows the
        // reload is done; without this wait, today's first course would be marked a second time.
        waitUntil(() -> ((BaseAdapter<CourseVM.CourseWrapper>) courses.getAdapter()).getData(0).getCourse().getStartTime()
                .getDayOfMonth() == other.getDayOfMonth());
        mark(openFirstCourse(main), "李强", "请假");

        View query = queryTab(main);
        RecyclerView chips = query.findViewById(R.id.mAttendanceRv);
        // Waiting for the counts from both marks makes sure the query tab has picked up both
        // changes before the list is opened.
        waitUntil(() -> texts(chips).startsWith("20\n次\n出勤\n1\n次\n迟到\n1\n次\n请假"));
        click(chips, "迟到");
        ClassAttendanceListActivity list = next(main, ClassAttendanceListActivity.class);
        View tabs = list.findViewById(R.id.mTabLayout);
        // All five types get a tab, in this order, even when a type has no student.
        waitUntil(() -> texts(tabs).equals("出勤\n迟到\n早退\n请假\n旷课\n"));
        // Splitting on 学号: gives one more piece than there are rows, so 11 pieces means 10 rows.
        waitUntil(() -> page(list, "1").split("学号:").length == 11);
        click(tabs, "迟到");
        // On the list's starting day only 张伟 is late, and each row ends with 展开.
        waitUntil(() -> page(list, "2").equals("张伟\n学号:S70101\n展开\n"));
        click(tabs, "请假");
        // 李强's leave was recorded on the other day, so the starting day's 请假 page has no row.
        waitUntil(() -> !page(list, "4").contains("学号:"));

        // Picking the other day on the list's own calendar reloads the pages: 李强 appears under 请假
        // and 张伟 drops out of 迟到.
        pickDay(list.findViewById(R.id.mCalendar), other);
        waitUntil(() -> page(list, "4").equals("李强\n学号:S70103\n展开\n"));
        click(tabs, "迟到");
        waitUntil(() -> !page(list, "2").contains("学号:"));
    }
}
