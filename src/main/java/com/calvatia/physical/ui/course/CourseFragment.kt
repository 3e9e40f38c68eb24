/*
 * Shows one day's courses in a refreshable list and lets the user open a course or sync it, with
 * CourseVM doing the loading and syncing. Calendar taps, pull-to-refresh, the first lazy load and
 * onResume after a flagged global event all call loadData. Results come back through onDataChange,
 * which either marks one row synced or rebuilds the whole list with a leading tip row. Taps on a
 * course row either open its detail screen or go through showSyncDialog, which checks sync state,
 * network and a one-time notice before calling syncCourse.
 */
package com.calvatia.physical.ui.course

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.NetworkUtils
import com.calvatia.physical.AppData
import com.calvatia.physical.Constant
import com.calvatia.physical.EventCode
import com.calvatia.physical.R
import com.calvatia.physical.beans.base.Course
import com.calvatia.physical.toHHmm
import com.calvatia.physical.ui.core.BaseFragmentWrapper
import com.calvatia.physical.views.calendar.HorizontalCalendar
import com.calvatia.physical.views.calendar.OnCalendarListener
import com.calvatia.physical.vm.CourseVM
import com.calvatia.physical.vm.CourseVM.CourseWrapper
import com.calvatia.physical.vm.CourseVM.VB
import com.lorvelia.core.listener.DialogListenerAdapter
import com.lorvelia.core.util.DialogUtil
import com.lorvelia.core.view.RvItemDecoration
import com.lorvelia.libbase.adapter.BaseAdapter
import com.lorvelia.libbase.adapter.BaseViewHolder
import com.lorvelia.libbase.adapter.listeners.OnChildClickListener
import com.lorvelia.libbase.manaer.GlobalMessageManager.Event
import com.lorvelia.libbase.ui.core.Operation
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator
import kotlinx.android.synthetic.main.fragment_course.*
import org.joda.time.DateTime

