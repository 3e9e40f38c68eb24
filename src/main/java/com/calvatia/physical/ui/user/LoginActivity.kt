/*
 * Runs the login screen: it checks the account, password and check-code fields, loads a check-code
 * image and sends the credentials through LoginVM. The login button checks the network, then runs
 * checkInput, then checks the code field, then shows a loading dialog and calls mViewModel.login.
 * The result comes back in onDataChange under CODE_LOGIN, which closes that dialog. It then shows
 * an error dialog when the data is null, or moves on to MainActivity when a Teacher is returned.
 * The code image stays hidden until getCheckCode first runs; after that, tapping the image fetches
 * a new one.
 */
package com.calvatia.physical.ui.user

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.NetworkUtils
import com.calvatia.physical.R
import com.calvatia.physical.beans.base.Teacher
import com.calvatia.physical.ui.MainActivity
import com.calvatia.physical.vm.LoginVM
import com.lorvelia.core.listener.DialogListenerAdapter
import com.lorvelia.core.util.DialogUtil
import com.lorvelia.libbase.manaer.AppManager
import com.lorvelia.libbase.manaer.ImageLoader
import com.lorvelia.libbase.ui.BaseActivity
import com.lorvelia.libbase.ui.core.Operation

/**
 * onDataChange receives a Teacher as its data, and obtainVM supplies the LoginVM behind
 * mViewModel.
 */
class LoginActivity : BaseActivity<Teacher, LoginVM>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        hideStatusBar()
        // The mStatusBar view is sized to the status bar height because setDeepColor lays the
        // content out behind the status bar.
        setStatusBarHeight(findViewById(R.id.mStatusBar))
        setDeepColor()

        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.closeImage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The screen finishes only when the dialog returns a positive result; cancelling
                // leaves the login screen open.
                DialogUtil.showDialog(mContext, "确认退出?", "当前无登陆账户将无法使用APP,确认退出吗?", true, object :
                    DialogListenerAdapter() {
                    override fun onClickResult(result: Boolean) {
                        if (result) {
                            this@LoginActivity.finish()
                        }
                    }
                })
            }
        })

        findViewById<Button>(R.id.loginBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The checks run in order and stop at the first failure, so only one message is
                // shown per tap.
                if (!NetworkUtils.isConnected()) {
                    DialogUtil.showDialog(mContext, null, "当前无网络请检查相关网络", false, null)
                    return
                }
                if (!checkInput()) {
                    return

                }
                // The code field is checked here rather than in checkInput because getCheckCode
                // also calls checkInput, and no code exists yet when the code is first requested.
                if (findViewById<EditText>(R.id.checkCodeEditText).text == null || findViewById<EditText>(R.id.checkCodeEditText).text.isEmpty()) {
                    showLongToast("请输入验证码")
                    return
                }
                // The loading dialog is dismissed only in the CODE_LOGIN branch of onDataChange.
                showLoadingDialog("正在登陆中...")
                // 登陆
                mViewModel.login(
                    findViewById<EditText>(R.id.mCountEditText).text.toString(),
                    findViewById<EditText>(R.id.pswEditText).text.toString(),
                    findViewById<EditText>(R.id.checkCodeEditText).text.toString()
                )

            }
        })

        findViewById<TextView>(R.id.forgetPasswordTv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
            }

        })

        findViewById<TextView>(R.id.checkCodeTv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                getCheckCode()
            }
        })

        findViewById<ImageView>(R.id.codeImage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                getCheckCode()
            }
        })


        // The text view is the first way to request a code; getCheckCode later hides the text and
        // shows this image.
        findViewById<ImageView>(R.id.codeImage).visibility = View.GONE
    }


    //强制显示亮色状态栏
    private fun setDeepColor() {
        val decorView = window.decorView
        // Plain assignment replaces every flag that was set before. The light-status-bar flag
        // draws dark icons, and the two layout flags let the content extend under the status bar.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
    }


    override fun obtainVM(): LoginVM = LoginVM()

    override fun onDataChange(data: Teacher?, operation: Operation?) {
        // A null operation matches no branch, so nothing happens.
        when (operation?.operation) {
            LoginVM.CODE_GET_CHECK_CODE -> {
            }
            LoginVM.CODE_LOGIN -> {
                cancelLoadingDialog()
                // Null data means the login failed; operation.msg is shown when present.
                if (data == null) {
                    showLoginErrorDialog(operation?.msg)
                } else {
                    showLongToast("登陆成功")
                    // Every other activity is closed before MainActivity opens, so Back cannot
                    // return to a screen from before the login.
                    AppManager.getAppManager().finishAllActivityExclude(this)
                    gotoActivity(MainActivity::class.java)
                    finish()
                }
            }
        }
    }


    /**
     * Shows a toast for the first empty field, account before password, and returns false.
     */
    private fun checkInput(): Boolean {
        if (findViewById<EditText>(R.id.mCountEditText).text == null || findViewById<EditText>(R.id.mCountEditText).text.isEmpty()) {
            showLongToast("账号不能为空")
            return false
        }
        if (findViewById<EditText>(R.id.pswEditText).text == null || findViewById<EditText>(R.id.pswEditText).text.isEmpty()) {
            showLongToast("密码不能为空")
            return false
        }
        return true
    }

    private fun getCheckCode() {
        if (!NetworkUtils.isConnected()) {
            DialogUtil.showDialog(mContext, null, "当前无网络请检查相关网络", false, null)
            return
        }
        // Even a code request needs a non-empty account and password.
        if (!checkInput()) {
            return
        }

        findViewById<TextView>(R.id.checkCodeTv).visibility = View.GONE
        findViewById<ImageView>(R.id.codeImage).visibility = View.VISIBLE

        // ic_loading is shown while the image loads and ic_load_error if loading fails; the source
        // is whatever mViewModel.getCheckCode returns.
        ImageLoader.loadImage(
            mContext, findViewById(R.id.codeImage), mViewModel.getCheckCode(),
            R.drawable.ic_loading,
            R.drawable.ic_load_error
        )
    }

    private fun showLoginErrorDialog(s: String?) {
        var msg = s
        // A null message falls back to a generic failure text.
        if (msg == null) {
            msg = "当前登录失败,请重新尝试"
        }

        DialogUtil.showDialog(mContext, "登录失败", msg, false, null)
    }


}
