/*
 * Entry screen that asks for storage read and write permissions and then moves on. The next screen
 * is the welcome screen on first run, else the main screen if logged in or the login screen if
 * not. The splash closes after it navigates.
 */
package com.calvatia.physical.ui

import android.Manifest
import android.os.Bundle
import com.calvatia.physical.AppData
import com.calvatia.physical.R
import com.calvatia.physical.ui.user.LoginActivity
import com.lorvelia.core.listener.DialogListenerAdapter
import com.lorvelia.core.util.DialogUtil
import com.lorvelia.libbase.log.LogUtil
import com.lorvelia.libbase.ui.BaseActivity
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel

class SplashActivity : BaseActivity<Any, BaseViewModel<Any>>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    /**
     * The storage permissions requested for this screen.
     */
    override fun onRuntimePermissionList(): Array<String> {
        return arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * Both outcomes lead to initView. After a refusal the dialog is shown first, and initView runs
     * when it is closed with either button. Logging is set up only when permissions are granted.
     */
    override fun onPermissionRequestCallback(result: Boolean, failPermission: Array<String>?) {
        if (!result) {
            DialogUtil.showDialog(
                mContext,
                "权限说明",
                "为了能正常使用APP,请重新进入APP并授予相关权限。",
                false,
                object : DialogListenerAdapter() {
                    override fun onClickResult(result: Boolean) {
                        initView()
                    }
                })
        } else {
            LogUtil.init()
            initView()
        }
    }

    private fun initView() {
        if (AppData.instance().isFirstRun) {
            // Clears the first-run flag before leaving, so the welcome screen appears only once.
            AppData.instance().setIsFirstRun(false)
            gotoActivity(WelcomeActivity::class.java)
            finish()
        } else {
            if (AppData.instance().isLogin) {
                gotoActivity(MainActivity::class.java)
            } else {
                gotoActivity(LoginActivity::class.java)
            }
            finish()
        }
    }
}
