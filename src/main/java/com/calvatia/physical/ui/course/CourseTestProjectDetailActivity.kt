/*
 * Shows every student's result for one test project of a class's course, and lets the user enter a
 * new result by tapping a student's row. onCreate reads the class, course and test type from the
 * intent extras that gotoActivity packs, builds the header and list, and asks the view model to
 * load the rows. Results come back through onDataChange, which either refills the adapter or,
 * after a record insert, reloads the list. dataHasChange remembers that an insert happened, so
 * onDestroy can broadcast a global test-data-change event for this class and course.
 */
package com.calvatia.physical.ui.course

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.calvatia.physical.Constant
import com.calvatia.physical.EventCode
import com.calvatia.physical.R
import com.calvatia.physical.beans.base.ClassInfo
import com.calvatia.physical.beans.base.Course
import com.calvatia.physical.beans.base.OriginalData
import com.calvatia.physical.beans.base.Student
import com.calvatia.physical.beans.base.TestType
import com.calvatia.physical.convert
import com.calvatia.physical.dialogs.adddialg.AddDialogManager
import com.calvatia.physical.dialogs.adddialg.BaseAddDialog
import com.calvatia.physical.views.other.TextLinear
import com.calvatia.physical.views.other.TimeLinear
import com.calvatia.physical.vm.CourseTestProjectDetailVM
import com.lorvelia.libbase.adapter.BaseAdapter
import com.lorvelia.libbase.adapter.BaseViewHolder
import com.lorvelia.libbase.adapter.listeners.OnItemClickListener
import com.lorvelia.libbase.manaer.GlobalMessageManager
import com.lorvelia.libbase.ui.BaseActivity
import com.lorvelia.libbase.ui.core.Operation

class CourseTestProjectDetailActivity : BaseActivity<MutableList<CourseTestProjectDetailVM.ItemTestProject>, CourseTestProjectDetailVM>() {

    /**
     * Becomes true only after an INSERT_TEST_RECORD result and never goes back to false, so one
     * successful entry is enough for onDestroy to broadcast.
     */
    private var dataHasChange: Boolean = false
    /**
     * These three lateinit fields are assigned in onCreate before initView runs; reading them any
     * earlier throws.
     */
    private lateinit var classInfo: ClassInfo
    private lateinit var course: Course
    private lateinit var testType: TestType
    private lateinit var mAdapter: MyAdapter

    override fun onDataChange(
        data: MutableList<CourseTestProjectDetailVM.ItemTestProject>?,
        operation: Operation?
    ) {
        // Any non-empty message is toasted whatever the operation, and the loading dialog is
        // dismissed on every result, including the one opened while a record is being added.
        if (!TextUtils.isEmpty(operation?.msg)) {
            showLongToast(operation?.msg)
        }
        cancelLoadingDialog()

        // After an insert the incoming data is not shown; the list is reloaded with the same
        // course id, class id and test type used in initView.
        if (operation != null && operation.operation == CourseTestProjectDetailVM.INSERT_TEST_RECORD) {
            //重新拉取数据
            dataHasChange = true
            mViewModel.loadData(course.id, classInfo.id, testType)
        } else {
            // A null operation or any other operation replaces the whole adapter content with
            // data.
            mAdapter.notifyClearAllAndInsertData(data)
        }
    }

