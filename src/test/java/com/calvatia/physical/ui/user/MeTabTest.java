/*
 * Drives the Me tab through its screens: the logged-in teacher's profile and detail screen, the
 * login expiring while the tab is open, logging out and back in, and a full sync of locally
 * recorded data. Each test logs in from the launcher and reaches the main screen first; openMeTab
 * then switches to the Me tab for the first two tests. The sync test builds its unsynced data
 * through the course screens and the query tab's roster, counts it with the DAO, and then runs the
 * upload. It then checks the result dialog, what the server received and that no unsynced row or
 * pending deletion is left.
 */
package com.calvatia.physical.ui.user;

import android.view.View;
import android.widget.TextView;

import com.calvatia.physical.AppData;
import com.calvatia.physical.AppTest;
import com.calvatia.physical.MyApplication;
import com.calvatia.physical.R;
import com.calvatia.physical.api.ApiManager;
import com.calvatia.physical.room.AppDataBase;
import com.calvatia.physical.room.QueryDao;
import com.calvatia.physical.room.entiy.DbAttendanceRecord;
import com.calvatia.physical.room.entiy.DbStudentTestRecord;
import com.calvatia.physical.ui.MainActivity;
import com.calvatia.physical.ui.course.CourseDetailActivity2;
import com.calvatia.physical.ui.course.CourseTestProjectDetailActivity;
import com.calvatia.physical.ui.query.ClassStudentListActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.lorvelia.libbase.manaer.MMKVManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Me tab's profile and teacher detail, logging out, and the full upload. */
public class MeTabTest extends AppTest {

    /** Logs in as t001 from the launcher and opens the Me tab of the main screen. */
    private MainActivity openMeTab() throws Exception {
        // login returns the launcher screen, and next carries on to the MainActivity it starts.
        MainActivity main = next(login("t001", "123456"), MainActivity.class);
        waitUntil(() -> dialog() == null); // the course tab has loaded
        // item3 is the Me tab; waiting for userNameTv makes sure the tab's views exist before text
        // reads them.
        main.findViewById(R.id.item3).performClick();
        waitUntil(() -> main.findViewById(R.id.userNameTv) != null);
        return main;
    }

