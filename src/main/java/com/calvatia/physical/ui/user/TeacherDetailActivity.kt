/*
 * Shows the logged-in teacher's name, gender, nation and employee number from AppData, using "--"
 * where a value is missing or unrecognised. No view model work is done; the base class gets a
 * plain BaseViewModel.
 */
package com.calvatia.physical.ui.user

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.calvatia.physical.AppData
import com.calvatia.physical.Constant
import com.calvatia.physical.R
import com.lorvelia.libbase.ui.BaseActivity
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel

class TeacherDetailActivity : BaseActivity<Any, BaseViewModel<Any>>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_detail)

        hideStatusBar()
        setStatusBarHeight(findViewById(R.id.mStatusBar))
        findViewById<View>(R.id.toolBarBackImage).setOnClickListener { finish() }

        // If no teacher is logged in, this throws IllegalAccessException and the screen cannot be
        // shown.
        val teacher = AppData.instance().loginTeacher ?: throw IllegalAccessException("违反设计原则")


        findViewById<TextView>(R.id.nameTv).text = teacher.teacherName
        // Only the two known gender constants map to a label; anything else, including null, shows
        // "--".
        findViewById<TextView>(R.id.genderTv).text = when (teacher.gender) {
            Constant.GENDER_MAN -> "男"
            Constant.GENDER_WOMAN -> "女"
            else -> "--"
        }

        // Null and empty are both treated as missing.
        if (TextUtils.isEmpty(teacher.mz)) {
            findViewById<TextView>(R.id.nationTv).text = "--"
        } else {
            findViewById<TextView>(R.id.nationTv).text = teacher.mz
        }
        findViewById<TextView>(R.id.employeeNumberTv).text = teacher.teacherId?:"--"
    }


}
