/*
 * Builds and reads the GlobalMessage that announces a change to test data for a class and course.
 * obtainTestDataChangeEvent stores the ids in a Bundle under classId and courseId, and
 * parseTestDataChangeEvent reads the same keys back, so the key names must stay in step.
 */
package com.calvatia.physical

import android.os.Bundle
import com.calvatia.physical.beans.EventParameter
import com.lorvelia.libbase.bean.GlobalMessage

object EventCode {

    const val CODE_TEST_DATA_CHANGE = 102//体测数据监听
    const val CODE_ATTENDANCE_CHANGE = 101//考勤数据变化监听
    const val CODE_COURSE_CHANGE = 103//课程列表变化监听
    const val CODE_ATTENDANCE_INSERT = 104//考勤单独插入监听

    fun obtainTestDataChangeEvent(classId: String?, courseId: String?): GlobalMessage {
        val bundle = Bundle()
        bundle.putString("classId", classId ?: "")
        // courseId may be stored as null, and the parser turns a missing or null value into an
        // empty string.
        bundle.putString("courseId", courseId)
        return GlobalMessage(CODE_TEST_DATA_CHANGE, bundle)
    }

    fun parseTestDataChangeEvent(message: GlobalMessage): EventParameter? {
        val bundle = message.eventData()
        // Messages of any other type, or messages without a bundle, give null.
        if (message.eventType() == CODE_TEST_DATA_CHANGE && bundle != null) {
            val eventParameter = EventParameter()
            eventParameter.classId = bundle.getString("classId", "")
            eventParameter.courseId = bundle.getString("courseId", "")
            return eventParameter
        }
        return null
    }
}
