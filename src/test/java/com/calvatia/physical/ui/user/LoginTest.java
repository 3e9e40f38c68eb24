/*
 * Covers the login screen and what a login leaves behind. The captcha button checks the account,
 * then the password, before fetching, and tapping the image fetches a new captcha under a new
 * uuid. A login stores the teacher, token and base data, then opens the main screen. Other tests
 * check that the password travels in the form body, that a refused student fetch keeps stored
 * students, and that a wrong password or missing captcha leaves no token. An expired login is
 * cleared on restart, so the splash screen then leads to login.
 */
package com.calvatia.physical.ui.user;

import android.view.View;
import android.widget.EditText;

import com.calvatia.physical.AppData;
import com.calvatia.physical.AppTest;
import com.calvatia.physical.Constant;
import com.calvatia.physical.R;
import com.calvatia.physical.api.ApiManager;
import com.calvatia.physical.room.AppDataBase;
import com.calvatia.physical.room.DbUtil;
import com.calvatia.physical.room.QueryDao;
import com.calvatia.physical.room.entiy.DbClass;
import com.calvatia.physical.ui.MainActivity;
import com.lorvelia.libbase.manaer.GlobalMessageManager;
import com.lorvelia.libbase.manaer.MMKVManager;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Request;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The captcha, logging in with the base-data download, and the login expiry. */
public class LoginTest extends AppTest {

