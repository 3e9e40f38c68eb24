/*
 * Shows one school class: its name and head counts, a horizontal attendance summary list, and
 * three tabs of child query fragments in a ViewPager2. Views and listeners are set up once the
 * layout is inflated; loadData on the view model starts a load whose result comes back through
 * onDataChange. onDataChange fills the header and the list, then passes the class id to every
 * child fragment. Picking a class from the popup reloads the view model with that id and updates
 * the children at once. Attendance events trigger a silent reload of the statistics.
 */
package com.calvatia.physical.ui.query

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.calvatia.physical.EventCode
import com.calvatia.physical.R
import com.calvatia.physical.adapters.AttendanceAdapter
import com.calvatia.physical.beans.base.ClassInfo
import com.calvatia.physical.ui.attendance.ClassAttendanceListActivity
import com.calvatia.physical.views.pop.ClassPop
import com.calvatia.physical.vm.QueryFragmentVM2
import com.lorvelia.libbase.adapter.FragmentAdapter2
import com.lorvelia.libbase.manaer.GlobalMessageManager
import com.lorvelia.libbase.ui.BaseFragment
import com.lorvelia.libbase.ui.core.Operation

import razerdp.basepopup.BasePopupWindow

class QueryFragment2 : BaseFragment<Any, QueryFragmentVM2>() {
    private var mPopupWindow: ClassPop? = null
    /**
     * Built in onAttach, so it exists before onUserShouldInitViewInHere assigns it to the
     * RecyclerView.
     */
    private lateinit var attendanceAdapter: AttendanceAdapter
    /**
     * Kept across view recreation; the isInitialized check below means the child fragments are
     * only created the first time.
     */
    lateinit var viewPagerAdapter: FragmentAdapter2

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attendanceAdapter = AttendanceAdapter(mContext)
        attendanceAdapter.setTextSize(35f)
        attendanceAdapter.setShowUnit(true)
        attendanceAdapter.setUnitName("次")
        attendanceAdapter.setNormalUnitName("次")

