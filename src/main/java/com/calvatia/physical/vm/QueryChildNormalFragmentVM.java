/*
 * Builds per-test-type result summaries for one class, using either skill tests or PE health
 * tests, chosen by isSkill at construction. loadData runs loadDetailData on an RxJava io thread;
 * it first posts a clear of the shared row list to the main thread, then reads the class, its
 * students and its records, and posts the finished rows to be appended there. handleData groups
 * records by a TestType built from each record's own fields and then by student, keeps each
 * student's highest-scoring record, and derives level percentages and a score ranking. The load's
 * message string, empty on success, reaches the view through update on the main thread.
 */
package com.calvatia.physical.vm;

import android.text.TextUtils;

import com.calvatia.physical.Constant;
import com.calvatia.physical.beans.StudentTestRecord;
import com.calvatia.physical.beans.base.ClassTestRecord;
import com.calvatia.physical.beans.base.Student;
import com.calvatia.physical.beans.base.TestType;
import com.calvatia.physical.room.AppDataBase;
import com.calvatia.physical.room.DbUtil;
import com.calvatia.physical.room.entiy.DbClass;
import com.calvatia.physical.room.entiy.DbStudentTestRecord;
import com.lorvelia.libbase.ui.core.Operation;
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QueryChildNormalFragmentVM extends BaseViewModel<Object> {
    private final QueryData queryData = new QueryData();
    /**
     * Fixed for the life of the view model; selects which type lookup and record query
     * loadDetailData uses.
     */
    private final boolean isSkill;
    public String classId = "";

    public QueryChildNormalFragmentVM(boolean isSkill) {
        this.isSkill = isSkill;
    }

    @Override
    public final List<ClassTestRecord> getData() {
        return queryData.testRecordList;
    }

    public void loadData(String classId) {
        this.classId = classId;
        // A null id is stored as an empty string, so the load clears the rows and reports the
        // no-data message.
        if (classId == null) {
            this.classId = "";
        }
        // Subscribes once per call: the returned message goes to update as a successful
        // CODE_UPDATE operation, and an exception from loading goes as a failed one, both on the
        // main thread.
        Observable.create((ObservableEmitter<String> emitter) -> {
            emitter.onNext(loadDetailData(this.classId));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(value -> update(null, new Operation(Operation.CODE_UPDATE, true, value)), e -> update(null, new Operation(Operation.CODE_UPDATE, false, null, e)));
    }

    /**
     * synchronized makes overlapping loads on this instance do their io work one after another, so
     * each load's reset and append posts reach the main thread queue together rather than
     * interleaved with another load's.
     */
    private synchronized String loadDetailData(String classId) {
        // The rows are read on the main thread, so they are cleared and filled there, in this order.
        AndroidSchedulers.mainThread().scheduleDirect(queryData::reset);
        // Returns before any query; the reset already posted leaves the list empty.
        if (TextUtils.isEmpty(classId)) {
            return "暂无数据";
        }

        DbClass c = AppDataBase.instance().queryDao().queryClassById(classId);
        if (c == null) {
            return "暂无数据";
        }

        Map<String, Student> studentMap = DbUtil.getClassStudentMap(classId);
        if (isSkill) {
            List<ClassTestRecord> list = handleSKillTestRecord(c, studentMap);
            AndroidSchedulers.mainThread().scheduleDirect(() -> queryData.testRecordList.addAll(list));
        } else {
            List<ClassTestRecord> list = handlePeHealthTestRecord(c, studentMap);
            AndroidSchedulers.mainThread().scheduleDirect(() -> queryData.testRecordList.addAll(list));
        }

        return "";
    }

    /**
     * Types come from the class's year, grade and semester codes; if none are found, the class
     * shows no rows.
     */
    private List<ClassTestRecord> handleSKillTestRecord(DbClass c, Map<String, Student> studentMap) {
        // 体育技能测试
        if (c == null) {
            return new ArrayList<>();
        }
        List<TestType> types = DbUtil.getTestType(c.schoolYearCode, c.gradedCode, c.semesterCode);
        if (types.isEmpty()) {
            return new ArrayList<>();
        }
        List<DbStudentTestRecord> records = AppDataBase.instance().queryDao().queryTestRecordForSkill(c.classId);
        // The HashSet drops types equal under TestType's equals; row order is decided only by the
        // final sort in handleData.
        return handleData(new HashSet<>(types), records, studentMap);
    }

    private List<ClassTestRecord> handlePeHealthTestRecord(DbClass c, Map<String, Student> studentMap) {
        if (c == null) {
            return new ArrayList<>();
        }

        // Passes null where the skill path passes the semester code.
        List<TestType> types = DbUtil.getTestType(c.schoolYearCode, c.gradedCode, null);
        if (types.isEmpty()) {
            return new ArrayList<>();
        }

        List<DbStudentTestRecord> records = AppDataBase.instance().queryDao().queryTestRecordForHealth(c.classId);
        return handleData(new HashSet<>(types), records, studentMap);
    }

    /**
     * With no records, one zero row per type is returned, in set iteration order. Otherwise rows
     * come from every TestType bucket, including buckets created from records whose built type
     * matches no configured one, and are sorted at the end.
     */
    private List<ClassTestRecord> handleData(Set<TestType> types, List<DbStudentTestRecord> records, Map<String, Student> studentMap) {
        List<ClassTestRecord> list = new ArrayList<>();
        if (records == null || records.isEmpty()) {
            for (TestType type : types) {
                ClassTestRecord r = new ClassTestRecord();
                r.setExpanded(false);
                r.setType(type);
                r.setPeopleCount(0);
                r.setStudentList(new ArrayList<>());
                r.setGoodRatio(0f);
                r.setSuperRatio(0f);
                r.setPassRatio(0f);
                r.setPoorRatio(0f);
                list.add(r);
            }
            return list;
        }

        // Keys are matched through TestType's equals and hashCode; a record joins a configured
        // type's bucket only if the type built from its fields equals that type.
        Map<TestType, Map<String, List<DbStudentTestRecord>>> map = new HashMap<>();
        // Keeps the first project name seen per projectId, used to label types built from records.
        Map<String, String> projectNameMap = new HashMap<>();
        for (TestType t : types) {
            if (!projectNameMap.containsKey(t.getProjectId())) {
                projectNameMap.put(t.getProjectId(), t.getProjectName());
            }
            if (!map.containsKey(t)) {
                map.put(t, new HashMap<>());
            }
        }

        for (DbStudentTestRecord r : records) {
            // The record's type is built from its own year, grade, semester, standard, gender and
            // unit fields, so records that differ in these fields form separate rows whenever
            // TestType's equals tells them apart.
            TestType type = new TestType();
            type.setProjectId(r.projectId);
            type.setSchoolYearCode(r.schoolYearCode);
            type.setGradedCode(r.gradeCode);
            type.setSemesterCode(r.semesterCode);
            type.setScoreStandard(r.scoreStandard);
            type.setGender(r.gender);
            type.setUnitType(r.originalData.unitType);
            type.setUnitDetailType(r.originalData.unitDetailType);
            type.setProjectName(projectNameMap.get(r.projectId));
            Map<String, List<DbStudentTestRecord>> tempMap = map.get(type);
            if (tempMap == null) {
                tempMap = new HashMap<>();
                map.put(type, tempMap);
            }
            if (tempMap.containsKey(r.studentId)) {
                tempMap.get(r.studentId).add(r);
            } else {
                List<DbStudentTestRecord> tempList = new ArrayList<>();
                tempList.add(r);
                tempMap.put(r.studentId, tempList);
            }
        }

        // Ascending score, so the last element after sorting is the student's best attempt; e.g.
        // scores 60, 85, 72 sort to 60, 72, 85, and 85 is kept.
        Comparator<DbStudentTestRecord> studentRecordComparator = (o1, o2) -> Float.compare(o1.score, o2.score);
        // Highest score first; equal scores are ordered by the higher raw data value.
        Comparator<StudentTestRecord> studentTestRecordComparator = (o1, o2) -> {
            int result = Float.compare(o2.score, o1.score);
            if (result != 0) {
                return result;
            }

            return Float.compare(o2.data.data, o1.data.data);
        };

        for (Map.Entry<TestType, Map<String, List<DbStudentTestRecord>>> entry : map.entrySet()) {
            ClassTestRecord r = new ClassTestRecord();
            r.setType(entry.getKey());
            r.setExpanded(false);
            r.setStudentList(new ArrayList<>());

            Map<String, List<DbStudentTestRecord>> tempMap = entry.getValue();
            // A configured type with no matching records still yields a row, with zero people and
            // zero ratios.
            if (tempMap == null || tempMap.isEmpty()) {
                r.setPeopleCount(0);
                r.setSuperRatio(0f);
                r.setGoodRatio(0f);
                r.setPassRatio(0f);
                r.setPoorRatio(0f);
                list.add(r);
                continue;
            }
            // sum counts the student ids in the bucket that belong to the class, so it can be 0;
            // the percentages below divide by at least 1.
            int sum = 0;
            int superCount = 0;
            int goodCount = 0;
            int passCount = 0;
            int poorCount = 0;

            for (Map.Entry<String, List<DbStudentTestRecord>> entry1 : tempMap.entrySet()) {
                Student s = studentMap.get(entry1.getKey());
                if (s == null) {
                    continue;
                }
                //按成绩排序
                List<DbStudentTestRecord> testRecordList = entry1.getValue();
                if (testRecordList == null || testRecordList.isEmpty()) {
                    continue;
                }
                // Counts only class members with at least one record, so the ratios below are
                // shares of the tested members, not of the whole class.
                sum++;
                Collections.sort(testRecordList, studentRecordComparator);

                // The best attempt alone supplies both the level counts and the student's list
                // entry.
                DbStudentTestRecord dbRecord = testRecordList.get(testRecordList.size() - 1);
                if (1 == dbRecord.level) {
                    superCount++;
                }
                if (dbRecord.level == Constant.LEVEL_GOOD) {
                    goodCount++;
                }
                if (dbRecord.level == Constant.LEVEL_PASS) {
                    passCount++;
                }
                if (dbRecord.level == Constant.LEVEL_POOR) {
                    poorCount++;
                }

                StudentTestRecord studentTestRecord = new StudentTestRecord();
                studentTestRecord.student = s;
                studentTestRecord.level = dbRecord.level;
                studentTestRecord.recordId = dbRecord.recordId;
                studentTestRecord.classId = dbRecord.classId;
                studentTestRecord.courseId = dbRecord.courseId;
                studentTestRecord.data = dbRecord.originalData;
                studentTestRecord.score = dbRecord.score;
                studentTestRecord.schoolYearCode = dbRecord.schoolYearCode;
                studentTestRecord.gradeCode = dbRecord.gradeCode;
                studentTestRecord.semesterCode = dbRecord.semesterCode;
                studentTestRecord.gender = dbRecord.gender;

                r.getStudentList().add(studentTestRecord);
            }

            r.setPeopleCount(sum);
            // The count times 100 is divided as a float to give a percentage; e.g. 1 of 4 students
            // gives 25.0, and with no tested students every ratio is 0.0.
            r.setSuperRatio(superCount * 100 / ((float) Math.max(sum, 1)));
            r.setGoodRatio(goodCount * 100 / ((float) Math.max(sum, 1)));
            r.setPassRatio(passCount * 100 / ((float) Math.max(sum, 1)));
            r.setPoorRatio(poorCount * 100 / ((float) Math.max(sum, 1)));

            Collections.sort(r.getStudentList(), studentTestRecordComparator);

            // Ranks run consecutively from 1 in sorted order, so full ties still get distinct
            // ranks; e.g. scores 90, 90, 80 get ranks 1, 2, 3.
            int temp = 1;
            for (StudentTestRecord t : r.getStudentList()) {
                t.rank = temp++;
            }

            list.add(r);
        }

        // Ordering by projectId, then gender, gives the rows a fixed order despite coming from a
        // HashMap.
        Collections.sort(list, (o1, o2) -> {
            int result = o1.getType().getProjectId().compareTo(o2.getType().getProjectId());
            if (result != 0) {
                return result;
            }
            return o1.getType().getGender().compareTo(o2.getType().getGender());
        });
        return list;
    }

    /**
     * Holds the single list instance returned by getData; it is cleared and refilled in place,
     * never replaced.
     */
    private static class QueryData {
        final List<ClassTestRecord> testRecordList = new ArrayList<>();

        void reset() {
            testRecordList.clear();
        }
    }
}
