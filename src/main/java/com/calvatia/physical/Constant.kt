/*
 * Holds the codes for gender, scoring standard, grade level, measurement unit and unit category,
 * plus shared text spans. A unit label is turned into a unit code by unitConvertValue, and that
 * code is put into a category by unitValueToType. levelToString turns a level code into display
 * text. The span fields are single shared objects built when the object is first used, and the
 * colour spans read resources through Utils.getApp(), so the application instance must be
 * available by then.
 */
package com.calvatia.physical

import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils

object Constant {

    /**
     * Labels must match exactly, including the spaces around each ● separator, because
     * unitConvertValue compares whole strings.
     */
    private const val UNIT_MINUTE_SECOND_MILLI_STR = "分 ● 秒 ● 毫秒"
    private const val UNIT_CM_MM_STR = "厘米 ● 毫米"
    private const val UNIT_MI_CM_MM_STR = "米 ● 厘米 ● 毫米"
    private const val UNIT_MI_CM_STR = "米 ● 厘米"
    private const val UNIT_MI_MM_STR = "米 ● 毫米"
    private const val UNIT_MILLISECOND_STR = "毫秒"
    private const val UNIT_COUNT_STR = "次"
    private const val UNIT_ML_STR = "毫升"
    private const val UNIT_L_ML_STR = "升 ● 毫升"
    private const val UNIT_L_STR = "升"
    private const val UNIT_BMI_STR = "千克/平方米"
    private const val UNIT_CM_STR = "厘米"
    private const val UNIT_MM_STR = "毫米"
    private const val UNIT_MINUTE_MILLI_STR = "分 ● 毫秒"
    private const val UNIT_MINUTE_SECOND_STR = "分 ● 秒"
    private const val UNIT_MINUTE_STR = "分"
    private const val UNIT_SECOND_STR = "秒"
    private const val UNIT_SECOND_MILLI_STR = "秒 ● 毫秒"
    private const val UNIT_MI_STR = "米"
    private const val UNIT_PERCENT_STR = "百分制"
    private const val UNIT_WEIGHT_STR = "千克"
    private const val UNIT_VALUE_STR = "数值"

    /**
     * 单位文字转单位值
     */
    @JvmStatic
    fun unitConvertValue(unitStr: String?): Int {
        // 0 is returned for null, empty or unknown labels, and no UNIT_ code uses 0, so an
        // unmatched label can be told apart from a real unit.
        var unit = 0
        if (unitStr == null || TextUtils.isEmpty(unitStr)) {
            return unit
        }
        // Example: the label 米 ● 厘米 selects UNIT_MI_CM, so the method returns 9.
        when (unitStr) {
            UNIT_MINUTE_SECOND_MILLI_STR -> unit = UNIT_MINUTE_SECOND_MILLI
            UNIT_MINUTE_SECOND_STR -> unit = UNIT_MINUTE_SECOND
            UNIT_MINUTE_MILLI_STR -> unit = UNIT_MINUTE_MILLI
            UNIT_MINUTE_STR -> unit = UNIT_MINUTE
            UNIT_SECOND_MILLI_STR -> unit = UNIT_SECOND_MILLI
            UNIT_SECOND_STR -> unit = UNIT_SECOND
            UNIT_MILLISECOND_STR -> unit = UNIT_MILLISECOND
            UNIT_MI_CM_MM_STR -> unit = UNIT_MI_CM_MM
            UNIT_MI_CM_STR -> unit = UNIT_MI_CM
            UNIT_MI_STR -> unit = UNIT_MI
            UNIT_CM_MM_STR -> unit = UNIT_CM_MM
            UNIT_CM_STR -> unit = UNIT_CM
            UNIT_MM_STR -> unit = UNIT_MM
            UNIT_L_ML_STR -> unit = UNIT_L_ML
            UNIT_L_STR -> unit = UNIT_L
            UNIT_ML_STR -> unit = UNIT_ML
            UNIT_COUNT_STR -> unit = UNIT_COUNT
            UNIT_BMI_STR -> unit = UNIT_BMI
            UNIT_PERCENT_STR -> unit = UNIT_PERCENT
            UNIT_WEIGHT_STR -> unit = UNIT_WEIGHT
            UNIT_MI_MM_STR -> unit = UNIT_MI_MM
            UNIT_VALUE_STR -> unit = UNIT_VALUE
            else -> {}
        }
        return unit
    }