    /**
     * The cast fails if the id belongs to a view that is not a TextView, and an id missing from
     * the activity gives a NullPointerException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileAndTeacherDetailThenLoggedOutDetailIsRefused() throws Exception {
        MainActivity main = openMeTab();
        // While logged in the tab shows the account's name, employee number and gender, and the
        // button offers logging out.
        assertEquals("王建国", text(main, R.id.userNameTv));
        assertEquals("T001", text(main, R.id.userOccupationTv));
        assertEquals("男", text(main, R.id.userGenderTv));
        assertEquals("退出登录", text(main, R.id.loginBtn));

        // While logged in, the detail item opens TeacherDetailActivity with the same account's
        // fields plus nation.
        main.findViewById(R.id.detailInfoItem).performClick();
        TeacherDetailActivity detail = next(main, TeacherDetailActivity.class);
        assertEquals("王建国", text(detail, R.id.nameTv));
        assertEquals("男", text(detail, R.id.genderTv));
        assertEquals("汉族", text(detail, R.id.nationTv));
        assertEquals("T001", text(detail, R.id.employeeNumberTv));

        // the login runs out while the tab is open: the expiry check ends it and the tab shows nobody
        MMKVManager.getInstance().getMMKV("default_mmkv").putLong("login_time", 1L);
        // init runs after the write so AppData works from the rewritten login time, which now lies
        // at the start of the epoch, before the common check is sent.
        AppData.instance().init();
        ((MyApplication) RuntimeEnvironment.getApplication()).sendCheckCommon();
        // "--" is the placeholder name the tab shows once nobody is logged in.
        waitUntil(() -> "--".equals(text(main, R.id.userNameTv)));
        assertEquals("点击登录", text(main, R.id.loginBtn));
        assertEquals(View.GONE, main.findViewById(R.id.syncItem).getVisibility());
        main.findViewById(R.id.detailInfoItem).performClick();
        assertEquals("请先登录", toast());
        // The refused tap must not have started any activity.
        assertNull(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
        // the sync entry is hidden, and refuses behind it too
        main.findViewById(R.id.syncItem).performClick();
        // Tapping the hidden sync item directly gets the same refusal and opens no confirmation
        // dialog.
        assertEquals("请先登录", toast());
        assertNull(dialog());
    }

    @Test
    public void logoutClearsTheLoginAndTheTokenThenLoginWorksAgain() throws Exception {
        MainActivity main = openMeTab();
        // While logged in, the same button asks for confirmation before logging out.
        main.findViewById(R.id.loginBtn).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("确认退出登录吗?"));
        click(dialog().getWindow().getDecorView(), "确认");
        assertFalse(AppData.instance().isLogin());
        // The token is read with an empty default, so a removed key and an emptied value both
        // pass.
        assertEquals("", MMKVManager.getInstance().getMMKV("default_mmkv").getString("login_token", ""));
        // the server no longer knows who asks
        assertNull(background(() -> ApiManager.instance().getLoginTeacherInfo()));
        assertTrue(main.isFinishing());

        // Logging out finishes the main screen and leaves the login screen as the next activity.
        LoginActivity login = next(main, LoginActivity.class);
        String code = fetchCaptcha(login, "t001", "123456");
        ((android.widget.EditText) login.findViewById(R.id.checkCodeEditText)).setText(code);
        login.findViewById(R.id.loginBtn).performClick();
        // The login screen finishes only after a successful login, so the wait doubles as the
        // success check.
        waitUntil(login::isFinishing);
        assertTrue(AppData.instance().isLogin());
        assertNotNull(background(() -> ApiManager.instance().getLoginTeacherInfo()));
        next(login, MainActivity.class);
    }

    /** Opens the project's row on the course detail and enters a result for the student through the keypad. */
    private static void enterResult(CourseDetailActivity2 detail, String project, String student, String... keys)
            throws InterruptedException {
        // (see above) A second call of this method would otherwise tap the list too soon after the
        // first.
        Thread.sleep(800); // at a person's pace: a list takes no tap within 800 ms of its last one
        click(detail.getWindow().getDecorView(), project);
        CourseTestProjectDetailActivity screen = next(detail, CourseTestProjectDetailActivity.class);
        waitUntil(() -> texts(screen.findViewById(R.id.mContentRv)).contains(student));
        click(screen.findViewById(R.id.mContentRv), student);
        // The keypad is a fragment tagged "addTest"; requireView throws if the fragment has no
        // view yet.
        View pad = screen.getSupportFragmentManager().findFragmentByTag("addTest").requireView();
        for (String key : keys) {
            click(pad, key);
        }
        // The toast count is taken before confirming so the wait below sees a new toast, not the
        // success toast left by an earlier call.
        int shown = ShadowToast.shownToastCount();
        click(pad, "确认");
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("数据录入成功", toast());
        // Finishing the project screen returns to the course detail, so the next call starts from
        // there again.
        screen.finish();
    }

    /**
     * A node without the field gives an empty string through path and asText; the set keeps each
     * id once.
     */
    private static Set<String> ids(List<JsonNode> stored, String field) {
        return stored.stream().map(node -> node.path(field).asText()).collect(Collectors.toSet());
    }

