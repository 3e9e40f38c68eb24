/*
 * Holds the app's process-wide session state (the logged-in teacher, the login token with its
 * expiration and login time, and the two first-run flags) and persists each of them in the MMKV
 * store named "default_mmkv". init() must run before any setter, because every setter writes
 * through mmkv, which stays null until init assigns it. init reads the stored values back into the
 * fields, adds the token to ApiManager or removes it, and loads attendance types from the Room
 * database. saveLoginInfo and saveLoginTeacher keep memory, storage and the ApiManager token in
 * step. The public test-screen fields are only held in memory.
 */
package com.calvatia.physical;

import android.text.TextUtils;

import com.calvatia.physical.api.ApiManager;
import com.calvatia.physical.beans.StudentAttendanceRecord;
import com.calvatia.physical.beans.base.AttendanceType;
import com.calvatia.physical.beans.base.ClassInfo;
import com.calvatia.physical.beans.base.Teacher;
import com.calvatia.physical.beans.base.TestType;
import com.calvatia.physical.room.AppDataBase;
import com.calvatia.physical.room.entiy.DbAttendanceType;
import com.lorvelia.libbase.json.JSON;
import com.lorvelia.libbase.log.LogUtil;
import com.lorvelia.libbase.manaer.MMKVManager;
import com.tencent.mmkv.MMKV;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppData {

    private static final String TAG = "AppData";

    private static final String DEFAULT_NAME = "default_mmkv";

    private MMKV mmkv;
    private static volatile AppData instance;

    /**
     * Double-checked locking: the volatile field makes the instance published inside the lock
     * fully visible to threads that skip the lock.
     */
    public static AppData instance() {
        if (instance == null) {
            synchronized (AppData.class) {
                if (instance == null) {
                    instance = new AppData();
                }
            }
        }
        return instance;
    }

    private AppData() {
    }

    private static final String DATA_IS_FIRST = "isFirst";// 是否为第一次运行
    private static final String DATA_SYNC_IS_FIRST = "sync_is_first";// 是否为第一次同步
    private static final String DATA_TEACHER = "teacher";// 当前登录老师
    private static final String DATA_LOGIN_TOKEN = "login_token";
    private static final String DATA_LOGIN_TIME = "login_time";
    private static final String DATA_EXPIRATION = "login_expiration";

    public boolean isFirstRun = true;// 是否为第一次运行
    public boolean syncIsFirstRun = true;// 是否为第一次同步

    private long expirationTime = -1L;
    private long loginTime = -1L;

    private Teacher loginTeacher; // 当前登录老师
    private String loginToken; // 当前登录老师token
    private final List<AttendanceType> attendanceTypeList = new ArrayList<>();


    /** -----------------测试界面用的缓存参数----------------- */
    public StudentAttendanceRecord studentAttendanceRecord; // -------------考勤时的学生
    public ClassInfo classInfo; // ----------考勤的班级
    public TestType testType; // ----------当前测试的项目
    /** ----------------- 测试界面用参数 end----------------- */

    /**
     * 初始化
     */
    public void init() {
        mmkv = MMKVManager.getInstance().getMMKV(DEFAULT_NAME);
        // A parsed teacher without an id counts as not logged in, so getLoginTeacher returns null
        // rather than an empty record.
        loginTeacher = JSON.parseObject(mmkv.getString(DATA_TEACHER, ""), Teacher.class);
        if (loginTeacher != null) {
            if (TextUtils.isEmpty(loginTeacher.getTeacherId())) {
                loginTeacher = null;
            }
        }
        isFirstRun = mmkv.getBoolean(DATA_IS_FIRST, true);
        syncIsFirstRun = mmkv.getBoolean(DATA_SYNC_IS_FIRST, true);
        // With no stored token, the token is removed from ApiManager, so requests start without
        // one.
        loginToken = mmkv.getString(DATA_LOGIN_TOKEN, "");
        if (!TextUtils.isEmpty(loginToken)) {
            ApiManager.instance().addToken(loginToken);
        } else {
            ApiManager.removeToken();
        }
        // -1 stands for no stored expiration or login time.
        expirationTime = mmkv.getLong(DATA_EXPIRATION, -1L);
        loginTime = mmkv.getLong(DATA_LOGIN_TIME, -1L);
        //初始化本地考勤枚举数据
        Observable.create((ObservableOnSubscribe<List<AttendanceType>>) emitter -> {
            AppDataBase dataBase = AppDataBase.instance();
            List<DbAttendanceType> dbAttendanceTypeList = dataBase
                .queryDao().queryAllAttendanceType();
            if (dbAttendanceTypeList != null && !dbAttendanceTypeList.isEmpty()) {
                // The set drops duplicate types and loses their order, so the list is sorted by
                // sortIndex ascending; for example, indexes 3, 1, 2 come out as 1, 2, 3.
                Set<AttendanceType> set = new HashSet<>();
                for (DbAttendanceType dbAttendanceType : dbAttendanceTypeList) {
                    set.add(ExpandUtilKt.convert(dbAttendanceType));
                }
                List<AttendanceType> list = new ArrayList<>(set);
                Collections.sort(list, (o1, o2) -> Integer.compare(o1.getSortIndex(), o2.getSortIndex()));
                emitter.onNext(list);
            } else {
                emitter.onNext(new ArrayList<>());
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(throwable -> new ArrayList<>())
            .subscribe(data -> {
                attendanceTypeList.clear();
                attendanceTypeList.addAll(data);
            });
    }

    /**
     * 设置是否首次运行
     */
    public void setIsFirstRun(boolean isFirstRun) {
        this.isFirstRun = isFirstRun;
        mmkv.putBoolean(DATA_IS_FIRST, isFirstRun);
    }

    public void setSyncIsFirstRun(boolean syncIsFirstRun) {
        this.syncIsFirstRun = syncIsFirstRun;
        mmkv.putBoolean(DATA_SYNC_IS_FIRST, syncIsFirstRun);
    }

    /**
     * 保存当前登录老师
     */
    public void saveLoginTeacher(Teacher teacher) {
        this.loginTeacher = teacher;
        // Clearing the teacher also blanks the stored token, so the next init() starts without
        // one, and drops it from the requests.
        if (teacher == null) {
            mmkv.putString(DATA_TEACHER, "");
            mmkv.putString(DATA_LOGIN_TOKEN, "");
            ApiManager.removeToken();
        } else {
            // A non-null teacher is stored as JSON; the token and its expiration are left as they
            // are.
            mmkv.putString(DATA_TEACHER, JSON.toJSON(teacher));
        }
    }

    /**
     * 获取当前登录老师
     */
    public Teacher getLoginTeacher() {
        return loginTeacher;
    }

    /**
     * 当前用户是否等登录
     */
    public boolean isLogin() {
        // Applies the same empty-id test as init, so a teacher without an id is not a login.
        if (loginTeacher == null) {
            return false;
        }
        return !TextUtils.isEmpty(loginTeacher.getTeacherId());
    }

    /**
     * 获取token过期时间
     */
    public long getExpirationTime() {
        return expirationTime;
    }

    public long getLoginTime() {
        return loginTime;
    }

    /**
     * 保存token和过期
     */
    public void saveLoginInfo(String token, Long expiration) {
        // A null or empty token, or a null or negative expiration, clears the token and the
        // expiration and removes the token from ApiManager; loginTime and its stored value are
        // left as they were.
        if (TextUtils.isEmpty(token) || expiration == null || expiration < 0) {
            loginToken = "";
            mmkv.putString(DATA_LOGIN_TOKEN, loginToken);
            ApiManager.removeToken();
            mmkv.putLong(DATA_EXPIRATION, -1L);
            expirationTime = -1L;
            return;
        }
        loginToken = token;
        mmkv.putString(DATA_LOGIN_TOKEN, loginToken);
        LogUtil.i(TAG, "Login Token saved");
        ApiManager.instance().addToken(loginToken);
        mmkv.putLong(DATA_EXPIRATION, expiration);
        expirationTime = expiration;
        // loginTime is the device clock in milliseconds at the moment a valid token is saved.
        loginTime = System.currentTimeMillis();
        mmkv.putLong(DATA_LOGIN_TIME, loginTime);
        // The cast expects getRealApp to return a MyApplication; sendCheckCommon runs after every
        // successful token save.
        MyApplication application = (MyApplication) MyApplication.getRealApp();
        application.sendCheckCommon();
    }

    /**
     * Returns the live list, so callers see later reloads and merges.
     */
    public List<AttendanceType> getAttendanceTypeList() {
        return attendanceTypeList;
    }

    public void addAttendanceTypeList(List<AttendanceType> list) {
        if (list != null && !list.isEmpty()) {
            // Merges incoming types into the held ones, keeping an item equal to one already held
            // only once, then re-sorts by sortIndex; for example, held 1, 2 plus incoming 2, 3
            // gives 1, 2, 3. Null or empty input leaves the list unchanged.
            Set<AttendanceType> set = new HashSet<>(attendanceTypeList);
            set.addAll(list);
            attendanceTypeList.clear();
            attendanceTypeList.addAll(set);
            Collections.sort(attendanceTypeList, (o1, o2) -> Integer.compare(o1.getSortIndex(), o2.getSortIndex()));
        } else {
            LogUtil.i(TAG, "考勤类型数据为空");
        }
    }

    /**
     * Returns an empty string rather than null when no teacher or no id is set.
     */
    public String getTeacherId() {
        if (loginTeacher != null && loginTeacher.getTeacherId() != null) {
            return loginTeacher.getTeacherId();
        }
        return "";
    }

}
