/*
 * Turns a raw measurement and its unit codes into styled text for display. buildValue picks a
 * builder by unitType, and the time, length and volume builders first split the value into parts
 * by unitDetailType. The code treats time as milliseconds, length as millimetres and volume as
 * millilitres. A span builder then appends each positive part as 21dp main-colour digits followed
 * by a smaller unit mark. Every path returns a two-element CharSequence array whose second element
 * is empty, and the colour is looked up through Utils.getApp() on each call.
 */
package com.calvatia.physical.beans.base;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.calvatia.physical.Constant;
import com.calvatia.physical.ExpandUtilKt;
import com.calvatia.physical.R;

import lt.neworld.spanner.Span;
import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

/**
 * Plain holder with public fields: callers fill data, unitType and unitDetailType and pass the
 * instance to the static buildValue.
 */
public class OriginalData {
    /**
     * 原始数据，单位是什么需要根据 单位类型来决定
     */
    public Float data;
    /**
     * 单位类型： 1 时间、 2 长度、 3 容积、 4 次数、 5 BMI、 6 分数、 7 体重、 0 其他
     */
    public Integer unitType;
    /**
     * 单位详细类型：
     * 时间 1 分秒毫秒、 2 分秒、 3 分毫秒、 4 分、 5 秒、 6 秒毫秒，其他为毫秒；
     * 长度 8 米厘米毫米、 9 米厘米、 21 米毫米、 10 米、 11 厘米毫米、 12 厘米，其他为毫米；
     * <p>
     * 容积 14 升毫升、 15 升，其他为毫升
     */
    public Integer unitDetailType;


    /**
     * Matches unitType against the Constant codes and returns the styled value plus an empty
     * second element. A unitType matching none of them gives the bare ExpandUtilKt.convert text,
     * with no spans and no unit. COUNT truncates data to an int first, so 12.7 shows as 12次. BMI,
     * VALUE, PERCENT and WEIGHT show the whole value followed by a fixed mark (BMI, nothing, 分,
     * 千克).
     */
    public static CharSequence[] buildValue(OriginalData originalData) {
        if (originalData.unitType == Constant.UNIT_TYPE_TIME) {
            return buildTime(originalData.data, originalData.unitDetailType);
        } else if (originalData.unitType == Constant.UNIT_TYPE_LENGTH) {
            return buildLength(originalData.data, originalData.unitDetailType);
        } else if (originalData.unitType == Constant.UNIT_TYPE_VOLUME) {
            return buildVolume(originalData.data, originalData.unitDetailType);
        } else if (originalData.unitType == Constant.UNIT_TYPE_COUNT) {
            return buildCount(originalData.data.intValue());
        } else if (originalData.unitType == Constant.UNIT_TYPE_BMI) {
            return buildOther(originalData.data, "BMI");
        } else if (originalData.unitType == Constant.UNIT_TYPE_PERCENT) {
            return buildPercent(originalData.data);
        } else if (originalData.unitType == Constant.UNIT_TYPE_WEIGHT) {
            return buildWeight(originalData.data);
        } else if (originalData.unitType == Constant.UNIT_TYPE_VALUE) {
            return buildOther(originalData.data, "");
        }
        return new CharSequence[]{ExpandUtilKt.convert(originalData.data), ""};
    }

