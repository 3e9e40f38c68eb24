/*
 * Walks from a student's detail to the attendance calendar and checks three things. Today shows a
 * coloured dot inside its cell while another day does not. Tapping a day reloads the day list, and
 * a tap made before the days are laid out again is ignored. Choosing another month through the
 * wheel picker moves the calendar and leaves no dots and an empty list. day finds a visible cell
 * by its day text, and wheels collects the picker's WheelViews in layout order.
 */
package com.calvatia.physical.ui.attendance;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.physical.AppTest;
import com.calvatia.physical.R;
import com.calvatia.physical.ui.MainActivity;
import com.calvatia.physical.ui.user.StudentDetailActivity;
import com.calvatia.physical.ui.user.StudentDetailTest;
import com.calvatia.physical.views.calendar.Calendar;
import com.calvatia.physical.views.calendar.CalendarItemView;
import com.contrarywind.view.WheelView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A student's monthly attendance calendar, on a phone tall enough for the whole month and the day list. */
@Config(qualifiers = "w411dp-h891dp")
public class StudentCalendarTest extends AppTest {

    @Test
    public void marksAttendanceDaysListsADayAndMovesToAnotherMonth() throws Exception {
        StudentDetailActivity detail = StudentDetailTest.openStudentDetail(next(login("t001", "123456"), MainActivity.class), false);
        detail.findViewById(R.id.infoLinear).performClick();
        StudentAttendanceDetailActivity screen = next(detail, StudentAttendanceDetailActivity.class);
        RecyclerView days = screen.findViewById(R.id.mCalendar).findViewById(R.id.contentRecyclerView);
        RecyclerView list = screen.findViewById(R.id.mListRv);
        int today = DateTime.now().getDayOfMonth();
        // today's course gave the student the default type "1" (出勤), green on the stand-in
        waitUntil(() -> day(days, today).isShowPoint());
        assertEquals(Color.parseColor("#4CAF50"), day(days, today).getPointColor());
        // the cell is as tall as the day view measures itself, so the dot under the circle lies inside it
        CalendarItemView marked = day(days, today);
        // The tappable cell is the day view's grandparent, and it is the view whose height is
        // compared.
        View cell = (View) marked.getParent().getParent();
        assertEquals(marked.getMeasuredHeight(), cell.getHeight());
        // For a height of 100, a percent of 0.8, an offsetY of 4 and a pointRadius of 3, the bound
        // is 100 × 1.8 / 2 + 4 + 3 = 97, which must not exceed the cell's height.
        assertTrue(marked.getHeight() * (1 + marked.getPercent()) / 2 + marked.getOffsetY() + marked.getPointRadius() <= cell.getHeight());
        // other is the 1st, or the 2nd when today is the 1st, so it is never today and always lies
        // in the shown month.
        int other = today == 1 ? 2 : 1;
        // The test expects no record for this student on that day.
        assertFalse(day(days, other).isShowPoint());
        assertTrue(texts(list).contains("出勤"));

        ((View) day(days, other).getParent().getParent()).performClick();
        // a second tap before the days are laid out again is let go
        ((View) day(days, today).getParent().getParent()).performClick();
        // Idling the main looper runs the posted reload; an empty list shows the first tap took
        // effect and the second tap, on today, did not.
        ShadowLooper.idleMainLooper();
        assertEquals("", texts(list));
        ((View) day(days, today).getParent().getParent()).performClick();
        ShadowLooper.idleMainLooper();
        // After idling, the days are laid out again, so this tap on today is taken and its 出勤
        // record shows.
        assertTrue(texts(list).contains("出勤"));

        // the month picker: one month back (forward in January) on the month wheel, then confirm
        screen.findViewById(R.id.timeLL).performClick();
        View picker = dialog().getWindow().getDecorView();
        // wheels returns the picker's WheelViews depth first, and the month wheel is the second of
        // them.
        WheelView month = wheels(picker).get(1);
        // In January the step goes forward to February, so the picked month stays in the same
        // year; in any other month it goes back one.
        int step = DateTime.now().getMonthOfYear() == 1 ? 1 : -1;
        // The touch point is a fifth of the wheel's height from its centre, above it for a step
        // back: for a 250px wheel and a step of −1, y = 125 − 50 = 75.
        float y = month.getHeight() / 2f + step * month.getHeight() / 5f;
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, y, 0));
        // Advancing the main looper by a second lets the wheel settle on the tapped item before 确认
        // is pressed.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        click(picker, "确认");
        // plusMonths with the same step gives the expected month, for example from March back to
        // February.
        DateTime moved = DateTime.now().plusMonths(step);
        assertEquals(moved.toString("yyyy-MM"), ((TextView) screen.findViewById(R.id.monthTv)).getText().toString());
        // monthTv is checked right away, but the calendar's own month changes only after it
        // reloads, hence the wait.
        waitUntil(() -> ((Calendar) screen.findViewById(R.id.mCalendar)).getTime().getMonthOfYear() == moved.getMonthOfYear());
        ShadowLooper.idleMainLooper();
        // The moved month has no records for the student, so neither the 1st nor today's day
        // number has a dot, and the list is empty.
        assertFalse(day(days, 1).isShowPoint());
        assertFalse(day(days, today).isShowPoint());
        assertEquals("", texts(list));
    }

    /** The calendar cell of that day of the shown month. */
    private static CalendarItemView day(RecyclerView days, int dayOfMonth) {
        for (int i = 0; i < days.getChildCount(); i++) {
            View frame = days.getChildAt(i).findViewById(R.id.itemFrame);
            CalendarItemView cell = days.getChildAt(i).findViewById(R.id.itemView);
            // Only cells with a visible frame count, so a hidden cell showing the same number is
            // passed over.
            if (frame.getVisibility() == View.VISIBLE && String.valueOf(dayOfMonth).equals(cell.getText())) {
                return cell;
            }
        }
        throw new AssertionError("no day " + dayOfMonth + " among " + days.getChildCount() + " cells");
    }

    private static List<WheelView> wheels(View view) {
        List<WheelView> result = new ArrayList<>();
        // Goes depth first: a WheelView is returned as itself, a ViewGroup yields its children's
        // wheels in child order, and any other view yields nothing.
        if (view instanceof WheelView) {
            result.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(wheels(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }
}
