/*
 * Builds the per-student result list for one test project of a class and records new test results,
 * doing all database work on the RxJava io scheduler and handing results to the main thread
 * through update. loadData reads the class roster and the stored test records, keeps each
 * student's most recently operated record, ranks tested students by score, and returns untested
 * students first, then tested ones, each group ordered by student id. addTestRecord turns one raw
 * measurement into one or two stored records through buildObject and the insertTo methods, and
 * reports success or the first error message under INSERT_TEST_RECORD. The operationTime stamped
 * by buildObject is what loadData later uses to pick a student's latest record.
 */
package com.calvatia.physical.vm;

import android.text.TextUtils;

import com.calvatia.physical.AppData;
import com.calvatia.physical.Constant;
import com.calvatia.physical.EventCode;
import com.calvatia.physical.ExpandUtilKt;
import com.calvatia.physical.beans.base.Course;
import com.calvatia.physical.beans.base.OriginalData;
import com.calvatia.physical.beans.base.Student;
import com.calvatia.physical.beans.base.TestType;
import com.calvatia.physical.room.AppDataBase;
import com.calvatia.physical.room.DbUtil;
import com.calvatia.physical.room.ScoreConversion;
import com.calvatia.physical.room.entiy.DbScoreConversion;
import com.calvatia.physical.room.entiy.DbStudent;
import com.calvatia.physical.room.entiy.DbStudentTestRecord;
import com.lorvelia.libbase.log.LogUtil;
import com.lorvelia.libbase.manaer.GlobalMessageManager;
import com.lorvelia.libbase.ui.core.Operation;
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;

public class CourseTestProjectDetailVM extends BaseViewModel<List<CourseTestProjectDetailVM.ItemTestProject>> {

    /**
     * Operation code attached to the outcome of addTestRecord, so observers can tell it apart from
     * the list updates that loadData sends with Operation.UPDATE.
     */
    public static final int INSERT_TEST_RECORD = 0;


