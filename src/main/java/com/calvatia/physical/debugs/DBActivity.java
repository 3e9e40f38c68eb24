/*
 * Lists every row of one database table for debugging, using the entity class name passed in the
 * launching Intent. On a background thread, loadData reads that class's public field names as a
 * header row, runs the matching table query and turns each record into a row of strings via
 * getAllData. The rows go to MyAdapter on the main thread. Each row is drawn as a horizontal list
 * of cells by ChildAdapter.
 */
package com.calvatia.physical.debugs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.physical.R;
import com.calvatia.physical.room.AppDataBase;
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
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBActivity extends BaseActivity<Object, BaseViewModel<Object>> {
	
	/**
	 * Created in onCreate before loadData runs, so the subscriber that fills it always finds it
	 * set.
	 */
	private MyAdapter mAdapter;
	
	public static void gotoDBActivity(Context context, String className) {
		Intent intent = new Intent(context, DBActivity.class);
		// Needed so the screen can also be opened from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("className",className);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_db);
		RecyclerView mRecyclerView = findViewById(R.id.mContentRecycler);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
		mAdapter = new MyAdapter(mContext);
		mRecyclerView.setAdapter(mAdapter);
		
		// Without the extra, loadData returns at once and the list stays empty.
		loadData(getIntent().getStringExtra("className"));
	}
	
	private void loadData(String className) {
		if (className == null) {
			return;
		}
		
		// Work runs on the io scheduler and the result arrives on the main thread. Any exception,
		// such as an unknown class name in Class.forName or a failed query, becomes an empty list,
		// which clears the adapter rather than crashing.
		Observable.create(emitter -> {
			List<List<String>> allData = new ArrayList<>();
			// 先遍历获取Field
			Field[] fields = Class.forName(className).getFields();
			// getFields yields only public fields, inherited ones included. This list fixes the
			// column order for the header, and getAllData walks the same list, so every data row
			// lines up with it.
			List<String> keys = new ArrayList<>();
			if (fields != null && fields.length > 0) {
				for (Field field : fields) {
					keys.add(field.getName());
				}
			}
			// The header is always row 0, even when the table has no records.
			allData.add(keys);
			
			// 数据
			if (className.equals(DbAttendanceRecord.class.getName())) {
				List<DbAttendanceRecord> temp = AppDataBase.instance().queryDao().queryAllAttendanceRecord();
				allData.addAll(getAllData(keys,DbAttendanceRecord.class,convertList(temp)));
			}
			if (className.equals(DbAttendanceType.class.getName())) {
				List<DbAttendanceType> temp = AppDataBase.instance().queryDao().queryAllAttendanceType();
				allData.addAll(getAllData(keys,DbAttendanceType.class,convertList(temp)));
			}
			if (className.equals(DbClass.class.getName())) {
				List<DbClass> temp = AppDataBase.instance().queryDao().queryAllClassInfo();
				allData.addAll(getAllData(keys,DbClass.class,convertList(temp)));
			}
			if (className.equals(DbCourse.class.getName())) {
				List<DbCourse> temp = AppDataBase.instance().queryDao().queryAllCourse();
				allData.addAll(getAllData(keys,DbCourse.class,convertList(temp)));
			}
			if (className.equals(DbScoreConversion.class.getName())) {
				List<DbScoreConversion> temp = AppDataBase.instance().queryDao().queryScoreConversion();
				allData.addAll(getAllData(keys,DbScoreConversion.class,convertList(temp)));
			}
			if (className.equals(DbStudent.class.getName())) {
				List<DbStudent> temp = AppDataBase.instance().queryDao().queryAllStudent();
				allData.addAll(getAllData(keys,DbStudent.class,convertList(temp)));
			}
			if (className.equals(DbStudentTestRecord.class.getName())) {
				List<DbStudentTestRecord> temp = AppDataBase.instance().queryDao().queryAllTestRecord();
				allData.addAll(getAllData(keys,DbStudentTestRecord.class,convertList(temp)));
			}
			if (className.equals(DbTeacher.class.getName())) {
				List<DbTeacher> temp = AppDataBase.instance().queryDao().queryAllTeacher();
				allData.addAll(getAllData(keys,DbTeacher.class,convertList(temp)));
			}
			if (className.equals(DbTeacherClassMap.class.getName())) {
				List<DbTeacherClassMap> temp = AppDataBase.instance().queryDao().queryAllTeacherClassMap();
				allData.addAll(getAllData(keys,DbTeacherClassMap.class,convertList(temp)));
			}
			if (className.equals(DbTestType.class.getName())) {
				List<DbTestType> temp = AppDataBase.instance().queryDao().queryAllTestType();
				allData.addAll(getAllData(keys,DbTestType.class,convertList(temp)));
			}
			
			
			emitter.onNext(allData);
		}).onErrorReturn(throwable -> new ArrayList<>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(objects -> mAdapter.notifyClearAllAndInsertData((List<List<String>>) objects));
	}
	
	/**
	 * Builds one row of strings per record. A null value is added as a blank, so each row keeps
	 * the header's length and order.
	 */
	private List<List<String>> getAllData(List<String> fields,Class<?> clz,List<Object> datas) {
		List<List<String>> temp = new ArrayList<>();
		// An empty or null table adds no rows.
		if (datas == null || datas.isEmpty()) return temp;
		
		// Fields are looked up once per column, not once per record.
		Map<String,Field> keyFieldMap = new HashMap<>();
		try {
			for (String field : fields) {
				keyFieldMap.put(field,clz.getField(field));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return temp;
		}
		
		
		try {
			for (Object data : datas) {
				List<String> items = new ArrayList<>();
				for (String key : fields) {
					Field field = keyFieldMap.get(key);
					if (field == null) {
						continue;
					}
					Object target = field.get(data);
					if (target == null) {
						items.add("");
						continue;
					}
					items.add(target.toString());
				}
				
				temp.add(items);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return temp;
	}
	
	// 泛型不变，List<T> 不能直接当作 List<Object> 传入，故复制一份
	private static <T> List<Object> convertList(List<T> from) {
		// Always returns a new mutable list, never null, so getAllData gets a usable list.
		if (from == null || from.isEmpty()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(from);
	}
	
	
	/**
	 * Each item is one table row, and the row view holds its own horizontal RecyclerView of cells.
	 */
	private static class MyAdapter extends BaseAdapter<List<String>> {
		public MyAdapter(Context context) {
			super(context);
		}
		
		@Override
		protected View onCreateItemView(ViewGroup parent,int viewType) {
			return inflateItemView(R.layout.item_db,parent);
		}
		
		@Override
		protected void onBindViewHolder2(BaseViewHolder holder,int position,List<String> itemData) {
			RecyclerView mChildRecyclerView = holder.getView(R.id.mChildRecyclerView);
			// Recycled row views keep their child adapter and layout manager, so these are created
			// only the first time a view is bound.
			if (!(mChildRecyclerView.getAdapter() instanceof ChildAdapter)) {
				mChildRecyclerView.setAdapter(new ChildAdapter(mContext));
			}
			if (!(mChildRecyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
				mChildRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
			}
			((ChildAdapter) mChildRecyclerView.getAdapter()).clearData();
			((ChildAdapter) mChildRecyclerView.getAdapter()).addDataForList(itemData);
			// The child list was cleared and refilled just above, so it has to redraw fully to
			// show the new row's cells.
			mChildRecyclerView.getAdapter().notifyDataSetChanged();
			
			// Rows alternate background to ease reading: position 0, the header, gets the opaque
			// grey, position 1 the translucent white, and so on.
			if (position % 2 == 0) {
				mChildRecyclerView.setBackgroundColor(0xFFCCCCCC);
			} else {
				mChildRecyclerView.setBackgroundColor(0x3DFFFFFF);
			}
		}
	}
	
	/**
	 * Shows one string per cell, in the order of the row list.
	 */
	private static class ChildAdapter extends BaseAdapter<String> {
		
		public ChildAdapter(Context context) {
			super(context);
		}
		
		@Override
		protected View onCreateItemView(ViewGroup parent,int viewType) {
			return inflateItemView(R.layout.item_db_child,parent);
		}
		
		@Override
		protected void onBindViewHolder2(BaseViewHolder holder,int position,String itemData) {
			holder.setText(R.id.contentTv,itemData);
		}
	}
}
