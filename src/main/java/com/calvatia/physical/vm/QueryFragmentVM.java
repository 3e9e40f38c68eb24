/*
 * Builds the data for a per-class query screen: the teacher's classes, attendance counts by type,
 * and skill and health test results summarised per test type with grade ratios and student
 * rankings. A load first fills a class cache from the database, picks the requested or
 * first-by-name class, and then computes all three result lists off the main thread. The computed
 * lists are handed to the main thread, which is where the getters read them. Each load ends by
 * calling update with an Operation, and the silent refreshes report with their own codes.
 */
package com.calvatia.physical.vm;

import android.text.TextUtils;

import com.calvatia.physical.AppData;
import com.calvatia.physical.Constant;
import com.calvatia.physical.ExpandUtilKt;
import com.calvatia.physical.beans.AttendanceTypeWrapper;
import com.calvatia.physical.beans.StudentTestRecord;
import com.calvatia.physical.beans.base.ClassInfo;
import com.calvatia.physical.beans.base.ClassTestRecord;
import com.calvatia.physical.beans.base.Student;
import com.calvatia.physical.beans.base.TestType;
import com.calvatia.physical.room.AppDataBase;
import com.calvatia.physical.room.DbUtil;
import com.calvatia.physical.room.entiy.DbAttendanceRecord;
import com.calvatia.physical.room.entiy.DbClass;
import com.calvatia.physical.room.entiy.DbStudentTestRecord;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Results live in queryData, while classInfoMap caches the teacher's classes for the life of the
 * view model.
 */
public class QueryFragmentVM extends BaseViewModel<Object> {

  /**
   * Operation codes that let the observer tell a silent attendance refresh from a silent score
   * refresh.
   */
  public static final int CODE_ATTENDANCE = 101;
  public static final int CODE_CONTENT = 102;

  private final QueryData queryData = new QueryData();

  /**
   * Concurrent map because loadDetailData fills it on an io thread while getClassInfoList may read
   * it on the caller's thread.
   */
  private final Map<String, ClassInfo> classInfoMap = new ConcurrentHashMap<>();

  public final List<ClassTestRecord> getSkillData() {
    return queryData.skillTestRecordList;
  }

  public final List<ClassTestRecord> getHealthData() {
    return queryData.healthTestRecordList;
  }

  public final ClassInfo getClassInfo() {
    return queryData.classInfo;
  }

  /**
   * Sorts a copy so callers never reorder the shared list.
   */
  public final List<AttendanceTypeWrapper> getAttendanceData() {
    List<AttendanceTypeWrapper> result = new ArrayList<>(queryData.attendanceRecordList);
    Collections.sort(
        result, (o1, o2) -> {
          // Higher counts first, and equal counts fall back to ascending sort index, so counts 5,
          // 0, 5 with indexes 2, 1, 1 order as index 1, index 2, then the zero entry.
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
    // Ordered by id here, while the default class in loadDetailData is chosen by name.
    Collections.sort(result, (o1, o2) -> o1.getId().compareTo(o2.getId()));
    return result;
  }

  /**
   * The string from loadDetailData reaches update with CODE_UPDATE; an empty string is the success
   * path and a non-empty one carries a message, while a thrown exception goes to the error
   * consumer instead.
   */
  public void loadData(String classId) {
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
      // Runs on an io thread and reads queryData.classInfo without copying it, so a concurrent
      // loadData may change which class is read.
      List<AttendanceTypeWrapper> attendance = loadAttendanceData(queryData.classInfo.getId());
      AndroidSchedulers.mainThread().scheduleDirect(() -> {
        queryData.attendanceRecordList.clear();
        queryData.attendanceRecordList.addAll(attendance);
      });
      emitter.onNext(true);
    })
        .onErrorReturn(throwable -> {
          throwable.printStackTrace();
          return false;
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result->update(null,new Operation(CODE_ATTENDANCE,result)));
  }

  // 刷新成绩内容数据
  public void loadContentDataForSilence() {
    if (queryData.classInfo == null || TextUtils.isEmpty(queryData.classInfo.getId())) {
      return;
    }
    Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
      // Uses the cached ClassInfo; a null here makes both handlers return empty lists.
      ClassInfo classInfo=classInfoMap.get(queryData.classInfo.getId());
      Map<String, Student> classStudentMap=DbUtil.getClassStudentMap(queryData.classInfo.getId());
      List<ClassTestRecord> skill = handleSKillTestRecord(classInfo,classStudentMap);
      List<ClassTestRecord> health = handlePeHealthTestRecord(classInfo,classStudentMap);
      AndroidSchedulers.mainThread().scheduleDirect(() -> {
        queryData.skillTestRecordList.clear();
        queryData.skillTestRecordList.addAll(skill);
        queryData.healthTestRecordList.clear();
        queryData.healthTestRecordList.addAll(health);
      });
      emitter.onNext(true);
    })
        .onErrorReturn(throwable -> {
          throwable.printStackTrace();
          return false;
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result->update(null,new Operation(CODE_CONTENT,result)));
  }


