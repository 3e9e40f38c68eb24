/*
 * Picks the value-entry dialog for a test from its unit detail type: units split into three parts
 * get AddThreeDialog, units split into two parts get AddTwoDialog, and every other unit gets
 * AddOnlyDialog.
 */
package com.calvatia.physical.dialogs.adddialg

import androidx.fragment.app.FragmentManager
import com.calvatia.physical.Constant
import com.calvatia.physical.beans.base.Student
import com.calvatia.physical.beans.base.TestType

object AddDialogManager {
    @JvmStatic
    fun obtainDialog(
        manager: FragmentManager?,
        student: Student?,
        testType: TestType,
        showAttitude: Boolean
    ): BaseAddDialog {
        // The same manager, student, test type and showAttitude flag go to every dialog, so only
        // the unit decides the dialog. A unit constant missing from both lists falls through to
        // the single-value dialog.
        return when (testType.unitDetailType) {
            Constant.UNIT_MI_CM_MM,
            Constant.UNIT_MINUTE_SECOND_MILLI -> AddThreeDialog(
                manager,
                student,
                testType,
                showAttitude
            )
            Constant.UNIT_MI_CM,
            Constant.UNIT_MI_MM,
            Constant.UNIT_CM_MM,
            Constant.UNIT_MINUTE_SECOND,
            Constant.UNIT_MINUTE_MILLI,
            Constant.UNIT_SECOND_MILLI,
            Constant.UNIT_L_ML ->
                AddTwoDialog(
                    manager,
                    student,
                    testType,
                    showAttitude
                )
            else -> //单一个数据
                AddOnlyDialog(
                    manager,
                    student,
                    testType,
                    showAttitude
                )
        }
    }
}
