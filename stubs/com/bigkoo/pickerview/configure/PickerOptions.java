// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView): not served by any registry; the settings TimePickerBuilder collects for TimePickerView.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {

    public final Context context;
    public final OnTimeSelectListener timeSelectListener;

    /** Which of year, month, day, hour, minute, second get a wheel. */
    public boolean[] type = {true, true, true, true, true, true};
    public View.OnClickListener cancelListener;
    public String cancelText = "取消";
    public String submitText = "确定";
    public String titleText = "";
    public int cancelColor = 0xFF057DFF;
    public int submitColor = 0xFF057DFF;
    public int bgColor = 0xFFFFFFFF;
    /** Wheel text size, in sp. */
    public int contentTextSize = 18;
    public boolean cyclic;
    /** true: one unit label beside each wheel; false: the unit in every item. */
    public boolean centerLabel;
    public int gravity = Gravity.CENTER;
    public float lineSpacingMultiplier = 1.6f;
    /** Time first shown; null: now. */
    public Calendar date;
    /** Earliest and latest time that can be picked; null: years 1900 to 2100. */
    public Calendar startDate;
    public Calendar endDate;
    /** true: a box in the middle of the screen; false: a panel along the bottom. */
    public boolean isDialog;
    /** Whether a touch outside the picker closes it, as a cancel. */
    public boolean outSideCancelable = true;

    public PickerOptions(Context context, OnTimeSelectListener timeSelectListener) {
        this.context = context;
        this.timeSelectListener = timeSelectListener;
    }
}