    /**
     * Each part below the largest is the remainder left after the larger parts are taken out.
     * Example, minute-second-milli with 125500: minute = 2, second = (125500 - 120000) / 1000 =
     * 5.5 truncated to 5, millis = 125500 - 120000 - 5000 = 500. Any other detail code shows the
     * whole value as milliseconds.
     */
    private static CharSequence[] buildTime(Float time, Integer unitDetailType) {
        if (Constant.UNIT_MINUTE_SECOND_MILLI == unitDetailType) {
            int minute = (int) (time / (1000 * 60f));
            int second = (int) ((time - 1000 * 60 * minute) / 1000f);
            return new CharSequence[]{buildTime(minute, second, time - 1000 * 60 * minute - second * 1000), ""};
        } else if (Constant.UNIT_MINUTE_SECOND == unitDetailType) {
            int minute = (int) (time / (1000 * 60f));

            // Seconds are left fractional here, so 125500 gives 2 minutes and 5.5 seconds.
            return new CharSequence[]{buildTime(minute, (time - minute * 60 * 1000) / 1000, 0), ""};
        } else if (Constant.UNIT_MINUTE_MILLI == unitDetailType) {
            int minute = (int) (time / (1000 * 60f));

            return new CharSequence[]{buildTime(minute, 0, time - 60000 * minute), ""};
        } else if (Constant.UNIT_MINUTE == unitDetailType) {
            // The whole time becomes fractional minutes, so 90000 gives 1.5.
            return new CharSequence[]{buildTime(time / (1000 * 60f), 0, 0), ""};
        } else if (Constant.UNIT_SECOND_MILLI == unitDetailType) {
            int second = (int) (time / 1000f);
            return new CharSequence[]{buildTime(0, second, time - 1000 * second), ""};
        } else if (Constant.UNIT_SECOND == unitDetailType) {
            return new CharSequence[]{buildTime(0, time / 1000f, 0), ""};
        }
        return new CharSequence[]{buildTime(0, 0, time), ""};
    }


    /**
     * Appends only the parts above zero, so 2 minutes and 0 seconds shows just the minutes. If no
     * part is above zero, a single 0 is shown. The minute and second marks are a superscript ' and
     * " at 13dp after 21dp digits.
     */
    private static CharSequence buildTime(float minute, float second, float millis) {
        Spanner spanner = new Spanner();
        Span TimeTextSize120Span = Spans.sizeDP(13);
        Span TimeTextSize120_4Span = Spans.sizeDP(21);
        Span SuperscriptSpan = Spans.superscript();
        Span TextColorSpan = Spans.foreground(ContextCompat.getColor(Utils.getApp(), R.color.mainColor));
        if (minute <= 0 && second <= 0 && millis <= 0) {//用户无成绩
            spanner.append("0", TimeTextSize120_4Span, TextColorSpan);
            return spanner;
        }
        if (minute > 0) {
            spanner.append(ExpandUtilKt.convert(minute), TimeTextSize120_4Span, TextColorSpan);
            spanner.append("'", TimeTextSize120Span, TextColorSpan, SuperscriptSpan);
        }
        if (second > 0) {
            spanner.append(ExpandUtilKt.convert(second), TimeTextSize120_4Span, TextColorSpan);
            spanner.append("\"", TimeTextSize120Span, TextColorSpan, SuperscriptSpan);
        }

        if (millis > 0) {
            // Milliseconds go through String.valueOf rather than ExpandUtilKt.convert and get no
            // mark, so 500 appears as 500.0.
            spanner.append(String.valueOf(millis), TimeTextSize120_4Span, TextColorSpan);
        }

        return spanner;


    }

    /**
     * Only the length path checks the sign. A negative value is formatted from its absolute value,
     * and a 21dp main-colour minus is placed before the first element. For example, -1500 renders
     * as a minus followed by whatever 1500 renders as.
     */
    private static CharSequence[] buildLength(Float length, Integer unitDetailType) {
        if (length >= 0) {
            return buildLength2(length, unitDetailType);
        } else {
            float plusLength = Math.abs(length);
            CharSequence[] minus = buildLength2(plusLength, unitDetailType);
            Span TimeTextSize120_4Span = Spans.sizeDP(21);//数值字体
            Span TextColorSpan = Spans.foreground(ContextCompat.getColor(Utils.getApp(), R.color.mainColor));
            Spanner spanner = new Spanner();
            spanner.append("-", TimeTextSize120_4Span, TextColorSpan).append(minus[0]);
            minus[0] = spanner;
            return minus;
        }
    }

