/*
 * Collects one measurement as two whole-number fields, such as metres plus centimetres or minutes
 * plus seconds, and combines them into one value in the smaller unit. obtainUnitView checks the
 * detail type and inflates both child rows. It links the rows to each other and to a shared
 * callback, then picks the row that gets keypad input first. Keypad digits from the base dialog go
 * through handleInputValue into whichever row currentChildView holds. obtainResult later applies
 * the optional sign toggle and combines both rows.
 */
package com.calvatia.physical.dialogs.adddialg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.ToastUtils;
import com.calvatia.physical.R;
import com.calvatia.physical.beans.base.Student;
import com.calvatia.physical.beans.base.TestType;
import com.calvatia.physical.beans.base.UnitCount;

/**
 * 两个框
 */
public class AddTwoDialog extends BaseAddDialog {

    /**
     * Sign toggle shared by both rows; when true, both values are negated before unit scaling.
     */
    private boolean currentIsNegativeNumber = false;
    private TextView negativeTv;

    private AddChildView childLL1;
    private AddChildView childLL2;


    /**
     * Row that receives keypad digits and deletes; setVisibilityStatus sets it first, then the
     * rows' save and touch callbacks change it.
     */
    private AddChildView currentChildView;


    AddTwoDialog(FragmentManager fragmentManager, Student student, TestType testType, boolean showAttitude) {
        super(fragmentManager, student, testType, showAttitude);
    }

    @Override
    protected void obtainUnitView(LayoutInflater inflater, ViewGroup parent, final int unitType) {
        // Throws before any inflation when the detail type is not one of the seven pairs this
        // dialog can label and scale.
        checkSupport();
        UnitCount unitCount = mTestType.getUnitCount();

        // At least one of the two rows must show digits; with both counts at zero there would be
        // nothing to type into.
        if (unitCount.unitPart2Count <= 0 && unitCount.unitPart3Count <= 0) {
            throw new IllegalAccessError("不能都为0");
        }

        View childView = inflater.inflate(R.layout.dialog_child_two, parent, true);

        childLL1 = childView.findViewById(R.id.childLine1);
        childLL2 = childView.findViewById(R.id.childLine2);

        negativeTv = childView.findViewById(R.id.negativeTv);

        // Links the rows so each can pass focus to the other.
        childLL1.setNextView(childLL2);
        childLL2.setLastView(childLL1);

        AddChildView.OnViewCallback callback = new AddChildView.OnViewCallback() {
            @Override
            public void onSaveNode(AddChildView currentView) {
                // Follows whichever row reports itself current, so later keys land there.
                currentChildView = currentView;
            }

            @Override
            public void onViewTouch(AddChildView currentView) {
                currentChildView = currentView;
                // Touching a row takes keypad input back from the attitude field, whose reference
                // the base class clears here.
                removeAttitudeFocus();
            }
        };

        childLL1.setCallback(callback);
        childLL2.setCallback(callback);

        if (mTestType.getAllowNegativeNumber()) {
            negativeTv.setVisibility(View.VISIBLE);
            // Each tap flips the sign and redraws the symbol; the line after this block sets the
            // starting symbol.
            negativeTv.setOnClickListener(v -> {
                currentIsNegativeNumber = !currentIsNegativeNumber;
                negativeTv.setText(currentIsNegativeNumber ? "—" : "+");
            });
            negativeTv.setText(currentIsNegativeNumber ? "—" : "+");
        } else {
            negativeTv.setVisibility(View.GONE);
        }

        setUnitNameTv();
        // Must run before the next line, because it is what first assigns currentChildView.
        setVisibilityStatus();

        currentChildView.requestFirstFocus();
    }

