/*
 * Shows the privacy policy layout, applies the base class's status-bar handling and lets the
 * toolbar navigation view close the screen.
 */
package com.calvatia.physical.ui.user;

import android.os.Bundle;

import com.calvatia.physical.R;
import com.lorvelia.libbase.ui.BaseActivity;
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel;

/**
 * 隐私政策: the policy text is the layout's own (R.string.private_policy).
 */
public class PrivateActivity extends BaseActivity<Object, BaseViewModel<Object>> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the layout first; findViewById below returns null before it.
        setContentView(R.layout.activity_private);

        hideStatusBar();
        setStatusBarHeight(findViewById(R.id.mStatusBar));
        findViewById(R.id.toolbarNav).setOnClickListener(v -> finish());
    }
}
