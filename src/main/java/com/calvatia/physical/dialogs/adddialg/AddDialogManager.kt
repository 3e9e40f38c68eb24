package com.calvatia.physical.dialogs.adddialg

import androidx.fragment.app.FragmentManager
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
        // Picks the dialog by unitDetailType. 8 and 1 get AddThreeDialog, and the seven listed
        // values get AddTwoDialog. Any other value, including unknown ones, falls through to
        // AddOnlyDialog.
        return when (testType.unitDetailType) {
            8,
            1 -> AddThreeDialog(
                manager,
                student,
                testType,
                showAttitude
            )
            9,
            21,
            11,
            2,
            3,
            6,
            14 ->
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
