/*
 * Renders attendance records, each row using one of two view groups inside the same item layout,
 * chosen by whether the record has a remark. The time is formatted with toYMDHm, and every text is
 * tinted with the record type's color.
 */
package com.calvatia.physical.adapters

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import com.calvatia.physical.R
import com.calvatia.physical.beans.base.AttendanceRecord
import com.calvatia.physical.toYMDHm
import com.lorvelia.libbase.adapter.BaseAdapter
import com.lorvelia.libbase.adapter.BaseViewHolder

class AttendanceDetailAdapter(context: Context): BaseAdapter<AttendanceRecord>(context) {
    override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
        return inflateItemView(R.layout.item_annual_attendance_detail_2, parent)
    }

    override fun onBindViewHolder2(holder: BaseViewHolder, position: Int, record: AttendanceRecord) {
        val time = record.time.toYMDHm()
        // A null remark becomes an empty string first, so null and empty both count as no remark.
        val remark = record.remark ?: ""
        val isEmpty = TextUtils.isEmpty(remark)
        // Both groups get a visibility on every bind, so exactly one is shown: content2 when there
        // is no remark, content1 otherwise.
        holder.setVisibility(R.id.content1, !isEmpty)
                .setVisibility(R.id.content2, isEmpty)
        if (isEmpty) {
            holder.setText(R.id.itemTimeTv2, time)
                    .setText(R.id.attendanceStateTv, record.type.typeName)
                    .setTextColor(R.id.attendanceStateTv, record.type.color)
        } else {
            holder.setText(R.id.itemTimeTv, time)
                    .setText(R.id.detailTv, record.remark)
                    .setTextColor(R.id.detailTv, record.type.color)
                    .setText(R.id.typeNameTv, record.type.typeName)
                    .setTextColor(R.id.typeNameTv, record.type.color)
        }
    }
}
