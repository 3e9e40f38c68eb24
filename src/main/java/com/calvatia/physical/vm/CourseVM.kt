/*
 * Builds the course list for the range given by first() and end() of a time, and publishes it as a
 * VB on the main thread. If no user is logged in, the list holds a single styled hint row instead.
 * Otherwise DbUtil pulls the teacher's courses from the server, and the same range is then read
 * back from the local database, wrapped and sorted. syncCourse records syncPosition before doing
 * its work and reports through an Operation with CODE_SYNC rather than a VB.
 */
package com.calvatia.physical.vm

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import com.calvatia.physical.AppData
import com.calvatia.physical.Constant
import com.calvatia.physical.EventCode
import com.calvatia.physical.api.ApiManager
import com.calvatia.physical.beans.base.ClassInfo
import com.calvatia.physical.beans.base.Course
import com.calvatia.physical.dbFormat
import com.calvatia.physical.end
import com.calvatia.physical.first
import com.calvatia.physical.room.AppDataBase
import com.calvatia.physical.room.DbUtil
import com.calvatia.physical.room.entiy.DbCourse
import com.lorvelia.libbase.manaer.GlobalMessageManager
import com.lorvelia.libbase.ui.core.Operation
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.joda.time.DateTime

class CourseVM : BaseViewModel<CourseVM.VB>() {
    /**
     * Set by syncCourse before its work starts, so the list position is still readable when the
     * CODE_SYNC result arrives; it is -1 until the first sync.
     */
    var syncPosition: Int? = -1
    /**
     * Holds either a course row or, in the logged-out case, only a styled message with course left
     * null.
     */
    class CourseWrapper{
        var course:Course? = null
        var spannableString:SpannableString? = null
    }
    class VB {
        var time: DateTime? = null
        /**
         * Set to 0 only when the database query returned rows; it stays null for the hint row, an
         * empty result and the error fallback.
         */
        var subMinute: Int? = null
        var courseList: MutableList<CourseWrapper>? = null
    }

    fun loadData(time: DateTime?) {
        if (!AppData.instance().isLogin) {
            val vb = VB()
            vb.subMinute = null
            vb.time = time ?: DateTime.now()
            vb.courseList = ArrayList()
            val wrapper = CourseWrapper()
            val string = SpannableString("温馨提示:当前未登录无法获取课程数据,请先登录")
            // End index 23 is the full length of the message, so the span covers every character.
            string.setSpan(Constant.SPAN_COLOR_GREEN,0,23,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            wrapper.spannableString = string
            vb.courseList!!.add(wrapper)
            update(vb)
        } else {
            pullServiceData(time)
        }
    }

    /**
     * 从服务器拉取课程列表
     * @param time
     */
    fun pullServiceData(time: DateTime?) {
        val realTime = time ?: DateTime.now()
        // The server pull blocks inside the emitter, so the global change message and the local
        // query in map only run after it returns, and the list shows what the pull stored.
        Observable.create<Boolean> { emitter ->
            DbUtil.pullCourseFromService(
                AppData.instance().teacherId,
                realTime.first(), realTime.end(),
                true, true, true
            )
            GlobalMessageManager.getInstance().sendGlobalMessage(EventCode.CODE_TEST_DATA_CHANGE)
            emitter.onNext((true))
        }
            .map {
                val vb = VB()
                vb.time = time ?: DateTime.now()
                vb.courseList = ArrayList()
                val dao = AppDataBase.instance().queryDao()
                // Queries the same first()..end() range as the pull, formatted with dbFormat for
                // the database.
                val query = dao.queryCourseData(
                    AppData.instance().teacherId,
                    DateTime(vb.time).first().dbFormat(), DateTime(vb.time).end().dbFormat()
                )
                try {
                if (query != null && query.count > 0) {
                    var item: DbCourse
                    while (query.moveToNext()) {
                        item = DbCourse.wrapper(query)
                        val course = Course().apply {
                            teacher = AppData.instance().loginTeacher
                            name = item.courseName
                            id = item.courseId
                            startTime = DateTime(item.startTime)
                            endTime = DateTime(item.endTime)
                            sync = item.sync
                            icon = item.icon
                            schoolYearCode = item.schoolYearCode
                            gradeCode = item.gradeCode
                            semesterCode = item.semesterCode
                            classInfo = ClassInfo().apply {
                                // Class id and name are read straight from the cursor columns
                                // rather than through DbCourse.
                                id = query.getString(query.getColumnIndex("classId"))
                                name = query.getString(query.getColumnIndex("className"))
                            }
                        }

                        val wrapper = CourseWrapper().apply {
                            this.course = course
                        }
                        vb.courseList?.add(wrapper)
                    }
                    vb.subMinute = 0 //have query success set subMinute
                    // Sorts by start millis, then by class name; for example, two courses both
                    // starting at 08:00 in classes A and B come out with A first. A tie where a
                    // class name is null throws, and onErrorReturn then turns the whole result
                    // into an empty VB.
                    vb.courseList!!.sortWith(
                        object : Comparator<CourseWrapper?> {
                            override fun compare(o1: CourseWrapper?, o2: CourseWrapper?): Int {
                                val compare =
                                    o1!!.course!!.startTime.millis.compareTo(o2!!.course!!.startTime.millis)
                                return if (compare == 0) {
                                    o1.course!!.classInfo.name!!
                                        .compareTo(o2.course!!.classInfo.name!!)
                                } else compare
                            }
                        })
                }
                } finally {
                    query?.close()
                }
                vb
            }.subscribeOn(Schedulers.io()).onErrorReturn {
                it.printStackTrace()
                VB()
            }
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                update(it, Operation.UPDATE)
            }
    }

    companion object {
        const val CODE_SYNC = 101
    }

    /**
     * 执行同步
     */
    fun syncCourse(syncPosition: Int?, course: Course) {
        this.syncPosition = syncPosition
        // Before the course sync, a not-yet-synced weight test record for this course is sent
        // through ApiManager and marked locally if a result comes back; failures here are only
        // printed, so the course sync still runs.
        Observable.create<String> {
            //先判断是否有未同步的记录,自动提交
            try {
                val notSyncTestRecordForWeight =
                    AppDataBase.instance().queryDao()
                        .queryNotSyncTestRecordForWeightByCourseId(course.id)
                if (notSyncTestRecordForWeight != null) {
                    val testRecordForWeightResult = ApiManager.instance()
                        .syncTestRecordForWeight(notSyncTestRecordForWeight, true)
                    if (testRecordForWeightResult != null) {
                        AppDataBase.instance().updateDao()
                            .updateWeightTestRecordState(testRecordForWeightResult, true)
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }

            val syncCourse = DbUtil.syncCourse(course.id)
            // A null or empty result from DbUtil.syncCourse is emitted as an empty message.
            if (syncCourse != null && !TextUtils.isEmpty(syncCourse)) {
                it.onNext(syncCourse)
            } else {
                it.onNext("")
            }
        }.onErrorReturn {
            it.printStackTrace()
            "网络异常"
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // Success is true only when the message equals this exact string; any other text,
            // including the empty one, is reported as a failure with the message attached.
            update(null, Operation(CODE_SYNC, it == "同步考勤数据、测试数据成功", it))
        }
    }
}
