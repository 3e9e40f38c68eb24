/*
 * Shows one class's header counts and its student list. gotoActivity packs the ClassInfo into the
 * intent, and onCreate reads it back before initView fills the header and wires up the list.
 * loadData then reads that class's students on an IO thread and passes them to the adapter on the
 * main thread. Tapping a row opens that student's detail screen.
 */
package com.calvatia.physical.ui.query

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.calvatia.physical.Constant
import com.calvatia.physical.R
import com.calvatia.physical.beans.base.ClassInfo
import com.calvatia.physical.beans.base.Student
import com.calvatia.physical.room.DbUtil
import com.calvatia.physical.ui.user.StudentDetailActivity
import com.lorvelia.libbase.adapter.BaseAdapter
import com.lorvelia.libbase.adapter.BaseViewHolder
import com.lorvelia.libbase.adapter.listeners.OnItemClickListener
import com.lorvelia.libbase.manaer.ImageLoader
import com.lorvelia.libbase.ui.BaseActivity
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_class_student_list.*

class ClassStudentListActivity : BaseActivity<Any?,BaseViewModel<Any?>>() {

    // Assigned in onCreate from the intent extra before initView runs, so initView and loadData
    // can rely on it.
    private lateinit var classInfo: ClassInfo

    private lateinit var mAdapter: MyAdapter
    companion object {
        fun gotoActivity(context: Context,classInfo : ClassInfo) {
            val intent = Intent(context, ClassStudentListActivity::class.java)
            // The "classInfo" key must match the one read back in onCreate.
            intent.putExtra("classInfo",classInfo)
            context.startActivity(intent)
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_student_list)

        // The !! throws if the activity was started without a "classInfo" extra, which can happen
        // when it is not opened through gotoActivity.
        classInfo = intent.getParcelableExtra<ClassInfo>("classInfo")!!
        initView()
    }

    private fun initView(){
        toolbarNav.setOnClickListener(View.OnClickListener { finish() })
        mClassNameTv.text = classInfo.name
        peopleCountTv.text = "${classInfo.peopleCount}人"
        manCountTv.text = "${classInfo.manCount}人"
        womanCountTv.text = "${classInfo.womanCount}人"

        mAdapter = MyAdapter(mContext)
        mAdapter.setItemClickListener(object : OnItemClickListener<Student> {
            override fun onClick(holder: BaseViewHolder, position: Int, data: Student?) {
                // A null row item shows a toast instead of opening the detail screen.
                if (data == null) showLongToast("学生数据为空")
                else StudentDetailActivity.gotoActivity(mContext,data)
            }
        })
        mContentRv.adapter = mAdapter
        mContentRv.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)

        loadData()
    }

    @SuppressLint("CheckResult")
    private fun loadData(){
        // Emits once, with a list built from the values of the map returned for this class id; the
        // map keys are dropped, and row order follows the map's iteration order.
        Observable.create(ObservableOnSubscribe<List<Student>> {
            it.onNext(DbUtil.getClassStudentMap(classInfo.id).values.toMutableList())
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                // Runs on the main thread and replaces everything the adapter held with the new
                // list.
                mAdapter.notifyClearAllAndInsertData(it)
            })
    }


    private class MyAdapter(context: Context) : BaseAdapter<Student>(context){
        override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
            return inflateItemView(R.layout.item_class_student_list, parent)
        }

        override fun onBindViewHolder2(holder: BaseViewHolder, position: Int, data: Student) {
            holder.setText(R.id.userNameTv,data.name).setText(R.id.userIdTv,"学号:${data.id}")
                .setText(R.id.genderTv,if (data.gender == Constant.GENDER_MAN) "男" else "女")
            // The cast throws if the iconIv view in item_class_student_list is not an ImageView.
            ImageLoader.loadImage(mContext,data.headImage,holder.getView(R.id.iconIv) as ImageView,R.drawable.ic_head)
        }
    }
}
