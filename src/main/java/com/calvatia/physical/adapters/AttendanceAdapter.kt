/*
 * Renders attendance types as rows of type name, count and unit label. The four setters only store
 * display options in fields that onBindViewHolder2 reads on each bind, so they apply to rows bound
 * after the call. Normal types take their label from normalUnitName, all others from unitName.
 */
package com.calvatia.physical.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.calvatia.physical.R
import com.calvatia.physical.beans.AttendanceTypeWrapper
import com.lorvelia.libbase.adapter.BaseAdapter
import com.lorvelia.libbase.adapter.BaseViewHolder

class AttendanceAdapter(context: Context): BaseAdapter<AttendanceTypeWrapper>(context) {
    private var textSize = 25f
    private var showUnit = true
    /**
     * unitName and normalUnitName start with the same text, so normal and other rows show
     * different labels only after one setter changes it.
     */
    private var unitName = "天"
    private var normalUnitName = "天"

    fun setTextSize(sizeDp: Float) {
        textSize = sizeDp
    }

    fun setShowUnit(show: Boolean) {
        showUnit = show
    }

    fun setUnitName(name: String) {
        unitName = name
    }

    fun setNormalUnitName(name: String) {
        normalUnitName = name
    }

    override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
        return inflateItemView(R.layout.item_attendance, parent)
    }

    override fun onBindViewHolder2(holder: BaseViewHolder, position: Int, data: AttendanceTypeWrapper) {
        val attendanceType = data.attendanceType
        holder.setText(R.id.attendanceTypeNameTv, attendanceType.typeName)
                .setText(R.id.countTv, "" + data.count)
                .setTextSize(R.id.countTv, textSize)
                .setText(R.id.unitNameTv, unitName)
                .setVisibility(R.id.unitNameTv, showUnit)
        // The label written in the chain above is replaced here for normal types: after
        // setNormalUnitName("x"), a normal row shows x while other rows keep unitName.
        if (data.attendanceType.isNormal) {
            holder.setText(R.id.unitNameTv, normalUnitName)
        } else {
            holder.setText(R.id.unitNameTv, unitName)
        }
    }

}
