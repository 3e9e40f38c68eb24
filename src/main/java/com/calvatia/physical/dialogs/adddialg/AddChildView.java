/*
 * Collects one segment of a multi-part number, such as the minutes or seconds of a time, through
 * up to four boxes. The boxes are filled one key at a time and read back as one int. Views are
 * linked into a chain with setNextView/setLastView. input() fills the current box and moves right,
 * handing over to the next view after the last box. delete() clears backwards and reaches into the
 * previous view through deleteEnd(). currentET is the shared cursor for both paths, and
 * OnViewCallback reports which view in the chain should take the next key.
 */
package com.calvatia.physical.dialogs.adddialg;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvatia.physical.R;
import com.lorvelia.libbase.log.LogUtil;

/**
 * 用于输入最多四位的一段数字（如 分/秒/毫秒、米/厘米/毫米 中的一段）
 * 各位从高位到低位组合为一个 Int 值
 */
public class AddChildView extends LinearLayout {

    private static final String TAG = "AddChildView";

    /**
     * Neighbours in the chain: input hands over to mNextView after this view's last box, and
     * delete reaches into mLastView before its first. Either may be null at the ends of the chain.
     */
    private AddChildView mNextView;
    private AddChildView mLastView;
    /**
     * Box that the next input() or delete() acts on. It is set by touches, navigation and
     * setShowCount, and is null only when no box is visible.
     */
    private EditText currentET;
    private OnViewCallback mCallback;

    /**
     * ll1..ll4 wrap et1..et4. Their visibility, not the boxes', decides which digits exist, and
     * et1 is the highest-weighted digit.
     */
    private LinearLayout ll1;
    private EditText et1;
    private LinearLayout ll2;
    private EditText et2;
    private LinearLayout ll3;
    private EditText et3;
    private LinearLayout ll4;
    private EditText et4;
    private TextView unitNameTv;

    public AddChildView(Context context) {
        super(context);
        init(context);
    }