    /**
     * Precomputes whole metres, whole centimetres of the remainder and the leftover millimetres,
     * but only the metre-centimetre-millimetre branch uses all three. Example 1234.5: meter = 1,
     * cm = 234.5 / 10 = 23.45 truncated to 23, mm = 1234.5 - 1000 - 230 = 4.5, giving 1m 23cm
     * 4.5mm. Unknown detail codes show the whole value in millimetres.
     */
    private static CharSequence[] buildLength2(Float length, Integer unitDetailType) {
        int meter = (int) (length / 1000);
        int cm = (int) ((length - 1000 * meter) / 10);
        float mm = length - 1000 * meter - cm * 10;
        if (Constant.UNIT_MI_CM_MM == unitDetailType) {
            return new CharSequence[]{buildLength(meter, cm, mm), ""};
        } else if (Constant.UNIT_MI_CM == unitDetailType) {
            // Centimetres stay fractional, so 1234.5 gives 1m and 23.45cm.
            return new CharSequence[]{buildLength(meter, (length - 1000 * meter) / 10, 0), ""};
        } else if (Constant.UNIT_MI_MM == unitDetailType) {
            return new CharSequence[]{buildLength(meter, 0, length - 1000 * meter), ""};
        } else if (Constant.UNIT_MI == unitDetailType) {
            return new CharSequence[]{buildLength(length / 1000, 0, 0), ""};
        } else if (Constant.UNIT_CM_MM == unitDetailType) {
            // Centimetres are counted over the full length without removing metres, so 1234.5
            // gives 123cm and 4.5mm.
            int totalCm = (int) (length / 10);
            float restMm = length - totalCm * 10;
            return new CharSequence[]{buildLength(0, totalCm, restMm), ""};
        } else if (Constant.UNIT_CM == unitDetailType) {
            return new CharSequence[]{buildLength(0, length / 10, 0), ""};
        }
        return new CharSequence[]{buildLength(0, 0, length), ""};
    }

    /**
     * Follows the same rules as the time builder: parts at or below zero are skipped, and a lone 0
     * is shown when nothing is positive. Here the marks m, cm and mm are plain 11dp text rather
     * than superscript.
     */
    private static CharSequence buildLength(float meter, float cm, float mm) {
        Spanner spanner = new Spanner();
        Span TimeTextSize120Span = Spans.sizeDP(11);//m cm 字体
        Span TimeTextSize120_4Span = Spans.sizeDP(21);//数值字体

        Span TextColorSpan = Spans.foreground(ContextCompat.getColor(Utils.getApp(), R.color.mainColor));
        if (meter <= 0 && cm <= 0 && mm <= 0) {
            spanner.append("0", TimeTextSize120_4Span, TextColorSpan);//用户无成绩
            return spanner;
        }
        if (meter > 0) {
            spanner.append(ExpandUtilKt.convert(meter), TimeTextSize120_4Span, TextColorSpan).append("m", TimeTextSize120Span, TextColorSpan);
        }
        if (cm > 0) {
            spanner.append(ExpandUtilKt.convert(cm), TextColorSpan, TimeTextSize120_4Span).append("cm", TextColorSpan, TimeTextSize120Span);
        }

        if (mm > 0) {
            // Millimetres, like milliseconds, go through String.valueOf, so 4 shows as 4.0.
            spanner.append(String.valueOf(mm), TextColorSpan, TimeTextSize120_4Span).append("mm", TimeTextSize120Span, TextColorSpan);
        }
        return spanner;

    }


    /**
     * The codes 14 and 15 are matched as literals; the unitDetailType field notes list them as
     * litre-millilitre and litre. Example 2350: with 14 it becomes 2 litres and 350 millilitres,
     * with 15 it becomes 2.35 litres, and any other code gives 2350 millilitres.
     */
    private static CharSequence[] buildVolume(float volume, Integer integer) {
        if (14 == integer) {
            int liter = (int) (volume / 1000);
            return new CharSequence[]{buildVolume2(liter, volume - 1000 * liter), ""};
        } else if (15 == integer) {
            return new CharSequence[]{buildVolume2(volume / 1000, 0), ""};
        }
        return new CharSequence[]{buildVolume2(0, volume), ""};
    }

