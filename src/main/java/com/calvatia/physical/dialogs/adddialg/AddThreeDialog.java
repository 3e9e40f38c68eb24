/*
 * Enters a value in three parts, either minutes/seconds/milliseconds or
 * metres/centimetres/millimetres. It uses three AddChildView rows linked into one chain, so typing
 * and deleting flow across them. The shared OnViewCallback keeps currentChildView pointed at the
 * row that should receive the next key, and handleInputValue and handleDelete forward to that row.
 * obtainResult reads each row's integer and combines them into milliseconds or millimetres.
 */
package com.calvatia.physical.dialogs.adddialg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.ToastUtils;
import com.calvatia.physical.Constant;
import com.calvatia.physical.R;
import com.calvatia.physical.beans.base.Student;
import com.calvatia.physical.beans.base.TestType;
import com.calvatia.physical.beans.base.UnitCount;

/**
 * 用于添加三位数字的类
 * 三个输入框的
 * 一般是用于输入 分、秒、毫秒 或者  米、厘米、毫米
 */
public class AddThreeDialog extends BaseAddDialog {

    private TextView negativeTv;
    /**
     * Sign toggle, applied to all three parts in obtainResult.
     */
    private boolean currentIsNegativeNumber = false;
    private AddChildView childView1;
    private AddChildView childView2;
    private AddChildView childView3;
    private AddChildView currentChildView; // 当前正在操作的childView对象

    AddThreeDialog(FragmentManager fragmentManager, Student student, TestType TestType, boolean memberItem) {
        super(fragmentManager, student, TestType, memberItem);
    }

    @Override
    protected void obtainUnitView(LayoutInflater inflater, ViewGroup container, int inTeam) {
        // Only the two three-part formats are accepted; anything else throws before inflating.
        checkSupport();
        View root = inflater.inflate(R.layout.dialog_child_three, container, true);
        childView1 = root.findViewById(R.id.childLine1);
        childView2 = root.findViewById(R.id.childLine2);
        childView3 = root.findViewById(R.id.childLine3);
        negativeTv = root.findViewById(R.id.negativeTv);
        // Links run 1→2→3 forward and 3→2→1 back. Row 1 has no previous row and row 3 has no next
        // row, so deleting stops at the first box and typing past the end overwrites the last box.
        childView1.setNextView(childView2);
        childView2.setNextView(childView3);
        childView3.setLastView(childView2);
        childView2.setLastView(childView1);
        setUnitStyle();
        if (mTestType.getAllowNegativeNumber()) {
            negativeTv.setVisibility(View.VISIBLE);
            negativeTv.setOnClickListener(v -> {
                currentIsNegativeNumber = !currentIsNegativeNumber;
                negativeTv.setText(currentIsNegativeNumber ? "—" : "+");
            });
            negativeTv.setText(currentIsNegativeNumber ? "—" : "+");
        } else {
            negativeTv.setVisibility(View.GONE);
        }

        // Both callbacks move the target row; a touch also calls removeAttitudeFocus, as the
        // single-box dialog does.
        AddChildView.OnViewCallback callback = new AddChildView.OnViewCallback() {
            @Override
            public void onSaveNode(AddChildView view) {
                currentChildView = view;
            }

            @Override
            public void onViewTouch(AddChildView view) {
                currentChildView = view;
                removeAttitudeFocus();
            }
        };
        childView1.setCallback(callback);
        childView2.setCallback(callback);
        childView3.setCallback(callback);
        // Typing starts in the first visible box of row 1.
        currentChildView = childView1;
        currentChildView.requestFirstFocus();
    }

    @Override
    protected float obtainResult() {
        int part1 = childView1.getValue();
        int part2 = childView2.getValue();
        int part3 = childView3.getValue();
        // Negating every part keeps the combined value negative as a whole.
        if (currentIsNegativeNumber) {
            part1 *= -1;
            part2 *= -1;
            part3 *= -1;
        }
        // Example: 1 min 23 s 450 ms gives 60000 + 23000 + 450 = 83450, and 1 m 25 cm 3 mm gives
        // 1000 + 250 + 3 = 1253.
        int logPartInt = 0;
        switch (mTestType.getUnitDetailType()) {
            case Constant.UNIT_MINUTE_SECOND_MILLI:// 分秒毫秒格式
                logPartInt = part1 * 60 * 1000 + part2 * 1000 + part3;
                break;
            case Constant.UNIT_MI_CM_MM:// 米厘米毫米格式
                logPartInt = part1 * 1000 + part2 * 10 + part3;
                break;
        }
        return logPartInt;
    }

    @Override
    protected boolean handleInputValue(String text) {
        // Row values are whole numbers, so a decimal point is refused here.
        if (".".equals(text)) {
            ToastUtils.showLong("当前位置不能输入小数点");
            return false;
        }
        currentChildView.input(text);
        return true;
    }

    @Override
    protected void handleDelete() {
        currentChildView.delete();
    }

    private void checkSupport() {
        int unitDetailType = mTestType.getUnitDetailType();
        switch (unitDetailType) {
            case Constant.UNIT_MINUTE_SECOND_MILLI:// 分秒毫秒格式
            case Constant.UNIT_MI_CM_MM:
                break;
            default:
                throw new IllegalAccessError("该类不支持其它方式");
        }
    }

    private void setUnitStyle() {
        int unitDetailType = mTestType.getUnitDetailType();
        UnitCount unitCount = mTestType.getUnitCount();
        // Each row shows as many low-order boxes as its UnitCount part allows; a count of 2, for
        // example, leaves only the boxes weighted 10 and 1.
        childView1.setShowCount(unitCount.unitPart1Count);
        childView2.setShowCount(unitCount.unitPart2Count);
        childView3.setShowCount(unitCount.unitPart3Count);
        switch (unitDetailType) {
            case Constant.UNIT_MINUTE_SECOND_MILLI: {// 分秒毫秒格式
                childView1.setUnitName("分");
                childView2.setUnitName("秒");
                childView3.setUnitName("毫秒");
                break;
            }
            case Constant.UNIT_MI_CM_MM: { // 米厘米毫米格式
                childView1.setUnitName("米");
                childView2.setUnitName("厘米");
                childView3.setUnitName("毫米");
                break;
            }
        }
    }

}
