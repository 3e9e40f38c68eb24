package com.calvatia.physical.ui.course;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calvatia.physical.AppTest;
import com.calvatia.physical.R;
import com.calvatia.physical.room.AppDataBase;
import com.calvatia.physical.room.entiy.DbStudentTestRecord;
import com.calvatia.physical.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The way from the launcher to a course's detail, its project tabs and the result entry of a project, on a screen tall
 * enough to show a class's lists whole.
 */
@Config(qualifiers = "h2000dp")
abstract class CourseScreens extends AppTest {

    private static final int[] TABS = {R.id.skillTestLayout, R.id.healthFrameLayout, R.id.medicalFrameLayout};
    private static final int[] KEYS = {R.id.index0, R.id.index1, R.id.index2, R.id.index3, R.id.index4,
            R.id.index5, R.id.index6, R.id.index7, R.id.index8, R.id.index9};

    /** Logs in as t001 and opens the detail of today's course of the class from the course tab. */
    protected CourseDetailActivity2 openCourse(String className) throws Exception {
        MainActivity main = next(login("t001", "123456"), MainActivity.class);
        RecyclerView courses = main.findViewById(R.id.mRecyclerView);
        waitUntil(() -> texts(courses).contains(className));
        for (int i = 0; i < courses.getChildCount(); i++) {
            if (texts(courses.getChildAt(i)).contains(className)) {
                courses.getChildAt(i).findViewById(R.id.seeMoreTv).performClick();
            }
        }
        return next(main, CourseDetailActivity2.class);
    }

    /** Taps a tab (0 skill, 1 health, 2 weight) and returns its page once its lists have loaded. */
    protected static View tab(CourseDetailActivity2 detail, int index) {
        detail.findViewById(TABS[index]).performClick();
        // The pager tags each page with "f" and the page's item id.
        String tag = "f" + ((ViewPager2) detail.findViewById(R.id.mViewpager)).getAdapter().getItemId(index);
        waitUntil(() -> detail.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment page = detail.getSupportFragmentManager().findFragmentByTag(tag);
        waitUntil(() -> page.getView() != null && texts(page.getView()).contains("项目"));
        return page.getView();
    }

    /** The project row of the group ("未测项目" or "已测项目") with that project and gender text, or null. */
    protected static View projectRow(View page, String group, String project, String gender) {
        RecyclerView groups = page.findViewById(R.id.mRecyclerView);
        for (int i = 0; i < groups.getChildCount(); i++) {
            View groupRow = groups.getChildAt(i);
            if (!group.contentEquals(((TextView) groupRow.findViewById(R.id.testedTypeTv)).getText())) {
                continue;
            }
            RecyclerView rows = groupRow.findViewById(R.id.mChildRv);
            for (int j = 0; j < rows.getChildCount(); j++) {
                View row = rows.getChildAt(j);
                if (project.contentEquals(((TextView) row.findViewById(R.id.projectNameTv)).getText())
                        && (gender == null || gender.contentEquals(((TextView) row.findViewById(R.id.testGenderTv)).getText()))) {
                    return row;
                }
            }
        }
        return null;
    }

    /** The tested and untested counts a project row shows, as "tested/untested". */
    protected static String counts(View row) {
        return texts(row.findViewById(R.id.testedCountTv)).split("\n")[0] + "/"
                + texts(row.findViewById(R.id.unTestCountTv)).split("\n")[0];
    }

    /** Taps an untested project row of the tab and starts the project's result screen. */
    protected static ActivityController<CourseTestProjectDetailActivity> openProject(
            CourseDetailActivity2 detail, int tab, String project, String gender) {
        View row = projectRow(tab(detail, tab), "未测项目", project, gender);
        assertNotNull(project + " " + gender, row);
        tap(row);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(CourseTestProjectDetailActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CourseTestProjectDetailActivity> controller =
                Robolectric.buildActivity(CourseTestProjectDetailActivity.class, intent).setup();
        RecyclerView students = controller.get().findViewById(R.id.mContentRv);
        waitUntil(() -> students.getChildCount() > 0);
        return controller;
    }

    /** Closes the result screen through its back arrow, as Android then destroys it. */
    protected static void close(ActivityController<CourseTestProjectDetailActivity> controller) {
        controller.get().findViewById(R.id.toolbarNav).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    /** The student's row on the result screen. */
    protected static View studentRow(CourseTestProjectDetailActivity project, String name) {
        RecyclerView students = project.findViewById(R.id.mContentRv);
        for (int i = 0; i < students.getChildCount(); i++) {
            if (texts(students.getChildAt(i)).startsWith(name + "\n")) {
                return students.getChildAt(i);
            }
        }
        throw new AssertionError("no row of " + name + " in " + texts(students));
    }

    /** Taps the student's row and returns the entry dialog it opens. */
    protected static View entryDialog(CourseTestProjectDetailActivity project, String name) {
        tap(studentRow(project, name));
        return dialog().getWindow().getDecorView();
    }

    /** Taps a list row as a person would, apart from the last tap: the lists ignore taps within 800 ms. */
    private static void tap(View row) {
        try {
            Thread.sleep(850);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        row.performClick();
    }

    /** Presses the keypad keys of the text (digits and "."). */
    protected static void type(View dialog, String keys) {
        for (char c : keys.toCharArray()) {
            dialog.findViewById(c == '.' ? R.id.indexPoint : KEYS[c - '0']).performClick();
        }
    }

    /** Touches the attitude field, clears it with the delete key and types the score. */
    protected static void typeAttitude(View dialog, String score) {
        View attitude = dialog.findViewById(R.id.attitudeET);
        long now = SystemClock.uptimeMillis();
        attitude.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        attitude.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        dialog.findViewById(R.id.indexDelete).performClick();
        type(dialog, score);
    }

    /** Types the value (and the attitude, if given) for the student, confirms, and waits for the stored result. */
    protected static void enter(CourseTestProjectDetailActivity project, String student, String value, String attitude) {
        View dialog = entryDialog(project, student);
        type(dialog, value);
        if (attitude != null) {
            typeAttitude(dialog, attitude);
        }
        dialog.findViewById(R.id.confirmImage).performClick();
        // a tested row has no gender icon
        waitUntil(() -> "数据录入成功".equals(toast()) && studentRow(project, student).findViewById(R.id.genderImage) == null);
    }

    /** The test records stored for the student. */
    protected static List<DbStudentTestRecord> records(String studentId) throws Exception {
        return background(() -> new ArrayList<>(AppDataBase.instance().queryDao().queryTestRecordByStudentId(studentId)));
    }
}
