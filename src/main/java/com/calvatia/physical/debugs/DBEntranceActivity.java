/*
 * Offers a tappable list of the database tables that can be inspected. Each item is a KeyValue
 * whose key is an entity's full class name and whose value is the label shown. Tapping an item
 * opens DBActivity with that key, which must equal one of the class names DBActivity checks, or
 * only a header row appears there.
 */
package com.calvatia.physical.debugs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.physical.R;
import com.calvatia.physical.beans.KeyValue;
import com.calvatia.physical.room.entiy.DbAttendanceRecord;
import com.calvatia.physical.room.entiy.DbAttendanceType;
import com.calvatia.physical.room.entiy.DbClass;
import com.calvatia.physical.room.entiy.DbCourse;
import com.calvatia.physical.room.entiy.DbScoreConversion;
import com.calvatia.physical.room.entiy.DbStudent;
import com.calvatia.physical.room.entiy.DbStudentTestRecord;
import com.calvatia.physical.room.entiy.DbTeacher;
import com.calvatia.physical.room.entiy.DbTeacherClassMap;
import com.calvatia.physical.room.entiy.DbTestType;
import com.lorvelia.libbase.adapter.BaseAdapter;
import com.lorvelia.libbase.adapter.BaseViewHolder;
import com.lorvelia.libbase.ui.BaseActivity;

public class DBEntranceActivity extends BaseActivity {
	
	private RecyclerView mRecyclerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_db);
		mRecyclerView = findViewById(R.id.mContentRecycler);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
		
		MyAdapter myAdapter = new MyAdapter(mContext);
		// The key, not the displayed label, is passed on, since DBActivity loads data by class
		// name.
		myAdapter.setItemClickListener((holder,position,itemData) -> {
			DBActivity.gotoDBActivity(mContext,itemData.key);
		});
		
		// Items show in the order added, one per table that DBActivity can query.
		myAdapter.addData(new KeyValue<>(DbAttendanceRecord.class.getName(),"考勤记录表"));
		myAdapter.addData(new KeyValue<>(DbAttendanceType.class.getName(),"考勤类型表"));
		myAdapter.addData(new KeyValue<>(DbClass.class.getName(),"班级信息表"));
		myAdapter.addData(new KeyValue<>(DbCourse.class.getName(),"课程信息表"));
		myAdapter.addData(new KeyValue<>(DbScoreConversion.class.getName(),"规则转换表"));
		myAdapter.addData(new KeyValue<>(DbStudent.class.getName(),"学生数据表"));
		myAdapter.addData(new KeyValue<>(DbStudentTestRecord.class.getName(),"测试记录表"));
		myAdapter.addData(new KeyValue<>(DbTeacher.class.getName(),"教师表"));
		myAdapter.addData(new KeyValue<>(DbTeacherClassMap.class.getName(),"教师班级映射表"));
		myAdapter.addData(new KeyValue<>(DbTestType.class.getName(),"测试类型表"));
		
		mRecyclerView.setAdapter(myAdapter);
	}
	
	/**
	 * Binds only the label; the class name stays hidden in the key.
	 */
	private static class MyAdapter extends BaseAdapter<KeyValue<String>> {
		
		MyAdapter(Context context) {
			super(context);
		}
		
		@Override
		protected View onCreateItemView(ViewGroup parent,int viewType) {
			return inflateItemView(R.layout.item_db_child_2,parent);
		}
		
		@Override
		protected void onBindViewHolder2(BaseViewHolder holder,int position,KeyValue<String> itemData) {
			// Shows the human-readable table name.
			holder.setText(R.id.contentTv,itemData.value);
		}
	}
}
