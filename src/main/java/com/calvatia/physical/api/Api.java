package com.calvatia.physical.api;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Endpoint paths are relative and resolve against the Retrofit base URL. Every call returns the
 * raw response body as a String, so callers parse it themselves. login sends account, vcode and
 * uid as query parameters and pwd as a form field, so the password stays out of the URL.
 * getTestTypeForSkillTest sends its JSON as the "json" query parameter, while the sync, delete
 * and health-standard calls send theirs as the request body.
 */
public interface Api {
    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("pe/api/mobile/login")
    Call<String> login(
        @Query("account") String userName,
        @Field("pwd") String pwd,
        @Query("vcode") String vcode,
        @Query("uid") String uid
    );

    /**
     * 获取当前老师信息
     */
    @POST("pe/api/mobile/jzg/getJzgInfo")
    Call<String> getTeacherInfo();


    /**
     * 获取所有班级信息
     */
    @GET("pe/api/mobile/bj/getClassInfo")
    Call<String> getAllClassByTeacherId();

    /**
     * 根据班级ID获取班级信息
     */
    @POST("pe/api/mobile/bj/getClassInfoByBjIds")
    Call<String> getClassInfo(@Body RequestBody requestBody);


    /**
     * 根据班级ID获取学生信息
     */
    @POST("pe/api/mobile/xs/getStudentInfoByBjIds")
    Call<String> getClassStudentData(@Body RequestBody requestBody);


    /**
     * 获取体质健康标准-测试类型
     */
    @POST("pe/api/mobile/tzjk/getTzjkList")
    Call<String> getTestTypeForHealthStandard(@Body String json);

    /**
     * 获取体能技能-测试类型
     */
    @POST("pe/api/mobile/tnjn/getTnjnListCsxm")
    Call<String> getTestTypeForSkillTest(@Query("json") String json);

    /**
     * 获取检测名称
     */
    @POST("pe/api/mobile/tjjl/getTjXmList")
    Call<String> getTestTypeForWeight();

    /**
     * 获取成绩换算公式
     */
    @POST("pe/api/mobile/cjhs/getHsGz")
    Call<String> getScoreConversion();

    /**
     * 同步考勤记录
     */
    @POST("pe/api/mobile/kq/addKqs")
    Call<String> syncAttendanceRecord(@Body String json);

    /**
     * 同步测试记录
     */
    @POST("pe/api/mobile/csjl/addCsJls")
    Call<String> syncTestRecord(@Body String json);

    /**
     * 同步体侧记录
     */
    @POST("pe/api/mobile/tjjl/addCsJls")
    Call<String> syncTestRecordForWeight(@Body String json);


    /**
     * 删除测试记录
     */
    @POST("pe/api/mobile/csjl/delCsJls")
    Call<String> deleteTestRecord(@Body String json);

    /**
     * 获取课程列表
     */
    @POST("pe/api/mobile/kb/getKbByCourseTime")
    Call<String> getCourseList(
        @Query("startTime") String startTime,
        @Query("endTime") String endTime
    );

    /**
     * 检查更新
     */
    @POST("pe/api/mobile/apkUpdate/getApkInfo")
    Call<String> checkUpdate();

    /**
     * 查询考勤类型
     */
    @POST("pe/api/mobile/dict/2.0/std_pe_kqlx")
    Call<String> getAttendanceTypeList();
}
