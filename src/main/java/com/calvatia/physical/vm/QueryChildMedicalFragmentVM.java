/*
 * Builds the medical-test summary rows for one class. loadData runs loadDetailData on an RxJava io
 * thread, which looks up the class and its students, groups the class's medical test records by
 * project and student, and keeps each student's newest record per test type. The finished rows are
 * handed to the main thread, where queryData's list is cleared and refilled, and getData returns
 * that same list instance. The load's string result reaches the view through update on the main
 * thread: it is empty on success, or a message when there is nothing to show.
 */
package com.calvatia.physical.vm;

import android.text.TextUtils;

import com.calvatia.physical.beans.StudentTestRecord;
import com.calvatia.physical.beans.base.ClassTestRecord2;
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
import java.util.List;
import java.util.Map;

public class QueryChildMedicalFragmentVM extends BaseViewModel<Object> {
    /**
     * Owns the one list instance that getData hands out; it is only cleared and refilled in place,
     * so a holder of the reference sees each new load.
     */
    private final QueryData queryData = new QueryData();
    public String classId = "";

    public QueryChildMedicalFragmentVM(String classId) {
        this.classId = classId;
    }

    @Override
    public final List<ClassTestRecord2> getData() {
        return queryData.testRecordList;
    }

    public void loadData(String classId) {
        // A null id is stored as an empty string so loadDetailData takes its empty-id path and
        // still replaces the rows.
        this.classId = classId;
        if (classId == null) {
            this.classId = "";
        }
        // Subscribes once per call: the returned message goes to update as a successful
        // CODE_UPDATE operation, and an exception thrown while loading goes as a failed one, both
        // on the main thread.
        Observable.create((ObservableEmitter<String> emitter) -> emitter.onNext(loadDetailData(this.classId))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(value -> update(null, new Operation(Operation.CODE_UPDATE, true, value)), e -> update(null, new Operation(Operation.CODE_UPDATE, false, null, e)));
    }

    /**
     * Runs on the io thread, where all queries happen, while the list mutation is deferred to the
     * main thread by applyRows; it returns an empty string after a build and a non-empty message
     * when the id is empty or no class matches.
     */
    private String loadDetailData(String classId) {
        // Every path replaces the rows, so an empty id or an unknown class leaves getData empty
        // instead of showing the previous class.
        if (TextUtils.isEmpty(classId)) {
            applyRows(new ArrayList<>());
            return "暂无数据";
        }

        DbClass c = AppDataBase.instance().queryDao().queryClassById(classId);
        if (c == null) {
            applyRows(new ArrayList<>());
            return "暂无数据";
        }
        // Keyed by student id; its size is the class headcount used for the people and untested
        // counts below.
        Map<String, Student> studentMap = DbUtil.getClassStudentMap(classId);
        List<ClassTestRecord2> list = handleMedicalTestRecord(c, studentMap);
        applyRows(list);

        return "";
    }

    /**
     * Posts the swap to the main thread so the list getData returns is only changed there;
     * clear-then-add keeps one list instance rather than replacing it.
     */
    private void applyRows(List<ClassTestRecord2> list) {
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            queryData.reset();
            queryData.testRecordList.addAll(list);
        });
    }

    /**
     * Returns an empty list when no medical test types exist, so the class then shows no rows at
     * all rather than rows with zero counts.
     */
    private List<ClassTestRecord2> handleMedicalTestRecord(DbClass c, Map<String, Student> studentMap) {
        if (c == null) {
            return new ArrayList<>();
        }
        List<TestType> types = DbUtil.getTestTypeForMedical();
        if (types.isEmpty()) {
            return new ArrayList<>();
        }

        List<DbStudentTestRecord> records = AppDataBase.instance().queryDao().queryTestRecordForMedicalByClassID(c.classId);
        return handleData(types, records, studentMap);
    }

    /**
     * Produces one row per entry in types. With no records, every row shows 0 tested and the whole
     * class untested; otherwise each row lists, for students found in studentMap, their newest
     * record for that type's project.
     */
    private List<ClassTestRecord2> handleData(List<TestType> types, List<DbStudentTestRecord> records, Map<String, Student> studentMap) {
        List<ClassTestRecord2> list = new ArrayList<>();
        if (records == null || records.isEmpty()) {
            for (TestType type : types) {
                ClassTestRecord2 r = new ClassTestRecord2();
                r.setExpanded(false);
                r.setType(type);
                r.setPeopleCount(0);
                r.setStudentList(new ArrayList<>());
                r.setTestedCount(0);
                r.setUnTestCount(studentMap.size());
                r.setPeopleCount(studentMap.size());
                list.add(r);

            }
            return list;
        }

        // A bucket is pre-created for every type's projectId so each type finds one; types sharing
        // a projectId share the bucket and so get the same students and counts.
        Map<String, Map<String, List<DbStudentTestRecord>>> map = new HashMap<>();//projectId,Studentid
        Map<String, TestType> typeMap = new HashMap<>();
        for (TestType t : types) {
            if (!typeMap.containsKey(t.getProjectId())) {
                typeMap.put(t.getProjectId(), t);
            }
            if (!map.containsKey(t.getProjectId())) {
                map.put(t.getProjectId(), new HashMap<>());
            }
        }

        //相同类型的数据统一
        for (DbStudentTestRecord r : records) {
            // A projectId with no matching type still gets a bucket here, but the loop over types
            // below never reads it.
            Map<String, List<DbStudentTestRecord>> tempMap = map.get(r.projectId);
            if (tempMap == null) {
                tempMap = new HashMap<>();
                map.put(r.projectId, tempMap);
            }
            if (tempMap.containsKey(r.studentId)) {
                tempMap.get(r.studentId).add(r);
            } else {
                List<DbStudentTestRecord> tempList = new ArrayList<>();
                tempList.add(r);
                tempMap.put(r.studentId, tempList);
            }
        }

        //排序
        Collections.sort(types, (o1, o2) -> o1.getProjectId().compareTo(o2.getProjectId()));

        // Newest first by operationTime, so index 0 after sorting is the latest attempt; e.g.
        // records at 1000 ms and 2000 ms sort as 2000, 1000.
        Comparator<DbStudentTestRecord> studentRecordComparator = (o1, o2) -> Long.compare(o2.operationTime.getMillis(), o1.operationTime.getMillis());

        for (TestType type : types) {
            Map<String, List<DbStudentTestRecord>> tempMap = map.get(type.getProjectId());

            ClassTestRecord2 r = new ClassTestRecord2();
            r.setType(type);
            r.setExpanded(false);
            r.setStudentList(new ArrayList<>());
            if (tempMap == null) {
                //没有成绩数据
                r.setTestedCount(0);
                r.setUnTestCount(studentMap.size());
                r.setPeopleCount(studentMap.size());
            } else {
                // Counts distinct student ids with a record for this project; e.g. a 30-student
                // class with 28 recorded ids gives tested 28, untested 2.
                r.setTestedCount(tempMap.size());
                r.setPeopleCount(studentMap.size());
                r.setUnTestCount(studentMap.size() - tempMap.size());

                for (Map.Entry<String, List<DbStudentTestRecord>> entry : tempMap.entrySet()) {
                    Student s = studentMap.get(entry.getKey());
                    // Ids not in the class are left out of the list, though they were already
                    // counted in the tested figure above.
                    if (s == null) {
                        continue;
                    }
                    //按时间排序
                    List<DbStudentTestRecord> testRecordList = entry.getValue();
                    if (testRecordList == null || testRecordList.isEmpty()) {
                        continue;
                    }
                    Collections.sort(testRecordList, studentRecordComparator);

                    // Only the latest record is shown; older attempts for the same student and
                    // project are dropped.
                    DbStudentTestRecord dbRecord = testRecordList.get(0);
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
            }

            // Students are ordered by their id strings, which compare lexicographically, so "10"
            // sorts before "9".
            if (r.getStudentList() != null) {
                //按学号排序
                Collections.sort(r.getStudentList(), (o1, o2) -> o1.student.getId().compareTo(o2.student.getId()));
            }

            list.add(r);
        }

        // Rows are ordered by projectId, then gender, so types sharing a project stay adjacent.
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
     * Holds the single list instance exposed by getData.
     */
    private static class QueryData {
        final List<ClassTestRecord2> testRecordList = new ArrayList<>();

        void reset() {
            testRecordList.clear();
        }
    }

}
