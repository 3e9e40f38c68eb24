/*
 * Provides the shared shell for dialogs that record one student's test result, plus an optional
 * attitude score, using an on-screen keypad. The constructor packs the student, test type and
 * attitude flag into fragment arguments. onAttach reads them back and seeds originalData, and
 * onRealCreateView builds the layout, asks the subclass to inflate its unit fields and wires every
 * keypad key to one listener. That listener sends keys to the attitude field while attitudeEt is
 * set, and to the subclass's handleInputValue or handleDelete otherwise. Confirm takes
 * obtainResult, checks it and reports it with the attitude score through OnResultCallback before
 * dismissing.
 */
package com.calvatia.physical.dialogs.adddialg;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.calvatia.physical.R;
import com.calvatia.physical.beans.base.OriginalData;
import com.calvatia.physical.beans.base.Student;
import com.calvatia.physical.beans.base.TestType;
import com.lorvelia.libbase.ui.dialog.BaseDialogFragment;

public abstract class BaseAddDialog extends BaseDialogFragment {

    protected String TAG = getClass().getSimpleName();

    protected Student student;
    protected TestType mTestType;
    private boolean showAttitude;
    /**
     * Result handed to the callback; its unit fields come from the test type in onAttach, and data
     * stays -1 until confirm stores a value.
     */
    protected final OriginalData originalData = new OriginalData();
    /**
     * Starts at 100, becomes -1 in onAttach when the attitude row is hidden, and otherwise follows
     * the attitude field's text.
     */
    private float attitudeScore = 100f;
    /**
     * This class only moves it from false to true, the first time handleInputValue accepts a key;
     * delete keys leave it unchanged.
     */
    protected boolean hasInputData = false;


    protected static final String POINT = ".";

    private LinearLayout attitudeLinear;
    /**
     * Non-null only after the attitude field has been touched; it decides where keypad keys go.
     */
    private EditText attitudeEt;
    protected OnResultCallback mCallback;


    /**
     * Values travel in the arguments bundle rather than in fields, so onAttach can read them back.
     */
    BaseAddDialog(FragmentManager fragmentManager, Student student, TestType testType, boolean showAttitude) {
        super(fragmentManager);
        Bundle args = new Bundle();
        args.putParcelable("student", student);
        args.putBoolean("showAttitude", showAttitude);
        args.putParcelable("testType", testType);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        student = arguments.getParcelable("student");
        mTestType = arguments.getParcelable("testType");
        // When the flag is absent, the attitude row defaults to shown.
        showAttitude = arguments.getBoolean("showAttitude", true);
        originalData.unitType = mTestType.getUnitType();
        originalData.unitDetailType = mTestType.getUnitDetailType();
        originalData.data = -1.0f;
        if (!showAttitude) {
            // A hidden attitude row reports -1 instead of a score.
            attitudeScore = -1.0f;
        }
    }

    @Override
    protected View onRealCreateView(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.dialog_add_test_attendance, parent, false);

        ((TextView) rootView.findViewById(R.id.studentNameTv)).setText(student.getName());
        ((TextView) rootView.findViewById(R.id.studentIDTv)).setText("学号:" + student.getId());

        attitudeLinear = rootView.findViewById(R.id.attitudeLinear);

        rootView.findViewById(R.id.confirmImage).setOnClickListener(v -> {
            // The attitude limit is checked first, so a score over 100 blocks confirm before
            // obtainResult runs.
            if (attitudeScore > 100) {
                ToastUtils.showShort("数值最多100分");
            } else {
                float result = obtainResult();
                // Subclass hook; the default accepts every value, and a false result keeps the
                // dialog open without storing data.
                if (!resultIsLegally(result)) {
                    return;
                }
                originalData.data = result;
                // Negative results pass only when the test type allows them; for example, -2350
                // from a two-field dialog is refused when negatives are off.
                if (!mTestType.getAllowNegativeNumber() && originalData.data < 0) {
                    ToastUtils.showLong("请输入正确的数据");
                    return;
                }
                // Checked after data is stored, so a refused empty confirm still leaves its result
                // in originalData.
                if (!hasInputData) {
                    ToastUtils.showShort("不能提交空数据");
                    return;
                }

                if (mCallback != null) {
                    mCallback.onResult(originalData, attitudeScore);
                }

                dismiss();
            }
        });