    override fun obtainVM(): CourseTestProjectDetailVM? {
        return CourseTestProjectDetailVM()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_test_project_detail)
        // The !! calls make the screen crash if it is started without these three parcelables;
        // gotoActivity puts them under the same keys.
        classInfo = intent.extras!!.getParcelable<ClassInfo>("classInfo")!!
        course = intent.extras!!.getParcelable<Course>("course")!!
        testType = intent.extras!!.getParcelable<TestType>("testType")!!
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.toolbarNav).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.mClassNameTv).apply {
            text = classInfo.name
        }

        findViewById<TextView>(R.id.toolbarTitle).apply {
            text = testType.projectName
        }

        findViewById<TextView>(R.id.mProjectNameTv).apply {
            text = testType.projectName
        }

        findViewById<TextView>(R.id.peopleCountTv).apply {
            text = "${classInfo.peopleCount}人"
        }

        findViewById<TextView>(R.id.manCountTv).apply {
            text = "${classInfo.manCount}人"
        }

        findViewById<TextView>(R.id.womanCountTv).apply {
            text = "${classInfo.womanCount}人"
        }

        findViewById<TimeLinear>(R.id.timeLinear).apply {
            setDateTime(course.startTime)
        }

        // The adapter is created here, before it is attached to the RecyclerView; tapping a row
        // opens the grade entry dialog for that row's student.
        mAdapter = MyAdapter(mContext).apply {
            setItemClickListener(object :
                OnItemClickListener<CourseTestProjectDetailVM.ItemTestProject> {
                override fun onClick(
                    holder: BaseViewHolder,
                    position: Int,
                    data: CourseTestProjectDetailVM.ItemTestProject?
                ) {
                    // A row without data shows a toast and opens no dialog.
                    if (data == null) {
                        ToastUtils.showLong("违法数据")
                        return
                    }

                    showAddTestGradeDialog(data, data.student)
                }
            })
        }
        // The adapter and the layout manager are set on the same RecyclerView through two separate
        // lookups.
        findViewById<RecyclerView>(R.id.mContentRv).apply {
            adapter = mAdapter
        }

        findViewById<RecyclerView>(R.id.mContentRv).apply {
            layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        }

        // First load; later reloads happen only from onDataChange after an insert.
        mViewModel.loadData(course.id, classInfo.id, testType)
    }

    override fun onDestroy() {
        // The event is sent before super.onDestroy, while classInfo and course are still
        // available.
        if (dataHasChange) {
            GlobalMessageManager.getInstance()
                .sendGlobalMessage(EventCode.obtainTestDataChangeEvent(classInfo.id, course.id))
        }
        super.onDestroy()
    }

    private class MyAdapter(context: Context) :
        BaseAdapter<CourseTestProjectDetailVM.ItemTestProject>(context) {
        override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
            // View types come from getItemViewType2: 1 is a tested row with level, score and rank,
            // 3 is a tested row that shows only the measured value, and any other value gets the
            // untested layout.
            if (viewType == 1) {//已经测试
                return inflateItemView(R.layout.item_course_test_project_detail_item_1, parent)
            } else if (viewType == 3) { //已经测试  数字
                return inflateItemView(R.layout.item_course_test_project_detail_item_3, parent)
            }

            //未测试
            return inflateItemView(R.layout.item_course_test_project_detail_item_2, parent)
        }

        override fun onBindViewHolder2(
            holder: BaseViewHolder,
            position: Int,
            data: CourseTestProjectDetailVM.ItemTestProject
        ) {
            // holder.itemType carries the same value that getItemViewType2 returned for this
            // position, so each branch only touches views that exist in its layout.
            if (holder.itemType == 1) { //已经测试
                holder.setText(R.id.mNameTv, data.student.name)
                    .setText(R.id.nickNameTv, "学号:" + data.student.id)
                    .setText(R.id.levelTv, "等级:" + Constant.levelToString(data.level))

                (holder.getView(R.id.originDataTv) as TextLinear).apply {
                    // Index 0 of the buildValue result is used as the displayed value and index 1
                    // as its unit name.
                    val result = OriginalData.buildValue(data.originalData)
                    setData(result[0])
                    setUnitName(result[1])
                }

                // Visibility is set in both branches because holders are recycled; a row with a
                // percent unit would otherwise leave the score block hidden for the next row bound
                // to that view.
                if (data.originalData?.unitType == Constant.UNIT_TYPE_PERCENT) {
                    holder.setVisibility(R.id.scoreLinear, false)
                }else{
                    holder.setVisibility(R.id.scoreLinear, true)
                }

                (holder.getView(R.id.scoreTv) as TextLinear).apply {
                    setData(data.score.convert())
                    setUnitName("分")
                    setDataTextSize(25f)
                }

                (holder.getView(R.id.rankTv) as TextLinear).apply {
                    setData(data.rank.toString())
                    setUnitName("名")
                    setDataTextSize(25f)
                }

            } else if (holder.itemType == 3) {
                //数字
                holder.setText(R.id.mNameTv, data.student.name)
                    .setText(R.id.nickNameTv, "学号:" + data.student.id)

                (holder.getView(R.id.dataTv) as TextLinear).apply {
                    val result = OriginalData.buildValue(data.originalData)
                    setUnitTextSize(25f)
                    setData(result[0])
                    setUnitName(result[1])
                }

                holder.setText(R.id.unitNameTv, "数值") //单位

            } else {
                //未测试
                holder.setText(R.id.mNameTv, data.student.name)
                    .setText(R.id.nickNameTv, "学号:" + data.student.id)

                // A null gender or any value other than GENDER_MAN gets the woman icon.
                if (data.student.gender != null && data.student.gender == Constant.GENDER_MAN) {
                    holder.setImage(R.id.genderImage, R.drawable.ic_gender_man)
                } else {
                    holder.setImage(R.id.genderImage, R.drawable.ic_gender_woman)
                }
            }
        }

        override fun getItemViewType2(position: Int): Int {
            // For example, a tested row with SCORE_STANDARD_WEIGHT gives 3, a tested row with any
            // other standard gives 1, and an untested row gives 2 whatever its standard.
            return if (mDataList[position].isTested) {
                if (mDataList[position].scoreStandard == Constant.SCORE_STANDARD_WEIGHT) {
                    3
                } else {
                    1
                }
            } else {
                2
            }
        }
    }

    private fun showAddTestGradeDialog(
        data: CourseTestProjectDetailVM.ItemTestProject,
        student: Student
    ) {
        if (data == null) {
            showLongToast("违法数据")
            return
        }

        // Only the skill standard keeps the grade returned by the dialog; the same flag is passed
        // to the dialog when it is obtained.
        val gradeFlag = testType.scoreStandard == Constant.SCORE_STANDARD_SKILL

        val dialog = AddDialogManager.obtainDialog(
            supportFragmentManager,
            student,
            testType,
            gradeFlag
        )
        dialog.setCallback(object : BaseAddDialog.OnResultCallback {
            override fun onResult(originalData: OriginalData?, grade: Float) {
                // A null result returns silently, while a result whose data is null counts as a
                // cancel and is toasted.
                if (originalData == null) {
                    return
                }

                //用户取消了
                if (originalData.data == null) {
                    showLongToast("操作已取消")
                    return
                }

                var grade = grade
                // For example, with a weight standard a dialog grade of 85 is replaced by -1f
                // before it is sent.
                if (!gradeFlag) {
                    grade = -1f
                }

                // This dialog is closed in onDataChange when the view model reports back.
                showLoadingDialog("数据录入中...")

                // The row's recordId and student are sent together with the screen's class, course
                // and project; scoreStandard!! throws if the test type has no standard.
                mViewModel.addTestRecord(
                    originalData,
                    data.recordId,
                    data.student,
                    classInfo.id,
                    course,
                    testType.projectId,
                    testType.scoreStandard!!,
                    grade
                )
            }
        })
        dialog.show(supportFragmentManager, "addTest")
    }

    companion object {
        /**
         * Packs the three parcelables under the keys that onCreate reads back, so all three must
         * be passed for the screen to start.
         */
        fun gotoActivity(
            context: Context,
            course: Course,
            classInfo: ClassInfo,
            testType: TestType
        ) {
            val bundle = Bundle()
            bundle.putParcelable("classInfo", classInfo)
            bundle.putParcelable("course", course)
            bundle.putParcelable("testType", testType)
            context.startActivity(
                Intent(
                    context,
                    CourseTestProjectDetailActivity::class.java
                ).apply {
                    putExtras(bundle)
                })
        }
    }
}