    /**
     * Shows 0 when both parts are at or below zero. Otherwise it appends litres if positive and
     * millilitres if positive, each followed by an 11dp l or ml mark.
     */
    private static CharSequence buildVolume2(float liter, float milliLiter) {
        Spanner spanner = new Spanner();
        Span TimeTextSize120Span = Spans.sizeDP(11);//l ml 字体
        Span TimeTextSize120_4Span = Spans.sizeDP(21);//数值字体

        Span TextColorSpan = Spans.foreground(ContextCompat.getColor(Utils.getApp(), R.color.mainColor));
        if (liter <= 0 && milliLiter <= 0) {
            spanner.append("0", TimeTextSize120_4Span, TextColorSpan);//用户无成绩
            return spanner;
        }
        if (liter > 0) {
            spanner.append(ExpandUtilKt.convert(liter), TimeTextSize120_4Span, TextColorSpan).append("l", TimeTextSize120Span, TextColorSpan);
        }
        if (milliLiter <= 0) {
            return spanner;
        }

        spanner.append(ExpandUtilKt.convert(milliLiter), TextColorSpan, TimeTextSize120_4Span).append("ml", TimeTextSize120Span, TextColorSpan);
        return spanner;
    }

    /**
     * The count is printed with String.valueOf as a plain integer, followed by the 11dp mark 次.
     */
    private static CharSequence[] buildCount(Integer count) {
        Spanner spanner = new Spanner();
        Span TimeTextSize120Span = Spans.sizeDP(11);//单位字体
        Span TimeTextSize120_4Span = Spans.sizeDP(21);//数值字体

        Span TextColorSpan = Spans.foreground(ContextCompat.getColor(Utils.getApp(), R.color.mainColor));
        spanner.append(String.valueOf(count), TimeTextSize120_4Span, TextColorSpan).append("次", TimeTextSize120Span, TextColorSpan);
        return new CharSequence[]{spanner, ""};
    }

    /**
     * Shared by BMI and plain values; with the empty unit passed for VALUE, only the number is
     * visible.
     */
    private static CharSequence[] buildOther(Float data, String unit) {
        Spanner spanner = new Spanner();
        Span TimeTextSize120Span = Spans.sizeDP(11);//单位字体
        Span TimeTextSize120_4Span = Spans.sizeDP(21);//数值字体
        Span TextColorSpan = Spans.foreground(ContextCompat.getColor(Utils.getApp(), R.color.mainColor));

        spanner.append(ExpandUtilKt.convert(data), TimeTextSize120_4Span, TextColorSpan).append(unit, TimeTextSize120Span, TextColorSpan);
        return new CharSequence[]{spanner, ""};
    }

    private static CharSequence[] buildWeight(Float data) {
        Spanner spanner = new Spanner();
        Span TimeTextSize120Span = Spans.sizeDP(11);//单位字体
        Span TimeTextSize120_4Span = Spans.sizeDP(21);//数值字体
        Span TextColorSpan = Spans.foreground(ContextCompat.getColor(Utils.getApp(), R.color.mainColor));

        spanner.append(ExpandUtilKt.convert(data), TimeTextSize120_4Span, TextColorSpan).append("千克", TimeTextSize120Span, TextColorSpan);
        return new CharSequence[]{spanner, ""};
    }

    /**
     * Reached for the PERCENT unit type, yet the value is shown with the score mark 分, not a
     * percent sign.
     */
    private static CharSequence[] buildPercent(Float data) {
        Spanner spanner = new Spanner();
        Span TimeTextSize120Span = Spans.sizeDP(11);//单位字体
        Span TimeTextSize120_4Span = Spans.sizeDP(21);//数值字体
        Span TextColorSpan = Spans.foreground(ContextCompat.getColor(Utils.getApp(), R.color.mainColor));

        spanner.append(ExpandUtilKt.convert(data), TimeTextSize120_4Span, TextColorSpan).append("分", TimeTextSize120Span, TextColorSpan);
        return new CharSequence[]{spanner, ""};
    }

    @Override
    public String toString() {
        return "OriginalData{" +
                "data=" + data +
                ", unitType=" + unitType +
                ", unitDetailType=" + unitDetailType +
                '}';
    }
}
