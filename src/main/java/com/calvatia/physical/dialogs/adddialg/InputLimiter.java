/*
 * Limits what can be typed into an EditText to a number with at most numberCount integer digits
 * and decimalCount decimal digits, and can forbid the point altogether. As an InputFilter, filter
 * returns null to keep the inserted text or "" to drop it. It handles three cases in turn:
 * deletions, typing into an empty field, and typing into existing text.
 */
package com.calvatia.physical.dialogs.adddialg;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.blankj.utilcode.util.ToastUtils;
import com.lorvelia.libbase.log.LogUtil;

/**
 * 数字范围输入
 */
public class InputLimiter implements InputFilter {


    private static final String TAG = "InputLimiter";
    private static final String POINT = ".";

    private final boolean allowDecimal;
    private final int numberCount;
    private final int decimalCount;
    private final EditText editText;

    public InputLimiter(final EditText editText, final boolean allowDecimal, final int fixNumberCount, final int fixDecimalCount) {
        this.editText = editText;
        this.allowDecimal = allowDecimal;

        // Non-positive counts are clamped: at least one integer digit, and zero or more decimals.
        if (fixNumberCount <= 0) {
            numberCount = 1;
        } else {
            this.numberCount = fixNumberCount;
        }
        decimalCount = Math.max(fixDecimalCount, 0);
        LogUtil.w(TAG, "numberCount: " + fixNumberCount + " decimalCount：" + fixDecimalCount);
    }


    /**
     * 限制整数位与小数位的长度
     */
    @Override
    public CharSequence filter(CharSequence source, int sourceStartIndex, int sourceEndIndex, Spanned editTextFullText, int editTextStartIndex, int editTextEndIndex) {

        // 删除处理
        if (source == null || source.length() == 0) {
            // An empty source means a deletion; only deleting the point itself is handled
            // specially.
            if (editTextFullText == null || editTextFullText.length() == 0) {
                return null;
            }
            String editCurrentContent = editTextFullText.toString();
            int point = editCurrentContent.indexOf(POINT);

            if (point < 0) return null;

            // Deleting the point in "12.5" (start index 2) rewrites the field to "12", dropping
            // the decimals, and moves the cursor to the end.
            if (editTextStartIndex != point) {
                return null;
            }
            String endContent = editCurrentContent.substring(0, point);
            editText.setText(endContent);
            if (editText.getText() == null) {
                editText.setSelection(0);
            } else {
                editText.setSelection(editText.getText().length());
            }
            return endContent;
        }

        if (editTextFullText == null || editTextFullText.length() == 0) {
            // A point typed into an empty field becomes "0." when decimals are allowed.
            if (POINT.contentEquals(source)) {
                if (allowDecimal) {
                    return "0" + POINT;
                } else {
                    ToastUtils.showLong("不能输入小数点");
                    return "";
                }
            } else {
                return null;
            }
        }

        String editCurrentContent = editTextFullText.toString();

        int point = editCurrentContent.indexOf(POINT);


        if (!allowDecimal && POINT.contentEquals(source)) {
            ToastUtils.showLong("不能输入小数点");
            return "";
        }

        if (point < 0) {
            // With no point yet, digits stop once the text reaches numberCount; with 3, for
            // example, "123" rejects "4" but still accepts ".".
            if (editCurrentContent.length() >= numberCount && !POINT.contentEquals(source)) {
                return "";
            } else {
                return null;
            }
        } else {
            /**
             * 这里已经存在一个 . 了
             */
            if (POINT.contentEquals(source)) {
                // 不能再输入一个 .了
                return "";
            }

            /**
             * 在 . 之前
             */
            if (editTextStartIndex <= point) {
                // The point's index equals the integer digit count, so with numberCount 2, "12.5"
                // rejects any insertion before the point.
                if (point >= numberCount) {
                    return "";
                }
            } else {
                /**
                 * 除去一个点
                 */
                int decimalLength = editCurrentContent.length() - point - 1;
                // Counts the digits after the point; for example, "12.50" gives 2, which rejects
                // further digits when decimalCount is 2.
                if (decimalLength >= decimalCount) {
                    return "";
                }
            }
            return null;
        }

    }

}
