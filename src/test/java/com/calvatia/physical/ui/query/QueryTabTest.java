package com.calvatia.physical.ui.query;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calvatia.physical.AppTest;
import com.calvatia.physical.R;
import com.calvatia.physical.room.AppDataBase;
import com.calvatia.physical.ui.MainActivity;
import com.calvatia.physical.ui.course.CourseDetailActivity2;
import com.calvatia.physical.ui.course.CourseTestProjectDetailActivity;
import com.calvatia.physical.ui.user.StudentDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The query tab's class statistics and picker, the per-project statistics, the roster. */
@Config(qualifiers = "h3000dp")
public class QueryTabTest extends AppTest {

    /** Logs in as t001 and returns the main screen, its course list loaded. */
    private MainActivity main() throws Exception {
        waitForDatabase();
        restartApp(); // on this test's application: work a test before left running may have opened the store on its own
        waitForDatabase();
        return courses(next(login("t001", "123456"), MainActivity.class));
    }

    /**
     * Waits until the database the start-up opens in the background is open: login() restarts the app, and closing
     * the database while it is being opened deadlocks in Room.
     */
    public static void waitForDatabase() throws Exception {
        background(() -> AppDataBase.instance().getOpenHelper().getWritableDatabase());
    }

    /**
     * Lets the queries the screens left running end before AppTest clears the singletons: one that ends after would
     * reopen the database and the store on the application of the test that ended.
     */
    @After
    public void endBackgroundWork() throws Exception {
        endBackground();
    }

    public static void endBackground() throws Exception {
        for (int quiet = 0, tries = 0; quiet < 5 && tries < 250; tries++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            boolean busy = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("RxCached")
                    && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED));
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    /** The main screen, once its course list has loaded. */
    public static MainActivity courses(MainActivity main) {
        RecyclerView courses = main.findViewById(R.id.mRecyclerView);
        waitUntil(() -> courses.getChildCount() > 0 && courses.getChildAt(0).findViewById(R.id.seeMoreTv) != null);
        return main;
    }

    /** Opens the detail of the first course listed (七年级1班), which inserts its default attendance. */
    public static CourseDetailActivity2 openFirstCourse(MainActivity main) {
        RecyclerView courses = main.findViewById(R.id.mRecyclerView);
        assertTrue(texts(courses), texts(courses.getChildAt(0)).contains("七年级1班"));
        courses.getChildAt(0).findViewById(R.id.seeMoreTv).performClick();
        CourseDetailActivity2 detail = next(main, CourseDetailActivity2.class);
        waitUntil(() -> texts(detail.findViewById(R.id.mTypeRv)).contains("10人"));
        return detail;
    }

    /** The query tab's view, after it was opened and has shown a class. */
    public static View queryTab(MainActivity main) {
        main.findViewById(R.id.item2).performClick();
        View query = main.getSupportFragmentManager().findFragmentByTag("query").requireView();
        waitUntil(() -> !"--".contentEquals(((TextView) query.findViewById(R.id.mClassNameTv)).getText()));
        return query;
    }

