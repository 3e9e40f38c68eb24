/*
 * Lists the students whose latest attendance record for a course has the requested type. One
 * joined cursor supplies each row's student, record, teacher and type columns. Rows are grouped by
 * student, the record with the greatest operationTime is kept, and it is included only if its type
 * id matches. The result is sorted by student name, then newest record time first, built on the IO
 * scheduler and delivered on the main thread with Operation.UPDATE.
 */
package com.calvatia.physical.vm;

import android.database.Cursor;

import com.calvatia.physical.ExpandUtilKt;
import com.calvatia.physical.beans.base.AttendanceRecord;
import com.calvatia.physical.beans.base.AttendanceType;
import com.calvatia.physical.room.AppDataBase;
import com.calvatia.physical.room.entiy.DbAttendanceRecord;
import com.calvatia.physical.room.entiy.DbAttendanceType;
import com.calvatia.physical.room.entiy.DbStudent;
import com.calvatia.physical.room.entiy.DbTeacher;
import com.lorvelia.libbase.ui.core.Operation;
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseAttendanceListVM extends BaseViewModel<List<AttendanceRecord>> {

    public void loadData(String courseId, AttendanceType type) {

        Observable.<List<AttendanceRecord>>create(emitter -> {
            Cursor cursor = AppDataBase.instance().queryDao().queryAttendanceRecordNew(courseId);
            // RxJava runs the cancellable when the emitter completes, errors or is disposed, so
            // the cursor is closed on every exit path.
            if (cursor != null) {
                emitter.setCancellable(cursor::close);
            }
            // A null or empty cursor yields an empty list, so the screen is still updated.
            if (cursor == null || cursor.getCount() <= 0) {
                emitter.onNext(new ArrayList<>());
                emitter.onComplete();
                return;
            }
            // key: student id
            Map<String, List<AttendanceRecord>> recordMap = new HashMap<>();
            while (cursor.moveToNext()) {
                // The four wrappers each read their own columns from the same cursor row.
                DbStudent student = DbStudent.wrapper(cursor);
                DbAttendanceRecord record = DbAttendanceRecord.wrapper(cursor);
                DbTeacher teacher = DbTeacher.wrapper(cursor);
                DbAttendanceType recordType = DbAttendanceType.wrapper(cursor);

                AttendanceRecord attendanceRecord = new AttendanceRecord();
                attendanceRecord.setTeacher(ExpandUtilKt.convert(teacher));
                attendanceRecord.setTime(record.time);
                attendanceRecord.setOperationTime(record.operationTime);
                attendanceRecord.setDbId(record.recordId);
                attendanceRecord.setType(ExpandUtilKt.convert(recordType));
                attendanceRecord.setStudent(ExpandUtilKt.convert(student));
                attendanceRecord.setSync(record.sync);
                attendanceRecord.setRemark(record.remark);

                List<AttendanceRecord> cacheList = recordMap.get(student.studentId);
                if (cacheList == null) {
                    cacheList = new ArrayList<>();
                    recordMap.put(student.studentId, cacheList);
                }
                cacheList.add(attendanceRecord);
            }

            List<AttendanceRecord> resultList = new ArrayList<>();
            for (List<AttendanceRecord> temp : recordMap.values()) {
                if (temp.isEmpty()) {
                    continue;
                }
                // Sorts ascending by operationTime, so the last entry is the student's newest
                // record.
                Collections.sort(temp, (record1, record2) -> Long.compare(record1.getOperationTime().getMillis(), record2.getOperationTime().getMillis()));
                AttendanceRecord latestRecord = temp.get(temp.size() - 1);
                // Only the newest record is tested. A student marked type A at time 1 and type B
                // at time 2 is excluded when A is requested.
                if (latestRecord.getType().getTypeId().equals(type.getTypeId())) {
                    resultList.add(latestRecord);
                }
            }

            // Name comparison is case-sensitive. For equal names, the record with the larger time
            // comes first, for example 5000 before 2000.
            Collections.sort(resultList, (record1, record2) -> {
                int result = record1.getStudent().getName().compareTo(record2.getStudent().getName());
                if (result != 0) {
                    return result;
                }
                return Long.compare(record2.getTime().getMillis(), record1.getTime().getMillis());
            });
            emitter.onNext(resultList);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .onErrorReturn(e -> {
                    e.printStackTrace();
                    return new ArrayList<>();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(attendanceRecords -> update(attendanceRecords, Operation.UPDATE));
    }

}
