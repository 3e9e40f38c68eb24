/*
 * Compound view that shows a date as month and day text in two TextViews inflated from
 * view_time_linear. Both labels show "--" until setDateTime gets a non-null DateTime; after that
 * the text comes from the ExpandUtilKt helpers.
 */
package com.calvatia.physical.views.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvatia.physical.ExpandUtilKt;
import com.calvatia.physical.R;

import org.joda.time.DateTime;

public class TimeLinear extends LinearLayout {


    private TextView monthTv;
    private TextView dayTv;

    private DateTime dateTime;


    public TimeLinear(Context context) {
        super(context);

        init();
    }

    public TimeLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeLinear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_time_linear, this, true);

        monthTv = findViewById(R.id.monthNameTv);
        dayTv = findViewById(R.id.dayNameTv);
        // The field is still null here, so a new view always starts with the "--" placeholders.
        bindDate(dateTime);

    }

    private void bindDate(DateTime dateTime) {
        if (dateTime == null) {
            monthTv.setText("--");
            dayTv.setText("--");
            return;
        }
        monthTv.setText(ExpandUtilKt.toMonthHZ(dateTime));
        dayTv.setText(ExpandUtilKt.toDaySp(dateTime));
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    /**
     * Stores the date and rebinds at once; passing null puts both labels back to "--".
     */
    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
        bindDate(dateTime);
    }
}
