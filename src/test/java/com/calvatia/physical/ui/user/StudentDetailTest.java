/*
 * Checks a student's detail screen: its attendance chips and test history, editing a result, which
 * rescores the record and marks it unsynced, and deleting it, which leaves a deletion to upload.
 * openStudentDetail drives from the main screen through today's first course, where a result can
 * be entered on the jump-rope project, and on to the query tab's roster and the student's page.
 * type and touch work the entry dialog's keypad and fields, and records reads the student's stored
 * records off the main thread to check what the screens saved.
 */
package com.calvatia.physical.ui.user;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.physical.AppTest;
import com.calvatia.physical.R;
import com.calvatia.physical.room.AppDataBase;
import com.calvatia.physical.room.QueryDao;
import com.calvatia.physical.room.entiy.DbStudentTestRecord;
import com.calvatia.physical.ui.MainActivity;
import com.calvatia.physical.ui.course.CourseDetailActivity2;
import com.calvatia.physical.ui.course.CourseTestProjectDetailActivity;
import com.calvatia.physical.ui.query.ClassStudentListActivity;

import org.joda.time.DateTime;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A student's detail with attendance counts and test history, editing and deleting a record. */
public class StudentDetailTest extends AppTest {

    /**
     * From the main screen: opens today's first course (which gives its class the default attendance), with enterTest
     * enters 150 skips of the "1分钟跳绳" skill test for 张伟 there, and opens his detail from the query tab's roster.
     */
    public static StudentDetailActivity openStudentDetail(MainActivity main, boolean enterTest) {
        // The wait needs at least two laid-out rows before the first row's button can be clicked.
        RecyclerView courses = main.findViewById(R.id.mRecyclerView);
        waitUntil(() -> courses.getChildCount() > 1);
        courses.getChildAt(0).findViewById(R.id.seeMoreTv).performClick();
        CourseDetailActivity2 course = next(main, CourseDetailActivity2.class);
        waitUntil(() -> texts(root(course)).contains("1分钟跳绳"));
        if (enterTest) {
            click(root(course), "1分钟跳绳");
            CourseTestProjectDetailActivity project = next(course, CourseTestProjectDetailActivity.class);
            waitUntil(() -> texts(root(project)).contains("张伟"));
            click(root(project), "张伟");
            // The entry dialog's keypad is used digit by digit, and confirmImage saves the value.
            type(dialog().getWindow().getDecorView(), "150");
            dialog().getWindow().getDecorView().findViewById(R.id.confirmImage).performClick();
            waitUntil(() -> "数据录入成功".equals(toast()));
            // Both screens are finished so the main screen is on top again before the query tab is
            // used.
            project.finish();
        }
        course.finish();

        main.findViewById(R.id.item2).performClick();
        // The class name shows once the query tab's data has loaded.
        waitUntil(() -> texts(root(main)).contains("七年级1班"));
        main.findViewById(R.id.anchorView).performClick();
        ClassStudentListActivity roster = next(main, ClassStudentListActivity.class);
        waitUntil(() -> texts(root(roster)).contains("张伟"));
        click(root(roster), "张伟");
        StudentDetailActivity detail = next(roster, StudentDetailActivity.class);
        // The attendance chips are the last part of the page to wait for before the detail is
        // handed back.
        waitUntil(() -> texts(detail.findViewById(R.id.mTypeRv)).contains("出勤"));
        return detail;
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Types the digits on the entry dialog's keypad. */
    private static void type(View dialog, String digits) {
        // The array is indexed by digit value: '7' - '0' is 7, which picks index7; a character
        // that is not a digit falls outside the array and throws.
        int[] keys = {R.id.index0, R.id.index1, R.id.index2, R.id.index3, R.id.index4, R.id.index5, R.id.index6,
                R.id.index7, R.id.index8, R.id.index9};
        for (char c : digits.toCharArray()) {
            dialog.findViewById(keys[c - '0']).performClick();
        }
    }

    private static void touch(View view) {
        // A single down event at (1, 1) is enough to choose which field the keypad writes to next.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /**
     * Only the record rows of the student with number S70101 are returned.
     */
    private static List<DbStudentTestRecord> records() throws Exception {
        QueryDao dao = AppDataBase.instance().queryDao();
        return background(() -> dao.queryTestRecordByStudentId("S70101"));
    }

    @Test
    public void showsAttendanceCountsAndTestHistory() throws Exception {
        StudentDetailActivity detail = openStudentDetail(next(login("t001", "123456"), MainActivity.class), true);
        assertEquals("张伟", ((android.widget.TextView) detail.findViewById(R.id.studentNameTv)).getText().toString());
        assertEquals("学号:S70101", ((android.widget.TextView) detail.findViewById(R.id.studentNumberTv)).getText().toString());
        // the default attendance of the opened course, one chip per type
        assertTrue(texts(detail.findViewById(R.id.mTypeRv)).startsWith("1\n天\n出勤\n0\n天\n迟到\n"));
        // 150 skips of a boy of grade 7 reach the 140 band: level 2, 80 points
        waitUntil(() -> texts(detail.findViewById(R.id.mContentRv)).contains("150"));
        // The row reads the project, today's date as month.day, the project again, the edit and
        // delete actions, the 150-times result, score 80 and rank 1 of one.
        assertEquals("1分钟跳绳\n" + DateTime.now().toString("MM.dd") + "\n1分钟跳绳\n编辑\n删除\n成绩:\n150次\n得分:\n80\n排名:\n1\n",
                texts(detail.findViewById(R.id.mContentRv)));
    }

    @Test
    public void editRescoresTheRecordAndMarksItUnsynced() throws Exception {
        StudentDetailActivity detail = openStudentDetail(next(login("t001", "123456"), MainActivity.class), true);
        waitUntil(() -> texts(detail.findViewById(R.id.mContentRv)).contains("150次"));
        click(detail.findViewById(R.id.mContentRv), "编辑");
        View dialog = dialog().getWindow().getDecorView();
        // the attitude score, then the new value
        touch(dialog.findViewById(R.id.attitudeET));
        // One delete on the attitude field before typing, so that the field afterwards holds 90,
        // as the stored attitudeScore shows.
        dialog.findViewById(R.id.indexDelete).performClick();
        type(dialog, "90");
        // Touching the result field moves the keypad's input there, and 175 becomes the new
        // result.
        touch(dialog.findViewById(R.id.normalET));
        type(dialog, "175");
        dialog.findViewById(R.id.confirmImage).performClick();
        waitUntil(() -> texts(detail.findViewById(R.id.mContentRv)).contains("175次"));
        // 175 skips reach the full score of 100 in the rescored row.
        assertTrue(texts(detail.findViewById(R.id.mContentRv)).contains("175次\n得分:\n100\n"));
        DbStudentTestRecord record = records().get(0);
        // Editing updates the record in place: there is still exactly one.
        assertEquals(1, records().size());
        assertEquals(175f, record.originalData.data, 0f);
        assertEquals(100f, record.score, 0f);
        assertEquals(1, (int) record.level);
        assertEquals(90f, record.attitudeScore, 0f);
        // sync goes back to false, so the edited record will be uploaded again.
        assertFalse(record.sync);
    }

    @Test
    public void deleteRemovesTheRecordAndLeavesADeletionToUpload() throws Exception {
        StudentDetailActivity detail = openStudentDetail(next(login("t001", "123456"), MainActivity.class), true);
        waitUntil(() -> texts(detail.findViewById(R.id.mContentRv)).contains("150次"));
        // The id is read before deleting, as the record is gone afterwards.
        String recordId = records().get(0).recordId;
        click(detail.findViewById(R.id.mContentRv), "删除");
        waitUntil(() -> "删除成功".equals(toast()));
        assertFalse(texts(detail.findViewById(R.id.mContentRv)).contains("150次"));
        assertTrue(records().isEmpty());
        QueryDao dao = AppDataBase.instance().queryDao();
        // The deletion row's uuid is the removed record's id; get(0) relies on this being the only
        // deletion.
        assertEquals(recordId, background(dao::queryAllDelete).get(0).uuid);
    }
}
