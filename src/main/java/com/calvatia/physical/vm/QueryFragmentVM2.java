/*
 * Loads a teacher's classes and the attendance counts by type for one chosen class, without any
 * test results. A load fills a class cache once, picks a class from the given id or keeps the
 * current one, and recounts attendance on an io thread. The attendance list is refilled and copied
 * under a lock on the list itself, because writes happen on the io thread and reads on the
 * caller's thread. Each load ends with update using Operation.CODE_UPDATE.
 */
package com.calvatia.physical.vm;

import android.text.TextUtils;

import com.calvatia.physical.AppData;
import com.calvatia.physical.ExpandUtilKt;
import com.calvatia.physical.beans.AttendanceTypeWrapper;
import com.calvatia.physical.beans.base.ClassInfo;
import com.calvatia.physical.room.AppDataBase;
import com.calvatia.physical.room.DbUtil;
import com.calvatia.physical.room.entiy.DbAttendanceRecord;
import com.calvatia.physical.room.entiy.DbClass;
import com.lorvelia.libbase.ui.core.Operation;
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QueryFragmentVM2 extends BaseViewModel<Object> {



  private final QueryData queryData = new QueryData();

  private final Map<String, ClassInfo> classInfoMap = new ConcurrentHashMap<>();

  public final ClassInfo getClassInfo() {
    return queryData.classInfo;
  }

  /**
   * The copy is taken under the list's lock, and the sort then runs on that copy outside it; the
   * order is count descending, then ascending sort index.
   */
  public final List<AttendanceTypeWrapper> getAttendanceData() {
    List<AttendanceTypeWrapper> result;
    synchronized (queryData.attendanceRecordList) {
      result = new ArrayList<>(queryData.attendanceRecordList);
    }
    Collections.sort(
        result, (o1, o2) -> {
          int result1 = Integer.compare(o2.count, o1.count);
          if (result1 != 0) {
            return result1;
          }
          return o1.attendanceType.getSortIndex().compareTo(o2.attendanceType.getSortIndex());
        });
    return result;
  }

  public final List<ClassInfo> getClassInfoList() {
    List<ClassInfo> result = new ArrayList<>(classInfoMap.values());
    Collections.sort(result, (o1, o2) -> o1.getId().compareTo(o2.getId()));
    return result;
  }

  public void loadData(String classId) {

    // The same-class check runs on the caller's thread before any work is scheduled, so repeating
    // the current id does nothing and sends no update.
    if (classId != null && queryData.classInfo != null && classId.equals(queryData.classInfo.getId())) {
      return;
    }

    Observable.create((ObservableOnSubscribe<String>)
        emitter -> {
          String s=loadDetailData(classId);
          emitter.onNext(s);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(s -> update(null,new Operation(Operation.CODE_UPDATE,true,s)), e -> update(null,new Operation(Operation.CODE_UPDATE,false,null,e)));
  }


  // 刷新考勤数据
  public void loadAttendanceDataForSilence() {
    // A silent refresh needs a class chosen by an earlier loadData.
    if (queryData.classInfo == null || TextUtils.isEmpty(queryData.classInfo.getId())) {
      return;
    }
    Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
      List<AttendanceTypeWrapper> loaded = loadAttendanceData(queryData.classInfo.getId());
      synchronized (queryData.attendanceRecordList) {
        queryData.attendanceRecordList.clear();
        queryData.attendanceRecordList.addAll(loaded);
      }
      emitter.onNext(true);
    })
        .onErrorReturn(throwable -> {
          throwable.printStackTrace();
          return false;
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result->update(null,new Operation(Operation.CODE_UPDATE,result)));
  }



  private String loadDetailData(String classId) {


    if (classInfoMap.isEmpty()) {
      classInfoMap.putAll(loadAllClassInfo());
    }

    if (classInfoMap.isEmpty()) {
      // With no classes, attendance is cleared under its lock and the current class is dropped.
      synchronized (queryData.attendanceRecordList) {
        queryData.attendanceRecordList.clear();
      }
      queryData.classInfo=null;
      return "获取班级列表为空";
    }


    if (TextUtils.isEmpty(classId)) {
      // An empty id keeps the current class, and the first class by name is chosen only when none
      // is selected yet.
      if(queryData.classInfo==null){
        List<ClassInfo> classInfoList = new ArrayList<>(classInfoMap.values());
        Collections.sort(classInfoList, (o1, o2) -> o1.getName().compareTo(o2.getName()));
        queryData.classInfo=classInfoList.get(0);
      }
    }else{
      // An id that is not cached gives null here and ends in the message below.
      queryData.classInfo=classInfoMap.get(classId);
    }

    if (queryData.classInfo == null) {
      return "逻辑异常";
    }

    // Counting runs outside the lock, which is held only while the list contents are swapped.
    List<AttendanceTypeWrapper> loaded = loadAttendanceData(queryData.classInfo.getId());
    synchronized (queryData.attendanceRecordList) {
      queryData.attendanceRecordList.clear();
      queryData.attendanceRecordList.addAll(loaded);
    }

    return "";
  }

  // 获取班级
  private Map<String, ClassInfo> loadAllClassInfo() {
    List<DbClass> dbClassList = AppDataBase.instance().queryDao().queryClassByTeacherId(
        AppData.instance().getTeacherId());
    if (dbClassList == null || dbClassList.isEmpty()) {
      return new HashMap<>();
    }

    Map<String, ClassInfo> data = new HashMap<>();
    for (DbClass dbClass : dbClassList) {
      // The first row for a class id wins and later duplicates are ignored.
      if (!data.containsKey(dbClass.classId)) {
        data.put(dbClass.classId, ExpandUtilKt.convert(dbClass));
      }
    }

    return data;
  }

  private List<AttendanceTypeWrapper> loadAttendanceData(String classId) {
    Map<String, AttendanceTypeWrapper> attendanceTypeMap = DbUtil.getAttendanceTypeForMap();
    List<DbAttendanceRecord> attendanceRecordList =
        AppDataBase.instance().queryDao().queryAttendanceRecord(classId);

    if (attendanceRecordList == null || attendanceRecordList.isEmpty()) {
      return new ArrayList<>(attendanceTypeMap.values());
    }
    for (DbAttendanceRecord attendanceRecord : attendanceRecordList) {
      // Records of unknown types are skipped, and each other record adds one to its type's count.
      if (!attendanceTypeMap.containsKey(attendanceRecord.typeId)) {
        continue;
      }
      attendanceTypeMap.get(attendanceRecord.typeId).count++;
    }

    return new ArrayList<>(attendanceTypeMap.values());
  }



  private static class QueryData {
    ClassInfo classInfo;
    final List<AttendanceTypeWrapper> attendanceRecordList = new ArrayList<>();
  }
}