    /**
     * 单位值转单位类型
     */
    @JvmStatic
    fun unitValueToType(value: Int?): Int {
        // UNIT_TYPE_VALUE is the fallback for null and for any code with no branch below. That
        // covers UNIT_VALUE (22) and the 0 that unitConvertValue returns for an unknown label.
        var type = UNIT_TYPE_VALUE
        if (value == null) {
            return type
        }

        // Example: UNIT_MI_CM (9) falls in the length branch and yields UNIT_TYPE_LENGTH (2).
        when (value) {
            UNIT_MINUTE_SECOND_MILLI, UNIT_MINUTE_SECOND, UNIT_MINUTE_MILLI,
            UNIT_MINUTE, UNIT_SECOND_MILLI, UNIT_SECOND, UNIT_MILLISECOND -> {
                type = UNIT_TYPE_TIME
            }

            UNIT_MI_CM_MM, UNIT_MI_CM, UNIT_MI_MM, UNIT_MI,
            UNIT_CM_MM, UNIT_CM, UNIT_MM -> type = UNIT_TYPE_LENGTH;

            UNIT_L_ML, UNIT_L, UNIT_ML -> type = UNIT_TYPE_VOLUME;

            UNIT_COUNT -> type = UNIT_TYPE_COUNT;

            UNIT_BMI -> type = UNIT_TYPE_BMI;

            UNIT_WEIGHT -> type = UNIT_TYPE_WEIGHT;

            UNIT_PERCENT -> type = UNIT_TYPE_PERCENT;
        }

        return type
    }

    /**
     * 考核项考核等级转文字
     *
     * @param level = [LEVEL_SUPER][LEVEL_ERROR]
     * @return 文字
     */
    @JvmStatic
    fun levelToString(level: Int?): String {
        // The dash text is returned for null and for any code outside the four levels, including
        // LEVEL_ERROR.
        var str = "--"
        if (level == null) {
            return str
        }
        if (level == LEVEL_SUPER) {
            str = "优秀"
        } else if (level == LEVEL_GOOD) {
            str = "良好"
        } else if (level == LEVEL_PASS) {
            str = "及格"
        } else if (level == LEVEL_POOR) {
            str = "需努力"
        }
        return str
    }

    const val GENDER_MAN = 1//男生
    const val GENDER_WOMAN = 2//女生
    const val GENDER_ALL = -1//全部

    const val SCORE_STANDARD_SKILL = 1//技能(体育)评分标准
    const val SCORE_STANDARD_HEALTH = 2//体健评分标准
    const val SCORE_STANDARD_WEIGHT = 3//体重指数(BMI)评分标准
    const val SCORE_STANDARD_ERROR = -1//错误评分标准

    const val LEVEL_SUPER = 1//优秀
    const val LEVEL_GOOD = 2//良好
    const val LEVEL_PASS = 3//及格
    const val LEVEL_POOR = 4//需努力
    const val LEVEL_ERROR = -1

    /**
     * Unit codes run from 1 to 22 with no gaps. unitConvertValue and unitValueToType both switch
     * on these values, so a new unit needs a label constant, a code and a category branch.
     */
    const val UNIT_MINUTE_SECOND_MILLI = 1
    const val UNIT_MINUTE_SECOND = 2
    const val UNIT_MINUTE_MILLI = 3
    const val UNIT_MINUTE = 4
    const val UNIT_SECOND = 5
    const val UNIT_SECOND_MILLI = 6
    const val UNIT_MILLISECOND = 7
    const val UNIT_MI_CM_MM = 8
    const val UNIT_MI_CM = 9
    const val UNIT_MI = 10
    const val UNIT_CM_MM = 11
    const val UNIT_CM = 12
    const val UNIT_MM = 13
    const val UNIT_L_ML = 14
    const val UNIT_L = 15
    const val UNIT_ML = 16
    const val UNIT_COUNT = 17
    const val UNIT_BMI = 18
    const val UNIT_PERCENT = 19
    const val UNIT_WEIGHT = 20
    const val UNIT_MI_MM = 21
    const val UNIT_VALUE = 22

    /**
     * These are the categories returned by unitValueToType, and 0 is also the fallback category.
     */
    const val UNIT_TYPE_VALUE = 0
    const val UNIT_TYPE_TIME = 1
    const val UNIT_TYPE_LENGTH = 2
    const val UNIT_TYPE_VOLUME = 3
    const val UNIT_TYPE_COUNT = 4
    const val UNIT_TYPE_BMI = 5
    const val UNIT_TYPE_PERCENT = 6
    const val UNIT_TYPE_WEIGHT = 7

    //加载提示语
    const val TIPS_LOADING = "数据正在加载中..."

    //全局消息事件
    const val GLOBAL_MSG_EXIT_LOGIN = 1//退出登录
    const val GLOBAL_MSG_LOGIN = 2//登录

    //字体大小
    val SPAN_SIZE_50 = AbsoluteSizeSpan(50, true)
    val SPAN_SIZE_25 = AbsoluteSizeSpan(25, true)
    val SPAN_SIZE_15 = AbsoluteSizeSpan(15, true)
    val SPAN_SIZE_11 = AbsoluteSizeSpan(11, true)

    //字体颜色
    val SPAN_COLOR_BLUE = ForegroundColorSpan(
        ContextCompat.getColor(
            Utils.getApp(),
            R.color.mainColor
        )
    )
    val SPAN_COLOR_GREEN = ForegroundColorSpan(
        ContextCompat.getColor(
            Utils.getApp(),
            R.color.subColor
        )
    )
    val SPAN_COLOR_GREY = ForegroundColorSpan(
        ContextCompat.getColor(
            Utils.getApp(),
            R.color.subTextColor
        )
    )
}
