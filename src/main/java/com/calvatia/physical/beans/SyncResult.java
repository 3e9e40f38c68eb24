/*
 * Summarises one sync run of attendance or test records: how many records were sent, how many
 * succeeded and failed, and an overall flag. The counting constructor derives the fail count and
 * flag from the totals, while error and empty build the two fixed outcomes. A value of -1 in all
 * three counts marks a failed run, which toString reports as a database error instead of the
 * counts.
 */
package com.calvatia.physical.beans;

public class SyncResult {

    /**
     * Values for syncType; toString prints any other value as unknown.
     */
    public static final int TYPE_ATTENDANCE = 0;
    public static final int TYPE_TEST = 1;

    /*记录数*/
    public Integer syncCount;
    /*成功数量*/
    public Integer successCount;
    /*同步结果*/
    public Boolean result;
    /*信息*/
    public String msg;
    /*同步失败数量*/
    public Integer failCount;
    /*记录类型*/
    public int syncType;

    public SyncResult(){}

    /**
     * Derives failCount and result from the totals; for example 5 records with 3 successes give
     * failCount 2 and result false, while 5 with 5 give 0 and true.
     */
    public SyncResult(int syncCount, int successCount,int type){
        this.syncType = type;
        this.syncCount = syncCount;
        this.successCount = successCount;
        this.msg = "";
        if (syncCount == 0){
            //没有记录，返回同步成功
            result = true;
            this.successCount = 0;
            failCount = 0;
        }else if(syncCount <0){
            // A negative total sets all counts to -1, the same shape that error produces.
            result = false;
            this.syncCount = -1;
            this.successCount = -1;
            this.failCount = -1;
        }else if (successCount <= syncCount){
            this.failCount = syncCount - successCount;
            result = failCount>0?false:true;
        }else {
            // More successes than records is inconsistent, so the run is failed with failCount -1
            // and the other counts kept as passed.
            result = false;
            this.failCount = -1;
        }

    }

    public static SyncResult error(int type){
        SyncResult r = new SyncResult();
        r.syncType = type;
        r.msg = "";
        r.result = false;
        r.syncCount = -1;
        r.successCount = -1;
        r.failCount = -1;
        return r;
    }

    public static SyncResult empty(int type){
        SyncResult r = new SyncResult();
        r.syncType = type;
        r.msg = "";
        r.result = true;
        r.syncCount = 0;
        r.successCount = 0;
        r.failCount = 0;
        return r;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("同步类型:");
        if (syncType == TYPE_TEST){
            builder.append("学生测试成绩");
        }else if (syncType == TYPE_ATTENDANCE){
            builder.append("学生考勤记录");
        }else {
            builder.append("未知");
        }
        builder.append("\n");
        if (syncCount<0&&successCount<0&&failCount<0){
            builder.append("数据库异常");
        }else {
            builder.append("同步结果：");
            builder.append(result?"成功":"失败");
            builder.append(" 同步总数：");
            builder.append(syncCount);
            builder.append(" 成功数：");
            builder.append(successCount);
            builder.append(" 失败数：");
            builder.append(failCount);
        }
        return builder.toString();
    }
}
