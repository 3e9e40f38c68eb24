/*
 * A dialog for recording one student's attendance: the user picks an attendance type, a time of
 * day and a remark, and the dialog returns an AttendanceRecord. getInstance packs the inputs into
 * the fragment arguments. onAttach reads them back, sets hour and minute from the current clock
 * and fills the adapter, marking the default type as checked. onViewCreated then sets up the two
 * time wheels, which write back into hour and minute. Confirm builds the record from the first
 * checked type, the date of dateTime and the wheel time, while MyAdapter keeps at most one type
 * checked per click.
 */
package com.calvatia.physical.dialogs

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.calvatia.physical.AppData
import com.calvatia.physical.R
import com.calvatia.physical.beans.base.AttendanceRecord
import com.calvatia.physical.beans.base.AttendanceType
import com.calvatia.physical.beans.base.Student
import com.contrarywind.view.WheelView
import com.lorvelia.libbase.adapter.BaseAdapter
import com.lorvelia.libbase.adapter.BaseViewHolder
import com.lorvelia.libbase.adapter.listeners.OnItemClickListener
import com.lorvelia.libbase.ui.dialog.BaseDialogFragment
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import kotlin.properties.Delegates

import org.joda.time.DateTime

class AttendanceDialog(fm: FragmentManager) : BaseDialogFragment(fm) {
    companion object {

        /**
         * A null typeData is stored as an empty list, which makes onAttach fall back to AppData's
         * types. A null remark is stored as an empty string. defaultType is stored as given, so it
         * may be null.
         */
        fun getInstance(
            fm: FragmentManager,
            student: Student, dateTime: DateTime,
            typeData: List<AttendanceType>?, defaultType: String?, remark: String?
        ): AttendanceDialog {
            val dialog = AttendanceDialog(fm)
            val bundle = Bundle()
            bundle.putParcelable("user", student)
            bundle.putSerializable("time", dateTime)
            bundle.putString("remark", remark ?: "")
            // putParcelableArrayList needs a java.util.ArrayList, so any List is copied into one
            // here.
            bundle.putParcelableArrayList(
                "data",
                if (typeData != null) java.util.ArrayList(typeData) else java.util.ArrayList<AttendanceType>()
            )
            bundle.putString("default", defaultType)
            dialog.arguments = bundle
            return dialog
        }

    }

    interface OnEventListener {
        fun onConfirm(record: AttendanceRecord)
        fun onCancel()
    }

    /**
     * When this is null, confirm and cancel just dismiss without reporting anything.
     */
    private var mListener: OnEventListener? = null
    private lateinit var mAdapter: MyAdapter
    private lateinit var student: Student
    private lateinit var dateTime: DateTime
    /**
     * Delegates.notNull throws if this is read before it is assigned in onAttach or by the hour
     * wheel listener.
     */
    private var hour: Int by Delegates.notNull()
    private var minute: Int by Delegates.notNull()


    fun setEventListener(listener: OnEventListener) {
        mListener = listener
    }

    /**
     * mAdapter is lateinit and only set in onAttach, so calling this before attach throws. The
     * checked flags then come from the new items themselves.
     */
    fun updateTypeData(data: List<AttendanceType>) {
        mAdapter.notifyClearAllAndInsertData(data)
    }

    override fun widthRate(): Float {
        return 0.9F
    }

    override fun heightRate(): Float {
        return -1f
    }

    override fun isShowing(): Boolean {
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val data = arguments?.getParcelableArrayList<AttendanceType>("data")
        // The !! throws a NullPointerException if the arguments or the "user" entry are missing,
        // so the dialog must be built through getInstance.
        student = arguments?.getParcelable("user")!!
        dateTime = arguments?.getSerializable("time") as DateTime
        // The wheels start at the current clock time, not at dateTime's time; only the date part
        // of dateTime is used later on confirm.
        val now = DateTime.now()
        hour = now.hourOfDay
        minute = now.minuteOfHour
        // Bundle.getString with a default returns "" both when the key is absent and when null was
        // stored, so a null defaultType ends up empty here.
        val def = arguments?.getString("default", "")


        mAdapter = MyAdapter(context)
        mAdapter.clearData()
        // Fallback path: the LinkedHashSet drops duplicates (by equals) while keeping AppData's
        // order. The result is then sorted by sortIndex, and because sortBy is stable, equal
        // indices keep that order.
        if (data == null || data.isEmpty()) {
            val dataSet = LinkedHashSet<AttendanceType>()
            val appData = AppData.instance()
            for (type1 in appData.attendanceTypeList) {
                dataSet.add(type1)
            }
            val sorted = dataSet.toMutableList()
            if (sorted.size > 1) {
                sorted.sortBy {
                    it.sortIndex
                }
            }
            mAdapter.addDataForList(sorted)
        } else {
            for (type in data) {
                mAdapter.addData(type)
            }
        }

        // When a default id is given, every type whose typeId matches is checked and all others
        // are cleared, so an id with no match leaves nothing checked. With no default, the flags
        // stay as the items arrived.
        if (!TextUtils.isEmpty(def)) {
            for (type in mAdapter.dataList) {
                if (def == type.typeId) {
                    type.isChecked = true
                } else {
                    type.isChecked = false
                }
            }
        }
    }

    override fun windowBackgroundAlpha(): Float {
        return 1f
    }