    @Override
    protected float obtainResult() {
        int value1 = childLL1.getValue();
        int value2 = childLL2.getValue();


        // The sign is applied to the raw row values, so for detail type 9 an input of 2 and 35
        // with the toggle on gives -2000 + -350 = -2350.
        if (currentIsNegativeNumber) {
            value1 *= -1;
            value2 *= -1;
        }

        // Scales the first row, and for some types the second, into one shared small unit: detail
        // type 2 with 1 and 30 gives 60000 + 30000 = 90000 milliseconds, and type 11 with 12 and 4
        // gives 124 millimetres.
        int detailUnitType = mTestType.getUnitDetailType();
        if (detailUnitType == 9) {
            // 米 + 厘米
            value1 *= 1000;
            value2 *= 10;
        } else if (detailUnitType == 21) {
            // 米 + 毫米
            value1 *= 1000;
        } else if (detailUnitType == 11) {
            // 厘米 + 毫米
            value1 *= 10;
        } else if (detailUnitType == 2) {
            // 分 + 秒
            value1 *= 60000;
            value2 *= 1000;
        } else if (detailUnitType == 3) {
            // 分 + 毫秒
            value1 *= 60000;
        } else if (detailUnitType == 6 || detailUnitType == 14) {
            // 秒 + 毫秒 / 升 + 毫升
            value1 *= 1000;
        } else {
            // Not reached for types accepted by checkSupport, which rejects the same set when the
            // view is inflated.
            return 0.0f;
        }
        return value1 + value2;
    }


    /**
     * 当前位置不支持小数点输入
     */
    @Override
    protected boolean handleInputValue(String number) {
        // Both rows hold whole numbers only, so the point key is refused and, by returning false,
        // does not mark the dialog as having input.
        if (POINT.equals(number)) {
            ToastUtils.showLong("当前位置不能输入小数点");
            return false;
        }

        currentChildView.input(number);
        return true;
    }

    @Override
    protected void handleDelete() {
        // Guards deletes that arrive before any row has been chosen.
        if (currentChildView != null) {
            currentChildView.delete();
        }
    }

    /**
     * The empty branches only list the accepted detail types; anything else throws.
     */
    private void checkSupport() {
        int detailType = mTestType.getUnitDetailType();
        if (detailType == 9) {
        } else if (detailType == 21) {
        } else if (detailType == 6) {
        } else if (detailType == 14) {
        } else if (detailType == 2) {
        } else if (detailType == 3) {
        } else if (detailType == 11) {
        } else {
            throw new IllegalAccessError("该类型弹窗不支持该类型弹窗");
        }
    }

    /**
     * Labels each row with its unit; every type accepted by checkSupport has a pair here.
     */
    private void setUnitNameTv() {
        int detailUnitType = mTestType.getUnitDetailType();
        if (detailUnitType == 9) {
            childLL1.setUnitName("米");
            childLL2.setUnitName("厘米");
            return;
        } else if (detailUnitType == 21) {
            childLL1.setUnitName("米");
            childLL2.setUnitName("毫米");
            return;
        } else if (detailUnitType == 11) {
            childLL1.setUnitName("厘米");
            childLL2.setUnitName("毫米");
            return;
        }

        if (detailUnitType == 2) {
            childLL1.setUnitName("分");
            childLL2.setUnitName("秒");
        }

        if (detailUnitType == 3) {
            childLL1.setUnitName("分");
            childLL2.setUnitName("毫秒");
        }

        if (detailUnitType == 6) {
            childLL1.setUnitName("秒");
            childLL2.setUnitName("毫秒");
            return;
        }

        if (detailUnitType == 14) {
            childLL1.setUnitName("升");
            childLL2.setUnitName("毫升");
            return;
        }
    }


    /**
     * Takes each row's digit count from the unit count and makes the first row current when it
     * shows at least one digit, otherwise the second.
     */
    private void setVisibilityStatus() {
        UnitCount unitCount = mTestType.getUnitCount();
        int firstInt = unitCount.unitPart2Count;
        int secondInt = unitCount.unitPart3Count;

        childLL1.setShowCount(firstInt);
        childLL2.setShowCount(secondInt);

        if (firstInt >= 1) {
            currentChildView = childLL1;
        } else {
            currentChildView = childLL2;
        }
    }
}
