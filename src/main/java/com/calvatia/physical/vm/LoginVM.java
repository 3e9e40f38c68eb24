/*
 * Logs a teacher in and prepares local data. The password is hashed and sent with the typed check
 * code and the uuid drawn by getCheckCode, and the response passes through a chain of map steps
 * that carry one mutable TempData. Each step returns early once operationResult is false, so later
 * work runs only after the token, the teacher profile and the base data download have all
 * succeeded. On the main thread a failed attempt clears the saved login state, and the outcome
 * reaches observers through update with code CODE_LOGIN and the teacher, which is null on failure.
 */
package com.calvatia.physical.vm;

import android.text.TextUtils;

import com.blankj.utilcode.util.EncryptUtils;
import com.calvatia.physical.AppData;
import com.calvatia.physical.ExpandUtilKt;
import com.calvatia.physical.api.ApiManager;
import com.calvatia.physical.beans.base.AttendanceType;
import com.calvatia.physical.beans.base.Teacher;
import com.calvatia.physical.room.AppDataBase;
import com.calvatia.physical.room.DbUtil;
import com.calvatia.physical.room.entiy.DbAttendanceType;
import com.fasterxml.jackson.databind.JsonNode;
import com.lorvelia.libbase.json.JSON;
import com.lorvelia.libbase.ui.core.Operation;
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LoginVM extends BaseViewModel<Teacher> {

    public static final int CODE_GET_CHECK_CODE = 1;
    public static final int CODE_LOGIN = 2;
    /**
     * Random id created by getCheckCode and sent with login, linking the login request to the code
     * image URL built with the same id; it stays null until getCheckCode has run.
     */
    private String uuid;


    public void login(String username, String password, String checkCode) {
        // The hash input is the literal prefix {MD5} followed by username and password, and the
        // hex result is upper-cased; it is computed on the calling thread before the io work
        // starts.
        String passwordHex = EncryptUtils.encryptMD5ToString("{MD5}" + username + password).toUpperCase();
        Observable.<String>create(emitter -> {
            String responseBody = ApiManager.instance().api().login(username, passwordHex, checkCode, uuid).execute().body();
            // A missing body is emitted as an empty string, because RxJava does not accept null as
            // an item.
            if (responseBody == null) {
                emitter.onNext("");
                return;
            }
            emitter.onNext(responseBody);
        }).subscribeOn(Schedulers.io())
                .map(responseBody -> {
                    JsonNode jsonNode = ApiManager.preHandleJson(responseBody);
                    if (jsonNode == null) {
                        TempData data = new TempData();
                        data.operationResult = false;
                        data.errorInfo = "用户名和密码错误,请重新输入";
                        return data;
                    }
                    long expirationTime = JSON.getLong(jsonNode, "expiration", -1);
                    String token = JSON.getString(jsonNode, "token", "");
                    // Both a non-empty token and a non-negative expiration are required; the
                    // default of -1 from JSON.getLong marks a missing field.
                    if (TextUtils.isEmpty(token) || expirationTime < 0) {
                        TempData data = new TempData();
                        data.operationResult = false;
                        data.errorInfo = "违法操作";
                        return data;
                    }
                    TempData data = new TempData();
                    data.operationResult = true;
                    data.expirationTime = expirationTime;
                    data.token = token;
                    return data;
                })
                .map(data -> {
                    if (!data.operationResult) {
                        return data;
                    }
                    // The expiration is stored multiplied by 1000, e.g. 7200 becomes 7200000. The
                    // token is saved before the teacher profile is requested; if the profile step
                    // fails, the filter step later clears it again.
                    AppData.instance().saveLoginInfo(data.token, data.expirationTime * 1000);
                    Teacher teacher = ApiManager.instance().getLoginTeacherInfo();
                    if (teacher == null || TextUtils.isEmpty(teacher.getTeacherId())) {
                        data.operationResult = false;
                        data.errorInfo = "获取用户信息失败,请重新尝试";
                        return data;
                    }
                    data.teacher = teacher;
                    return data;
                })
                .map(data -> {
                    // The teacher is saved before the result check, so a failed attempt stores
                    // null here, and the filter step repeats that clearing on the main thread.
                    AppData.instance().saveLoginTeacher(data.teacher);
                    if (!data.operationResult || data.teacher == null) {
                        return data;
                    }
                    //  下载基础数据
                    boolean tempResult = DbUtil.initDataBaseWhenLogin(data.teacher);
                    // The download result is collected in booleanList. A false result wipes
                    // teacher, token and expiration, so the subscriber reports the data error
                    // message.
                    if (data.booleanList == null) {
                        data.booleanList = new ArrayList<>();
                    }
                    data.booleanList.add(tempResult);
                    if (!tempResult) {
                        data.operationResult = false;
                        data.teacher = null;
                        data.token = null;
                        data.expirationTime = -1;
                        data.errorInfo = "数据异常,请检查后台数据";
                    }
                    if (!data.operationResult) {
                        return data;
                    }
                    // Attendance types are copied from the database into AppData only after the
                    // download succeeded; an empty table leaves AppData unchanged.
                    List<DbAttendanceType> dbAttendanceTypeList = AppDataBase.instance().queryDao().queryAllAttendanceType();
                    if (dbAttendanceTypeList != null && dbAttendanceTypeList.size() > 0) {
                        List<AttendanceType> types = new ArrayList<>();
                        for (DbAttendanceType dbAttendanceType : dbAttendanceTypeList) {
                            types.add(ExpandUtilKt.convert(dbAttendanceType));
                        }
                        AppData.instance().addAttendanceTypeList(types);
                    }
                    // allResult is the AND of all collected flags and is false for an empty list;
                    // a false result only sets errorInfo and leaves operationResult unchanged.
                    boolean allResult = true;
                    if (data.booleanList == null || data.booleanList.isEmpty()) {
                        allResult = false;
                    } else {
                        for (boolean b : data.booleanList) {
                            allResult = allResult & b;
                        }
                    }
                    if (!allResult) {
                        data.errorInfo = "数据异常,请检查后台数据";
                    }
                    return data;
                })
                .onErrorReturn(throwable -> {
                    // Any exception in the network call or the map steps ends as a failure with no
                    // errorInfo, which the subscriber reports as the generic login failure.
                    throwable.printStackTrace();
                    TempData data = new TempData();
                    data.teacher = null;
                    data.token = null;
                    data.operationResult = false;
                    data.booleanList = new ArrayList<>();
                    data.expirationTime = -1;
                    return data;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> {
                    // The filter never drops an item; it is used to clear the saved token and
                    // teacher on the main thread after every failed attempt.
                    if (!data.operationResult) {
                        AppData.instance().saveLoginInfo(null, -1L);
                        AppData.instance().saveLoginTeacher(null);
                    }
                    return true;
                })
                .subscribe(data -> {
                    Operation operation;
                    // Success requires the flag, a teacher and a non-empty token together;
                    // otherwise the stored errorInfo is sent, or a generic message when there is
                    // none.
                    if (data.operationResult && data.teacher != null && !TextUtils.isEmpty(data.token)) {
                        operation = new Operation(CODE_LOGIN, true, "登录成功");
                    } else if (data.errorInfo != null) {
                        operation = new Operation(CODE_LOGIN, false, data.errorInfo);
                    } else {
                        operation = new Operation(CODE_LOGIN, false, "登录失败");
                    }
                    update(data.teacher, operation);
                });
    }

    private static class TempData {
        public String token;
        public long expirationTime;
        public boolean operationResult;
        public Teacher teacher;
        public String errorInfo;
        public List<Boolean> booleanList;
    }

    /**
     * Draws a fresh uuid on every call and returns the code image URL for it, so login always
     * sends the id of the most recently requested image.
     */
    public String getCheckCode() {
        uuid = UUID.randomUUID().toString();
        return ApiManager.instance().getCheckCodeUrl(uuid);
    }
}
