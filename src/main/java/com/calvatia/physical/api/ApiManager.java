/*
 * Wraps the platform's HTTP API as a lazily created singleton: it keeps the auth header that every
 * request carries, sends each request with execute() and body(), and turns the JSON replies into
 * app beans. Read methods pass each reply body through preHandleJson, which drops any reply whose
 * code is not 200 and returns its "data" node, then copy fields into Teacher, ClassInfo, Student,
 * Course, TestType, AttendanceType or DbScoreConversion objects. Upload methods dedupe local
 * records, map them to private Temp* classes whose public fields form the JSON keys, post that
 * JSON and collect the id strings the server returns. handleUnit, getUnitCount and checkUnit
 * decode a test item's nested unit JSON into a unit type and digit counts. Failures are caught in
 * each public method and become null or an empty collection, depending on the method, so callers
 * must handle both.
 */
package com.calvatia.physical.api;

import android.graphics.Color;
import android.text.TextUtils;

import com.calvatia.physical.Constant;
import com.calvatia.physical.ExpandUtilKt;
import com.calvatia.physical.beans.base.AttendanceType;
import com.calvatia.physical.beans.base.ClassInfo;
import com.calvatia.physical.beans.base.Course;
import com.calvatia.physical.beans.base.Student;
import com.calvatia.physical.beans.base.Teacher;
import com.calvatia.physical.beans.base.TestType;
import com.calvatia.physical.beans.base.UnitCount;
import com.calvatia.physical.room.CheckUtil;
import com.calvatia.physical.room.DbUtil;
import com.calvatia.physical.room.entiy.DbAttendanceRecord;
import com.calvatia.physical.room.entiy.DbDelete;
import com.calvatia.physical.room.entiy.DbScoreConversion;
import com.calvatia.physical.room.entiy.DbStudentTestRecord;
import com.fasterxml.jackson.databind.JsonNode;
import com.lorvelia.libbase.json.JSON;
import com.lorvelia.libbase.log.LogUtil;
import com.lorvelia.libbase.manaer.BaseApiManager;
import com.lorvelia.libbase.util.MimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.joda.time.DateTime;

public class ApiManager extends BaseApiManager {
    public static final String BASE_URL = "http://www.pe-platform.example/";

    private static final String HEADER_TAG = "APP-PE-TOKEN";
    public static final String URL_SPLIT = "pe/";

