/*
 * Marks a student late with a new time and remark through the attendance dialog, then checks the
 * screen row, the stored records, the course's sync flag, the detail's chips and the late list.
 * The course is first flagged as synced, so the test can see that marking clears the flag. The
 * attendance activity is built from the intent the detail started, which lets the test destroy it
 * through its controller and then watch the detail's chips change. drag feeds the hour and minute
 * wheels touch events spread out in time.
 */
package com.calvatia.physical.ui.attendance;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.physical.AppTest;
import com.calvatia.physical.R;
import com.calvatia.physical.room.AppDataBase;
import com.calvatia.physical.room.entiy.DbAttendanceRecord;
import com.calvatia.physical.ui.MainActivity;
import com.calvatia.physical.ui.course.CourseDetailActivity2;
import com.calvatia.physical.ui.course.CourseDetailTest;
import com.contrarywind.view.WheelView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Taking attendance for a course, from the course detail. */
public class CourseAttendanceTest extends AppTest {

    /** Drags the wheel by the given number of items (up: later items come to the middle), slowly, so it does not fling. */
    private static void drag(WheelView wheel, int items) {
        // h is used as one item's height, twice a 25sp size; at a density and font scale of 1 this
        // is 50px, so two items move the finger 100px.
        float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25, wheel.getResources().getDisplayMetrics()) * 2;
        long t = SystemClock.uptimeMillis();
        float y = 100;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The move is made in two steps over a second to keep the speed low; for items = 2 and h =
        // 50 the finger goes from y=100 to 50 and then to 0, and a negative count moves it down
        // instead.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, y - items * h / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, y - items * h, 0));
        // The up event lands on the last move's spot a second later, so the wheel has no speed
        // left to fling with.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, y - items * h, 0));
    }

    @Test
    public void changingAStudentsTypeStoresANewRecordAndShowsInListAndChips() throws Exception {
        MainActivity main = next(login("t001", "123456"), MainActivity.class);
        CourseDetailActivity2 detail = CourseDetailTest.openDetail(main);
        String courseId = detail.getIntent().getStringExtra("courseId");
        // the course as after a sync
        background(() -> {
            AppDataBase.instance().updateDao().updateCourseSate(courseId, true);
            return null;
        });

        detail.findViewById(R.id.attendanceRL).performClick();
        // Taking the intent and building the activity by hand, instead of following the started
        // one, gives a controller that can later pause, stop and destroy it.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        ActivityController<CourseAttendanceActivity> controller =
                Robolectric.buildActivity(CourseAttendanceActivity.class, intent).setup();
        RecyclerView rows = controller.get().findViewById(R.id.mContentRv);
        // Waits for both the full count of 10 students and at least one laid-out row, since row 0
        // is read next.
        waitUntil(() -> rows.getAdapter().getItemCount() == 10 && rows.getChildCount() > 0);
        assertEquals("张伟\n学号:S70101\n出勤\n", texts(rows.getChildAt(0)));

        rows.getChildAt(0).performClick();
        View dialog = dialog().getWindow().getDecorView();
        assertEquals("张伟", ((TextView) dialog.findViewById(R.id.userInfoTv)).getText().toString());
        click(dialog, "迟到");
        // the chosen type's chip is filled blue, the others light
        RecyclerView chips = dialog.findViewById(R.id.mRecyclerView);
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView chip = chips.getChildAt(i).findViewById(R.id.typeNameBtn);
            // The chip's background has a current drawable that itself has a current drawable, a
            // GradientDrawable, and its fill colour is the one compared.
            int fill = ((GradientDrawable) chip.getBackground().getCurrent().getCurrent()).getColor().getDefaultColor();
            assertEquals(chip.getText().toString(), detail.getColor("迟到".contentEquals(chip.getText()) ? R.color.mainColor : R.color.deliver), fill);
        }
        WheelView hourWheel = dialog.findViewById(R.id.timeHourView);
        WheelView minuteWheel = dialog.findViewById(R.id.timeMinuteView);
        // The expected values follow the drags: two items up moves hour h to (h + 2) % 24, so 23
        // becomes 1, and one item down moves minute m to (m + 59) % 60, so 0 becomes 59.
        int hour = (hourWheel.getCurrentItem() + 2) % 24;
        int minute = (minuteWheel.getCurrentItem() + 59) % 60;
        drag(hourWheel, 2);
        drag(minuteWheel, -1);
        // Only the hour is checked on the wheel; the minute is checked later through the stored
        // time.
        assertEquals(hour, hourWheel.getCurrentItem());
        ((EditText) dialog.findViewById(R.id.contentEdit)).setText("扭伤脚踝");
        // a person takes longer than a second, the precision of the stored operation time
        Thread.sleep(1000);
        dialog.findViewById(R.id.confirmBtn).performClick();
        waitUntil(() -> "数据更改成功".equals(toast()));
        // The row's type text changes only once the change has been saved and the list reloaded.
        waitUntil(() -> texts(rows.getChildAt(0)).equals("张伟\n学号:S70101\n迟到\n"));

        List<DbAttendanceRecord> records = new ArrayList<>();
        for (DbAttendanceRecord record : background(() ->
                AppDataBase.instance().queryDao().queryAttendanceRecordByCourse(courseId))) {
            // Only 张伟's records are kept; marking adds a record rather than replacing the default
            // one, so two are expected.
            if (record.studentId.equals("S70101")) {
                records.add(record);
            }
        }
        assertEquals(2, records.size());
        // The newer record is chosen by operationTime rather than by list position, so the query's
        // order is not relied on.
        DbAttendanceRecord latest = records.get(0).operationTime.isAfter(records.get(1).operationTime) ? records.get(0) : records.get(1);
        // "2" is the type id the 迟到 choice stores, next to the default record's "1".
        assertEquals("2", latest.typeId);
        assertEquals("扭伤脚踝", latest.remark);
        assertFalse(latest.sync);
        DateTime start = background(() -> AppDataBase.instance().queryDao().queryCourse(courseId).startTime);
        // The stored time keeps the course's start date and takes only the hour and minute from
        // the wheels, with zero seconds and milliseconds.
        assertEquals(start.withTime(hour, minute, 0, 0), latest.time);
        // Marking clears the sync flag that was set on the course at the start.
        assertFalse(background(() -> AppDataBase.instance().queryDao().queryCourse(courseId).sync));

        // leaving the attendance screen updates the detail's chips
        controller.pause().stop().destroy();
        // Of the 10 students, 9 still have 出勤 as their latest record and 张伟 has 迟到, so the chips
        // read 9人 and 1人.
        waitUntil(() -> texts(detail.findViewById(R.id.mTypeRv)).startsWith("出勤\n9人\n迟到\n1人\n"));
        // the late list holds the student, by the latest record
        click(detail.findViewById(R.id.mTypeRv), "迟到");
        CourseAttendanceListActivity late = next(detail, CourseAttendanceListActivity.class);
        RecyclerView lateRows = late.findViewById(R.id.mContentRv);
        waitUntil(() -> lateRows.getChildCount() > 0);
        // The late row shows the latest record's time with seconds and its remark.
        assertEquals("张伟\n日期:" + latest.time.toString("yyyy-MM-dd HH:mm:ss") + "\n备注:扭伤脚踝\n迟到\n",
                texts(lateRows.getChildAt(0)));
        // Only 张伟 is late, so the list holds one row even though he has two records.
        assertEquals(1, lateRows.getAdapter().getItemCount());
    }
}
