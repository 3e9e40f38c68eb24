// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView): not served by any registry; told of the time picked in a TimePickerView.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    /**
     * @param date the picked time
     * @param v    the submit button
     */
    void onTimeSelect(Date date, View v);
}
