/*
 * Uploads unsynced attendance and test records, tidies the local tables, and reports both outcomes
 * together. syncData zips the two sync observables; both are plain create blocks subscribed on the
 * io scheduler, so the attendance sync runs to completion before the test record sync starts. Each
 * source turns its own exceptions into an error SyncResult, so one failing half still lets the
 * other report. The combined list, attendance first, goes to update with Operation.DEFAULT after
 * CODE_COURSE_CHANGE is broadcast.
 */
package com.calvatia.physical.vm;

import com.calvatia.physical.EventCode;
import com.calvatia.physical.ExpandUtilKt;
import com.calvatia.physical.api.ApiManager;
import com.calvatia.physical.beans.SyncResult;
import com.calvatia.physical.beans.base.TestType;
import com.calvatia.physical.room.AppDataBase;
import com.calvatia.physical.room.DbUtil;
import com.calvatia.physical.room.entiy.DbDelete;
import com.calvatia.physical.room.entiy.DbStudentTestRecord;
import com.lorvelia.libbase.log.LogUtil;
import com.lorvelia.libbase.manaer.GlobalMessageManager;
import com.lorvelia.libbase.ui.core.Operation;
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class MeFragmentVM extends BaseViewModel<List<SyncResult>> {

    public void syncData(boolean deleteAbandonData) {
        Observable.zip(syncStudentAttendanceRecord(), syncStudentTestRecord(deleteAbandonData), (r1, r2) -> {
            GlobalMessageManager.getInstance().sendGlobalMessage(EventCode.CODE_COURSE_CHANGE);
            List<SyncResult> resultList = new ArrayList<>();
            resultList.add(r1);
            resultList.add(r2);
            return resultList;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(syncResultList -> update(syncResultList, Operation.DEFAULT));
    }


    /**
     * Uploads all attendance records the DAO reports as unsynced in one DbUtil call; on failure it
     * yields SyncResult.error with 0, while the test record path uses 1.
     */
    private Observable<SyncResult> syncStudentAttendanceRecord() {
        return Observable.create((ObservableEmitter<SyncResult> emitter) -> {
            emitter.onNext(DbUtil.syncAttendanceRecord(AppDataBase.instance().queryDao().queryNotSyncAttendanceRecord(), false));
        }).onErrorReturn(throwable -> {
            throwable.printStackTrace();
            return SyncResult.error(0);
        });
    }


    /**
     * Syncs test records in a fixed order: prune old rows, upload weight records, push pending
     * deletions, then upload the remaining unsynced records after checking each against the
     * server's current test types. deleteAbandonData decides whether records that match no current
     * type are uploaded and removed, or left in place.
     */
    private Observable<SyncResult> syncStudentTestRecord(boolean deleteAbandonData) {
        return Observable.<SyncResult>create(emitter -> {
            // The cutoff is seven days back, moved to 23:59 of that day, so running at any time on
            // day D covers rows up to the end of day D-7; ExpandUtilKt.dbFormat renders it for
            // both delete queries.
            DateTime dateTime = DateTime.now().minusDays(7);
            dateTime = new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), 23, 59);
            //  删除7天前已同步的数据
            AppDataBase.instance().deleteDao().deleteSyncedAttendanceRecordBeforeTime(ExpandUtilKt.dbFormat(dateTime));
            AppDataBase.instance().deleteDao().deleteSyncedTestRecordBeforeTime(ExpandUtilKt.dbFormat(dateTime));

            //  先上传体重测试数据
            try {
                // Weight uploads sit in their own try block, so a failure there does not stop the
                // rest of the sync. Only ids the server returned are marked, and a null set leaves
                // every weight record unsynced for the next run.
                List<DbStudentTestRecord> weightTestRecordList = AppDataBase.instance().queryDao().queryNotSyncTestRecordForWeight();
                if (weightTestRecordList != null) {
                    Set<String> uploadedWeightRecordIdSet = ApiManager.instance().syncTestRecordForWeight(weightTestRecordList, true);
                    if (uploadedWeightRecordIdSet != null) {
                        AppDataBase.instance().updateDao().updateWeightTestRecordState(uploadedWeightRecordIdSet, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //  删除废弃数据
            List<DbDelete> dbDeleteList = AppDataBase.instance().queryDao().queryAllDelete();
            // Pending deletions are cleared locally only when the server call returned true and
            // there was at least one entry, so after a failed call they remain for the next sync.
            boolean result = ApiManager.instance().deleteAbandonedData(dbDeleteList);
            if (result && dbDeleteList != null && !dbDeleteList.isEmpty()) {
                AppDataBase.instance().deleteDao().deleteAllDelete();
            }

            // With nothing left to upload, an empty result for sync type 1 is emitted and no test
            // types are fetched.
            List<DbStudentTestRecord> dbStudentTestRecordList = AppDataBase.instance().queryDao().queryNotSyncTestRecord();
            if (dbStudentTestRecordList == null || dbStudentTestRecordList.isEmpty()) {
                LogUtil.w(TAG, "数据为空");
                emitter.onNext(SyncResult.empty(1));
                return;
            }

            //  获取所有的学年学期
            Set<DbUtil.SchoolYear> schoolYearSet = new HashSet<>();
            // The distinct school year, grade and semester combinations of the pending records
            // decide which test types are requested from the server.
            for (DbStudentTestRecord record : dbStudentTestRecordList) {
                DbUtil.SchoolYear schoolYear = new DbUtil.SchoolYear();
                schoolYear.schoolYear = record.schoolYearCode;
                schoolYear.gradeCode = record.gradeCode;
                schoolYear.semester = record.semesterCode;
                schoolYearSet.add(schoolYear);
            }
            List<TestType> testTypeList = ApiManager.instance().getTestType(schoolYearSet);
            DbUtil.checkTestTypeVisibility(testTypeList);
            Set<TestType> typeSet = new HashSet<>(testTypeList);
            List<DbStudentTestRecord> abnormalTestRecordList = new ArrayList<>();//   不可同步的数据
            List<DbStudentTestRecord> normalTestRecordList = new ArrayList<>();//     可同步的数据
            TestType tempType = new TestType();
            //  区分可同步和不可同步的数据
            for (DbStudentTestRecord testRecord : dbStudentTestRecordList) {
                // One TestType instance is refilled for every record and used only as a lookup key
                // in typeSet; it is never stored.
                tempType.setProjectId(testRecord.projectId);
                tempType.setGender(testRecord.gender);
                tempType.setSemesterCode(testRecord.semesterCode);
                tempType.setSchoolYearCode(testRecord.schoolYearCode);
                tempType.setGradedCode(testRecord.gradeCode);
                tempType.setScoreStandard(testRecord.scoreStandard);
                if (typeSet.contains(tempType)) {
                    normalTestRecordList.add(testRecord);
                } else {
                    abnormalTestRecordList.add(testRecord);
                }
            }
            LogUtil.w(TAG, "正常数据: " + normalTestRecordList.size() + " 异常数据: " + abnormalTestRecordList.size());
            SyncResult abnormalSyncResult = null;
            // Records without a matching type are uploaded, and then deleted locally, only when
            // deleteAbandonData is set and that upload reports success. Otherwise they stay in the
            // database unsynced and are just left out of this run.
            if (!abnormalTestRecordList.isEmpty()) {
                if (deleteAbandonData) {
                    abnormalSyncResult = DbUtil.syncTestRecord(abnormalTestRecordList, true);
                    if (abnormalSyncResult.result) {
                        AppDataBase.instance().deleteDao().deleteTestRecord(abnormalTestRecordList);
                    }
                }
                abnormalTestRecordList.clear();
            }
            // When abnormal records were uploaded, the reported result merges both uploads, e.g.
            // abnormal 3 synced, 3 ok, 0 failed plus normal 5 synced, 4 ok, 1 failed give
            // syncCount 8, successCount 7, failCount 1 and result false. Without that upload, the
            // normal result is returned as it is.
            SyncResult syncResult = DbUtil.syncTestRecord(normalTestRecordList, true);
            SyncResult tempSyncResult = new SyncResult();
            tempSyncResult.syncType = 1;
            if (abnormalSyncResult != null) {
                tempSyncResult.syncCount = abnormalSyncResult.syncCount + syncResult.syncCount;
                tempSyncResult.successCount = abnormalSyncResult.successCount + syncResult.successCount;
                tempSyncResult.failCount = abnormalSyncResult.failCount + syncResult.failCount;
                tempSyncResult.result = tempSyncResult.failCount > 0 ? false : true;
                syncResult = tempSyncResult;
            }
            emitter.onNext(syncResult);
        }).onErrorReturn(throwable -> {
            throwable.printStackTrace();
            return SyncResult.error(1);
        });
    }


}
