/*
 * Shows a popup window that lists classes in a vertical RecyclerView. Tapping a row passes that
 * row's ClassInfo to the registered listener and then closes the popup. The constructor builds the
 * content view and, with it, the adapter, so setData depends on construction having finished.
 * release frees the adapter and drops the listener.
 */
package com.calvatia.physical.views.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.physical.R;
import com.calvatia.physical.beans.base.ClassInfo;
import com.lorvelia.libbase.adapter.BaseAdapter;
import com.lorvelia.libbase.adapter.BaseViewHolder;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class ClassPop extends BasePopupWindow {
    private MyAdapter mAdapter;
    private OnItemClickListener mListener;

    public ClassPop(Context context) {
        super(context);
        // This call creates mAdapter. setData uses mAdapter without a null check, so it relies on
        // this having run.
        setContentView(onCreateContentView());
        setBackPressEnable(true);
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setData(List<ClassInfo> classList) {
        mAdapter.notifyClearAllAndInsertData(classList);
    }

    public View onCreateContentView() {
        View contentView = createPopupById(R.layout.pop_class);
        mAdapter = new MyAdapter(getContext());
        // mListener is read when the click happens, so setListener can be called at any time
        // before or after the list is filled.
        mAdapter.setItemClickListener((holder, position, data) -> {
            if (mListener != null) {
                mListener.onClick(data);
            }
            // The popup closes on every tap, even when no listener is set or release has cleared
            // it.
            dismiss(true);
        });
        RecyclerView recyclerView = contentView.findViewById(R.id.classRv);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        return contentView;
    }

    /**
     * After release, taps still close the popup but no longer report the chosen class.
     */
    public void release() {
        if (mAdapter != null) {
            mAdapter.release();
        }
        mListener = null;
    }

    public interface OnItemClickListener {
        void onClick(ClassInfo classInfo);
    }

    /**
     * Being static, the adapter holds no reference to the enclosing popup.
     */
    private static class MyAdapter extends BaseAdapter<ClassInfo> {
        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        protected View onCreateItemView(ViewGroup parent, int viewType) {
            return inflateItemView(R.layout.item_pop_class, parent);
        }

        @Override
        protected void onBindViewHolder2(BaseViewHolder holder, int position, ClassInfo data) {
            // Each row shows only the class name from its ClassInfo.
            holder.setText(R.id.classNameTv, data.getName());
        }

    }

}