    @Test
    public void syncUploadsAttendanceTestWeightAndDeletionAndShowsBothResults() throws Exception {
        // The course tab is left open here because the first course is opened from it before any
        // sync.
        MainActivity main = next(login("t001", "123456"), MainActivity.class);
        QueryDao dao = AppDataBase.instance().queryDao();
        // attendance: opening today's first course records the class present
        waitUntil(() -> main.findViewById(R.id.seeMoreTv) != null);
        main.findViewById(R.id.seeMoreTv).performClick();
        CourseDetailActivity2 detail = next(main, CourseDetailActivity2.class);
        // The project list has loaded once the height project appears on the detail screen.
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("身高"));
        // test and weight results through the keypad
        enterResult(detail, "50米跑", "张伟", "8");
        enterResult(detail, "50米跑", "李强", "9");
        detail.findViewById(R.id.medicalFrameLayout).performClick();
        // After switching to the medical section, the height result goes to the records read by
        // the weight query.
        enterResult(detail, "身高", "张伟", "1", "5", "0");
        // a deleted record: 张伟's run, from his page through the class roster
        String deleted = background(() -> dao.queryNotSyncTestRecord()).stream()
                .filter(r -> "S70101".equals(r.studentId)).findFirst().get().recordId;
        // item2 is the query tab; its anchor view opens the class roster.
        main.findViewById(R.id.item2).performClick();
        waitUntil(() -> main.findViewById(R.id.anchorView) != null);
        main.findViewById(R.id.anchorView).performClick();
        ClassStudentListActivity roster = next(main, ClassStudentListActivity.class);
        click(roster.getWindow().getDecorView(), "张伟");
        StudentDetailActivity student = next(roster, StudentDetailActivity.class);
        waitUntil(() -> student.findViewById(R.id.mDeleteTv) != null);
        // The server later has to list the id taken above, which ties this deletion to that
        // student's run record.
        student.findViewById(R.id.mDeleteTv).performClick();
        waitUntil(() -> "删除成功".equals(toast()));

        // Expected counts: the class's default attendance gives 10 rows, the two runs less the
        // deleted one leave 1 test record, and the height gives 1 weight record.
        List<DbAttendanceRecord> attendance = background(() -> dao.queryNotSyncAttendanceRecord());
        List<DbStudentTestRecord> tests = background(() -> dao.queryNotSyncTestRecord());
        List<DbStudentTestRecord> weights = background(() -> dao.queryNotSyncTestRecordForWeight());
        assertEquals(10, attendance.size());
        assertEquals(1, tests.size());
        assertEquals(1, weights.size());

        main.findViewById(R.id.item3).performClick();
        // The sync first asks whether to include abnormal data; declining it still runs the upload
        // and shows a result dialog.
        main.findViewById(R.id.syncItem).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("是否同时同步异常数据？"));
        click(dialog().getWindow().getDecorView(), "取消");
        // The wait needs the result dialog itself, so it holds until a dialog showing the upload
        // results replaces the question.
        waitUntil(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("上传结果"));
        String shown = texts(dialog().getWindow().getDecorView());
        // The dialog text is passed as the message so a failed match shows what was displayed.
        assertTrue(shown, shown.contains("同步类型:学生考勤记录\n同步结果：成功 同步总数：10 成功数：10 失败数：0"));
        assertTrue(shown, shown.contains("同步类型:学生测试成绩\n同步结果：成功 同步总数：1 成功数：1 失败数：0"));

        // containsAll lets the server hold more attendance rows than this test uploaded.
        assertTrue(ids(server.attendance(), "kqAppId").containsAll(
                attendance.stream().map(r -> r.recordId).collect(Collectors.toList())));
        assertTrue(ids(server.testRecords(), "csJlAppId").contains(tests.get(0).recordId));
        assertTrue(ids(server.weightRecords(), "tjJlAppId").contains(weights.get(0).recordId));
        assertTrue(server.deleted().contains(deleted));
        // The four counts are summed in one background call; zero means every upload and the
        // deletion were marked done locally.
        assertEquals(0, (int) background(() -> dao.queryNotSyncAttendanceRecord().size()
                + dao.queryNotSyncTestRecord().size() + dao.queryNotSyncTestRecordForWeight().size() + dao.queryAllDelete().size()));
    }
}