class CourseFragment :
    BaseFragmentWrapper<CourseVM.VB, CourseVM>() {
    private lateinit var mAdapter: MyAdapter
    /**
     * Set by onGlobalMessage when courses or attendance change and cleared in onResume, so the
     * reload runs once, when the fragment is next resumed.
     */
    private var shouldLoadData = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The adapter is created here so it already exists when onUserShouldInitViewInHere
        // attaches it to the RecyclerView.
        mAdapter = MyAdapter(context)
        mAdapter.addChildClickListener(object : OnChildClickListener<CourseWrapper> {
            override fun onClick(holder: BaseViewHolder, childView: View?, position: Int, data: CourseWrapper?) {
                if (data == null) {
                    showLongToast("数据异常")
                    return
                }
                // Tip rows carry only a spannableString and no course, so clicks on them stop
                // here.
                if (data.course == null) {
                    return
                }
                when(childView?.id) {
                    R.id.seeMoreTv-> {
                        CourseDetailActivity2.gotoActivity(mContext, data.course!!)
                    }
                    else -> {
                        // Only seeMoreTv and syncStateTv are registered below, so this branch
                        // handles taps on syncStateTv.
                        showSyncDialog(position, data.course!!)
                    }
                }
            }
        }, R.id.seeMoreTv, R.id.syncStateTv)
    }

    override fun obtainContentViewResId() = R.layout.fragment_course

    override fun onUserShouldInitViewInHere(view: View) {
        setStatusBarHeight(mStatusBar)
        mCalendar.setTime(DateTime.now(), false)
        mCalendar.setCalendarListener(object : OnCalendarListener {
            override fun onClick(year: Int, month: Int, day: Int) {
                if (NetworkUtils.isConnected()) {
                    showLoadingDialog("数据正在加载中...")
                }
                // Builds midnight of the picked day; the loading dialog is shown only when
                // connected, but loadData is called either way.
                mViewModel.loadData(DateTime(year, month, day, 0, 0))
            }
        })
        refreshLayout.setEnableAutoLoadMore(false)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Reloads the date the calendar currently holds; onDataChange ends the refresh
                // animation.
                mViewModel.loadData(mCalendar.time)
            }
        })
        mRecyclerView.addItemDecoration(RvItemDecoration.marginH8V16())
        // Durations below are in milliseconds.
        val animator = SlideInUpAnimator(AccelerateDecelerateInterpolator())
        animator.addDuration = 300
        animator.removeDuration = 200
        animator.moveDuration = 200
        animator.changeDuration = 200
        mRecyclerView.itemAnimator = animator
        mRecyclerView.adapter = mAdapter
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
    }

    override fun onResume() {
        super.onResume()
        if (shouldLoadData) {
            shouldLoadData = false
            if (mViewModel == null || mCalendar == null) {
                return
            }
            mViewModel.loadData(mCalendar.time)
        }
    }

    /**
     * Fetches only on the first lazy load; later reloads come from the calendar, pull-to-refresh
     * or shouldLoadData.
     */
    override fun lazyLoading(dataIsFirstLoad: Boolean) {
        if (dataIsFirstLoad) {
            if (NetworkUtils.isConnected()) {
                showLoadingDialog("正在加载数据中")
            }
            mViewModel.loadData(mCalendar.time)
        }
    }

    override fun obtainViwModel() = CourseVM()

    override fun onDataChange(data: VB?, operation: Operation?) {
        // Every result, whether a sync or a load, first clears the loading dialog, progress dialog
        // and refresh state, whichever one started the request.
        cancelLoadingDialog()
        hideProgressDialog()
        refreshLayout.finishRefresh()
        if (data == null && operation == null) {
            throw IllegalAccessException("违反设计要求")
        }

        //同步数据结果
        if (operation != null && operation.operation == CourseVM.CODE_SYNC) {
            if (operation.msg != null) {
                showLongToast(operation.msg)
            }
            if (operation.result) { //成功
                // syncPosition is an adapter position, so it counts the tip row if one is present.
                // The course is flagged synced in place and only that row is redrawn, which hides
                // its syncStateTv without reloading the list.
                val position = mViewModel.syncPosition
                if (position != null && position >= 0) {
                    val course = mAdapter.getData(position).course!!
                    course.sync = true
                    mAdapter.notifyChange(position)
                }
            }
            // A sync result never rebuilds the list.
            return
        }

        // The new list is either an optional tip row followed by the courses, or a single
        // empty-state tip row.
        val list = ArrayList<CourseWrapper>()

        //有课程数据
        if (data != null && data.courseList != null && data.courseList!!.size > 0) {
            //课程即将开始的提示
            if (data.subMinute != null && data.subMinute!! > 0) {
                // With subMinute = 15, the reminder becomes row 0 and the courses start at row 1.
                val wrapper = CourseWrapper()
                val s = "温馨提示:还有" + data.subMinute + "分钟您执教的课程就要开始了，请确保在使用前已同步了相关课程数据,否则将不能在离线状态下使用!"
                wrapper.spannableString = SpannableString(s)
                // Constant.SPAN_COLOR_GREEN is applied over the whole reminder text.
                wrapper.spannableString!!.setSpan(
                    Constant.SPAN_COLOR_GREEN,
                    0,
                    s.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                list.add(wrapper)
            }
            list.addAll(data.courseList!!)
        } else {
            // tmpS is the tail of s, so the clickable span covers only its last 6 characters, from
            // s.length - 6 to s.length.
            val s = "温馨提示:当前课程数据为空,请检查网络后重新进行课程信息拉取。点击立即拉取"
            val tmpS = "点击立即拉取"
            val spannableString = SpannableString(s)
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (!NetworkUtils.isConnected()) {
                        showLongToast("当前无网络连接,请检查网络")
                        return
                    }
                    showLoadingDialog("正在同步数据中...")
                    // The pulled data comes back through onDataChange like any other load.
                    mViewModel.pullServiceData(mCalendar.time)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Draws the link in mainColor with no underline instead of the default link
                    // style.
                    ds.color = ContextCompat.getColor(mContext, R.color.mainColor)
                    ds.isUnderlineText = false
                }
            }, s.length - tmpS.length, s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            val wrapper = CourseWrapper()
            wrapper.spannableString = spannableString
            list.add(wrapper)
        }

        mAdapter.notifyClearAllAndInsertData(list)
    }

    override fun onGlobalMessage(event: Event): Boolean {
        if (event.eventType() == Constant.GLOBAL_MSG_EXIT_LOGIN) {
            // On logout the list is emptied and false is returned without calling the superclass
            // handler.
            mAdapter.clearData()
            mAdapter.notifyDataSetChanged()
            return false
        } else if (event.eventType() == EventCode.CODE_COURSE_CHANGE || event.eventType() == EventCode.CODE_ATTENDANCE_INSERT) { //在onResume中重新加载
            // Only raises the flag; the reload waits until onResume.
            shouldLoadData = true
        }
        return super.onGlobalMessage(event)
    }

    private fun showSyncDialog(
        position: Int,
        data: Course
    ) {
        // Courses already marked synced are refused, so the same course cannot be submitted twice
        // from this screen.
        if (data.sync!!) {
            showLongToast("该数据已完成同步,不能再次提交")
            return
        }

        //网络环境检查
        if (!NetworkUtils.isConnected()) {
            // Sync is never attempted offline; a warning dialog is shown instead.
            DialogUtil.showDialog(mContext, "警告", "当前无网络连接无法同步，请等待网络连接后在同步。", false, null)
            return
        }

        if (AppData.instance().syncIsFirstRun) {
            // The flag is cleared before the dialog is shown, so the notice appears only once even
            // if it is dismissed.
            AppData.instance().setSyncIsFirstRun(false)
            DialogUtil.showDialog(mContext, "同步数据", "注意:该操作只会同步与该课程相关的考勤、测试数据;" +
                "若后面对相关数据进行更改了，请到我的界面进行重新提交;本提示只会显示一次。",
                false, object: DialogListenerAdapter() {
                // The sync starts from this callback whatever value result holds.
                override fun onClickResult(result: Boolean) {
                    showLoadingDialog("数据同步中...")
                    mViewModel.syncCourse(position, data)
                }
            })
        } else {
            showLoadingDialog("数据同步中...")
            mViewModel.syncCourse(position, data)
        }
    }

    private class MyAdapter(context: Context) :
            BaseAdapter<CourseWrapper>(context) {
        private val TYPE_TIPS = 1

        override fun getItemViewType2(position: Int): Int {
            // A row counts as a tip exactly when spannableString is set, which matches how
            // onDataChange builds the list.
            return if (mDataList[position].spannableString != null) {
                TYPE_TIPS
            } else super.getItemViewType2(position)
        }

        override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
            if (viewType == TYPE_TIPS) {
                return inflateItemView(R.layout.header_course, parent)
            }
            return inflateItemView(R.layout.item_course, parent)
        }

        override fun onBindViewHolder2(holder: BaseViewHolder, position: Int, data: CourseWrapper) {
            if (holder.itemType == TYPE_TIPS) {
                if (data.spannableString != null) {
                    holder.setText(R.id.contentTv, data.spannableString)
                    val textView = holder.getView<TextView>(R.id.contentTv)
                    // LinkMovementMethod is what makes the ClickableSpan in the empty-state tip
                    // respond to taps.
                    textView.movementMethod = LinkMovementMethod.getInstance()
                }
            } else {
                // Non-tip rows are assumed to carry a course, since onDataChange only adds
                // wrappers from courseList here.
                val course = data.course!!
                holder
                    .setText(R.id.courseNameTv, course.name)
                    .setText(R.id.classNameTv, course.classInfo.name)
                    .setText(R.id.timeTv, course.startTime.toHHmm() + "-" + course.endTime.toHHmm())
                // syncStateTv stays visible only while the course is unsynced; this is the view
                // that notifyChange refreshes after a successful sync.
                holder.setVisibility(R.id.syncStateTv, !course.sync!!)
            }
        }
    }
}
