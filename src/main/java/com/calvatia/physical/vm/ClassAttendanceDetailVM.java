/*
 * Builds one attendance row per student of a class for a given course from the local Room
 * database, and saves new attendance records. Both loadData and insertAttendanceRecord compute
 * rows with loadDetailData on the IO scheduler and publish them through update on the main thread.
 * Loads are tagged LOAD_DATA and inserts CODE_UPDATE_DATA. Each student's row takes its type,
 * time, remark and teacher id from that student's record with the latest operationTime. studentMap
 * is filled on the first non-empty load and reused by every later call, whatever classId is
 * passed.
 */
package com.calvatia.physical.vm;

import com.calvatia.physical.AppData;
import com.calvatia.physical.EventCode;
import com.calvatia.physical.ExpandUtilKt;
import com.calvatia.physical.beans.base.AttendanceRecord;
import com.calvatia.physical.beans.base.AttendanceType;
import com.calvatia.physical.beans.base.Student;
import com.calvatia.physical.beans.base.Teacher;
import com.calvatia.physical.room.AppDataBase;
import com.calvatia.physical.room.DbUtil;
import com.calvatia.physical.room.entiy.DbAttendanceRecord;
import com.calvatia.physical.room.entiy.DbAttendanceType;
import com.lorvelia.libbase.manaer.GlobalMessageManager;
import com.lorvelia.libbase.ui.core.Operation;
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel;
import com.lorvelia.libbase.ui.lifecycle.DataWrapper;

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
import java.util.TreeMap;
import java.util.UUID;

import org.joda.time.DateTime;

public class ClassAttendanceDetailVM extends BaseViewModel<List<AttendanceRecord>> {
    public static final int CODE_UPDATE_DATA = 100;
    /**
     * Evaluates to 101, one above CODE_UPDATE_DATA, so observers can tell a plain load from an
     * insert result.
     */
    public static final int LOAD_DATA = CODE_UPDATE_DATA + 1;
    /**
     * Holds the attendance type from the most recent insertAttendanceRecord call and is set on the
     * calling thread before the insert runs.
     */
    public AttendanceType type;
    /**
     * Cached class students, read and filled from IO-scheduler threads inside loadDetailData.
     */
    private final Map<String, Student> studentMap = new HashMap<>();

