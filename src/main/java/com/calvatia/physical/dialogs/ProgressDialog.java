/*
 * Shows a dialog with a circular progress bar and a tip text. Tips can be set before the view
 * exists; they are stored and applied in onRealCreateView, or written straight to the TextView
 * once it does.
 */
package com.calvatia.physical.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.calvatia.physical.R;
import com.calvatia.physical.views.other.CircleProgressBar;
import com.lorvelia.libbase.ui.dialog.BaseDialogFragment;

public class ProgressDialog extends BaseDialogFragment {

	private CircleProgressBar mCircleProgressBar;
	private TextView mTipsTv;

	/**
	 * Keeps the tip so a setTips call made before the view is created is not lost.
	 */
	private String tips;

	public ProgressDialog(FragmentManager fm) {
		super(fm);
	}

	@Override
	protected float widthRate() {
		// The dialog takes three quarters of the width the base class measures against.
		return 0.75f;
	}

	@Override
	protected float heightRate() {
		return 0f;
	}

	@Override
	protected float windowBackgroundAlpha() {
		return 1.0f;
	}

	@Override
	protected View onRealCreateView(LayoutInflater inflater,ViewGroup container) {
		View view = inflater.inflate(R.layout.dialog_progress,container,false);
		mCircleProgressBar = view.findViewById(R.id.mProgressBar);
		mTipsTv = view.findViewById(R.id.mTipsTv);
		if (tips != null) {
			mTipsTv.setText(tips);
		}
		return view;
	}

	@Override
	public void bindDialogView(View contentView,Bundle savedInstanceState) {

	}

	/**
	 * Returns null until onRealCreateView has run.
	 */
	public CircleProgressBar getCircleProgressBar() {
		return mCircleProgressBar;
	}

	public void setTips(String tips) {
		this.tips = tips;

		if (mTipsTv != null) {
			mTipsTv.setText(tips);
		}
	}

	@Override
	public boolean isShowing() {
		return false;
	}
}
