/*
 * Checks the main screen's courses tab. After login it shows today's two courses with their row
 * texts. Picking another day in the calendar strip lists that day's courses, and a pull refreshes
 * them after the stored courses are deleted. A second test saves the login with a lifetime of 1,
 * then checks that the list empties and that the next pull shows only the login tip. The ids
 * helper, also used by the sync test, joins the adapter's course ids with commas.
 */
package com.calvatia.physical.ui.course;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.physical.AppData;
import com.calvatia.physical.AppTest;
import com.calvatia.physical.R;
import com.calvatia.physical.room.AppDataBase;
import com.calvatia.physical.room.QueryDao;
import com.calvatia.physical.ui.MainActivity;
import com.calvatia.physical.vm.CourseVM;
import com.lorvelia.libbase.adapter.BaseAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.joda.time.DateTime;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The courses of a day on the courses tab. */
public class CourseTabTest extends AppTest {

    @Test
    public void listsTodaysCoursesThenAnotherDayAndRefetchesOnPull() throws Exception {
        MainActivity main = next(login("t001", "123456"), MainActivity.class);
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        // Today's course ids end in p0. The day suffix is what tells the lists of different days
        // apart below.
        waitUntil(() -> ids(list).equals("K-C701-p0,K-C702-p0"));
        assertEquals("体育与健康\n同步\n七年级1班\n08:00-08:45\n查看详情\n", texts(list.getChildAt(0)));
        assertEquals("体育与健康\n同步\n七年级2班\n10:00-10:45\n查看详情\n", texts(list.getChildAt(1)));

        // tomorrow, or yesterday on the last day of the month (the calendar shows one month)
        DateTime now = DateTime.now();
        // On the 31st of a 31-day month, lastDay is true, so day is 30 and the ids end in m1. On
        // the 15th, day is 16 and they end in p1.
        boolean lastDay = now.getDayOfMonth() == now.dayOfMonth().getMaximumValue();
        int day = now.getDayOfMonth() + (lastDay ? -1 : 1);
        String suffix = lastDay ? "m1" : "p1";
        RecyclerView days = main.findViewById(R.id.timeRecyclerView);
        // Day d of the month sits at adapter position d - 1. Scrolling first and waiting for its
        // holder makes sure a bound view exists before the click.
        days.scrollToPosition(day - 1);
        waitUntil(() -> days.findViewHolderForAdapterPosition(day - 1) != null);
        days.findViewHolderForAdapterPosition(day - 1).itemView.performClick();
        waitUntil(() -> ids(list).equals("K-C701-" + suffix + ",K-C702-" + suffix));

        // the day's courses are fetched again on a pull
        QueryDao dao = AppDataBase.instance().queryDao();
        // The time window is wide enough to cover any course of T001, so the table empties. The
        // two courses counted afterwards can only come back through the refresh.
        background(() -> AppDataBase.instance().deleteDao().deleteCourse("T001", "2000-01-01 00:00:00", "2100-01-01 00:00:00"));
        SmartRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        // The wait needs both conditions: the table holds two courses again and the refresh has
        // ended. Only then is the list compared.
        waitUntil(() -> courses(dao) == 2 && !refresh.isRefreshing());
        assertEquals("K-C701-" + suffix + ",K-C702-" + suffix, ids(list));
    }

    @Test
    public void withNobodyLoggedInTheTabShowsTheLoginTip() throws Exception {
        MainActivity main = next(login("t001", "123456"), MainActivity.class);
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        waitUntil(() -> ids(list).equals("K-C701-p0,K-C702-p0"));
        // the login ends (its lifetime runs out): the list is cleared, and the next pull shows the tip
        AppData.instance().saveLoginInfo(com.lorvelia.libbase.manaer.MMKVManager.getInstance()
                .getMMKV("default_mmkv").getString("login_token", ""), 1L);
        // The saved login reuses the stored token but has a lifetime of 1, so it runs out almost
        // at once. isLogin turning false signals that.
        waitUntil(() -> !AppData.instance().isLogin());
        assertEquals(0, list.getAdapter().getItemCount());
        ((SmartRefreshLayout) main.findViewById(R.id.refreshLayout)).autoRefresh();
        // Exactly one child is shown, the tip row, where the list held two course rows before.
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("温馨提示:当前未登录无法获取课程数据,请先登录\n", texts(list.getChildAt(0)));
    }

    /**
     * Counts every stored course through background, rethrowing checked exceptions unchecked for
     * use inside waitUntil.
     */
    private static int courses(QueryDao dao) {
        try {
            return background(() -> dao.queryAllCourse().size());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ids of the courses the list shows, in order. */
    @SuppressWarnings("unchecked")
    static String ids(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        // Rows whose course is null add nothing. The first id gets no leading comma, so two rows
        // give "A,B".
        for (CourseVM.CourseWrapper row : ((BaseAdapter<CourseVM.CourseWrapper>) list.getAdapter()).getDataList()) {
            if (row.getCourse() != null) {
                sb.append(sb.length() == 0 ? "" : ",").append(row.getCourse().getId());
            }
        }
        return sb.toString();
    }
}