    public void loadData(String classId, String courseId) {
        // Emits exactly one value and never calls onComplete; a thrown exception becomes a wrapper
        // with null data and Operation.ERROR.
        Observable
                .<DataWrapper<List<AttendanceRecord>>>create((ObservableEmitter<DataWrapper<List<AttendanceRecord>>> emitter) -> {
                    List<AttendanceRecord> recordList = loadDetailData(classId, courseId);
                    emitter.onNext(new DataWrapper<>(recordList, new Operation(LOAD_DATA, false)));
                })
                .subscribeOn(Schedulers.io())
                .onErrorReturn(e -> new DataWrapper<>(null, Operation.ERROR))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listDataWrapper -> update(listDataWrapper.data, listDataWrapper.operation));
    }

    /**
     * Maps typeId to a converted AttendanceType; with duplicate ids the first row wins, and a null
     * query result gives an empty map.
     */
    private Map<String, AttendanceType> loadType() {
        Map<String, AttendanceType> typeMap = new HashMap<>();
        List<DbAttendanceType> typeList = AppDataBase.instance().queryDao().queryAllAttendanceType();
        if (typeList != null) {
            for (DbAttendanceType dbAttendanceType : typeList) {
                if (typeMap.containsKey(dbAttendanceType.typeId)) {
                    continue;
                }
                typeMap.put(dbAttendanceType.typeId, ExpandUtilKt.convert(dbAttendanceType));
            }
        }
        return typeMap;
    }

    private List<AttendanceRecord> loadDetailData(String classId, String courseId) {
        if (studentMap.isEmpty()) {
            studentMap.putAll(DbUtil.getClassStudentMap(classId));
        }
        // With no students, the type and record queries are skipped and an empty list is returned.
        if (studentMap.isEmpty()) {
            return new ArrayList<>();
        }
        List<Student> studentList = new ArrayList<>(studentMap.values());
        // Compares names ignoring case, then breaks ties case-sensitively: "amy" and "Amy" tie at
        // first, then "Amy" sorts first because 'A' (65) is below 'a' (97).
        Collections.sort(studentList, (student1, student2) -> {
            int compare = String.CASE_INSENSITIVE_ORDER.compare(student1.getName(), student2.getName());
            if (compare == 0) {
                compare = student1.getName().compareTo(student2.getName());
            }
            return compare;
        });

        // Every student gets a row, so students with no attendance data still appear with no type
        // set. As a TreeMap, its values iterate in ascending student-id order.
        Map<String, AttendanceRecord> recordMap = new TreeMap<>();
        for (Student student : studentList) {
            AttendanceRecord attendanceRecord = new AttendanceRecord();
            attendanceRecord.setStudent(student);
            recordMap.put(student.getId(), attendanceRecord);
        }

        Map<String, AttendanceType> typeMap = loadType();
        // Without any attendance types, records are not queried and the bare student rows are
        // returned.
        if (typeMap.isEmpty()) {
            return new ArrayList<>(recordMap.values());
        }
        List<DbAttendanceRecord> allRecordList = AppDataBase.instance().queryDao().queryAttendanceRecord(courseId, classId);
        if (allRecordList == null || allRecordList.isEmpty()) {
            return new ArrayList<>(recordMap.values());
        }
        // key: student id
        Map<String, List<DbAttendanceRecord>> studentRecordMap = new HashMap<>();
        // Groups the course's records by studentId so that each student's latest record can be
        // picked.
        for (DbAttendanceRecord dbAttendanceRecord : allRecordList) {
            if (studentRecordMap.containsKey(dbAttendanceRecord.studentId)) {
                studentRecordMap.get(dbAttendanceRecord.studentId).add(dbAttendanceRecord);
            } else {
                List<DbAttendanceRecord> temp = new ArrayList<>();
                temp.add(dbAttendanceRecord);
                studentRecordMap.put(dbAttendanceRecord.studentId, temp);
            }
        }
        // 过滤重复的数据，使用最后一次提交的数据
        Comparator<DbAttendanceRecord> comparator = (record1, record2) -> Long.compare(record1.operationTime.getMillis(), record2.operationTime.getMillis());
        for (Map.Entry<String, List<DbAttendanceRecord>> entry : studentRecordMap.entrySet()) {
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            // Records whose student is not among the class students are ignored.
            if (!recordMap.containsKey(entry.getKey())) {
                continue;
            }
            List<DbAttendanceRecord> totalList = entry.getValue();
            // Sorts ascending by operationTime, so the last element is the newest. For example,
            // times 1000, 3000 and 2000 sort to 1000, 2000, 3000, and the 3000 record is used. The
            // sort is stable, so among equal times the one that came later in the query result
            // wins.
            Collections.sort(totalList, comparator);
            DbAttendanceRecord latestRecord = totalList.get(totalList.size() - 1);

            // 更新考勤数据
            AttendanceRecord attendanceRecord = recordMap.get(entry.getKey());
            // If the record's typeId is not in typeMap, the row's type is set to null.
            attendanceRecord.setType(typeMap.get(latestRecord.typeId));
            attendanceRecord.setDbId(latestRecord.recordId);
            attendanceRecord.setTime(new DateTime(latestRecord.time));
            attendanceRecord.setRemark(latestRecord.remark);
            // 记录老师信息
            Teacher teacher = new Teacher();
            teacher.setTeacherId(latestRecord.teacherId);
            attendanceRecord.setTeacher(teacher);
        }
        // 按照id进行排序
        List<AttendanceRecord> resultList = new ArrayList<>(recordMap.values());
        // Compares ids as strings, so "S10" sorts before "S9".
        Collections.sort(resultList, (record1, record2) -> record1.getStudent().getId().compareTo(record2.getStudent().getId()));
        return resultList;
    }

    /**
     * Builds a new record with a random UUID, marks it unsynced, stamps it with the current
     * teacher id, then saves it and reloads the rows.
     */
    public void insertAttendanceRecord(AttendanceType attendanceType, Student student, DateTime recordTime, String classId, String courseId, String remark) {
        type = attendanceType;
        DbAttendanceRecord attendanceRecord = new DbAttendanceRecord();
        attendanceRecord.recordId = UUID.randomUUID().toString();
        attendanceRecord.typeId = attendanceType.getTypeId();
        attendanceRecord.time = recordTime;
        attendanceRecord.sync = false;
        attendanceRecord.studentId = student.getId();
        attendanceRecord.teacherId = AppData.instance().getTeacherId();
        attendanceRecord.classId = classId;
        attendanceRecord.courseId = courseId;
        attendanceRecord.remark = remark;

        // Runs in order: insert the record, set the course state flag to false, broadcast
        // CODE_COURSE_CHANGE, then emit true. Any exception in these steps becomes false.
        Observable.<Boolean>create(emitter -> {
            DbUtil.insertAttendanceRecord(attendanceRecord);
            AppDataBase.instance().updateDao().updateCourseSate(courseId, false);
            GlobalMessageManager.getInstance().sendGlobalMessage(EventCode.CODE_COURSE_CHANGE);
            emitter.onNext(true);
        })
                .subscribeOn(Schedulers.io())
                .onErrorReturn(e -> {
                    e.printStackTrace();
                    return false;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(update -> {
                    if (!update) {
                        // On failure, posts a CODE_UPDATE_DATA operation with a failure message
                        // and stops the chain, so no reload happens.
                        update(new Operation(CODE_UPDATE_DATA, false, "数据更改失败"));
                        return false;
                    }
                    return true;
                })
                .observeOn(Schedulers.io())
                .map(aBoolean -> loadDetailData(classId, courseId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(records -> update(records, new Operation(CODE_UPDATE_DATA, true, "数据更改成功")),
                        e -> update(null, Operation.ERROR));
    }

}