    @Test
    public void captchaLoadsAndRefreshesAfterAccountAndPassword() throws Exception {
        LoginActivity login = openLogin();
        // With both fields empty, the account is checked first, so its toast is the one shown.
        login.findViewById(R.id.checkCodeTv).performClick();
        assertEquals("账号不能为空", toast());
        ((EditText) login.findViewById(R.id.mCountEditText)).setText("t001");
        login.findViewById(R.id.checkCodeTv).performClick();
        assertEquals("密码不能为空", toast());

        String first = fetchCaptcha(login, "t001", "123456");
        assertNotNull(first);
        // Once a captcha loads, its image replaces the fetch button.
        assertEquals(View.VISIBLE, login.findViewById(R.id.codeImage).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.checkCodeTv).getVisibility());
        // The uuid of the shown captcha is remembered. Tapping the image must make the server see
        // a different one.
        String uuid = server.lastCaptchaUuid();
        login.findViewById(R.id.codeImage).performClick();
        waitUntil(() -> !uuid.equals(server.lastCaptchaUuid()));
        // The server must hold a code for the new uuid, so the refreshed captcha can be answered.
        assertNotNull(server.captchaCode(server.lastCaptchaUuid()));
    }

    @Test
    public void loginStoresTeacherAndBaseDataThenOpensMain() throws Exception {
        LoginActivity login = login("t001", "123456");
        assertEquals("T001", AppData.instance().getTeacherId());
        assertEquals("王建国", AppData.instance().getLoginTeacher().getTeacherName());
        assertFalse(MMKVManager.getInstance().getMMKV("default_mmkv").getString("login_token", "").isEmpty());
        QueryDao dao = AppDataBase.instance().queryDao();
        // These counts come from the fake server's data: two classes for T001 and twenty students.
        assertEquals(2, (int) background(() -> dao.queryClassByTeacherId("T001").size()));
        assertEquals(20, (int) background(() -> dao.queryAllStudent().size()));
        assertEquals(5, (int) background(() -> dao.queryAllAttendanceType().size()));
        assertTrue(background(() -> dao.queryScoreConversion().size()) > 0);
        assertTrue(background(() -> dao.queryTestTypeForMedical().size()) > 0);
        assertTrue(background(() -> dao.queryAllTestType().size()) > 0);
        // the courses of the last three days and today, of both classes
        assertEquals(8, (int) background(() -> dao.queryAllCourse().size()));
        assertEquals(5, AppData.instance().getAttendanceTypeList().size());
        next(login, MainActivity.class);
    }

    @Test
    public void thePasswordTravelsInTheBodyAndNotInTheUrl() throws Exception {
        // The call is only built: its request() exposes the URL and body without anything being
        // sent.
        Request request = ApiManager.instance().api().login("t001", "5F4DCC3B5AA765D6", "1234", "uuid-1").request();
        assertNull(request.url().queryParameter("pwd"));
        Buffer body = new Buffer();
        request.body().writeTo(body);
        // The whole form body is the password field alone, so the other arguments travel elsewhere
        // in the request.
        assertEquals("pwd=5F4DCC3B5AA765D6", body.readUtf8());
    }

    @Test
    public void aFailedStudentFetchKeepsTheStoredStudents() throws Exception {
        login("t001", "123456");
        QueryDao dao = AppDataBase.instance().queryDao();
        Set<String> classIds = new HashSet<>();
        for (DbClass dbClass : background(() -> dao.queryClassByTeacherId("T001"))) {
            classIds.add(dbClass.classId);
        }
        // without the token the server refuses the fetch
        ApiManager.removeToken();
        // handleDbStudentForClass is private, so it is reached by reflection and invoked on
        // DbUtil's INSTANCE with the teacher's class ids.
        Method fetchStudents = DbUtil.class.getDeclaredMethod("handleDbStudentForClass", Set.class);
        fetchStudents.setAccessible(true);
        background(() -> fetchStudents.invoke(DbUtil.INSTANCE, classIds));
        // The student count is still 20, so a refused fetch leaves the stored students in place.
        assertEquals(20, (int) background(() -> dao.queryAllStudent().size()));
    }

    @Test
    public void wrongPasswordOrMissingCaptchaIsRefused() throws Exception {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.mCountEditText)).setText("t001");
        ((EditText) login.findViewById(R.id.pswEditText)).setText("123456");
        // Login is tried before any captcha is fetched, which gives the missing-captcha toast.
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("请输入验证码", toast());

        // The captcha is fetched with a wrong password, so the code is valid and only the password
        // fails.
        String code = fetchCaptcha(login, "t001", "wrong");
        ((EditText) login.findViewById(R.id.checkCodeEditText)).setText(code);
        login.findViewById(R.id.loginBtn).performClick();
        waitUntil(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("登录失败"));
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("用户名和密码错误,请重新输入"));
        // After the failure the login screen stays open, nobody is logged in and no token is kept.
        assertFalse(login.isFinishing());
        assertFalse(AppData.instance().isLogin());
        assertEquals("", MMKVManager.getInstance().getMMKV("default_mmkv").getString("login_token", ""));
    }

    @Test
    public void expiredLoginIsEndedAndTheNextStartGoesToLogin() throws Exception {
        login("t001", "123456");
        assertTrue(AppData.instance().isLogin());
        long expiration = AppData.instance().getExpirationTime();
        // The lifetime must be positive for the backdated login time below to fall before it.
        assertTrue(expiration > 0);
        // the stored login is older than its lifetime
        MMKVManager.getInstance().getMMKV("default_mmkv")
                .putLong("login_time", System.currentTimeMillis() - expiration - 1000);
        // Collects the type of each global message sent after the restart.
        List<Integer> messages = new ArrayList<>();
        restartApp();
        // Registered right after the restart, so it sees the messages the app sends while ending
        // the expired login. Returning false leaves each event to go on.
        GlobalMessageManager.getInstance().registerMessageInterceptor(event -> {
            messages.add(event.eventType());
            return false;
        });
        waitUntil(() -> !AppData.instance().isLogin());
        assertTrue(messages.contains(Constant.GLOBAL_MSG_EXIT_LOGIN));
        // The token and the stored teacher are both cleared.
        assertEquals("", MMKVManager.getInstance().getMMKV("default_mmkv").getString("login_token", ""));
        assertEquals("", MMKVManager.getInstance().getMMKV("default_mmkv").getString("teacher", ""));
        // A second restart starts fresh with the login cleared, and the splash screen must then
        // lead to the login screen.
        restartApp();
        next(start(com.calvatia.physical.ui.SplashActivity.class), LoginActivity.class);
    }
}
