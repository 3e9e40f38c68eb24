/*
 * Handles test items entered as a single number with one unit, such as kilograms, counts, scores
 * or a length, and converts the value to a common base unit on submission. obtainUnitView first
 * checks the unit type, then inflates the box, labels it and sets its character limits. Typed
 * characters then arrive through handleInputValue and handleDelete, which edit mCurrentEditText at
 * its cursor. obtainResult parses the text, applies the sign toggle and scales the value.
 * resultIsLegally checks the range for the unit and colours the box to match.
 */
package com.calvatia.physical.dialogs.adddialg;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.ToastUtils;
import com.calvatia.physical.Constant;
import com.calvatia.physical.R;
import com.calvatia.physical.beans.base.Student;
import com.calvatia.physical.beans.base.TestType;

/**
 * 用于处理接受分值这样的类型
 */
public class AddOnlyDialog extends BaseAddDialog {

    /**
     * Sign set by the negativeTv toggle and applied in obtainResult, not written into the text.
     */
    private boolean currentIsNegativeNumber = false;
    private EditText inputET;
    private TextView negativeTv;
    /**
     * Box that handleInputValue and handleDelete edit; in this dialog it is inputET once the view
     * is built.
     */
    protected EditText mCurrentEditText;

    AddOnlyDialog(FragmentManager fragmentManager, Student student, TestType TestType, boolean memberItem) {
        super(fragmentManager, student, TestType, memberItem);
    }