    /**
     * Loads asynchronously; the caller gets the list only through update with Operation.UPDATE,
     * and any exception thrown while querying or sorting is replaced by an empty list. A weight
     * standard covers every student of the class, while any other standard covers only students of
     * type's gender, and the record query is narrowed the same way.
     */
    public void loadData(String recordId, String classId, TestType type) {
        Observable.<List<ItemTestProject>>create(emitter -> {
            List<DbStudent> dbStudentList;
            List<DbStudentTestRecord> dbStudentTestRecordList;
            if (type.getScoreStandard() == Constant.SCORE_STANDARD_WEIGHT) {
                dbStudentList = AppDataBase.instance().queryDao().queryStudentByClassId(classId);
                dbStudentTestRecordList = AppDataBase.instance().queryDao().queryTestRecord(classId, recordId, type.getProjectId(), type.getScoreStandard());
            } else {
                dbStudentList = AppDataBase.instance().queryDao().queryStudentByClassAndGender(classId, type.getGender());
                dbStudentTestRecordList = AppDataBase.instance().queryDao().queryTestRecord(classId, recordId, type.getProjectId(), type.getScoreStandard(), type.getGender());
            }
            // With no stored records at all, every student is returned untested and ordered by id,
            // and score, level, rank and recordId stay null rather than taking the placeholders
            // set further down.
            if (dbStudentTestRecordList == null || dbStudentTestRecordList.isEmpty()) {
                List<ItemTestProject> projectList = new ArrayList<>();
                for (DbStudent student : dbStudentList) {
                    ItemTestProject project = new ItemTestProject();
                    project.isTested = false;
                    project.student = ExpandUtilKt.convert(student);
                    projectList.add(project);
                }
                Collections.sort(projectList, (o1, o2) -> o1.student.getId().compareTo(o2.student.getId()));
                emitter.onNext(projectList);
                return;
            }
            // Groups the records by studentId so that each student's history can be reduced to a
            // single record; a student with several attempts gets a list of several entries.
            Map<String, List<DbStudentTestRecord>> maxDataMap = new HashMap<>();
            for (DbStudentTestRecord record : dbStudentTestRecordList) {
                if (maxDataMap.containsKey(record.studentId)) {
                    maxDataMap.get(record.studentId).add(record);
                } else {
                    List<DbStudentTestRecord> dbPracticeDataTempList = new ArrayList<>();
                    dbPracticeDataTempList.add(record);
                    maxDataMap.put(record.studentId, dbPracticeDataTempList);
                }
            }

            List<ItemTestProject> projectList = new ArrayList<>();
            // Orders records by operationTime ascending with null times first: a null o1 against a
            // timed o2 gives -1, and the reverse gives 1. After sorting, the last element is the
            // most recent timed record, e.g. times 9:00, null, 10:00 sort to null, 9:00, 10:00 and
            // 10:00 is picked.
            Comparator<DbStudentTestRecord> comparator = (o1, o2) -> {
                if (o1.operationTime == null || o2.operationTime == null) {
                    if (o1.operationTime == null && o2.operationTime == null) {
                        return 0;
                    } else if (o1.operationTime != null) {
                        return 1;
                    } else if (o2.operationTime != null) {
                        return -1;
                    }
                }
                return Long.compare(o1.operationTime.getMillis(), o2.operationTime.getMillis());
            };
            for (DbStudent student : dbStudentList) {
                ItemTestProject project = new ItemTestProject();
                project.student = ExpandUtilKt.convert(student);
                // A student with no record, or whose latest record has no level, is kept as
                // untested with score 0, LEVEL_ERROR and recordId "-1", so the score sort below
                // places such entries after any positive score.
                if (!maxDataMap.containsKey(student.studentId)) {
                    project.isTested = false;
                    project.level = Constant.LEVEL_ERROR;
                    project.score = 0.0F;
                    project.recordId = "-1";
                    project.scoreStandard = type.getScoreStandard();
                    projectList.add(project);
                    continue;
                }
                DbStudentTestRecord dbStudentTestRecord = findMaxData(maxDataMap.get(student.studentId), comparator);
                if (dbStudentTestRecord == null) {
                    project.isTested = false;
                    project.level = Constant.LEVEL_ERROR;
                    project.score = 0.0F;
                    project.recordId = "-1";
                    project.scoreStandard = type.getScoreStandard();
                    projectList.add(project);
                    continue;
                }
                // Only the chosen record's values are shown; older attempts by the same student
                // are ignored here.
                project.isTested = true;
                project.level = dbStudentTestRecord.level;
                project.originalData = dbStudentTestRecord.originalData;
                project.recordId = dbStudentTestRecord.recordId;
                project.score = dbStudentTestRecord.score;
                project.scoreStandard = type.getScoreStandard();
                projectList.add(project);
            }
            if (projectList.isEmpty()) {
                emitter.onNext(projectList);
                return;
            }
            //  先根据分数排序,再根据原始成绩排序
            Collections.sort(projectList, (o1, o2) -> {
                // Higher score comes first. On a tie the raw value decides, ascending for
                // time-based projects where a smaller time is better and descending otherwise,
                // e.g. two 80-point runs of 12.3 s and 12.9 s put 12.3 first. Entries missing
                // originalData or its value compare as equal.
                int scoreCompare = Float.compare(o2.score, o1.score);
                if (scoreCompare != 0) {
                    return scoreCompare;
                }
                if (o1.originalData == null || o2.originalData == null) {
                    return 0;
                }
                Float oData1 = o1.originalData.data;
                Float oData2 = o2.originalData.data;
                if (oData1 == null || oData2 == null) {
                    return 0;
                }
                if (type.getUnitType() == Constant.UNIT_TYPE_TIME) {
                    return Float.compare(oData1, oData2);
                }
                return Float.compare(oData2, oData1);
            });

            int courRank = 1;   // 已测成绩的左侧显示的排名数字
            List<ItemTestProject> notTestedList = new ArrayList<>();
            List<ItemTestProject> testedList = new ArrayList<>();
            // Ranks are handed out in the score order just computed and only to tested entries, so
            // scores 95, 88, 88 become ranks 1, 2, 3 with no shared places; untested entries keep
            // a null rank.
            for (ItemTestProject project : projectList) {
                if (!project.isTested) {
                    notTestedList.add(project);
                    continue;
                }
                project.rank = courRank++;
                testedList.add(project);
            }
            // The list is then rebuilt for display: untested students first, then tested ones,
            // each group re-sorted by student id, so the visible order follows ids while rank
            // still carries the score order.
            projectList.clear();
            Collections.sort(testedList, (o1, o2) -> o1.student.getId().compareTo(o2.student.getId()));
            Collections.sort(notTestedList, (o1, o2) -> o1.student.getId().compareTo(o2.student.getId()));
            projectList.addAll(notTestedList);
            projectList.addAll(testedList);
            emitter.onNext(projectList);
        }).subscribeOn(Schedulers.io())
                .onErrorReturn(throwable -> {
                    throwable.printStackTrace();
                    return new ArrayList<>();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> update(v, Operation.UPDATE));
    }


    /**
     * Stores one measurement for a student and reports the outcome as an Operation with code
     * INSERT_TEST_RECORD: an empty error string means success, and any other string is shown as
     * the failure message. Any exception on the io thread becomes a generic invalid-data message.
     */
    public void addTestRecord(OriginalData originalData, String attitude, Student student, String classId,
                              Course course, String projectId, int scoreStandard, float attitudeScore) {
        Observable.<String>create(emitter -> {
            String tempError;
            // A skill entry also writes a health record when a health test type exists for the
            // course's school year, grade and project. A health entry writes a skill record when a
            // skill type exists for that year, grade, semester and project. When both inserts run,
            // the primary's error is reported first and the secondary's only if the primary
            // succeeded; a failed secondary does not undo the primary insert.
            if (scoreStandard == Constant.SCORE_STANDARD_SKILL) {
                tempError = insertToSkill(originalData, student, classId, course, projectId, attitudeScore);
                if (AppDataBase.instance().queryDao().queryOnlyTestTypeForHealth(course.getSchoolYearCode(), course.getGradeCode(), projectId) != null) {
                    String healthError = insertToHealth(originalData, student, classId, course, projectId, attitudeScore);
                    if (TextUtils.isEmpty(tempError)) {
                        tempError = healthError;
                    }
                }
            } else if (scoreStandard == Constant.SCORE_STANDARD_HEALTH) {
                tempError = insertToHealth(originalData, student, classId, course, projectId, attitudeScore);
                if (AppDataBase.instance().queryDao().queryOnlyTestTypeForSkill(course.getSchoolYearCode(), course.getGradeCode(), course.getSemesterCode(), projectId) != null) {
                    String skillError = insertToSkill(originalData, student, classId, course, projectId, attitudeScore);
                    if (TextUtils.isEmpty(tempError)) {
                        tempError = skillError;
                    }
                }
            } else {
                // Any other standard is stored as a weight record, which needs no score
                // conversion.
                tempError = insertToWeight(originalData, student, classId, course, projectId);
            }
            if (!TextUtils.isEmpty(tempError)) {
                emitter.onNext(tempError);
                return;
            }
            // Reached only when every attempted insert succeeded; the course is updated through
            // updateCourseSate with false, and CODE_COURSE_CHANGE is broadcast after the success
            // value is emitted.
            AppDataBase.instance().updateDao().updateCourseSate(course.getId(), false);
            emitter.onNext("");
            GlobalMessageManager.getInstance().sendGlobalMessage(EventCode.CODE_COURSE_CHANGE);
        }).subscribeOn(Schedulers.io())
                .onErrorReturn(throwable -> {
                    throwable.printStackTrace();
                    return "违法数据,请检查输入数据";
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(error -> {
                    if (TextUtils.isEmpty(error)) {
                        update(new Operation(INSERT_TEST_RECORD, true, "数据录入成功"));
                    } else {
                        update(new Operation(INSERT_TEST_RECORD, false, error));
                    }
                });
    }


    /**
     * Returns the latest record under the given comparator, or null when the list is empty or that
     * latest record has no level; an older record that has a level is not used as a fallback. The
     * caller's list is sorted in place.
     */
    private DbStudentTestRecord findMaxData(List<DbStudentTestRecord> recordList, Comparator<DbStudentTestRecord> comparator) {
        if (recordList == null || recordList.isEmpty()) {
            return null;
        }
        Collections.sort(recordList, comparator);
        DbStudentTestRecord maxRecord = recordList.get(recordList.size() - 1);
        if (maxRecord.level == null) {
            return null;
        }
        return maxRecord;
    }


    /**
     * Builds a skill record that keeps the course's semesterCode, loads the score conversion rules
     * for its project and gender, and inserts the converted record. Returns an error message when
     * no rules exist or ScoreConversion yields null, and an empty string after inserting.
     */
    private String insertToSkill(OriginalData originalData, Student student,
                                 String classId, Course course,
                                 String projectId, float attitudeScore) {
        DbStudentTestRecord record = buildObject(originalData, student, classId, course, projectId, attitudeScore);
        record.scoreStandard = Constant.SCORE_STANDARD_SKILL;
        record.semesterCode = course.getSemesterCode();
        List<DbScoreConversion> conversionList = AppDataBase.instance().queryDao().queryScoreConversion(record.projectId, record.gender, 1);
        if (conversionList == null || conversionList.isEmpty()) {
            return "获取评分规则为空";
        }
        record = ScoreConversion.scoreConversion(record, conversionList);
        if (record == null) {
            return "无法找到对应的评分标准";
        }
        LogUtil.w(TAG, " Skill 成绩： " + originalData.toString() + "  分数： " + record.score);
        DbUtil.insertTestRecord(record);
        return "";
    }

    /**
     * Follows the same flow as insertToSkill, but uses the health standard, clears semesterCode,
     * and queries the conversion rules with 2 instead of 1.
     */
    private String insertToHealth(OriginalData originalData, Student student,
                                  String classId, Course course,
                                  String projectId, float attitudeScore) {
        DbStudentTestRecord record = buildObject(originalData, student, classId, course, projectId, attitudeScore);
        record.scoreStandard = Constant.SCORE_STANDARD_HEALTH;
        record.semesterCode = null;
        List<DbScoreConversion> conversionList = AppDataBase.instance().queryDao().queryScoreConversion(record.projectId, record.gender, 2);
        if (conversionList == null || conversionList.isEmpty()) {
            return "获取评分规则为空";
        }
        record = ScoreConversion.scoreConversion(record, conversionList);
        if (record == null) {
            return "无法找到对应的评分标准";
        }

        LogUtil.w(TAG, " Health 成绩： " + originalData.toString() + "  分数： " + record.score);
        DbUtil.insertTestRecord(record);
        return "";
    }

    /**
     * Weight entries skip score conversion and always succeed here: score is fixed at -1, level at
     * LEVEL_ERROR, and attitudeScore is passed as -1.
     */
    private String insertToWeight(OriginalData originalData, Student student,
                                  String classId, Course course,
                                  String projectId) {
        DbStudentTestRecord record = buildObject(originalData, student, classId, course, projectId, -1.0F);
        record.scoreStandard = Constant.SCORE_STANDARD_WEIGHT;
        record.semesterCode = null;
        record.score = -1.0F;
        record.level = Constant.LEVEL_ERROR;
        DbUtil.insertTestRecord(record);
        return "";
    }

    /**
     * Fills the fields shared by all standards. Each call draws a new random recordId, so a skill
     * and a health insert for the same measurement become two separate rows; sync starts false,
     * and operationTime is the current time, which loadData's comparator uses to choose the latest
     * record.
     */
    private DbStudentTestRecord buildObject(OriginalData originalData, Student student,
                                            String classId, Course course,
                                            String projectId, float attitudeScore) {
        DbStudentTestRecord record = new DbStudentTestRecord();
        record.recordId = UUID.randomUUID().toString();
        record.studentId = student.getId();
        record.teacherId = AppData.instance().getTeacherId();
        record.classId = classId;
        record.courseId = course.getId();
        record.gender = student.getGender();
        record.projectId = projectId;
        record.schoolYearCode = course.getSchoolYearCode();
        record.gradeCode = course.getGradeCode();
        record.sync = false;
        record.startTime = course.getStartTime();
        record.endTime = course.getEndTime();
        record.operationTime = DateTime.now();
        record.originalData = originalData;
        record.attitudeScore = attitudeScore;
        return record;
    }


    /**
     * One row of the list built by loadData. rank is set only for tested entries. When other
     * records exist, untested students get the placeholders 0, LEVEL_ERROR and "-1" for score,
     * level and recordId; when the query returned no records at all, these stay null.
     */
    public static final class ItemTestProject {
        public Boolean isTested;
        public Student student;
        public Float score;
        public Integer level;
        public Integer rank;
        public OriginalData originalData;
        public String recordId;
        public int scoreStandard;
    }


}