  private String loadDetailData(String classId) {
    // Asking again for the class already shown returns success without reloading anything.
    if (classId != null && queryData.classInfo != null && classId.equals(queryData.classInfo.getId())) {
      return "";
    }

    // The class cache is filled only once, on the first load.
    if (classInfoMap.isEmpty()) {
      classInfoMap.putAll(loadAllClassInfo());
    }


    if (classInfoMap.isEmpty()) {
      // Clearing is posted to the main thread because the lists are read there.
      AndroidSchedulers.mainThread().scheduleDirect(queryData::reset);
      return "获取班级列表为空";
    }

    // An explicit id that is not among the teacher's classes clears the screen and reports a
    // message.
    if (!TextUtils.isEmpty(classId) && !classInfoMap.containsKey(classId)) {
      AndroidSchedulers.mainThread().scheduleDirect(queryData::reset);
      return "暂无该班级信息";
    }

    if (TextUtils.isEmpty(classId)) {
      List<ClassInfo> classInfoList = new ArrayList<>(classInfoMap.values());
      // With no id, the class whose name sorts first is chosen; the map is non-empty here, so
      // index 0 exists.
      Collections.sort(classInfoList, (o1, o2) -> o1.getName().compareTo(o2.getName()));
      classId = classInfoList.get(0).getId();
    }

    if (classId == null) {
      return "逻辑异常";
    }

    ClassInfo classInfo = classInfoMap.get(classId);
    if (classInfo == null) {
      return "逻辑错误";
    }
    // Set on the io thread, ahead of the list refill posted below.
    queryData.classInfo = classInfo;

    List<AttendanceTypeWrapper> attendance = loadAttendanceData(classId);

    Map<String, Student> classStudentMap=DbUtil.getClassStudentMap(classId);
    List<ClassTestRecord> skill = handleSKillTestRecord(classInfo,classStudentMap);
    List<ClassTestRecord> health = handlePeHealthTestRecord(classInfo,classStudentMap);
    // The lists are read on the main thread, so they are refilled there.
    AndroidSchedulers.mainThread().scheduleDirect(() -> {
      queryData.attendanceRecordList.clear();
      queryData.attendanceRecordList.addAll(attendance);
      queryData.skillTestRecordList.clear();
      queryData.skillTestRecordList.addAll(skill);
      queryData.healthTestRecordList.clear();
      queryData.healthTestRecordList.addAll(health);
    });
    return "";
  }

  // 获取班级
  private Map<String, ClassInfo> loadAllClassInfo() {
    // Only classes of the current teacher are loaded.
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

    // With no records every type is still returned, with the counts it came with.
    if (attendanceRecordList == null || attendanceRecordList.isEmpty()) {
      return new ArrayList<>(attendanceTypeMap.values());
    }
    for (DbAttendanceRecord attendanceRecord : attendanceRecordList) {
      if (!attendanceTypeMap.containsKey(attendanceRecord.typeId)) {
        continue;
      }
      // Records whose type is not in the type map are skipped, and each known record adds one to
      // its type's count.
      attendanceTypeMap.get(attendanceRecord.typeId).count++;
    }

    return new ArrayList<>(attendanceTypeMap.values());
  }

  private List<ClassTestRecord> handleSKillTestRecord(ClassInfo classInfo, Map<String,Student> studentMap) {
    if(classInfo==null){
      return new ArrayList<>();
    }
    // Skill tests are looked up by school year, grade and semester of the class.
    List<TestType> testTypes=DbUtil.getTestType(classInfo.getSchoolYearCode(),classInfo.getGradedCode(),classInfo.getSemesterCode());
    if(testTypes.isEmpty()){
      return new ArrayList<>();
    }
    return handleData(new HashSet<>(testTypes),
        AppDataBase.instance().queryDao().queryTestRecordForSkill(classInfo.getId()),studentMap);
  }