        // Cancel reports a null result and a zero score, so the caller can tell it apart from a
        // confirm.
        rootView.findViewById(R.id.cancelImage).setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onResult(null, 0.0f);
            }
            dismiss();
        });

        EditText attitudeEditText = rootView.findViewById(R.id.attitudeET);

        // Runs before the unit view is inflated, so a subclass's own focus request comes after the
        // attitude field's.
        handleAttitude(attitudeEditText);


        ViewGroup contentFL = rootView.findViewById(R.id.mContentFL);
        // The subclass inflates its input rows into the content frame here; they must exist before
        // any keypad key arrives.
        obtainUnitView(inflater, contentFL, originalData.unitType);

        /**
         * 处理事件分发
         */
        View.OnClickListener listener = v -> {

            int viewId = v.getId();

            // Delete clears the whole attitude text at once, but for the unit fields it defers to
            // the subclass.
            if (viewId == R.id.indexDelete) {

                if (attitudeEt != null) {
                    attitudeEt.setText("");
                } else {
                    handleDelete();
                }

            } else if (viewId == R.id.indexPoint) {

                if (attitudeEt != null) {
                    Editable text = attitudeEt.getText();
                    // A leading point is refused in the attitude field; later points are appended
                    // with no duplicate check.
                    if (text == null || text.length() == 0) {
                        ToastUtils.showShort("第一位不能为小数点");
                        return;
                    }
                    // 这里不用判断.形势
                    text.append(POINT);
                } else {
                    // The unit fields decide point handling themselves, and their answer can mark
                    // the dialog as having input.
                    boolean done = handleInputValue(POINT);
                    if (!hasInputData) {
                        hasInputData = done;
                    }
                }
            } else {
                // Every other key is a digit button whose label is the digit to enter; an empty
                // label is ignored.
                CharSequence number = ((TextView) v).getText();
                if (TextUtils.isEmpty(number)) {
                    return;
                }
                if (attitudeEt != null) {
                    Editable text = attitudeEt.getText();
                    if (text == null) {
                        attitudeEt.setText(number);
                    } else {
                        text.append(number);
                    }

                } else {
                    boolean done = handleInputValue(number.toString());
                    if (!hasInputData) {
                        hasInputData = done;
                    }
                }

            }
        };

        // Delete, point and the ten digit keys all share the single listener above.
        rootView.findViewById(R.id.indexDelete).setOnClickListener(listener);
        rootView.findViewById(R.id.indexPoint).setOnClickListener(listener);

        rootView.findViewById(R.id.index0).setOnClickListener(listener);
        rootView.findViewById(R.id.index1).setOnClickListener(listener);
        rootView.findViewById(R.id.index2).setOnClickListener(listener);
        rootView.findViewById(R.id.index3).setOnClickListener(listener);
        rootView.findViewById(R.id.index4).setOnClickListener(listener);
        rootView.findViewById(R.id.index5).setOnClickListener(listener);
        rootView.findViewById(R.id.index6).setOnClickListener(listener);
        rootView.findViewById(R.id.index7).setOnClickListener(listener);
        rootView.findViewById(R.id.index8).setOnClickListener(listener);
        rootView.findViewById(R.id.index9).setOnClickListener(listener);

        return rootView;
    }

    public void setCallback(OnResultCallback callback) {
        mCallback = callback;
    }


    /**
     * 输入框失去焦点
     */
    protected void removeAttitudeFocus() {
        // Clearing attitudeEt sends later keypad keys back to the unit fields.
        if (attitudeEt != null) {
            attitudeEt.clearFocus();
            attitudeEt = null;
        }
    }


    protected void handleFocus(EditText editText) {
        if (editText == null) {
            return;
        }
        // Suppresses the system keyboard so only the dialog keypad edits the field, then puts the
        // cursor at the end.
        editText.setShowSoftInputOnFocus(false);
        editText.requestFocus();
        editText.setCursorVisible(true);
        editText.setTextIsSelectable(true);
        if (editText.getText() == null) {
            editText.setSelection(0);
        } else {
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * 存在长度为1的过滤器时把光标移到末尾
     */
    protected void handleCourse(EditText editText) {
        // Looks for a LengthFilter whose maximum is 1 and stops at the first one; only then is the
        // cursor moved to the end of the text.
        InputFilter[] filters = editText.getFilters();
        if (filters == null || filters.length == 0) {
            return;
        }
        InputFilter.LengthFilter lengthFilter = null;
        for (InputFilter filter : filters) {
            if (filter instanceof InputFilter.LengthFilter) {
                lengthFilter = (InputFilter.LengthFilter) filter;
                if (lengthFilter.getMax() == 1) {
                    break;
                } else {
                    lengthFilter = null;
                }
            }
        }

        if (lengthFilter != null) {
            if (editText.getText() == null) {
                editText.setSelection(0);
            } else {
                editText.setSelection(editText.getText().length());
            }
        }

    }

    @Override
    protected float widthRate() {
        return 0.9f;
    }

    @Override
    protected float heightRate() {
        return 0.0f;
    }

    @Override
    public void bindDialogView(View rootView, Bundle savedInstanceState) {

    }


    /**
     * Any parse failure, including empty or null input, yields 0.
     */
    protected int parseInt(Editable editable) {
        try {
            return Integer.parseInt(editable.toString());
        } catch (Exception e) {
            return 0;
        }
    }

    protected float parseFloat(String string) {
        try {
            return Float.parseFloat(string);
        } catch (Exception e) {
            return 0.0f;
        }
    }

    /**
     * 去掉末尾的小数点后解析
     */
    protected float parseFloat(Editable editable) {
        try {
            String str = editable.toString();
            // A trailing point is dropped before parsing, so "12." gives 12.0, and a lone "."
            // becomes empty and then "0".
            if (str.endsWith(POINT)) {
                str = str.substring(0, editable.length() - 1);
            }
            if (TextUtils.isEmpty(str)) {
                str = "0";
            }
            return Float.parseFloat(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0f;
    }

    /**
     * 获取当前输入框的内容
     */
    protected String getCurrentInput(EditText editText) {
        // Never returns null; missing text gives an empty string.
        Editable editable = editText.getText();
        if (editable == null) {
            return "";
        } else {
            String str = editable.toString();
            if (str == null) {
                return "";
            } else {
                return str;
            }
        }
    }

    /**
     * 颜色资源转换为颜色值
     */
    protected int getColor(int color) {
        return ContextCompat.getColor(Utils.getApp(), color);
    }

    /**
     * 处理态度
     */
    private void handleAttitude(EditText editText) {
        // When hidden, both the row and the field vanish and no listeners are attached.
        if (!showAttitude) {
            attitudeLinear.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
        } else {
            // Shows the starting score as text; for example, the default 100f displays as "100.0".
            editText.setText("" + attitudeScore);
        }
        if (!showAttitude) {
            return;
        }

        // Touching the field makes it the keypad target; returning false lets normal touch
        // handling continue.
        View.OnTouchListener onTouchListener = (v, event) -> {
            attitudeEt = (EditText) v;
            handleFocus((EditText) v);
            return false;
        };

        AbsTextWatcher textWatcher = new AbsTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field counts as score 0; text over 100 is kept but shown in a warning
                // colour, and confirm refuses it.
                if (s == null || s.length() == 0) {
                    attitudeScore = 0;
                } else {
                    try {
                        attitudeScore = Float.parseFloat(s.toString().trim());
                        if (attitudeScore > 100) {
                            editText.setTextColor(0XFFF44336);
                            ToastUtils.showShort("数值最多100分");
                        } else {
                            editText.setTextColor(0XFF337FFF);
                        }
                    } catch (Exception e) {
                        ToastUtils.showShort("违法数据");
                        attitudeScore = 0.0f;
                        editText.setTextColor(0XFF337FFF);
                    }
                }
            }
        };
        editText.addTextChangedListener(textWatcher);

        editText.setOnTouchListener(onTouchListener);

        // Gives the field focus at once, but attitudeEt stays null until the field is touched, so
        // keys still go to the unit fields.
        handleFocus(editText);
    }


    /**
     * Must inflate the subclass's rows into parent and choose its first input target; unitType is
     * the test type's unit type.
     */
    protected abstract void obtainUnitView(LayoutInflater inflater, ViewGroup parent, int unitType);

    /**
     * Combines the entered fields into one number, which confirm stores as the result.
     */
    protected abstract float obtainResult();

    /**
     * Receives one keypad character and returns whether it was accepted, which feeds hasInputData.
     */
    protected abstract boolean handleInputValue(String number);

    protected abstract void handleDelete();

    /**
     * Extra check on the result before it is stored; an override can keep the dialog open on bad
     * values.
     */
    protected boolean resultIsLegally(float result) {
        return true;
    }


    /**
     * onResult receives null and 0 on cancel, otherwise the filled data and the attitude score.
     */
    public interface OnResultCallback {
        /**
         * 结果返回
         */
        void onResult(OriginalData originalData, final float attitudeScore);
    }

}
