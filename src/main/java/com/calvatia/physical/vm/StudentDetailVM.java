/*
 * Loads one student's attendance summary and test records on an IO thread, then tells observers on
 * the main thread through update. The records are grouped per test project, each group is sorted,
 * and each record gets a rank. The shared state is queryData, whose two lists are filled in the
 * background and handed out by the getters. deleteData indexes into the grouped list as last
 * loaded, so loadData must have run first. Delete and edit results go to observers as an Operation
 * tagged CODE_DELETE or CODE_EDIT, carrying a success flag and a message.
 */
package com.calvatia.physical.vm;

import android.text.TextUtils;

import com.calvatia.physical.EventCode;
import com.calvatia.physical.ExpandUtilKt;
import com.calvatia.physical.beans.AttendanceTypeWrapper;
import com.calvatia.physical.beans.StudentTestRecord;
import com.calvatia.physical.beans.base.OriginalData;
import com.calvatia.physical.beans.base.Student;
import com.calvatia.physical.beans.base.TestType;
import com.calvatia.physical.room.AppDataBase;
import com.calvatia.physical.room.DbUtil;
import com.calvatia.physical.room.ScoreConversion;
import com.calvatia.physical.room.entiy.DbDelete;
import com.calvatia.physical.room.entiy.DbScoreConversion;
import com.calvatia.physical.room.entiy.DbStudentTestRecord;
import com.calvatia.physical.room.entiy.DbTestType;
import com.lorvelia.libbase.manaer.GlobalMessageManager;
import com.lorvelia.libbase.ui.core.Operation;
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class StudentDetailVM extends BaseViewModel<Object> {
    /**
     * Operation codes let observers tell a delete result (100) from an edit result (101).
     */
    public static final int CODE_DELETE = 100;
    public static final int CODE_EDIT = 101;

    /**
     * The lists are final and refilled in place, so the references returned by the getters keep
     * showing the latest contents after a reload.
     */
    private static final class QueryData {
        Student student;
        final List<AttendanceTypeWrapper> attendanceList = new ArrayList<>();
        final List<ItemData> itemDataList = new ArrayList<>();
    }

    /**
     * One display group: a test project and its records, sorted best first with ranks set.
     */
    public final static class ItemData {
        public TestType testType;
        public List<StudentTestRecord> list;
    }

    private final QueryData queryData = new QueryData();

    /**
     * The student must not be null, since getId is called inside the background task; the update
     * is sent only after both queries have filled queryData.
     */
    public void loadData(Student student) {
        queryData.student = student;
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // Clearing before refilling keeps repeated loads from duplicating entries.
            queryData.attendanceList.clear();
            queryData.attendanceList.addAll(handleAttendance(student.getId()));

            queryData.itemDataList.clear();
            queryData.itemDataList.addAll(handleItemData(student.getId()));

            emitter.onNext(true);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> update(null, Operation.UPDATE));
    }

    public List<AttendanceTypeWrapper> getAttendanceData() {
        return queryData.attendanceList;
    }

    public List<ItemData> getDataList() {
        return queryData.itemDataList;
    }

    /**
     * The record is looked up on the calling thread before any background work, so the indices
     * refer to the list as it is now; a bad index throws IndexOutOfBoundsException at once.
     */
    public void deleteData(int listIndex, int childIndex) {
        StudentTestRecord record = queryData.itemDataList.get(listIndex).list.get(childIndex);

        Observable.<Boolean>create(emitter -> {
            int count = AppDataBase.instance().deleteDao().deleteTestRecord(record.recordId);
            // Success means exactly one row was removed; a count of 0 is reported as a failure.
            boolean isSuccess = count == 1;

            // The deletion entry keyed by the record id is inserted and the change message is sent
            // whatever the count was.
            DbDelete dbDelete = new DbDelete();
            dbDelete.uuid = record.recordId ;
            AppDataBase.instance().insertDao().insertDelete(dbDelete);

            GlobalMessageManager.getInstance().sendGlobalMessage(EventCode.CODE_TEST_DATA_CHANGE);

            emitter.onNext(isSuccess);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if(result) {
                        // The local group is trimmed on the main thread only on success, using
                        // List.remove(int) with the same childIndex.
                        queryData.itemDataList.get(listIndex).list.remove(childIndex);
                        update(null, new Operation(CODE_DELETE, true, "删除成功"));
                    }else {
                        update(null, new Operation(CODE_DELETE, false, "删除失败"));
                    }
                });
    }

    /**
     * Loads the record, fetches conversion rules for its project, gender and score standard, and
     * applies the new data and attitude score. It then converts, saves, broadcasts the change and
     * rebuilds the groups for studentId. It emits an empty string on success or a message on
     * failure; onErrorReturn turns exceptions into a message, so the subscriber always gets one
     * value.
     */
    public void changeData(String recordId, OriginalData originalData, String studentId, float score) {
        // Filled on the IO thread and copied into queryData on the main thread only on success, so
        // the shared list is never half rebuilt while the UI reads it.
        final List<ItemData> newItems = new ArrayList<>();

        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            DbStudentTestRecord studentTestRecord = AppDataBase.instance().queryDao().queryTestRecord(recordId);

            // Each early return emits a non-empty message, which the subscriber treats as failure.
            if(studentTestRecord == null) {
                emitter.onNext("数据更新失败,无法找到对应数据");
                return;
            }

            List<DbScoreConversion> list = AppDataBase.instance().queryDao().queryScoreConversion(studentTestRecord.projectId, studentTestRecord.gender, studentTestRecord.scoreStandard);

            if(list == null || list.isEmpty()) {
                emitter.onNext("获取评分规则为空");
                return;
            }

            // These fields are set before conversion so the converted record is saved with the new
            // data and attitude score, marked unsynced and timestamped.
            studentTestRecord.originalData = originalData;
            studentTestRecord.attitudeScore = score;
            studentTestRecord.sync = false;
            studentTestRecord.operationTime = DateTime.now();

            DbStudentTestRecord result = ScoreConversion.scoreConversion(studentTestRecord, list);
            // A null result means the rules held no entry matching the new data.
            if(result == null) {
                emitter.onNext("无法找到对应评分数据");
                return;
            }

            DbUtil.updateTestRecord(result);
            GlobalMessageManager.getInstance().sendGlobalMessage(EventCode.CODE_TEST_DATA_CHANGE);

            // Rebuilt from the database so ranks and order reflect the new score.
            newItems.addAll(handleItemData(studentId));

            emitter.onNext("");
        }).onErrorReturn(throwable -> {
            throwable.printStackTrace();
            return "数据库操作异常";
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // An empty string marks success; on failure the existing groups are kept and
                    // the message is passed on.
                    if(TextUtils.isEmpty(s)) {
                        queryData.itemDataList.clear();
                        queryData.itemDataList.addAll(newItems);
                    }
                    update(null, new Operation(CODE_EDIT, TextUtils.isEmpty(s), s));
                });
    }

    private List<AttendanceTypeWrapper> handleAttendance(String studentId) {
        return DbUtil.getStudentAttendanceStatistical(studentId);
    }

    /**
     * Returns an empty list for an empty id or when the student has no records. Otherwise it
     * builds a projectId-to-TestType map, groups the records by projectId, sorts each group and
     * numbers ranks from 1. Groups whose project has no type are dropped, and the rest are ordered
     * by score standard, then by project id.
     */
    private List<ItemData> handleItemData(String studentId) {
        if(TextUtils.isEmpty(studentId))return new ArrayList<>();

        List<DbStudentTestRecord> dbStudentTestRecords = AppDataBase.instance().queryDao().queryTestRecordByStudentId(studentId);
        if(dbStudentTestRecords != null && dbStudentTestRecords.size() > 0) {
            List<DbTestType> dbTestTypes = AppDataBase.instance().queryDao().queryAllTestType();
            Map<String, TestType> typesMap = new HashMap<>();
            for(DbTestType type : dbTestTypes) {
                // The first type seen for a projectId wins; later rows with the same id are
                // skipped.
                if(typesMap.containsKey(type.projectId))continue;
                typesMap.put(type.projectId, ExpandUtilKt.convert(type));
            }

            Map<String, List<StudentTestRecord>> testRecordMap = new HashMap<>();
            //数据转化
            for(DbStudentTestRecord record : dbStudentTestRecords) {
                List<StudentTestRecord> list = testRecordMap.get(record.projectId);
                if(list == null) {
                    list = new ArrayList<>();
                    testRecordMap.put(record.projectId, list);
                }
                StudentTestRecord studentTestRecord = convert(record);
                // This can be null for an unknown project, but such groups are dropped before
                // sorting, so the comparator only sees non-null types.
                studentTestRecord.testType = typesMap.get(record.projectId);
                list.add(studentTestRecord);

            }

            List<ItemData> result = new ArrayList<>();
            // Higher score comes first. On a tie, raw data is ascending when the unit type is 1
            // and descending otherwise, then the earlier start time comes first. Example: scores
            // of 90 and 90 with unit type 1 and data 7.5 against 8.0 put 7.5 first.
            Comparator<StudentTestRecord> comparator = (record1, record2) -> {
                int compare = Float.compare(record2.score, record1.score);
                if(compare != 0)return compare;

                int type = record1.testType.getUnitType();
                if(type == 1) {
                    compare = Float.compare(record1.data.data, record2.data.data);
                }else if(type == 5) {
                    compare = Float.compare(record2.data.data, record1.data.data);
                }else {
                    compare = Float.compare(record2.data.data, record1.data.data);
                }

                if(compare != 0)return compare;

                return Long.compare(record1.time.getMillis(), record2.time.getMillis());
            };
            for(Map.Entry<String, List<StudentTestRecord>> entry : testRecordMap.entrySet()) {
                TestType testType = typesMap.get(entry.getKey());
                // Records for a project with no known test type are left out of the result.
                if(testType == null)continue;

                ItemData data = new ItemData();
                data.testType = testType;
                data.list = entry.getValue();
                Collections.sort(data.list, comparator);
                // Ranks start at 1 for the best record; records that compare equal still get
                // distinct ranks.
                int index = 1;
                for(StudentTestRecord record : data.list) {
                    record.rank = index++;
                    record.testType = testType;
                }

                result.add(data);
            }

            testRecordMap.clear();

            // Groups are ordered by their type's score standard, then by project id, each with
            // compareTo.
            Collections.sort(result, (o1, o2) -> {
                int compare = o1.testType.getScoreStandard().compareTo(o2.testType.getScoreStandard());
                if(compare != 0)return compare;

                return o1.testType.getProjectId().compareTo(o2.testType.getProjectId());
            });
            return result;
        }

        return new ArrayList<>();
    }

    /**
     * Maps stored originalData to data and startTime to time; rank and testType are left for
     * handleItemData to fill.
     */
    private StudentTestRecord convert(DbStudentTestRecord record) {
        StudentTestRecord studentTestRecord = new StudentTestRecord();
        studentTestRecord.recordId = record.recordId;
        studentTestRecord.classId = record.classId;
        studentTestRecord.courseId = record.courseId;
        studentTestRecord.scoreStandard = record.scoreStandard;
        studentTestRecord.level = record.level;
        studentTestRecord.data = record.originalData;
        studentTestRecord.score = record.score;
        studentTestRecord.schoolYearCode = record.schoolYearCode;
        studentTestRecord.gradeCode = record.gradeCode;
        studentTestRecord.semesterCode = record.semesterCode;
        studentTestRecord.gender = record.gender;
        studentTestRecord.time = record.startTime;
        studentTestRecord.sync = record.sync;

        return studentTestRecord;
    }
}