    /** The page of the tab's pager at the position. */
    static View page(View query, int position) {
        RecyclerView pages = (RecyclerView) ((ViewPager2) query.findViewById(R.id.mViewpager)).getChildAt(0);
        waitUntil(() -> pages.findViewHolderForAdapterPosition(position) != null);
        return pages.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row of the list whose texts hold the given ones, or null. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The innermost clickable view under the root whose texts begin with the given ones, or null. */
    public static View tappable(View root, String text) {
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = tappable(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return root.isClickable() && texts(root).startsWith(text) ? root : null;
    }

    /** On a project row ("name\ngender") of the course detail, taps the student and types the value in the entry dialog. */
    static void enterTest(CourseDetailActivity2 detail, String project, String student, String value) throws Exception {
        Thread.sleep(800); // the app's lists take one tap in 800 ms
        View projects = detail.findViewById(R.id.mViewpager);
        waitUntil(() -> tappable(projects, project) != null);
        tappable(projects, project).performClick();
        CourseTestProjectDetailActivity entry = next(detail, CourseTestProjectDetailActivity.class);
        RecyclerView students = entry.findViewById(R.id.mContentRv);
        waitUntil(() -> tappable(students, student + "\n") != null);
        tappable(students, student + "\n").performClick();
        waitUntil(() -> entry.getSupportFragmentManager().findFragmentByTag("addTest") != null);
        DialogFragment dialog = (DialogFragment) entry.getSupportFragmentManager().findFragmentByTag("addTest");
        View keypad = dialog.getDialog().getWindow().getDecorView();
        int[] keys = {R.id.index0, R.id.index1, R.id.index2, R.id.index3, R.id.index4,
                R.id.index5, R.id.index6, R.id.index7, R.id.index8, R.id.index9};
        for (char c : value.toCharArray()) {
            keypad.findViewById(keys[c - '0']).performClick();
        }
        keypad.findViewById(R.id.confirmImage).performClick();
        waitUntil(() -> "数据录入成功".equals(toast()));
        entry.finish();
    }

    @Test
    public void tabShowsFirstClassWithAttendanceCountsAndPickerSwitchesClass() throws Exception {
        MainActivity main = main();
        View query = queryTab(main);
        RecyclerView chips = query.findViewById(R.id.mAttendanceRv);
        assertEquals("七年级1班", ((TextView) query.findViewById(R.id.mClassNameTv)).getText().toString());
        assertEquals(5, chips.getAdapter().getItemCount());
        assertTrue(texts(chips), texts(chips).startsWith("0\n次\n出勤\n0\n次\n迟到"));

        // the default attendance of a course opened now reaches the open tab (message 104)
        main.findViewById(R.id.item1).performClick();
        openFirstCourse(main).finish();
        main.findViewById(R.id.item2).performClick();
        waitUntil(() -> texts(chips).startsWith("10\n次\n出勤\n0\n次\n迟到"));
        assertEquals("10人", ((TextView) query.findViewById(R.id.peopleCountTv)).getText().toString());
        assertEquals("6人", ((TextView) query.findViewById(R.id.manCountTv)).getText().toString());
        assertEquals("4人", ((TextView) query.findViewById(R.id.womanCountTv)).getText().toString());

        query.findViewById(R.id.toggleImage).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitUntil(() -> ((RecyclerView) pop.findViewById(R.id.classRv)).getChildCount() == 2);
        assertEquals("七年级1班\n七年级2班\n", texts(pop));
        click(pop, "七年级2班");
        waitUntil(() -> "七年级2班".contentEquals(((TextView) query.findViewById(R.id.mClassNameTv)).getText()));
        waitUntil(() -> texts(chips).startsWith("0\n次\n出勤"));
        assertEquals("10人", ((TextView) query.findViewById(R.id.peopleCountTv)).getText().toString());
    }

    @Test
    public void pagesShowPerProjectStatisticsAndEachStudentsBestRecord() throws Exception {
        MainActivity main = main();
        CourseDetailActivity2 detail = openFirstCourse(main);
        enterTest(detail, "立定跳远\n男", "张伟", "190");
        enterTest(detail, "立定跳远\n男", "张伟", "210");
        enterTest(detail, "立定跳远\n男", "李强", "150");
        detail.findViewById(R.id.healthFrameLayout).performClick();
        enterTest(detail, "坐位体前屈\n女", "王芳", "15");
        detail.findViewById(R.id.medicalFrameLayout).performClick();
        enterTest(detail, "身高\n", "张伟", "160");
        detail.finish();

        View query = queryTab(main);
        RecyclerView skill = page(query, 0).findViewById(R.id.mRecyclerView);
        waitUntil(() -> row(skill, "立定跳远\n男生") != null);
        View jump = row(skill, "立定跳远\n男生");
        // two tested: 张伟 at his best (210 cm, 优秀) and 李强 (150 cm, 及格)
        assertTrue(texts(jump), texts(jump).contains("2\n人\n--\n\n测试人数\n50\n%\n优秀\n0\n%\n良好\n50\n%\n及格\n0\n%\n需努力"));
        jump.findViewById(R.id.seeMoreLL).performClick();
        waitUntil(() -> ((RecyclerView) row(skill, "立定跳远\n男生").findViewById(R.id.mChildRv)).getChildCount() == 2);
        assertEquals("张伟\n学号:S70101\n\n等级:优秀\n210cm\n\n成绩\n100\n分\n得分\n1\n名\n排名\n"
                        + "李强\n学号:S70103\n\n等级:及格\n150cm\n\n成绩\n60\n分\n得分\n2\n名\n排名\n",
                texts(row(skill, "立定跳远\n男生").findViewById(R.id.mChildRv)));
        row(skill, "50米跑\n男生").findViewById(R.id.seeMoreLL).performClick();
        assertEquals("暂无更多数据,无法展开", toast());

        query.findViewById(R.id.healthFrameLayout).performClick();
        RecyclerView health = page(query, 1).findViewById(R.id.mRecyclerView);
        waitUntil(() -> row(health, "坐位体前屈\n女生") != null);
        assertTrue(texts(health), texts(row(health, "坐位体前屈\n女生")).contains("1\n人\n--\n\n测试人数\n0\n%\n优秀\n100\n%\n良好"));
        assertTrue(texts(health), texts(row(health, "坐位体前屈\n男生")).contains("0\n人\n--\n\n测试人数"));

        query.findViewById(R.id.medicalFrameLayout).performClick();
        RecyclerView weight = page(query, 2).findViewById(R.id.mRecyclerView);
        waitUntil(() -> row(weight, "身高") != null);
        View height = row(weight, "身高");
        assertTrue(texts(weight), texts(height).startsWith("身高\n1\n人\n已测\n9\n人\n未测\n10\n人\n总人数"));
        height.findViewById(R.id.seeMoreLL).performClick();
        waitUntil(() -> ((RecyclerView) row(weight, "身高").findViewById(R.id.mChildRv)).getChildCount() == 1);
        assertEquals("张伟\n学号:S70101\n160cm\n\n测量值\n", texts(row(weight, "身高").findViewById(R.id.mChildRv)));
        row(weight, "体重").findViewById(R.id.seeMoreLL).performClick();
        assertEquals("暂无更多数据,无法展开", toast());
    }

    @Test
    public void rosterListsTheClassAndOpensAStudent() throws Exception {
        MainActivity main = main();
        openFirstCourse(main).finish();
        View query = queryTab(main);
        query.findViewById(R.id.anchorView).performClick();
        ClassStudentListActivity roster = next(main, ClassStudentListActivity.class);
        RecyclerView students = roster.findViewById(R.id.mContentRv);
        waitUntil(() -> students.getChildCount() == 10);
        assertTrue(texts(students), texts(students).contains("张伟\n学号:S70101\n男\n"));
        assertTrue(texts(students), texts(students).contains("王芳\n学号:S70102\n女\n"));
        row(students, "王芳").performClick();
        StudentDetailActivity student = next(roster, StudentDetailActivity.class);
        waitUntil(() -> texts(student.getWindow().getDecorView()).contains("王芳"));
    }
}