    public AddChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_add_child, this, true);

        ll1 = root.findViewById(R.id.linear1);
        ll2 = root.findViewById(R.id.linear2);
        ll3 = root.findViewById(R.id.linear3);
        ll4 = root.findViewById(R.id.linear4);

        et1 = root.findViewById(R.id.et1);
        et2 = root.findViewById(R.id.et2);
        et3 = root.findViewById(R.id.et3);
        et4 = root.findViewById(R.id.et4);
        unitNameTv = root.findViewById(R.id.unitNameTv);

        // One listener serves all four boxes. A touch makes that box current and tells the
        // callback this view is now active; returning false lets the EditText still handle the
        // touch itself.
        OnTouchListener itemClickListener = (v, event) -> {
            currentET = (EditText) v;
            handleFocus(currentET);
            if (mCallback != null) {
                mCallback.onViewTouch(AddChildView.this);
            }
            return false;
        };
        et1.setOnTouchListener(itemClickListener);
        et2.setOnTouchListener(itemClickListener);
        et3.setOnTouchListener(itemClickListener);
        et4.setOnTouchListener(itemClickListener);

        // The shared watcher repositions the cursor of currentET, which is not necessarily the box
        // whose text changed.
        AbsTextWatcher textWatcher = new AbsTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                handleCourse(currentET);
            }
        };
        et1.addTextChangedListener(textWatcher);
        et2.addTextChangedListener(textWatcher);
        et3.addTextChangedListener(textWatcher);
        et4.addTextChangedListener(textWatcher);

        // Start at the top box; setShowCount later moves this to the first visible one.
        currentET = et1;
    }

    public void setNextView(AddChildView nextView) {
        mNextView = nextView;
    }

    public void setLastView(AddChildView lastView) {
        mLastView = lastView;
    }

    /**
     * Each box is read as one decimal place, from et1 weighted 1000 down to et4 weighted 1, and
     * empty boxes count as 0 through parseInt. Example: only et3='4' and et4='5' filled gives
     * 0+0+40+5 = 45.
     */
    public int getValue() {
        return parseInt(et1.getText()) * 1000 + parseInt(et2.getText()) * 100 +
                parseInt(et3.getText()) * 10 + parseInt(et4.getText());
    }

    public void input(String text) {
        if (currentET == null) {
            LogUtil.w(TAG, "当前输入框为空");
            return;
        }
        // The typed text replaces the box's content rather than appending to it.
        currentET.setText(text);
        // Null comes back only from et4 when a next view exists, which triggers the hand-over
        // below.
        EditText nextEditText = findNextEdit(currentET.getId());
        if (nextEditText != null) {
            currentET = nextEditText;
            handleFocus(currentET);
            handleCourse(currentET);
        } else {
            if (currentET != null) {
                currentET.clearFocus();
            }
            // Past this view's last box, the next view picks its first visible box and the
            // callback records it as the target of later input.
            if (mNextView != null) {
                // 通知下一个可以输入了
                mNextView.receiveFocus();
                if (mCallback != null) {
                    // 将下一个视图记为当前视图
                    mCallback.onSaveNode(mNextView);
                }
            }
        }
    }

    public void delete() {
        if (currentET == null) {
            return;
        }
        Editable editText = currentET.getText();
        // An empty current box means the user is stepping back: move to the previous visible box
        // and clear it in the same key press.
        if (editText == null || editText.length() <= 0) {
            EditText preEditText = findPreEdit(currentET.getId());
            if (preEditText != null) {
                currentET = preEditText;
                currentET.setText("");
                handleFocus(currentET);
                handleCourse(currentET);
            } else {
                // Already at the first visible box: reset the cursor here. Then let the previous
                // view clear its last digit, and record the view it returns as the current node.
                currentET.clearFocus();
                if (ll1.getVisibility() == VISIBLE) {
                    currentET = et1;
                } else if (ll2.getVisibility() == VISIBLE) {
                    currentET = et2;
                } else if (ll3.getVisibility() == VISIBLE) {
                    currentET = et3;
                } else if (ll4.getVisibility() == VISIBLE) {
                    currentET = et4;
                } else {
                    currentET = null;
                }
                if (mLastView != null) {
                    // 通知前一个要删除
                    AddChildView deleteEndView = mLastView.deleteEnd();
                    if (mCallback != null) {
                        mCallback.onSaveNode(deleteEndView);
                    }
                }
            }
        } else {
            // A filled box is only cleared; the cursor stays, so the next delete moves left.
            currentET.setText("");
        }
    }

    /**
     * 最后一个控件开始删除
     *
     * @return 最后获取焦点的试图
     */
    AddChildView deleteEnd() {
        // Targets the last visible box, searching from et4 upward. Example: with setShowCount(2),
        // et3='4' and et4='5', the first call clears '5' and returns this. A later delete() on
        // this view finds et4 empty, moves to et3 and clears '4'.
        if (ll4.getVisibility() == VISIBLE) {
            currentET = et4;
        } else if (ll3.getVisibility() == VISIBLE) {
            currentET = et3;
        } else if (ll2.getVisibility() == VISIBLE) {
            currentET = et2;
        } else if (ll1.getVisibility() == VISIBLE) {
            currentET = et1;
        } else {
            currentET = null;
        }
        // A view with no visible boxes is skipped by recursing into its own previous view, or
        // returned as is at the head of the chain.
        if (currentET == null) {
            if (mLastView != null) {
                return mLastView.deleteEnd();
            } else {
                return this;
            }
        }
        Editable editText = currentET.getText();
        if (editText != null && editText.length() > 0) {
            currentET.setText("");
            handleFocus(currentET);
            handleCourse(currentET);
            return this;
        }
        // Last box already empty: pass the deletion further back, so the key press can still clear
        // a digit in an earlier view.
        if (mLastView != null) {
            currentET.clearFocus();
            return mLastView.deleteEnd();
        }
        // Head of the chain with nothing to clear: keep focus on its last box.
        handleFocus(currentET);
        handleCourse(currentET);
        return this;
    }

    /**
     * 其他输入框执行到这里后需要获取焦点
     */
    void receiveFocus() {
        // Enter this view at its first visible box, the highest-weighted digit shown.
        if (ll1.getVisibility() == VISIBLE) {
            currentET = et1;
        } else if (ll2.getVisibility() == VISIBLE) {
            currentET = et2;
        } else if (ll3.getVisibility() == VISIBLE) {
            currentET = et3;
        } else if (ll4.getVisibility() == VISIBLE) {
            currentET = et4;
        } else {
            currentET = null;
        }
        handleFocus(currentET);
        handleCourse(currentET);
        // With no visible box the focus calls above do nothing. The view is still reported to the
        // callback when it has a next view.
        if (currentET == null && mCallback != null) {
            if (mNextView != null) {
                // 没有可输入的位，将当前视图保存
                mCallback.onSaveNode(this);
            }
        }
    }

    public void setCallback(OnViewCallback callback) {
        mCallback = callback;
    }

    /**
     * Only moves focus; currentET is left as it is.
     */
    public void requestFirstFocus() {
        if (ll1.getVisibility() == VISIBLE) {
            handleFocus(et1);
        } else if (ll2.getVisibility() == VISIBLE) {
            handleFocus(et2);
        } else if (ll3.getVisibility() == VISIBLE) {
            handleFocus(et3);
        } else if (ll4.getVisibility() == VISIBLE) {
            handleFocus(et4);
        }
    }

    /**
     * 单位名称：内部用于标识是 秒毫秒----米厘米毫米 这种区别
     *
     * @param unitName 名称
     */
    public void setUnitName(String unitName) {
        unitNameTv.setText(unitName);
    }

    /**
     * 设置显示的数字个数
     *
     * @param count count <= 4
     */
    public void setShowCount(int count) {
        // Boxes are hidden from the top, so the shown digits are the low-order ones. Count 2 shows
        // et3 and et4, count 0 hides every box and the unit label, and any count above 4 acts as
        // 4. Visible boxes therefore stay contiguous up to et4, which lets findNextEdit move right
        // without checking visibility.
        ll1.setVisibility(count >= 4 ? VISIBLE : GONE);
        ll2.setVisibility(count >= 3 ? VISIBLE : GONE);
        ll3.setVisibility(count >= 2 ? VISIBLE : GONE);
        ll4.setVisibility(count >= 1 ? VISIBLE : GONE);
        unitNameTv.setVisibility(count < 1 ? GONE : VISIBLE);
        // Reset the cursor to the highest visible digit, the same choice receiveFocus makes.
        if (ll1.getVisibility() == VISIBLE) {
            currentET = et1;
        } else if (ll2.getVisibility() == VISIBLE) {
            currentET = et2;
        } else if (ll3.getVisibility() == VISIBLE) {
            currentET = et3;
        } else if (ll4.getVisibility() == VISIBLE) {
            currentET = et4;
        } else {
            currentET = null;
        }
    }

    /**
     * Null, empty or non-numeric text yields 0, since Integer.parseInt throws on an empty string.
     */
    private int parseInt(Editable editable) {
        if (editable == null) {
            return 0;
        }
        try {
            return Integer.parseInt(editable.toString());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Moves one box to the right. From et4 it returns null when a next view exists, signalling a
     * hand-over. Otherwise it returns et4 itself, so at the end of the chain further input keeps
     * overwriting the last box; an unknown id also gives et4.
     */
    private EditText findNextEdit(int viewId) {
        if (viewId == et1.getId()) {
            return et2;
        } else if (viewId == et2.getId()) {
            return et3;
        } else if (viewId == et3.getId()) {
            return et4;
        } else {
            if (viewId == et4.getId()) {
                if (mNextView != null) {
                    return null;
                } else {
                    return et4;
                }
            } else {
                return et4;
            }
        }
    }

    /**
     * Moves one box left only if that box is visible. et1, a hidden neighbour or an unknown id
     * give null, which delete() treats as the start of this view.
     */
    private EditText findPreEdit(int viewId) {
        if (viewId == et4.getId()) {
            return ll3.getVisibility() == VISIBLE ? et3 : null;
        } else if (viewId == et3.getId()) {
            return ll2.getVisibility() == VISIBLE ? et2 : null;
        } else if (viewId == et2.getId()) {
            return ll1.getVisibility() == VISIBLE ? et1 : null;
        }
        return null;
    }

    /**
     * 用于处理焦点的
     *
     * @param editText 需要处理焦点的 editText
     */
    private void handleFocus(EditText editText) {
        if (editText == null) {
            return;
        }
        // The system keyboard stays closed when the box gains focus; digits arrive through input()
        // instead.
        editText.setShowSoftInputOnFocus(false);
        editText.requestFocus();
        editText.setCursorVisible(true);
        editText.setTextIsSelectable(true);
        // Put the cursor after any existing text.
        if (editText.getText() == null) {
            editText.setSelection(0);
        } else {
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * 用于处理光标
     *
     * @param editText 需要处理焦点的 editText
     */
    private void handleCourse(EditText editText) {
        if (editText == null) {
            return;
        }
        // Only a box carrying a LengthFilter with a max of exactly 1 gets its cursor moved to the
        // end. With no such filter, or no filters at all, the selection is left alone.
        InputFilter[] filters = editText.getFilters();
        if (filters == null || filters.length == 0) {
            return;
        }
        InputFilter.LengthFilter lengthFilter = null;
        for (InputFilter filter : filters) {
            if (filter instanceof InputFilter.LengthFilter) {
                InputFilter.LengthFilter lengthFilterChild = (InputFilter.LengthFilter) filter;
                if (lengthFilterChild.getMax() == 1) {
                    lengthFilter = lengthFilterChild;
                    break;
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

    /**
     * onSaveNode names the view that should receive the next input or delete; onViewTouch reports
     * the view the user tapped.
     */
    public interface OnViewCallback {

        void onSaveNode(AddChildView view);

        void onViewTouch(AddChildView view);
    }
}