    @Override
    protected void obtainUnitView(LayoutInflater inflater, ViewGroup container, int inTeam) {
        // Unsupported unit types throw IllegalAccessError before anything is inflated.
        checkSupportType();
        View root = inflater.inflate(R.layout.dialog_child_only, container, true);
        inputET = root.findViewById(R.id.normalET);
        TextView unitTv = root.findViewById(R.id.unitNameTv);
        negativeTv = root.findViewById(R.id.negativeTv);
        setUnitName(unitTv, mTestType.getUnitDetailType());
        // The toggle exists only for items that allow negatives, and it starts at '+'.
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
        setInputStyle(inputET, mTestType.getUnitDetailType());
        // Tapping makes the box current; returning false lets the EditText handle the touch as
        // usual.
        View.OnTouchListener itemClickListener = (v, event) -> {
            mCurrentEditText = (EditText) v;
            removeAttitudeFocus();
            handleFocus(mCurrentEditText);
            return false;
        };
        inputET.setOnTouchListener(itemClickListener);
        inputET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Live check only for score-type items: a value above 100 shows a toast and turns
                // the text red, and dropping back to 100 or below restores the normal colour.
                if (mTestType.getUnitType() != Constant.UNIT_TYPE_PERCENT) {
                    return;
                }
                if (parseFloat(s) > 100) {
                    ToastUtils.showLong("分值最多100");
                    inputET.setTextColor(getColor(R.color.red500));
                } else {
                    inputET.setTextColor(getColor(R.color.mainColor));
                }
            }
        });
        // Focus starts in the single box, so typing works without a tap.
        mCurrentEditText = inputET;
        handleFocus(mCurrentEditText);
    }


    @Override
    protected float obtainResult() {
        // Example: 1.5 typed for metres gives 1500; with the toggle on, it gives -1500.
        float result = parseFloat(inputET.getText());
        if (currentIsNegativeNumber) {
            result *= -1;
        }
        int unitDetailType = mTestType.getUnitDetailType();
        // Larger units are scaled to the unit of their small counterpart, which is left as typed.
        // Litres and metres are multiplied by 1000 into millilitres and millimetres, and
        // centimetres by 10 into millimetres. Minutes are multiplied by 60000 and seconds by 1000
        // into milliseconds. Example: 2 minutes becomes 120000. Types without a case, such as
        // UNIT_VALUE, pass through unchanged.
        switch (unitDetailType) {
            case Constant.UNIT_WEIGHT://千克
            case Constant.UNIT_BMI://BMI
            case Constant.UNIT_COUNT://次
            case Constant.UNIT_PERCENT://分
            case Constant.UNIT_MM://毫米
            case Constant.UNIT_ML://毫升
            case Constant.UNIT_MILLISECOND://毫秒
                break;
            case Constant.UNIT_L:// 升
            case Constant.UNIT_MI://米
                result *= 1000f;
                break;
            case Constant.UNIT_CM:// 厘米
                result *= 10f;
                break;
            case Constant.UNIT_MINUTE://分
                result *= 60000f;
                break;
            case Constant.UNIT_SECOND://秒
                result *= 1000f;
                break;
        }
        return result;
    }

    @Override
    protected boolean resultIsLegally(float mResult) {
        // Weight and BMI must be above 0, and scores must lie within 0 to 100 inclusive. Any other
        // type must be at least 0 unless the item allows negatives, in which case every value
        // passes.
        boolean isLegal = true;
        int type = mTestType.getUnitDetailType();
        switch (type) {
            case Constant.UNIT_BMI: // BMI 正数
                isLegal = mResult > 0;
                break;
            case Constant.UNIT_WEIGHT: // 千克 正数
                isLegal = mResult > 0;
                break;
            case Constant.UNIT_PERCENT: // 评分 0-100
                isLegal = mResult <= 100 && mResult >= 0;
                break;
            default:
                // 普通项目非负;特殊项目需要在case中针对处理
                if (!mTestType.getAllowNegativeNumber()) {
                    isLegal = mResult >= 0;
                }
        }
        // Colour the box to match the verdict, so an earlier red mark is cleared once the value
        // becomes legal.
        if (isLegal) {
            inputET.setTextColor(getColor(R.color.mainColor));
        } else {
            ToastUtils.showShort("非法数据");
            inputET.setTextColor(getColor(R.color.red500));
        }
        return isLegal;
    }

    @Override
    protected boolean handleInputValue(String text) {
        int unitDetailType = mTestType.getUnitDetailType();
        // A decimal point is refused for counts, which must be whole.
        if (".".equals(text) && unitDetailType == Constant.UNIT_COUNT) {
            ToastUtils.showLong("当前只能输入整数");
            return false;
        }
        // Insert at the cursor, replace a selected range, or append when the box reports no
        // selection with both ends at -1.
        int start = mCurrentEditText.getSelectionStart();
        int end = mCurrentEditText.getSelectionEnd();
        if (start < 0 && end < 0) {
            mCurrentEditText.append(text);
        } else if (start == end) {
            mCurrentEditText.getText().insert(start, text);
        } else {
            mCurrentEditText.getText().replace(start, end, text);
        }
        return true;
    }

    @Override
    protected void handleDelete() {
        if (mCurrentEditText == null) {
            return;
        }
        // Nothing to delete in an empty box.
        Editable rawText = mCurrentEditText.getText();
        if (rawText == null || rawText.length() <= 0) {
            return;
        }
        // Acts like backspace: the character before the cursor goes, or the selected range. With
        // no selection the last character is removed, with only one end valid the character at
        // that end goes, and a cursor at position 0 deletes nothing. Example: '12.5' with the
        // cursor at 3 removes '.', leaving '125'.
        int start = mCurrentEditText.getSelectionStart();
        int end = mCurrentEditText.getSelectionEnd();
        if (start < 0 && end < 0) {
            int index = rawText.length();
            rawText.delete(index - 1, index);
        } else if (start < 0) {
            rawText.delete(end, end + 1);
        } else if (end < 0) {
            rawText.delete(start, start + 1);
        } else if (start == end) {
            if (start <= 0) {
                return;
            }
            rawText.delete(start - 1, start);
        } else {
            rawText.delete(start, end);
        }
    }

    /**
     * TODO
     * 减少类型检测耦合！
     */
    private void checkSupportType() {
        // Lists every detail type this dialog can label and scale. Anything else fails with an
        // Error rather than an Exception, so an ordinary catch (Exception) block will not stop it.
        int unitDetailType = mTestType.getUnitDetailType();
        switch (unitDetailType) {
            case Constant.UNIT_BMI:// BMI
            case Constant.UNIT_WEIGHT:// 千克
            case Constant.UNIT_VALUE:
            case Constant.UNIT_COUNT://次
            case Constant.UNIT_PERCENT://分
            case Constant.UNIT_ML://毫升
            case Constant.UNIT_L://升
            case Constant.UNIT_MM://毫米
            case Constant.UNIT_CM:// 厘米
            case Constant.UNIT_MI://米
            case Constant.UNIT_MINUTE://分
            case Constant.UNIT_SECOND://秒
            case Constant.UNIT_MILLISECOND://毫秒
                break;
            default:
                throw new IllegalAccessError("不支持该参数");
        }
    }

    private void setUnitName(TextView unitTv, int unitDetailType) {
        // Unit label shown next to the box; types without a case, such as UNIT_VALUE, get an empty
        // label.
        switch (unitDetailType) {
            case Constant.UNIT_WEIGHT:
                unitTv.setText("千克");
                break;
            case Constant.UNIT_BMI:
                unitTv.setText("BMI");
                break;
            case Constant.UNIT_COUNT:
                unitTv.setText("次");
                break;
            case Constant.UNIT_PERCENT:
                unitTv.setText("分");
                break;
            case Constant.UNIT_ML:
                unitTv.setText("毫升");
                break;
            case Constant.UNIT_L:
                unitTv.setText("升");
                break;
            case Constant.UNIT_MI:
                unitTv.setText("米");
                break;
            case Constant.UNIT_CM:
                unitTv.setText("厘米");
                break;
            case Constant.UNIT_MM:
                unitTv.setText("毫米");
                break;
            case Constant.UNIT_MINUTE:
                unitTv.setText("分");
                break;
            case Constant.UNIT_SECOND:
                unitTv.setText("秒");
                break;
            case Constant.UNIT_MILLISECOND:
                unitTv.setText("毫秒");
                break;
            default:
                unitTv.setText("");
                break;
        }
    }

    /**
     * 设置输入框样式：输入类型与输入位数限制
     *
     * @param curEditText    输入框
     * @param unitDetailType 单位详细类型
     */
    private void setInputStyle(EditText curEditText, int unitDetailType) {
        boolean allowDecimal = true;
        // 限制输入框输入字符
        switch (unitDetailType) {
            case Constant.UNIT_MM:// 毫米
            case Constant.UNIT_ML:// 毫升
            case Constant.UNIT_MILLISECOND: // 毫秒
            case Constant.UNIT_COUNT:// 次
                curEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                allowDecimal = false;
                break;
            default:
                curEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
        }
        // 限制输入整数位，以及是否可以输入小数
        // 分值：最多三位数字
        int numberCount = unitDetailType == Constant.UNIT_PERCENT ? 3 : mTestType.getUnitCount().unitPart3Count;
        // Setting the filter array replaces any filters the layout attached to this box.
        curEditText.setFilters(new InputFilter[]{new InputLimiter(curEditText, allowDecimal, numberCount, 2)});
    }

}
