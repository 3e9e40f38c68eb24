/*
 * Shows one class's attendance as one tab per attendance type, with a calendar that picks the day
 * the tabs display. onCreate reads the ClassInfo extra, where a missing extra makes the !! throw,
 * then builds the view. loadData reads the types from the database on an io thread, and on the
 * main thread initFragment creates the pager adapter with one fragment per type. Calendar clicks
 * reach the fragments only after that adapter exists, and onDestroy clears its fragments.
 */
package com.calvatia.physical.ui.attendance

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.calvatia.physical.R
import com.calvatia.physical.beans.base.AttendanceType
import com.calvatia.physical.beans.base.ClassInfo
import com.calvatia.physical.room.DbUtil
import com.calvatia.physical.views.calendar.OnCalendarListener
import com.lorvelia.libbase.adapter.FragmentAdapter
import com.lorvelia.libbase.ui.BaseActivity
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_class_attendance_list.*

import org.joda.time.DateTime

class ClassAttendanceListActivity : BaseActivity<Any?, BaseViewModel<Any?>?>() {
    private lateinit var manager: FragmentAdapter
    private lateinit var classInfo: ClassInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_attendance_list)
        // The key "classInfo" must match the one written by the companion gotoActivity.
        classInfo = intent.getParcelableExtra("classInfo")!!
        initView()
    }

    private fun initView(){
        hideStatusBar();
        setStatusBarHeight(mStatusBar);
        toolbarNav.setOnClickListener {
            finish()
        }
        mCalendar.setTime(DateTime.now(),false);
        mCalendar.setCalendarListener(object : OnCalendarListener {
            override fun onClick(year: Int, month: Int, day: Int) {
                // Builds the chosen day at 01:00, passing month straight to Joda's DateTime, where
                // months run from 1 to 12.
                val date = DateTime(year, month, day, 1, 0);
                // Clicks that arrive before the types finish loading are ignored, because reading
                // an unset lateinit manager would throw.
                if (!::manager.isInitialized) return
                for (fragment in manager.fragments) {
                    if (fragment is ClassAttendanceListFragment) {
                        fragment.refreshUI(date)
                    }
                }
            }
        });
        loadData();
    }

    override fun onDestroy() {
        // The adapter only exists once the attendance types have been loaded
        if (::manager.isInitialized) {
            manager.clearFragments();
        }
        super.onDestroy()
    }

    private fun loadData(){
        Observable.create<List<AttendanceType>>(ObservableOnSubscribe {
            it.onNext(DbUtil.getAttendanceType())
        })
            .subscribeOn(Schedulers.io())
            .onErrorReturn(Function {
                it.printStackTrace()
                return@Function ArrayList();
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<List<AttendanceType>> {
                override fun accept(list: List<AttendanceType>) {
                    // With no types, the toast warns the user and no adapter is created, so the
                    // pager stays empty and manager stays uninitialized.
                    if(list.isEmpty()){
                        showLongToast("获取考勤类型失败！")
                        return
                    }
                    initFragment(list)
                }
            });
    }

    private fun initFragment(list:List<AttendanceType>)
    {
        manager = FragmentAdapter(supportFragmentManager);
        for (attendanceType in list) {
            // Each fragment gets the class id, the type id and the calendar's current time in
            // milliseconds, so its first load matches the date on the calendar.
            manager.addFragment(
                ClassAttendanceListFragment.getInstance(
                    classInfo.id,
                    attendanceType.typeId,
                    mCalendar.time.millis
                )
                , attendanceType.typeName
            );
        }
        mViewpager.setAdapter(manager);
        // With the limit set to the tab count, swiping between tabs keeps every type's page
        // attached.
        mViewpager.setOffscreenPageLimit(list.size);
        mTabLayout.setupWithViewPager(mViewpager);
    }
    companion object {
        /**
         * Packs the class into the extras that onCreate later reads back with getParcelableExtra.
         */
        fun gotoActivity(context: Context, classInfo: ClassInfo) {
            val intent = Intent(context, ClassAttendanceListActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("classInfo", classInfo)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }


}