  private List<ClassTestRecord> handlePeHealthTestRecord(ClassInfo classInfo, Map<String,Student> studentMap) {
    if(classInfo==null){
      return new ArrayList<>();
    }
    // Health tests pass a null semester, unlike the skill lookup.
    List<TestType> testTypes=DbUtil.getTestType(classInfo.getSchoolYearCode(),classInfo.getGradedCode(),null);
    if(testTypes.isEmpty()){
      return new ArrayList<>();
    }
    return handleData(new HashSet<>(testTypes),
        AppDataBase.instance().queryDao().queryTestRecordForHealth(classInfo.getId()),studentMap);
  }

  /**
   * Groups records by test type and then by student, keeps each student's highest-scoring record,
   * and builds one ClassTestRecord per type with ratios and ranks.
   */
  private List<ClassTestRecord> handleData(Set<TestType> testTypeSet, List<DbStudentTestRecord> testRecords, Map<String,Student> studentMap){
    List<ClassTestRecord> result = new ArrayList<>();
    // No records gives one empty entry per configured type, in set order and without the final
    // sort.
    if (testRecords == null || testRecords.isEmpty()) {

      for (TestType testType : testTypeSet) {
        ClassTestRecord classTestRecord = new ClassTestRecord();
        classTestRecord.setExpanded(false);
        classTestRecord.setType(testType);
        classTestRecord.setPeopleCount(0);
        classTestRecord.setStudentList(new ArrayList<>());
        classTestRecord.setSuperRatio(0f);
        classTestRecord.setGoodRatio(0f);
        classTestRecord.setPassRatio(0f);
        classTestRecord.setPoorRatio(0f);
        result.add(classTestRecord);
      }
      return result;
    }

    Map<TestType, Map<String,List<DbStudentTestRecord>>> mapData=new HashMap<>();

    Map<String,String> projectNameMap=new HashMap<>();

    // Every configured type gets a group up front, so it still appears in the result when nothing
    // matches it.
    for(TestType testType:testTypeSet){
      if(!projectNameMap.containsKey(testType.getProjectId())){
        projectNameMap.put(testType.getProjectId(), testType.getProjectName());
      }

      if(!mapData.containsKey(testType)){
        mapData.put(testType, new HashMap<>());
      }
    }


    // Rebuilds a TestType from each record's fields so it can be used as the map key; it joins a
    // configured group only if it equals that key, otherwise it opens a new group.
    for(DbStudentTestRecord record:testRecords){
      TestType testType=new TestType();
      testType.setProjectId(record.projectId);
      testType.setSchoolYearCode(record.schoolYearCode);
      testType.setGradedCode(record.gradeCode);
      testType.setSemesterCode(record.semesterCode);
      testType.setScoreStandard(record.scoreStandard);
      testType.setGender(record.gender);
      testType.setUnitType(record.originalData.unitType);
      testType.setUnitDetailType(record.originalData.unitDetailType);
      // The name comes from the configured types, so a record whose project is not configured gets
      // a null name.
      testType.setProjectName(projectNameMap.get(record.projectId));

      Map<String,List<DbStudentTestRecord>>  sTypeMap = mapData.get(testType);
      if(sTypeMap==null){
        sTypeMap=new HashMap<>();
        mapData.put(testType,sTypeMap );
      }

      if(sTypeMap.containsKey(record.studentId)){
        sTypeMap.get(record.studentId).add(record);
      }else{
        List<DbStudentTestRecord> sList=new ArrayList<>();
        sList.add(record);
        sTypeMap.put(record.studentId,sList);
      }
    }


    Comparator<DbStudentTestRecord> studentTestRecordComparator = (o1, o2) -> Float.compare(o1.score, o2.score);
    // Highest score first, and ties are broken by the higher raw data value.
    Comparator<StudentTestRecord> studentRankComparator = (o1, o2) -> {
      int result1 = Float.compare(o2.score, o1.score);
      if (result1 != 0) {
        return result1;
      }
      return Float.compare(o2.data.data, o1.data.data);
    };

    for (Map.Entry<TestType, Map<String,List<DbStudentTestRecord>>> entry:mapData.entrySet()){
      ClassTestRecord classTestRecord = new ClassTestRecord();
      classTestRecord.setType(entry.getKey());
      classTestRecord.setExpanded(false);
      classTestRecord.setStudentList(new ArrayList<>());

      Map<String,List<DbStudentTestRecord>> tempTestMap=entry.getValue();

      if(tempTestMap==null || tempTestMap.isEmpty()){

        classTestRecord.setPeopleCount(0);
        classTestRecord.setSuperRatio(0f);
        classTestRecord.setGoodRatio(0f);
        classTestRecord.setPassRatio(0f);
        classTestRecord.setPoorRatio(0f);
        result.add(classTestRecord);
        continue;
      }

      // The denominator is the number of distinct student ids in this group, counted before the
      // loop below skips any id missing from studentMap.
      int allCount=tempTestMap.size();

      int superCount=0,goodCount=0,passCount=0,poorCount=0;

      for(Map.Entry<String,List<DbStudentTestRecord>> tempEntry:tempTestMap.entrySet()){
        Student student=studentMap.get(tempEntry.getKey());
        if(student==null){
          continue;
        }
        List<DbStudentTestRecord> studentTestRecords=tempEntry.getValue();
        if(studentTestRecords==null || studentTestRecords.isEmpty()){
          continue;
        }
        // Sorts ascending in place, so the last element holds the highest score.
        Collections.sort(studentTestRecords,studentTestRecordComparator);

        // 取分数最高的一条记录
        DbStudentTestRecord lastTestRecord=studentTestRecords.get(studentTestRecords.size()-1);
        // Each level matches at most one counter, so a student adds to one ratio or to none.
        if (1 == lastTestRecord.level.intValue()) {
          superCount++;
        }

        if (lastTestRecord.level.intValue() == Constant.LEVEL_GOOD) {
          goodCount++;
        }

        if (lastTestRecord.level.intValue() == Constant.LEVEL_PASS) {
          passCount++;
        }

        if (lastTestRecord.level.intValue() == Constant.LEVEL_POOR) {
          poorCount++;
        }

        // Only the best record per student is carried into the student list.
        StudentTestRecord studentTestRecord = new StudentTestRecord();
        studentTestRecord.student =student;
        studentTestRecord.level = lastTestRecord.level;
        studentTestRecord.recordId = lastTestRecord.recordId;
        studentTestRecord.classId = lastTestRecord.classId;
        studentTestRecord.courseId = lastTestRecord.courseId;
        studentTestRecord.data = lastTestRecord.originalData;
        studentTestRecord.score = lastTestRecord.score;
        studentTestRecord.schoolYearCode = lastTestRecord.schoolYearCode;
        studentTestRecord.gradeCode = lastTestRecord.gradeCode;
        studentTestRecord.semesterCode = lastTestRecord.semesterCode;
        studentTestRecord.gender = lastTestRecord.gender;

        classTestRecord.getStudentList().add(studentTestRecord);
      }

      classTestRecord.setPeopleCount(allCount);
      // Percentages, for example 3 of 4 students at the first level gives 3 * 100 / 4f = 75.0.
      classTestRecord.setSuperRatio(superCount * 100 / (float) allCount);
      classTestRecord.setGoodRatio(goodCount * 100 / (float) allCount);
      classTestRecord.setPassRatio(passCount * 100 / (float) allCount);
      classTestRecord.setPoorRatio(poorCount * 100 / (float) allCount);



      // 按分数和数据排序
      Collections.sort(classTestRecord.getStudentList(), studentRankComparator);

      // Ranks start at 1 and follow the sorted order, so tied students still get distinct ranks.
      int rank = 1;
      for (StudentTestRecord studentTestRecord : classTestRecord.getStudentList()) {
        studentTestRecord.rank = rank;
        rank++;
      }
      result.add(classTestRecord);
    }


    // Types with more students come first, then types sorted by project name, with null names
    // last; for example null against a non-null name returns 1, which puts the null entry after
    // it.
    Collections.sort(result, (o1, o2) -> {
      int result1 = Integer.compare(o2.getPeopleCount(), o1.getPeopleCount());
      if (result1 != 0) {
        return result1;
      }
      String name1 = o1.getType().getProjectName();
      String name2 = o2.getType().getProjectName();
      if (name1 == null || name2 == null) {
        return name1 == null ? (name2 == null ? 0 : 1) : -1;
      }
      return name1.compareTo(name2);
    });

    return result;
  }


  /**
   * Holds the current class and the three result lists; the lists are final so the getters can
   * hand them out directly while loads refill them in place.
   */
  private static class QueryData {

    ClassInfo classInfo;
    final List<AttendanceTypeWrapper> attendanceRecordList = new ArrayList<>();
    final List<ClassTestRecord> skillTestRecordList = new ArrayList<>();
    final List<ClassTestRecord> healthTestRecordList = new ArrayList<>();

    /**
     * Run on the main thread when a load finds no classes or an unknown class id.
     */
    void reset() {
      classInfo = null;
      attendanceRecordList.clear();
      skillTestRecordList.clear();
      healthTestRecordList.clear();
    }
  }
}