    override fun onRealCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup
    ): View {
        return layoutInflater.inflate(R.layout.dialog_attendance, container, false)
    }

    override fun bindDialogView(view: View, savedInstanceState: Bundle?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after onAttach, so hour and minute are already set when the wheels read them
        // for their start position.
        val timeHourView: WheelView = requireView().findViewById<View>(R.id.timeHourView) as WheelView
        initHourWheelView(timeHourView)
        val timeMinuteView: WheelView =
            requireView().findViewById<View>(R.id.timeMinuteView) as WheelView
        initMinuteWheelView(timeMinuteView)
        val contentEditText: EditText =
            requireView().findViewById<View>(R.id.contentEdit) as EditText
        contentEditText.setText(arguments?.getString("remark", ""))
        requireView().findViewById<View>(R.id.confirmBtn).setOnClickListener {
            if (mListener != null) {
                // Takes the first checked type. If none is checked, record.type stays null and the
                // record is still sent.
                var selectedType: AttendanceType? = null
                for (type in mAdapter.dataList) {
                    if (type.isChecked) {
                        selectedType = type
                        break
                    }
                }
                val record = AttendanceRecord()
                record.type = selectedType
                record.student = student
                // Joins the year, month and day of dateTime with the wheel hour and minute;
                // seconds and milliseconds are zero, and Joda uses the default time zone. For
                // example, hour 8 and minute 5 give 08:05:00.000 on dateTime's day.
                record.time = DateTime(
                    dateTime.year,
                    dateTime.monthOfYear, dateTime.dayOfMonth,
                    hour, minute
                )

                record.remark = (requireView().findViewById<View>(R.id.contentEdit) as EditText).text?.toString() ?: ""
                mListener!!.onConfirm(record)
            }
            // Confirm dismisses even when no listener is set, and it tolerates a dismiss after the
            // state has been saved; cancel below uses a plain dismiss.
            dismissAllowingStateLoss()
        }


        requireView().findViewById<View>(R.id.cancelBtn).setOnClickListener {
            if (mListener != null) {
                mListener!!.onCancel()
            }
            dismiss()
        }


        (requireView().findViewById<View>(R.id.userInfoTv) as TextView).text =
            student.name

        // Type buttons flow left to right in rows that wrap, start at the left edge and stretch to
        // the height of their row.
        val manager = FlexboxLayoutManager(mContext)
        manager.flexDirection = FlexDirection.ROW
        manager.flexWrap = FlexWrap.WRAP
        manager.justifyContent = JustifyContent.FLEX_START
        manager.alignItems = AlignItems.STRETCH;
        (requireView().findViewById<View>(R.id.mRecyclerView) as RecyclerView).layoutManager =
            manager
        (requireView().findViewById<View>(R.id.mRecyclerView) as RecyclerView).setAdapter(mAdapter)
    }


    /**
     * Position equals the hour, so the listener stores the position directly. The cyclic wheel
     * wraps from 23 back to 00.
     */
    private fun initHourWheelView(wheelView: WheelView) {
        wheelView.setCyclic(true)
        wheelView.setItemsVisibleCount(1)
        wheelView.setDividerWidth(0)
        wheelView.setTextSize(25f)
        wheelView.setGravity(Gravity.CENTER)
        wheelView.setDividerColor(Color.TRANSPARENT)
        val data: MutableList<String> = java.util.ArrayList()
        for (i in 0..23) {
            // Values below ten get a leading zero so labels are two digits: 5 becomes "05", while
            // 12 stays "12".
            if (i <= 9) {
                data.add("0$i")
            } else {
                data.add(i.toString())
            }
        }
        wheelView.setAdapter(ArrayWheelAdapter(data))
        wheelView.setOnItemSelectedListener { position -> hour = position }
        wheelView.setCurrentItem(hour)
    }

    /**
     * This works like the hour wheel with 60 positions, and the position is stored as the minute.
     */
    private fun initMinuteWheelView(wheelView: WheelView) {
        wheelView.setCyclic(true)
        wheelView.setItemsVisibleCount(1)
        wheelView.setDividerWidth(0)
        wheelView.setGravity(Gravity.CENTER)
        wheelView.setTextSize(25f)
        wheelView.setDividerColor(Color.TRANSPARENT)
        val data: MutableList<String> = java.util.ArrayList()
        for (i in 0..59) {
            if (i <= 9) {
                data.add("0$i")
            } else {
                data.add(i.toString())
            }
        }
        wheelView.setAdapter(ArrayWheelAdapter(data))
        wheelView.setOnItemSelectedListener { position -> minute = position }
        wheelView.setCurrentItem(minute)
    }

    /**
     * It shows the attendance types as toggle buttons. Its click listener is what keeps the
     * selection single.
     */
    private class MyAdapter(context: Context) :
        BaseAdapter<AttendanceType>(context) {

        init {
            // Single choice: only the clicked type stays checked
            setItemClickListener(object : OnItemClickListener<AttendanceType> {
                override fun onClick(
                    viewHolder: BaseViewHolder,
                    position: Int,
                    item: AttendanceType
                ) {
                    // Checks every item equal to the clicked one and clears the rest.
                    // notifyDataSetChanged then redraws all rows, because the previously checked
                    // row changes too.
                    for (type in mDataList) {
                        type.isChecked = type == item
                    }
                    notifyDataSetChanged()
                }
            })
        }

        override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
            return inflateItemView(R.layout.item_dialog_type, parent)
        }

        override fun onBindViewHolder2(
            holder: BaseViewHolder,
            position: Int, item: AttendanceType
        ) {
            val btn: TextView = holder.getView(R.id.typeNameBtn)
            // The button's selected state mirrors the checked flag, and the text color differs
            // between checked and unchecked rows.
            btn.isSelected = item.isChecked
            if (item.isChecked) {
                holder.setTextColor(R.id.typeNameBtn, Color.WHITE)
                holder.setText(R.id.typeNameBtn, item.typeName)
            } else {
                holder.setTextColor(
                    R.id.typeNameBtn,
                    0x73000000
                )
                holder.setText(R.id.typeNameBtn, item.typeName)
            }
        }
    }
}