    /**
     * Volatile so that double-checked locking in instance() publishes a fully built object to
     * other threads.
     */
    private static volatile ApiManager instance;

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both passed the outer check from each building an ApiManager.
     */
    public static ApiManager instance() {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置当前的token
     *
     * @param token
     */
    public void addToken(String token) {
        // The header value is "Bearer " followed by the token under the APP-PE-TOKEN name; string
        // concatenation turns a null token into "Bearer null" rather than throwing.
        addHeader(HEADER_TAG, "Bearer " + token);
    }

    /**
     * Static but goes through instance(), so calling it before any other use still creates the
     * singleton first.
     */
    public static void removeToken() {
        instance().removeHeader(HEADER_TAG);
    }

    @Override
    protected String obtainBaseUrl() {
        // The system property "pe.base.url" points the app at another server, such as the stand-in.
        return System.getProperty("pe.base.url", BASE_URL);
    }

    private ApiManager() {
    }

    public Api api() {
        return getApi(Api.class);
    }

    @Override
    protected void printNetApiLog(String log) {
        // Log lines go to the base handler first and are then also written to disk, so every
        // network log message is kept in the disk log as well.
        super.printNetApiLog(log);

        LogUtil.saveLogToDisk(log);
    }

    /**
     * 获取图形验证码url
     *
     * @param uuid
     * @return
     */
    public String getCheckCodeUrl(String uuid) {
        // Built from obtainBaseUrl, so the pe.base.url property also redirects this URL; with the
        // default base it yields BASE_URL followed by "pe/api/mobile/getVCode/" and the uuid, with
        // no extra slash because the base already ends in one.
        return obtainBaseUrl() + "pe/api/mobile/getVCode/" + uuid;
    }

    /**
     * 获取登录教师信息
     *
     * @return
     */
    public Teacher getLoginTeacherInfo() {
        // Returns null both when preHandleJson gives no data (non-200 code or empty body) and when
        // anything throws, so callers cannot tell a server refusal from a network error.
        try {
            String json = api().getTeacherInfo().execute().body();
            JsonNode data = preHandleJson(json);
            if (data == null) {
                return null;
            }
            
            Teacher teacher = new Teacher();
            
            // The teacher reply has no head image, age or account id, so fixed placeholders are
            // set; age -1 marks it as unknown.
            teacher.setHeadImage("");
            teacher.setAge(-1);
            teacher.setAccountId("");
            
            teacher.setTeacherId(JSON.getString(data, "ZGH", ""));
            teacher.setTeacherName(JSON.getString(data, "XM", ""));
            
            try {
                // XB is read as text with "1" as default and parsed; a non-numeric value falls
                // back to Constant.GENDER_MAN instead of failing the whole teacher.
                teacher.setGender(Integer.parseInt(JSON.getString(data, "XB", "1")));
            } catch (Exception e) {
                teacher.setGender(Constant.GENDER_MAN);
            }
            
            // A missing MZ_NAME defaults to "汉族", and missing id, name, tenant and phone default
            // to empty strings.
            teacher.setMz(JSON.getString(data, "MZ_NAME", "汉族"));
            teacher.setTenantId(JSON.getString(data, "TENANT_ID", ""));
            teacher.setPhoneNumber(JSON.getString(data, "LXDH", ""));

            return teacher;
        } catch (Exception e) {
            e.printStackTrace();
    
            LogUtil.saveLogToDisk("ApiManager.getLoginTeacherInfo()\n" + e.getMessage());
            
            return null;
        }
    }

    /**
     * 获取所有的考勤类型
     *
     * @return
     */
    public List<AttendanceType> getAllAttendanceType() {
        // Three outcomes: an empty list when the reply carries no data, a filled list on success,
        // and null when any exception occurs.
        try {
            String json = api().getAttendanceTypeList().execute().body();
            JsonNode data = preHandleJson(json);
    
            List<AttendanceType> list = new ArrayList<>();
    
            if (data == null) {
                return list;
            }
    
            // The data node is walked as an array by index; each element becomes one
            // AttendanceType, unchecked, in reply order.
            int size = data.size();
    
            for (int i = 0; i < size; i++) {
                JsonNode node = data.get(i);
                AttendanceType item = new AttendanceType();
                item.setTypeId(JSON.getString(node, "CODE", ""));
                item.setTypeName(JSON.getString(node, "NAME", ""));
                item.setChecked(false);
                item.setSortIndex(JSON.getInt(node, "SORT", 0));
                // SHORTNAME carries a colour string for Color.parseColor, defaulting to opaque
                // black "#FF000000"; a string parseColor rejects throws, which the catch turns
                // into a null result for the whole list.
                item.setColor(Color.parseColor(JSON.getString(node, "SHORTNAME", "#FF000000")));
    
                list.add(item);
            }
    
            return list;
        } catch (Exception e) {
            e.printStackTrace();
    
            LogUtil.saveLogToDisk("ApiManager.getAllAttendanceType()\n" + e.getMessage());
    
            return null;
        }
    }

    /**
     * 获取某个班级中的所有测试项目（体测项目 ）
     *
     * @param list
     * @return
     */
    public List<TestType> getTestType(Set<DbUtil.SchoolYear> list) {
        // A null or empty set returns an empty list without sending any request.
        if (list == null || list.isEmpty()) {
            return new ArrayList<>();
        }

        try {
            List<TestType> total = new ArrayList<>();

            // 技能测试
            List<SkillTestQuery> skillQueryList = new ArrayList<>();
            // 身体测试
            List<HealthStandardQuery> healthStandardQueryList = new ArrayList<>();

            // Each SchoolYear yields one skill query with grade, semester and year and one health
            // query with grade and year only; iteration order follows the set, so query order is
            // not fixed.
            for (DbUtil.SchoolYear schoolYear : list) {
                SkillTestQuery skillTestQuery = new SkillTestQuery();
                skillTestQuery.njdm = schoolYear.gradeCode;
                skillTestQuery.xqdm = schoolYear.semester;
                skillTestQuery.xndm = schoolYear.schoolYear;

                skillQueryList.add(skillTestQuery);

                HealthStandardQuery healthStandardQuery = new HealthStandardQuery();
                healthStandardQuery.njdm = schoolYear.gradeCode;
                healthStandardQuery.xndm = schoolYear.schoolYear;

                healthStandardQueryList.add(healthStandardQuery);
            }

            // 技能测试
            String json = JSON.toJSON(skillQueryList);
            // The skill query list is sent as one JSON array string and the reply is unwrapped by
            // preHandleJson.
            String data = api().getTestTypeForSkillTest(json).execute().body();
            JsonNode skillTestNode = preHandleJson(data);

            // The skill reply is an array of arrays: the outer level holds one entry per class
            // query and each inner array holds that entry's test items.
            if (skillTestNode != null && skillTestNode.size() > 0) {
                int outSize = skillTestNode.size();
                for (int i = 0; i < outSize; i++) {
                    // 这个node是第一层的Array数组，数组元素为对应班级的项目项
                    JsonNode node = skillTestNode.get(i);
                    if (node != null && node.size() > 0) {
                        int inSize = node.size();
                        for (int j = 0; j < inSize; j++) {
                            // 这个node为最终的项目
                            JsonNode item = node.get(j);
                            String xm_id = JSON.getString(item, "XM_ID", "");
                            String xmmc = JSON.getString(item, "XMMC", "");
                            String tnjn_id = JSON.getString(item, "TNJN_ID", "");
                            String xb = JSON.getString(item, "XB", "");
                            String cldw = JSON.getString(item, "CLDW", "");

                            // A skill item is dropped if any of the five fields is empty, CLDW
                            // included, so skill items without a unit definition never reach the
                            // list.
                            if (TextUtils.isEmpty(xm_id) || TextUtils.isEmpty(xmmc) || TextUtils.isEmpty(tnjn_id) || TextUtils.isEmpty(xb) || TextUtils.isEmpty(cldw)) {
                                continue;
                            }

                            TestType testType = new TestType();
                            // Unit type and digit counts are set first; if the unit definition is
                            // malformed, handleUnit throws and the outer catch returns an empty
                            // list, discarding items already collected.
                            handleUnit(testType, cldw);
                            testType.setScoreStandard(Constant.SCORE_STANDARD_SKILL);
                            // The TestType id is TNJN_ID while projectId is XM_ID, so the same
                            // project can appear several times with different ids for different
                            // grades, semesters or genders.
                            testType.setId(tnjn_id);
                            testType.setProjectId(xm_id);
                            testType.setProjectName(xmmc);
                            testType.setGradedCode(JSON.getString(item, "NJDM", ""));
                            testType.setSchoolYearCode(JSON.getString(item, "XNDM", ""));
                            testType.setSemesterCode(JSON.getString(item, "XQDM", ""));
                            // XB must be numeric; Integer.parseInt throws otherwise, and that also
                            // ends in the outer catch with an empty result.
                            testType.setGender(Integer.parseInt(xb));
                            testType.setSelect(false);

                            total.add(testType);
                        }
                    }
                }
            }

            // 身体测试
            json = JSON.toJSON(healthStandardQueryList);
            // The health query list is serialized and sent the same way; its reply is a flat array
            // of wrapper objects.
            data = api().getTestTypeForHealthStandard(json).execute().body();
            JsonNode healthStandardNode = preHandleJson(data);
            // Each wrapper holds xndm, njdm and a tempBeans array; grade and year come from the
            // wrapper, not from the items inside it.
            if (healthStandardNode != null && healthStandardNode.size() > 0) {
                int size = healthStandardNode.size();
                for (int i = 0; i < size; i++) {
                    // 这个node为返回的数据中的每一个元素，包含xndm、njdm和tempBeans
                    JsonNode outNode = healthStandardNode.get(i);
                    // 这里根据后台约定，通过"tempBeans"key可以拿到实际的数据
                    JsonNode listNode = JSON.parse(outNode, "tempBeans");
                    if (listNode == null || listNode.size() <= 0) {
                        continue;
                    }

                    String xndm = JSON.getString(outNode, "xndm", "");
                    String njdm = JSON.getString(outNode, "njdm", "");


                    // A wrapper missing its year or grade code is skipped together with all the
                    // items it contains.
                    if (TextUtils.isEmpty(xndm) || TextUtils.isEmpty(njdm)) {
                        continue;
                    }

                    int size1 = listNode.size();
                    for (int j = 0; j < size1; j++) {
                        // 这个node为最终的项目
                        JsonNode item = listNode.get(j);
                        String xmid = JSON.getString(item, "xmid", "");
                        String xmmc = JSON.getString(item, "xmmc", "");
                        String id = JSON.getString(item, "id", "");
                        // xb defaults to "-1", so a missing gender still passes the empty check
                        // below and is parsed to -1; only an explicit empty string is rejected.
                        String xb = JSON.getString(item, "xb", "-1");
                        String cldw = JSON.getString(item, "cldw", "");

                        // Unlike skill items, cldw is not required here; an empty cldw leaves
                        // handleUnit on its default value unit with counts 0, 0, 2.
                        if (TextUtils.isEmpty(xmid) || TextUtils.isEmpty(xmmc) ||
                            // 这里测试类型id用接口返回的id
                            TextUtils.isEmpty(id) || TextUtils.isEmpty(xb)) {
                            continue;
                        }

                        TestType testType = new TestType();
                        handleUnit(testType, cldw);
                        testType.setGradedCode(njdm);
                        testType.setSchoolYearCode(xndm);
                        // Health items are per school year only, so the semester code is left
                        // empty.
                        testType.setSemesterCode("");
                        testType.setId(id);
                        testType.setProjectId(xmid);
                        testType.setProjectName(xmmc);
                        testType.setScoreStandard(Constant.SCORE_STANDARD_HEALTH);
                        testType.setSelect(false);
                        testType.setGender(Integer.parseInt(xb));

                        total.add(testType);
                    }
                }
            }

            // 体重测试
            data = api().getTestTypeForWeight().execute().body();
            JsonNode weightStandardNode = preHandleJson(data);
            if (weightStandardNode != null && weightStandardNode.size() > 0) {
                int size = weightStandardNode.size();
                for (int i = 0; i < size; i++) {
                    // 这个node为返回的项目数据数组中的概念元素
                    JsonNode item = weightStandardNode.get(i);
                    // Read without a default, so the empty check below has to cover both a missing
                    // and a blank value.
                    String xmid = JSON.getString(item, "XM_ID");
                    String xmmc = JSON.getString(item, "XMMC");
                    String cldw = JSON.getString(item, "CLDW", "");

                    if (TextUtils.isEmpty(xmid) || TextUtils.isEmpty(xmmc)) {
                        continue;
                    }

                    TestType testType = new TestType();
                    handleUnit(testType, cldw);
                    // Weight items carry fixed grade and year codes instead of values from the
                    // reply, and gender is set to Constant.GENDER_ALL.
                    testType.setGradedCode("-2000");
                    testType.setSchoolYearCode("-101");
                    testType.setSemesterCode("");
                    // 这里TestType对象的id使用的是xmid
                    testType.setId(xmid);
                    testType.setProjectId(xmid);
                    testType.setProjectName(xmmc);
                    testType.setScoreStandard(Constant.SCORE_STANDARD_WEIGHT);
                    testType.setSelect(false);
                    testType.setGender(Constant.GENDER_ALL);

                    total.add(testType);
                }
            }

            // The list holds skill items first, then health items, then weight items, each in
            // reply order.
            return total;
        } catch (Exception e) {
            e.printStackTrace();

            LogUtil.saveLogToDisk("ApiManager.getTestType()\n" + e.getMessage());

            // Any exception gives an empty list rather than null, unlike getAllAttendanceType.
            return new ArrayList<>();
        }
    }

    /**
     * 处理类型，单位，长度，长度细分
     * cldw可能为空，因此需判断
     *
     * @param testType
     * @param data
     */
    private void handleUnit(TestType testType, String data) {
        // cldw is itself a JSON string nested in the item, so it is parsed a second time; when
        // that yields no node, the item gets a plain value unit with counts 0, 0, 2.
        JsonNode node = JSON.parse(data);
        if (node == null) {
            testType.setUnitType(Constant.UNIT_TYPE_VALUE);
            testType.setUnitDetailType(Constant.UNIT_VALUE);
            testType.setUnitCount(new UnitCount(0, 0, 2));
            return;
        }

        // 获取单位，假定后台是直接将单位返回过来的
        String unit = JSON.getString(node, "dw", "");
        String unitStyle = JSON.getString(node, "ws", "");
        // sffs equal to "1" allows negative input; any other value, a missing key or non-numeric
        // text (parsed to 0 by the local parseInt) disallows it. The flag is set before the unit
        // check, so it holds even when dw is empty.
        testType.setAllowNegativeNumber(parseInt(JSON.getString(node, "sffs", "0")) == 1);

        if (TextUtils.isEmpty(unit)) {
            testType.setUnitType(Constant.UNIT_TYPE_VALUE);
            testType.setUnitDetailType(Constant.UNIT_VALUE);
            testType.setUnitCount(new UnitCount(0, 0, 2));
            return;
        }

        // The unit text is mapped to a detailed unit constant, and the broader unit type is
        // derived from that constant.
        int unitValue = Constant.unitConvertValue(unit);

        testType.setUnitDetailType(unitValue);
        testType.setUnitType(Constant.unitValueToType(unitValue));

        // An existing UnitCount on the TestType is reused and only its three fields are
        // overwritten.
        if (testType.getUnitCount() == null) {
            testType.setUnitCount(new UnitCount());
        }

        // Without a ws entry the counts match the default: 0, 0, 2.
        if (TextUtils.isEmpty(unitStyle)) {
            testType.getUnitCount().unitPart1Count = 0;
            testType.getUnitCount().unitPart2Count = 0;
            testType.getUnitCount().unitPart3Count = 2;
            return;
        }

        // ws lists digit counts separated by commas; for example, a minute-second unit with ws
        // "2,2" passes checkUnit and getUnitCount yields counts 0, 2, 2.
        String[] units = unitStyle.split(",");

        int[] unitArray = getUnitCount(unitValue, units);
        testType.getUnitCount().unitPart1Count = unitArray[0];
        testType.getUnitCount().unitPart2Count = unitArray[1];
        testType.getUnitCount().unitPart3Count = unitArray[2];
    }

    /**
     * 获得长度细分值
     *
     * @param unitValue
     * @param units
     * @return
     */
    private int[] getUnitCount(int unitValue, String[] units) {
        // 检查单位组合是否符合要求,不符合将抛异常
        checkUnit(unitValue, units.length);

        // 三段格式
        if (unitValue == Constant.UNIT_MINUTE_SECOND_MILLI || unitValue == Constant.UNIT_MI_CM_MM) {
            // Three-part units use all three counts in order, e.g. ws "1,2,3" gives 1, 2, 3.
            return new int[]{parseInt(units[0]), parseInt(units[1]), parseInt(units[2])};
        } else if (unitValue == Constant.UNIT_MINUTE_SECOND ||
                unitValue == Constant.UNIT_MINUTE_MILLI ||
                unitValue == Constant.UNIT_SECOND_MILLI ||
                unitValue == Constant.UNIT_MI_CM ||
                unitValue == Constant.UNIT_MI_MM ||
                unitValue == Constant.UNIT_CM_MM ||
                unitValue == Constant.UNIT_L_ML) {
            // Two-part units leave part 1 at 0 and fill parts 2 and 3 from the two entries.
            return new int[]{0, parseInt(units[0]), parseInt(units[1])};
        } else {
            // Any other unit uses only the first entry, as part 3; ws "3" gives 0, 0, 3.
            return new int[]{0, 0, parseInt(units[0])};
        }
    }

    /**
     * Lenient parse: an empty or non-numeric string gives 0 and never throws, unlike the
     * Integer.parseInt calls elsewhere in this class.
     */
    private int parseInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }

        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 检查长度细分和长度是否匹配
     *
     * @param unitValue
     * @param groupCount
     */
    private void checkUnit(int unitValue, int groupCount) {
        // 完整格式
        if (groupCount == 3 &&
                (unitValue != Constant.UNIT_MINUTE_SECOND_MILLI && unitValue != Constant.UNIT_MI_CM_MM)) {
            // Three entries are allowed only for the minute-second-milli and
            // metre-centimetre-millimetre units; the IllegalArgumentException propagates through
            // handleUnit to the caller's catch.
            throw new IllegalArgumentException("后台参数长度异常");
        }

        // Each two-part unit needs exactly two entries; units not named in this chain are not
        // checked here.
        if (unitValue == Constant.UNIT_MINUTE_SECOND) {
            if (groupCount != 2) {
                throw new IllegalArgumentException("后台参数长度异常");
            }
        } else if (unitValue == Constant.UNIT_MINUTE_MILLI) {
            if (groupCount != 2) {
                throw new IllegalArgumentException("后台参数长度异常");
            }
        } else if (unitValue == Constant.UNIT_SECOND_MILLI) {
            if (groupCount != 2) {
                throw new IllegalArgumentException("后台参数长度异常");
            }
        } else if (unitValue == Constant.UNIT_MI_CM) {
            if (groupCount != 2) {
                throw new IllegalArgumentException("后台参数长度异常");
            }
        } else if (unitValue == Constant.UNIT_MI_MM) {
            if (groupCount != 2) {
                throw new IllegalArgumentException("后台参数长度异常");
            }
        } else if (unitValue == Constant.UNIT_CM_MM) {
            if (groupCount != 2) {
                throw new IllegalArgumentException("后台参数长度异常");
            }
        } else if (unitValue == Constant.UNIT_L_ML) {
            if (groupCount != 2) {
                throw new IllegalArgumentException("后台参数长度异常");
            }
        }
    }

