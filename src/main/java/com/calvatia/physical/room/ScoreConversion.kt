/*
 * Turns a student test record's raw result into a level and a score, using the conversion rules
 * that match that record. scoreConversion first keeps only the rules for the record's unit,
 * gender, project, school year, grade, standard and semester. It then hands them to
 * originDataToLevelAndScore, which sorts them by threshold and picks one. A null return means the
 * record has no usable level and score.
 */
package com.calvatia.physical.room

import android.text.TextUtils
import com.calvatia.physical.Constant
import com.calvatia.physical.room.entiy.DbScoreConversion
import com.calvatia.physical.room.entiy.DbStudentTestRecord
import com.lorvelia.libbase.log.LogUtil

object ScoreConversion {
    private const val TAG = "ScoreConversion"

    @JvmStatic
    fun scoreConversion(
        record: DbStudentTestRecord,
        scoreList: List<DbScoreConversion>
    ): DbStudentTestRecord? {
        // With no rules at all, the record is returned unchanged only if it already has a level
        // other than LEVEL_ERROR and a positive score.
        if (scoreList.isEmpty()) {
            //匹配数据是空,检查自己的是否有效.
            return if (record.level != null && record.level != Constant.LEVEL_ERROR && record.score > 0) {
                record
            } else {
                null
            }
        }
        val realScoreList = ArrayList<DbScoreConversion>()
        //刷选数据
        for (conversion in scoreList) {
            if (conversion.unitType == record.originalData.unitType
                && conversion.gender == record.gender
                && conversion.projectId == record.projectId
                && conversion.schoolYearCode == record.schoolYearCode
                && conversion.gradeCode == record.gradeCode
                && conversion.scoreStandard == record.scoreStandard
                && (TextUtils.isEmpty(record.semesterCode) || record.semesterCode == conversion.semesterCode)
            ) {
                realScoreList.add(conversion)
            }
        }
        if (realScoreList.isEmpty()) {
            return null
        }
        val results = originDataToLevelAndScore(
            record.originalData.unitType,
            record.originalData.data,
            realScoreList
        )
        return if (results.isEmpty()) {
            null
        } else {
            // Index 0 holds the level as a float and index 1 holds the score. The record passed in
            // is changed in place and then returned.
            record.level = results[0].toInt()
            record.score = results[1]
            record
        }
    }

    /**
     *
     * @param unitType 计量单位
     * @param originData 原始成绩,单次测试成绩.
     * @param list 成绩标准
     * @return 等级和分数.
     */
    private fun originDataToLevelAndScore(
        unitType: Int,
        originData: Float,
        list: MutableList<DbScoreConversion>
    ): Array<Float> {
        if (list.isEmpty()) {
            return arrayOf()
        }
        // A single rule is returned whatever the raw value is, so no threshold is checked.
        if (list.size == 1) {
            LogUtil.w(TAG, "评分规则有且只有1条")
            val conversion = list[0]
            return arrayOf(conversion.level.toFloat(), conversion.score)
        } else if (list.size > 1) {
            // Sorts the filtered list in place by ascending threshold.
            list.sortBy { it.originData }
        }
        if (unitType != Constant.UNIT_TYPE_TIME) {
            //正序
            for (i in list.indices.reversed()) {
                if (originData >= list[i].originData) {
                    val conversion = list[i]
                    return arrayOf(conversion.level.toFloat(), conversion.score)
                }
            }
        } else {
            //逆序.
            var i = 0
            val size = list.size
            // For time units a lower value is better. The scan goes up, and the first threshold
            // not below the value wins. With thresholds 10, 20, 30 and a value of 15, the rule at
            // 20 is picked.
            while (i < size) {
                if (originData <= list[i].originData) {
                    val conversion = list[i]
                    return arrayOf(conversion.level.toFloat(), conversion.score)
                }
                i++
            }
        }
        // If no threshold matched, the value lies beyond the worst threshold. That gives the
        // largest threshold for time units, or the smallest one for the others.
        val conversion = if (unitType == Constant.UNIT_TYPE_TIME) {
            list[list.size - 1]
        } else {
            list[0]
        }
        return arrayOf(conversion.level.toFloat(), conversion.score)
    }
}
