/*
 * Drives one course's sync from end to end. It logs in and opens the first course's detail, which
 * stores the default attendance. It then enters one standing-jump result through the keypad
 * dialog, goes back to the list and taps the row's sync button. The checks cover the one-time
 * notice, the success toast, every stored attendance and test record of the course reaching the
 * fake server under its app id and being flagged synced, the row hiding its button, and the second
 * course syncing without the notice.
 */
package com.calvatia.physical.ui.course;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.physical.AppTest;
import com.calvatia.physical.R;
import com.calvatia.physical.room.AppDataBase;
import com.calvatia.physical.room.QueryDao;
import com.calvatia.physical.room.entiy.DbAttendanceRecord;
import com.calvatia.physical.room.entiy.DbStudentTestRecord;
import com.calvatia.physical.ui.MainActivity;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertTrue;

/** Syncing one course from its row on the courses tab. */
public class CourseSyncTest extends AppTest {

    @Test
    public void syncUploadsTheCoursesAttendanceAndTestsAndMarksItSynced() throws Exception {
        MainActivity main = next(login("t001", "123456"), MainActivity.class);
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        // Pinning the list order means every later getChildAt(0) on this list targets K-C701-p0
        // and getChildAt(1) targets K-C702-p0.
        waitUntil(() -> CourseTabTest.ids(list).equals("K-C701-p0,K-C702-p0"));
        QueryDao dao = AppDataBase.instance().queryDao();
        // the course's detail takes every student's default attendance; a result is entered for one student
        list.getChildAt(0).findViewById(R.id.seeMoreTv).performClick();
        CourseDetailActivity2 detail = next(main, CourseDetailActivity2.class);
        // Ten attendance rows is one per student of the class. Waiting for them keeps the sync
        // from starting before the default attendance is written.
        waitUntil(() -> count(() -> dao.queryAttendanceRecordByCourse("K-C701-p0")) == 10);
        click(detail.findViewById(R.id.mViewpager), "立定跳远");
        CourseTestProjectDetailActivity project = next(detail, CourseTestProjectDetailActivity.class);
        RecyclerView students = project.findViewById(R.id.mContentRv);
        waitUntil(() -> students.getChildCount() > 0);
        students.getChildAt(0).performClick();
        // The keypad is the entry dialog that tapping the first student opened, found as a dialog
        // fragment of the project screen.
        View keypad = addDialog(project).getDialog().getWindow().getDecorView();
        // Keys 2, 0, 0 type the value 200, and confirm submits it.
        for (int key : new int[]{R.id.index2, R.id.index0, R.id.index0, R.id.confirmImage}) {
            keypad.findViewById(key).performClick();
        }
        // The course must hold at least one stored test record before the screens are left, so the
        // sync has test data to upload.
        waitUntil(() -> count(() -> tests(dao)) > 0);
        // Both screens are backed out through their toolbar buttons, which returns to the main
        // screen whose list is reused below.
        project.findViewById(R.id.toolbarNav).performClick();
        detail.findViewById(R.id.toolbarNav).performClick();

        // the list takes no second tap within 800 ms of the last one
        Thread.sleep(850);
        list.getChildAt(0).findViewById(R.id.syncStateTv).performClick();
        // the first sync shows its notice once
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("本提示只会显示一次"));
        click(dialog().getWindow().getDecorView(), "确认");
        waitUntil(() -> "同步考勤数据、测试数据成功".equals(toast()));

        // These are the attendance ids the server received, read from each uploaded record's
        // kqAppId field. Each local record id must be among them.
        List<String> stored = server.attendance().stream().map(r -> r.path("kqAppId").asText()).collect(Collectors.toList());
        for (DbAttendanceRecord record : background(() -> dao.queryAttendanceRecordByCourse("K-C701-p0"))) {
            assertTrue(stored.contains(record.recordId));
            assertTrue(record.sync);
        }
        for (DbStudentTestRecord test : background(() -> tests(dao))) {
            // Each local test record is matched by its id against the csJlAppId field of the
            // uploaded test records.
            assertTrue(server.testRecords().stream().anyMatch(r -> r.path("csJlAppId").asText().equals(test.recordId)));
            assertTrue(test.sync);
        }
        // The course row itself must also be flagged synced, not only its records.
        assertTrue(background(() -> dao.queryCourse("K-C701-p0")).sync);

        // the row shows the course as synced: its sync button is gone
        waitUntil(() -> list.getChildAt(0).findViewById(R.id.syncStateTv).getVisibility() == View.GONE);

        // the notice shows only once: the next course syncs at once
        Thread.sleep(850);
        list.getChildAt(1).findViewById(R.id.syncStateTv).performClick();
        // Either no dialog is showing, or the one showing is not the notice. Once shown, the
        // notice is not repeated, and the sync must finish on its own.
        assertTrue(dialog() == null || !texts(dialog().getWindow().getDecorView()).contains("本提示只会显示一次"));
        waitUntil(() -> list.getChildAt(1).findViewById(R.id.syncStateTv).getVisibility() == View.GONE);
    }

    /** The test records of the course. */
    private static List<DbStudentTestRecord> tests(QueryDao dao) {
        // queryAllTestRecord returns records of every course, so they are narrowed to K-C701-p0 by
        // courseId.
        return dao.queryAllTestRecord().stream().filter(r -> r.courseId.equals("K-C701-p0")).collect(Collectors.toList());
    }

    private static DialogFragment addDialog(androidx.fragment.app.FragmentActivity activity) {
        waitUntil(() -> true);
        // The first DialogFragment among the activity's fragments is returned. If there is none,
        // the test fails with an AssertionError.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return (DialogFragment) fragment;
            }
        }
        throw new AssertionError("no dialog");
    }

    /**
     * Runs the query through background and returns its size. Checked exceptions are rethrown
     * unchecked, so the helper can sit inside waitUntil lambdas.
     */
    private static int count(java.util.concurrent.Callable<List<?>> query) {
        try {
            return background(query).size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