    /**
     * 获取班级中的班级信息
     *
     * @param list
     * @return
     */
    public List<ClassInfo> getClassInfo(Set<String> list) {
        // The class ids are sent as a JSON array in a request body with the JSON MIME type; an
        // exception returns null, while a missing data node or empty bjList returns an empty list.
        try {
            String json = JSON.toJSON(list);
            if (TextUtils.isEmpty(json)) {
                return new ArrayList<>();
            }
            RequestBody body = RequestBody.create(json, MediaType.parse(MimeUtil.getJsonMime()));

            String data = api().getClassInfo(body).execute().body();
            JsonNode rootNode = preHandleJson(data);
            if (rootNode == null) {
                return new ArrayList<>();
            }

            // Semester and year codes are read once from the root object and copied onto every
            // class in bjList.
            String xq_dm = JSON.getString(rootNode, "xqDm", "");
            String xn_dm = JSON.getString(rootNode, "xnDm", "");

            JsonNode classList = JSON.parse(rootNode, "bjList");
            if (classList == null || classList.size() <= 0) {
                return new ArrayList<>();
            }

            List<ClassInfo> total = new ArrayList<>();

            int size = classList.size();
            for (int i = 0; i < size; i++) {
                JsonNode item = classList.get(i);
                ClassInfo classInfo = new ClassInfo();
                classInfo.setId(JSON.getString(item, "CLASS_ID", ""));
                classInfo.setName(JSON.getString(item, "CLASS_NAME", ""));
                // Counts are parsed with Integer.parseInt, so a non-numeric COUNT, MAN or WOMAN
                // throws and the whole call returns null.
                classInfo.setPeopleCount(Integer.parseInt(JSON.getString(item, "COUNT", "0")));
                classInfo.setManCount(Integer.parseInt(JSON.getString(item, "MAN", "0")));
                classInfo.setWomanCount(Integer.parseInt(JSON.getString(item, "WOMAN", "0")));
                classInfo.setGradedCode(JSON.getString(item, "NJDM", ""));
                classInfo.setSchoolYearCode(xn_dm);
                classInfo.setSemesterCode(xq_dm);

                total.add(classInfo);
            }

            return total;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取班级中的学生信息
     *
     * @return
     */
    public List<Student> getStudentsInfo(Set<String> classIds) {
        // Same request shape as getClassInfo: a set of class ids as a JSON body; null on
        // exception, an empty list when no rows come back.
        try {
            String json = JSON.toJSON(classIds);
            if (TextUtils.isEmpty(json)) {
                return new ArrayList<>();
            }
            RequestBody body = RequestBody.create(json, MediaType.parse(MimeUtil.getJsonMime()));

            String data = api().getClassStudentData(body).execute().body();
            JsonNode rootNode = preHandleJson(data);
            if (rootNode == null || rootNode.size() <= 0) {
                return new ArrayList<>();
            }

            List<Student> total = new ArrayList<>();
            int size = rootNode.size();

            for (int i = 0; i < size; i++) {
                JsonNode node = rootNode.get(i);
                Student student = new Student();
                student.setAge(0);
                student.setHeadImage("");
                // Only the class id is filled on the student's ClassInfo; name and codes must be
                // joined from class data elsewhere.
                student.setClassInfo(new ClassInfo());
                student.getClassInfo().setId(JSON.getString(node, "CLASS_ID", ""));
                // A missing GENDER defaults to Constant.GENDER_MAN, and age and head image get
                // fixed placeholders.
                student.setGender(JSON.getInt(node, "GENDER", Constant.GENDER_MAN));
                student.setName(JSON.getString(node, "STUDENT_NAME", ""));
                student.setId(JSON.getString(node, "STUDENT_ID", ""));

                total.add(student);
            }

            return total;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取日程列表
     *
     * @param start 开始时间
     * @param end   终止时间
     * @return
     */
    public List<Course> getCourseList(DateTime start, DateTime end) {
        try {
            // A null bound is replaced with the current time, so passing null for both asks for
            // the current day's range.
            if (start == null) {
                start = DateTime.now();
            }

            if (end == null) {
                end = DateTime.now();
            }

            // Both bounds are formatted with ExpandUtilKt.toYMD before being sent as request
            // arguments.
            String startString = ExpandUtilKt.toYMD(start);
            String endString = ExpandUtilKt.toYMD(end);

            String data = api().getCourseList(startString, endString).execute().body();
            JsonNode rootNode = preHandleJson(data);
            if (rootNode == null || rootNode.size() <= 0) {
                return new ArrayList<>();
            }

            List<Course> total = new ArrayList<>();
            int size = rootNode.size();

            for (int i = 0; i < size; i++) {
                Course course = new Course();
                JsonNode item = rootNode.get(i);
                course.setId(JSON.getString(item, "ID", ""));
                course.setName(JSON.getString(item, "NAME", ""));
                // START_TIME and END_TIME are read as longs and given to Joda's DateTime(long),
                // which treats them as epoch milliseconds; a missing value becomes the epoch
                // itself.
                course.setStartTime(new DateTime(JSON.getLong(item, "START_TIME", 0L)));
                course.setEndTime(new DateTime(JSON.getLong(item, "END_TIME", 0L)));

                course.setClassInfo(new ClassInfo());
                course.getClassInfo().setId(JSON.getString(item, "CLASS_ID", ""));

                course.setTeacher(new Teacher());
                // The course's Teacher and ClassInfo hold only their ids.
                course.getTeacher().setTeacherId(JSON.getString(item, "TEACHER_ID"));

                course.setSchoolYearCode(JSON.getString(item, "XNDM", ""));
                course.setSemesterCode(JSON.getString(item, "XQDM", ""));
                
                course.setGradeCode(JSON.getString(item, "NJDM", ""));
                
                // Fetched courses are marked as not synced.
                course.setSync(false);

                total.add(course);
            }

            return total;
        } catch (Exception e) {
            e.printStackTrace();
    
            LogUtil.saveLogToDisk("ApiManager.getCourseList()\n" + e.getMessage());
        }

        // An exception gives an empty list, not null, unlike getClassInfo and getStudentsInfo.
        return new ArrayList<>();
    }

    
    /**
     * 考勤记录
     *
     * @param list
     * @param needCheck 为false时任一记录检查失败即返回空集合
     * @return 上传成功的id列表
     */
    public Set<String> syncAttendanceRecord(List<DbAttendanceRecord> list, boolean needCheck) {
        if (list == null || list.isEmpty()) {
            return new HashSet<>();
        }

        // Copying into a HashSet drops records that are equal under DbAttendanceRecord's equals,
        // and loses input order, which the sort below restores by time.
        Set<DbAttendanceRecord> set = new HashSet<>(list);
        List<DbAttendanceRecord> waitList = new ArrayList<>();
        for (DbAttendanceRecord item : set) {
            try {
                // Each record is validated and replaced by the returned copy; records already
                // marked synced are skipped, and a null sync counts as not synced.
                DbAttendanceRecord checked = CheckUtil.checkAttendance(item, true, false);
                if (checked.sync != null && checked.sync) {
                    continue;
                }
                
                waitList.add(checked);
            } catch (Exception e) {
                e.printStackTrace();
                
                // With needCheck true a failed record is only left out and the rest are still
                // uploaded.
                if (!needCheck) {
                    return new HashSet<>();
                }
            }
        }

        // When every record was skipped or failed, no request is sent and the result is empty.
        if (waitList.isEmpty()) {
            return new HashSet<>();
        }

        // Records are sent in ascending operationTime order, compared by milliseconds.
        Collections.sort(waitList, (o1, o2) -> Long.compare(o1.operationTime.getMillis(), o2.operationTime.getMillis()));

        List<TempAttendance> tempList = new ArrayList<>();
        for (DbAttendanceRecord item : waitList) {
            TempAttendance temp = new TempAttendance();
            temp.kcId = item.courseId;
            // recordId and time are turned into strings by concatenation, so a null becomes the
            // text "null"; kqId is always sent empty.
            temp.kqAppId = item.recordId + "";
            temp.kqBz = item.remark;
            temp.kqId = "";
            temp.kqLx = item.typeId;
            temp.kqSj = item.time + "";
            temp.kqr = item.teacherId;
            temp.xjh = item.studentId;

            tempList.add(temp);
        }

        String json = JSON.toJSON(tempList);
        // The JSON string already holds the data, so the temporary list is no longer needed.
        tempList.clear();

        try {
            String result = api().syncAttendanceRecord(json).execute().body();
            // The reply's data is expected to be an array of ids; each element is read with
            // asText, so numeric ids arrive as their decimal text.
            JsonNode artNode = preHandleJson(result);

            if (artNode == null || artNode.size() <= 0) {
                return new HashSet<>();
            }

            Set<String> resultList = new HashSet<>();

            int size = artNode.size();
            for (int i = 0; i < size; i++) {
                String id = artNode.get(i).asText();

                // Blank ids are skipped and the set drops duplicates; an empty set is also what
                // every failure returns, so callers cannot tell a failed upload from one the
                // server ignored.
                if (TextUtils.isEmpty(id)) {
                    continue;
                }

                try {
                    resultList.add(id);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            return resultList;
        } catch (Exception e) {
            e.printStackTrace();
    
            return new HashSet<>();
        }
    }

    /**
     * The public field names are the JSON keys of one uploaded attendance record; renaming a field
     * changes the request the server receives.
     */
    private static class TempAttendance {
        public String kcId;         // 课程id
        public String kqId = "";    // 考勤id
        public String kqBz;         // 考勤备注
        public String kqLx;         // 考勤类型
        public String kqSj;         // 考勤时间
        public String kqr;          // 考勤人
        public String xjh;          // 学籍号
        public String kqAppId;      // 考勤APPid
    }

    /**
     * 体测记录
     *
     * @param list
     * @param needCheck  为false时任一记录检查失败即返回空集合
     * @return 上传成功的id列表
     */
    public Set<String> syncTestRecord(List<DbStudentTestRecord> list, boolean needCheck) {
        if (list == null || list.isEmpty()) {
            return new HashSet<>();
        }

        // Same dedupe as attendance uploads, but records are not sorted, so they are sent in the
        // set's iteration order.
        Set<DbStudentTestRecord> set = new HashSet<>(list);
        List<DbStudentTestRecord> waitList = new ArrayList<>();
        for (DbStudentTestRecord item : set) {
            try {
                // Each record is validated by CheckUtil.checkTestRecord; already synced copies are
                // skipped and failures follow the needCheck rule.
                DbStudentTestRecord checked = CheckUtil.checkTestRecord(item);
    
                if (checked.sync) {
                    continue;
                }
    
                waitList.add(checked);
            } catch (Exception e) {
                e.printStackTrace();
                
                if (!needCheck) {
                    return new HashSet<>();
                }
            }
        }

        if (waitList.isEmpty()) {
            return new HashSet<>();
        }

        List<TempTest> tempList = new ArrayList<>();
        for (DbStudentTestRecord item : waitList) {
            TempTest temp = new TempTest();
            temp.kcId = item.courseId;
            temp.bj = item.classId;
            temp.csJlAppId = item.recordId + "";
            // The score sent is originalData.data, and the time is operationTime formatted with
            // ExpandUtilKt.toYMDHm.
            temp.cscj = item.originalData.data;
            temp.csjlId = "";
            temp.cssj = ExpandUtilKt.toYMDHm(item.operationTime);
            temp.csxb = item.gender + "";
            // jfbz and xmdl both carry the record's scoreStandard as text.
            temp.jfbz = item.scoreStandard + "";
            temp.txr = item.teacherId;
            temp.xjh = item.studentId;
            temp.xmId = item.projectId;
            temp.xn = item.schoolYearCode;
            temp.xq = item.semesterCode;
            temp.nj = item.gradeCode;
            temp.xmdl = item.scoreStandard + "";
            // A missing attitude score is sent as 0 rather than null.
            if (item.attitudeScore == null) {
                temp.tdcj = 0f;
            } else {
                temp.tdcj = item.attitudeScore;
            }

            tempList.add(temp);
        }

        String json = JSON.toJSON(tempList);
        tempList.clear();

        try {
            String result = api().syncTestRecord(json).execute().body();
            JsonNode artNode = preHandleJson(result);

            // The reply is handled as in syncAttendanceRecord: the ids listed in data, minus
            // blanks, or an empty set on any failure.
            if (artNode == null || artNode.size() <= 0) {
                return new HashSet<>();
            }

            int size = artNode.size();
            Set<String> resultList = new HashSet<>();

            for (int i = 0; i < size; i++) {
                String id = artNode.get(i).asText();

                if (TextUtils.isEmpty(id)) {
                    continue;
                }

                try {
                    resultList.add(id);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            return resultList;
        } catch (Exception e) {
            e.printStackTrace();
    
            return new HashSet<>();
        }
    }
    
    /**
     * The public field names are the JSON keys of one uploaded test record.
     */
    private static class TempTest {
        public String kcId;         // 课程id
        public String bj;           // 班级号
        public String csJlAppId;    // 测试记录APPID
        public Float cscj;          // 测试成绩
        public String csjlId;       // 测试记录ID
        public String cssj;         // 测试时间
        public String csxb;         // 测试性别
        public String jfbz;         // 计分标准
        public String txr;          // 填写人
        public String xjh;          // 学籍号
        public String xmId;         // 项目ID
        public String xn;           // 学年
        public String xq;           // 学期
        public String nj;           // 年级
        public String xmdl;         // 项目大类
        public Float tdcj;          // 态度成绩
    }
    
    /**
     * 体重记录
     *
     * @param list
     * @param needCheck
     * @return 上传成功的id列表
     */
    public Set<String> syncTestRecordForWeight(List<DbStudentTestRecord> list, boolean needCheck) {
        if (list == null || list.isEmpty()) {
            return new HashSet<>();
        }

        // Weight records are only deduped: every distinct record is mapped and sent without a
        // CheckUtil check or a sync filter.
        Set<DbStudentTestRecord> set = new HashSet<>(list);
        List<TempTest2> tempList = new ArrayList<>();
        for (DbStudentTestRecord item : set) {
            TempTest2 temp = new TempTest2();
            temp.bj = item.classId;
            temp.tjJlAppId = item.recordId + "";
            temp.cscj = item.originalData.data;
            // did is always sent empty; the student goes under xsid and the project under xmid,
            // unlike the keys used for other test records.
            temp.did = "";
            temp.cssj = ExpandUtilKt.toYMDHm(item.operationTime);
            temp.txr = item.teacherId;
            temp.xsid = item.studentId;
            temp.xmid = item.projectId;
            temp.xn = item.schoolYearCode;
            temp.xq = item.semesterCode;
            temp.nj = item.gradeCode;

            tempList.add(temp);
        }

        String json = JSON.toJSON(tempList);
        tempList.clear();

        try {
            String result = api().syncTestRecordForWeight(json).execute().body();
            JsonNode artNode = preHandleJson(result);

            // A missing or empty data array gives an empty set; otherwise every non-blank id text
            // is collected.
            if (artNode == null || artNode.size() <= 0) {
                return new HashSet<>();
            }

            int size = artNode.size();
            Set<String> resultList = new HashSet<>();

            for (int i = 0; i < size; i++) {
                String id = artNode.get(i).asText();

                if (TextUtils.isEmpty(id)) {
                    continue;
                }

                resultList.add(id);
            }

            return resultList;
        } catch (Exception e) {
            e.printStackTrace();
    
            return new HashSet<>();
        }
    }
    
    /**
     * The public field names are the JSON keys of one uploaded weight record.
     */
    private static class TempTest2 {
        public String bj;
        public String tjJlAppId;
        public Float cscj;
        public String did;
        public String cssj;
        public String txr;
        public String xsid;
        public String xmid;
        public String xn;
        public String xq;
        public String nj;
    }

    /**
     * 获取班级中的班级信息集合
     *
     * @param teacherId
     * @return
     */
    public List<ClassInfo> getClassIdsByTeacher(String teacherId) {
        try {
            // The request takes no arguments; the reply's root object carries xnDm, xqDm and a
            // bjList array.
            String data = api().getAllClassByTeacherId().execute().body();
            JsonNode rootNode = preHandleJson(data);
            if (rootNode == null || rootNode.size() <= 0) {
                return new ArrayList<>();
            }

            List<ClassInfo> total = new ArrayList<>();
            String xn_dm = JSON.getString(rootNode, "xnDm", "");
            String xq_dm = JSON.getString(rootNode, "xqDm", "");

            JsonNode classList = JSON.parse(rootNode, "bjList");
            // Unlike getClassInfo, an empty bjList is not returned early; the loop simply adds
            // nothing.
            if (classList == null) {
                return new ArrayList<>();
            }

            int size = classList.size();
            for (int i = 0; i < size; i++) {
                JsonNode item = classList.get(i);
                String class_id = JSON.getString(item, "CLASS_ID", "");
                // Rows without a CLASS_ID are skipped; counts are read with JSON.getInt defaulting
                // to 0, so odd counts do not abort the list.
                if (TextUtils.isEmpty(class_id)) {
                    continue;
                }
                ClassInfo classInfo = new ClassInfo();
                classInfo.setId(class_id);
                classInfo.setSemesterCode(xq_dm);
                classInfo.setSchoolYearCode(xn_dm);
                classInfo.setPeopleCount(JSON.getInt(item, "COUNT", 0));
                classInfo.setName(JSON.getString(item, "CLASS_NAME", ""));
                classInfo.setManCount(JSON.getInt(item, "MAN", 0));
                classInfo.setWomanCount(JSON.getInt(item, "WOMAN", 0));
                classInfo.setGradedCode(JSON.getString(item, "NJDM", ""));

                total.add(classInfo);
            }

            return total;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception gives an empty list.
            return new ArrayList<>();
        }
    }
    
    /**
     * 获取得分转换
     *
     * @param xn    学年
     * @param xq    学期
     * @param nj    年级
     * @return
     */
    public List<DbScoreConversion> getScoreConversion(String xn, String xq, String nj) {
        try {
            // The request sends no arguments; data holds a tzjk array of health rows and a jncs
            // array of skill rows, added in that order.
            String data = api().getScoreConversion().execute().body();
            JsonNode rootNode = preHandleJson(data);
            if (rootNode == null) {
                return new ArrayList<>();
            }
    
            List<DbScoreConversion> list = new ArrayList<>();
    
            JsonNode health = JSON.parse(rootNode, "tzjk");
            list.addAll(parseConversionData(health, false));
    
            JsonNode skill = JSON.parse(rootNode, "jncs");
            list.addAll(parseConversionData(skill, true));
    
            return list;
        } catch (Exception e) {
            e.printStackTrace();
    
            LogUtil.saveLogToDisk("ApiManager.getScoreConversion()\n" + e.getMessage());
    
            return new ArrayList<>();
        }
    }
    
    private List<DbScoreConversion> parseConversionData(JsonNode data, boolean isSkill) {
        // A missing or empty array yields an empty list, so one absent category does not block the
        // other.
        if (data == null || data.size() <= 0) {
            return new ArrayList<>();
        }
    
        List<DbScoreConversion> list = new ArrayList<>();
        
        int size = data.size();
        for (int i = 0; i < size; i++) {
            JsonNode item = data.get(i);
            // 技能项才有的专属数据
            String XQDM = JSON.getString(item, "XQDM", "");
            // Skill rows need a semester code and are dropped without one; health rows always get
            // an empty semester, whatever the reply holds.
            if (isSkill && TextUtils.isEmpty(XQDM)) {
                continue;
            }
            
            if (!isSkill) {
                XQDM = "";
            }
            
            DbScoreConversion conversion = new DbScoreConversion();
            conversion.projectId = JSON.getString(item, "XM_ID", "");
            conversion.schoolYearCode = JSON.getString(item, "XNDM", "");
            conversion.gradeCode = JSON.getString(item, "NJDM", "");
            conversion.semesterCode = XQDM;
            // 1技能 2体检
            conversion.scoreStandard = isSkill ? Constant.SCORE_STANDARD_SKILL : Constant.SCORE_STANDARD_HEALTH;
            // Missing level and gender default to -1 and a missing score to 0.
            conversion.level = JSON.getInt(item, "DD", -1);
            conversion.score = JSON.getFloat(item, "DF", 0f);
            conversion.gender = JSON.getInt(item, "XB", -1);
            String target = JSON.getString(item, "CJ", "0");
            String cldw = JSON.getString(item, "CLDW", "");
            // CLDW is a nested JSON string; only its dw unit is used here, to derive the unit
            // type, and its digit counts are ignored.
            JsonNode cldwNode = JSON.parse(cldw);
            int innerUnitValue = Constant.unitConvertValue(JSON.getString(cldwNode, "dw"));
            conversion.unitType = Constant.unitValueToType(innerUnitValue);
            // CJ is parsed with Float.parseFloat, so "12.5" gives 12.5f; non-numeric text throws,
            // and getScoreConversion then returns an empty list for both categories.
            conversion.originData = Float.parseFloat(target);
    
            list.add(conversion);
        }
    
        return list;
    }
    
    /**
     * 删除废弃数据
     *
     * 即自系统中被删除的对应数据
     *
     * @param abandonedData
     */
    public boolean deleteAbandonedData(List<DbDelete> abandonedData) {
        // Nothing to delete counts as success.
        if (abandonedData == null || abandonedData.isEmpty()) {
            return true;
        }
        
        List<String> uuids = new ArrayList<>();
        for (DbDelete item : abandonedData) {
            // Entries with a blank uuid are left out; if all are blank, an empty JSON array is
            // still sent.
            if (!TextUtils.isEmpty(item.uuid)) {
                uuids.add(item.uuid);
            }
        }
        
        String json = JSON.toJSON(uuids);
        
        try {
            String result = api().deleteTestRecord(json).execute().body();
            
            // The raw reply is parsed here instead of going through preHandleJson, because success
            // is read from the top-level result flag, not from a data node.
            JsonNode rootNode = JSON.parse(result);
            int code = JSON.getInt(rootNode, "code", -1);
            boolean ren = JSON.getBoolean(rootNode, "result", false);
            
            // Success needs both code 200 and result true; any other combination, or an exception,
            // returns false.
            return code == 200 && ren;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * 预处理Json数据,对返回的json进行解析,得到真实的数据部分
     *
     * @param source
     * @return
     */
    public static JsonNode preHandleJson(String source) {
        // Shared by every read in this class; an empty body returns null before any parsing.
        if (TextUtils.isEmpty(source)) {
            return null;
        }

        JsonNode initNode = JSON.parse(source);
        // A missing code reads as -1 and is treated like any other non-200 code: the server's msg
        // is written to the disk log and null is returned.
        int code = JSON.getInt(initNode, "code", -1);
        if (code != 200) {
            String msg = JSON.getString(initNode, "msg", "");
            LogUtil.saveLogToDisk("接口异常 MSG: \n" + msg);
            return null;
        }

        // On success only the data child is returned; callers must still handle it being absent or
        // empty.
        return JSON.parse(initNode, "data");
    }
    
    /**
     * Serialized as one query entry for health items; it carries no semester, since health
     * standards are per school year.
     */
    private static class HealthStandardQuery {
        public String njdm;    // 年级代码
        public String xndm;    // 学年代码
    }

    /**
     * Serialized as one query entry for skill items, keyed by grade, semester and school year.
     */
    private static class SkillTestQuery {
        public String njdm;    // 年级代码
        public String xqdm;    // 学期代码
        public String xndm;    // 学年代码
    }
}