        // A null item only shows a toast. Any other item opens the attendance list for the class
        // held by the view model, not for the tapped item, so mViewModel.classInfo must be set
        // whenever items are listed.
        attendanceAdapter.setItemClickListener { _, _, t ->
            if(t == null) {
                showLongToast("违法数据")
                return@setItemClickListener
            }
            ClassAttendanceListActivity.gotoActivity(mContext, mViewModel.classInfo!!)
        }
    }

    override fun obtainViwModel() = QueryFragmentVM2()

    override fun obtainContentViewResId() = R.layout.fragment_query_2
    override fun onUserShouldInitViewInHere(view: View) {
        requireView().findViewById<RecyclerView>(R.id.mAttendanceRv).adapter = attendanceAdapter
        requireView().findViewById<RecyclerView>(R.id.mAttendanceRv).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)

        if (!this::viewPagerAdapter.isInitialized) {
            viewPagerAdapter = FragmentAdapter2(this)
            // Pages 0 and 1 are normal query children that differ only by the boolean flag, and
            // page 2 is the medical child. This order must match the tab indexes used by toggleTab
            // and the page callback.
            viewPagerAdapter.addFragment(QueryChildNormalFragment.getInstance(null, true))
            viewPagerAdapter.addFragment(QueryChildNormalFragment.getInstance(null, false))
            viewPagerAdapter.addFragment(QueryChildMedicalFragment.getInstance(null))
        }
        requireView().findViewById<ViewPager2>(R.id.mViewpager).adapter = viewPagerAdapter

        // Keeps the tab highlight in step with swipes. toggleTab repeats the same index-to-tab
        // mapping for clicks, so a change to the tabs has to be made in both places.
        requireView().findViewById<ViewPager2>(R.id.mViewpager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                requireView().findViewById<FrameLayout>(R.id.skillTestLayout).isSelected = position == 0
                requireView().findViewById<FrameLayout>(R.id.healthFrameLayout).isSelected = position == 1
                requireView().findViewById<FrameLayout>(R.id.medicalFrameLayout).isSelected = position == 2
            }
        })

        setStatusBarHeight(requireView().findViewById(R.id.mStatusBar))

        requireView().findViewById<ImageView>(R.id.toggleImage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The icon acts as a toggle. A popup that is showing is dismissed and forgotten;
                // otherwise showClassWindow builds a new one.
                if (mPopupWindow != null && mPopupWindow!!.isShowing) {
                    mPopupWindow!!.dismiss(true)
                    mPopupWindow = null
                    return
                }
                showClassWindow()
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.anchorView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (mViewModel.classInfo == null) {
                    showLongToast("班级信息为空")
                    return
                }
                ClassStudentListActivity.gotoActivity(mContext, mViewModel.classInfo!!)
            }
        })

        requireView().findViewById<FrameLayout>(R.id.skillTestLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                toggleTab(0)
            }
        })

        requireView().findViewById<FrameLayout>(R.id.healthFrameLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                toggleTab(1)
            }
        })

        requireView().findViewById<FrameLayout>(R.id.medicalFrameLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                toggleTab(2)
            }
        })

        // Selects the first tab before the first load. The load starts with a null id, and its
        // result lands in onDataChange.
        toggleTab(0)
        mViewModel.loadData(null)
    }

    /**
     * Any non-empty operation message is shown as a toast before the views are refreshed. Null
     * counts print as 0, so a class with manCount null shows "0人" in that field.
     */
    override fun onDataChange(data: Any?, operation: Operation?) {
        cancelLoadingDialog()
        if (!TextUtils.isEmpty(operation?.msg)) {
            showLongToast(operation!!.msg)
        }
        attendanceAdapter.notifyClearAllAndInsertData(mViewModel.getAttendanceData())
        val classInfo = mViewModel.classInfo
        if (classInfo == null) {
            requireView().findViewById<TextView>(R.id.mClassNameTv).text = "--"
            requireView().findViewById<TextView>(R.id.peopleCountTv).text = "0人"
            requireView().findViewById<TextView>(R.id.manCountTv).text = "0人"
            requireView().findViewById<TextView>(R.id.womanCountTv).text = "0人"
        } else {
            requireView().findViewById<TextView>(R.id.mClassNameTv).text = if (classInfo.name == null)
                "--" else classInfo.name
            requireView().findViewById<TextView>(R.id.peopleCountTv).text = "${classInfo.peopleCount ?: 0}人"
            requireView().findViewById<TextView>(R.id.manCountTv).text = "${classInfo.manCount ?: 0}人"
            requireView().findViewById<TextView>(R.id.womanCountTv).text = "${classInfo.womanCount ?: 0}人"
        }
        // With no class, every child fragment receives an empty id instead of null.
        val classId = classInfo?.id ?: ""
        for (mFragment in viewPagerAdapter.fragmentList) {
            if (mFragment is QueryChildNormalFragment) {
                mFragment.changeClassId(classId)
            } else if (mFragment is QueryChildMedicalFragment) {
                mFragment.changeClassId(classId)
            }
        }
    }

    /**
     * Releases the popup together with the view and clears the field, so the next toggle click
     * creates a fresh popup.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (mPopupWindow != null) {
            mPopupWindow!!.release()
            mPopupWindow = null
        }
    }

    override fun onGlobalMessage(event: GlobalMessageManager.Event): Boolean {
        // Both the change event and the insert event refresh only the attendance statistics. The
        // super call still decides the return value.
        if (event.eventType() == EventCode.CODE_ATTENDANCE_CHANGE || event.eventType() == EventCode.CODE_ATTENDANCE_INSERT) {       //刷新出勤统计信息
            mViewModel.loadAttendanceDataForSilence()
        }
        return super.onGlobalMessage(event)
    }

    /**
     * Sets the highlight for the three tabs and moves the pager. Setting currentItem also fires
     * onPageSelected, which sets the same highlight again.
     */
    private fun toggleTab(tabPos: Int) {
        requireView().findViewById<FrameLayout>(R.id.skillTestLayout).isSelected = tabPos == 0
        requireView().findViewById<FrameLayout>(R.id.healthFrameLayout).isSelected = tabPos == 1
        requireView().findViewById<FrameLayout>(R.id.medicalFrameLayout).isSelected = tabPos == 2
        requireView().findViewById<ViewPager2>(R.id.mViewpager).currentItem = tabPos
    }

    private fun showClassWindow() {
        // With an empty class list, no popup is created and the icon stays as it is.
        if (mViewModel.classInfoList.isEmpty()) {
            showLongToast("班级列表数据为空")
            return
        }
        requireView().findViewById<ImageView>(R.id.toggleImage).setImageResource(R.drawable.ic_up)
        mPopupWindow = ClassPop(mContext)
        mPopupWindow!!.setListener(object : ClassPop.OnItemClickListener{
            override fun onClick(data: ClassInfo) {
                // Pushes the new id to the children straight away, and onDataChange pushes the id
                // from the view model again once the load returns.
                mViewModel.loadData(data.id)

                for (mFragment in viewPagerAdapter.fragmentList) {
                    if (mFragment is QueryChildNormalFragment) {
                        mFragment.changeClassId(data.id)
                    } else if (mFragment is QueryChildMedicalFragment) {
                        mFragment.changeClassId(data.id)
                    }
                }
            }
        })
        // Restores the down arrow on every dismissal, whether it comes from the toggle or from the
        // popup itself.
        mPopupWindow!!.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                requireView().findViewById<ImageView>(R.id.toggleImage).setImageResource(R.drawable.ic_down)
            }

        })
        mPopupWindow!!.setData(mViewModel.classInfoList)
        mPopupWindow!!.setBackgroundColor(Color.TRANSPARENT)
        // Aligns the popup to the anchor view with both START and END gravity, so it matches the
        // anchor's horizontal edges.
        mPopupWindow!!.setPopupGravity(BasePopupWindow.GravityMode.ALIGN_TO_ANCHOR_SIDE, Gravity.START or Gravity.END)
        mPopupWindow!!.showPopupWindow(requireView().findViewById(R.id.anchorView))
    }
}
