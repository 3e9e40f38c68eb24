/*
 * Shows the logged-in teacher's profile on a "me" tab, along with a login/logout toggle and a
 * data-sync entry. bindUI draws the view from AppData's stored teacher when the view is
 * initialised. It runs again with null when the exit-login global message arrives. A sync goes
 * through a confirm dialog, then syncReal, then MeFragmentVM.syncData. Its results come back in
 * onDataChange and are listed in a dialog. Logging out clears the stored teacher, closes other
 * activities and opens LoginActivity.
 */
package com.calvatia.physical.ui.user

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.calvatia.physical.AppData
import com.calvatia.physical.Constant
import com.calvatia.physical.R
import com.calvatia.physical.beans.SyncResult
import com.calvatia.physical.beans.base.Teacher
import com.calvatia.physical.ui.AboutActivity
import com.calvatia.physical.ui.MainActivity
import com.calvatia.physical.vm.MeFragmentVM
import com.lorvelia.core.listener.DialogListenerAdapter
import com.lorvelia.core.util.DialogUtil
import com.lorvelia.libbase.manaer.AppManager
import com.lorvelia.libbase.manaer.GlobalMessageManager
import com.lorvelia.libbase.manaer.ImageLoader
import com.lorvelia.libbase.ui.BaseFragment
import com.lorvelia.libbase.ui.core.Operation

import de.hdodenhof.circleimageview.CircleImageView

/**
 * The SyncResult list is the data type that onDataChange receives from MeFragmentVM.
 */
class MeFragment : BaseFragment<List<SyncResult>, MeFragmentVM>() {


    override fun obtainContentViewResId(): Int? = R.layout.fragment_me


    override fun onUserShouldInitViewInHere(view: View) {

        // bindUI calls requireView, so it can only run from this point on, once the view exists.
        bindUI(AppData.instance().getLoginTeacher())


        //跳转到个人信息
        requireView().findViewById<LinearLayout>(
            R.id.detailInfoItem
        ).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Opening the detail screen needs a stored teacher; the check runs on each tap, so
                // it reflects a logout done later.
                if (AppData.instance().getLoginTeacher() == null) {
                    showLongToast("请先登录")
                    return
                }
                gotoActivity(TeacherDetailActivity::class.java)
            }
        })

        //跳转到关于
        requireView().findViewById<LinearLayout>(R.id.aboutItem).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                gotoActivity(AboutActivity::class.java)
            }

        })
        requireView().findViewById<LinearLayout>(R.id.syncItem).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                //同步数据
                syncData()
            }

        })

        requireView().findViewById<Button>(R.id.loginBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // One button does both jobs, chosen by the current login state; bindUI sets its
                // label to match.
                if (AppData.instance().getLoginTeacher() == null) {
                    gotoActivity(LoginActivity::class.java)
                } else {
                    executeExitLogin()
                }
            }
        })

        requireView().findViewById<LinearLayout>(R.id.safeItem).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                showLongToast("该功能暂时不可用")
            }
        })

        requireView().findViewById<LinearLayout>(R.id.msgItem).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                showLongToast("该功能暂时不可用")
            }
        })
    }



    override fun obtainViwModel(): MeFragmentVM = MeFragmentVM()

    override fun onDataChange(data: List<SyncResult>?, operation: Operation?) {
        // The loading dialog is closed before the empty check, so it also closes when there are no
        // results. Null or empty data shows no dialog. With two results, the dialog shows two
        // lines, each being one result's toString.
        cancelLoadingDialog()

        if (data == null || data.isEmpty()) {
            return
        }

        val sb = StringBuilder()
        for (one in data) {
            sb.append(one.toString())
            sb.append("\n")
        }
        DialogUtil.showDialog(mContext, "上传结果", sb.toString(), false, null)
    }

    /**
     * Only the exit-login event is handled here; it resets the view to the logged-out state and
     * returns false. Every other event goes to the superclass.
     */
    override fun onGlobalMessage(event: GlobalMessageManager.Event): Boolean {
        when (event.eventType()) {
            Constant.GLOBAL_MSG_EXIT_LOGIN -> {
                bindUI(null)
                return false
            }
        }
        return super.onGlobalMessage(event)
    }


    private fun bindUI(teacher: Teacher?) {
        // The sync entry is hidden while nobody is logged in, and syncData checks the login again.
        requireView().findViewById<LinearLayout>(R.id.syncItem).visibility = if (teacher == null) View.GONE else View.VISIBLE


        if (teacher == null) { //没有教师信息（未登陆）
            requireView().findViewById<CircleImageView>(R.id.userHeadImage).setImageResource(R.drawable.ic_head)
            requireView().findViewById<TextView>(R.id.userOccupationTv).text = "--"
            requireView().findViewById<TextView>(R.id.userNameTv).text = "--"
            requireView().findViewById<TextView>(R.id.userGenderTv).text = "--"
            requireView().findViewById<Button>(R.id.loginBtn).text = "点击登录"


            requireView().findViewById<Button>(R.id.loginBtn).setBackgroundResource(R.drawable.sp_bk_button_grey)


            requireView().findViewById<Button>(R.id.loginBtn).setTextColor(ContextCompat.getColor(mContext, R.color.mainColor))


        } else {


            // The head image comes from AppData's stored teacher rather than the teacher argument,
            // with an empty string when it has none; ic_head is passed as the fallback drawable.
            ImageLoader.loadImage(mContext, requireView().findViewById(R.id.userHeadImage), AppData.instance().getLoginTeacher()?.headImage ?: "", R.drawable.ic_head)
            requireView().findViewById<TextView>(R.id.userNameTv).text = teacher.teacherName ?: ""
            // The occupation field shows teacherId.
            requireView().findViewById<TextView>(R.id.userOccupationTv).text = teacher.teacherId

            requireView().findViewById<Button>(R.id.loginBtn).text = "退出登录"

            requireView().findViewById<Button>(R.id.loginBtn).setBackgroundResource(R.drawable.sp_bk_button_blue)


            requireView().findViewById<Button>(R.id.loginBtn).setTextColor(Color.WHITE)

            //teacher.gender 为 1 表示男，其余显示为女
            if (teacher.gender != null && teacher.gender == Constant.GENDER_MAN) {
                requireView().findViewById<TextView>(R.id.userGenderTv).text = "男"
                // The gender icon goes at the start of the text, at the drawable's own size.
                requireView().findViewById<TextView>(R.id.userGenderTv).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_gender_man), null, null, null)
            } else {
                requireView().findViewById<TextView>(R.id.userGenderTv).text = "女"
                requireView().findViewById<TextView>(R.id.userGenderTv).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_gender_woman), null, null, null)
            }
        }

    }

    private fun executeExitLogin() {
        DialogUtil.showDialog(mContext, "退出登录", "确认退出登录吗?", true, object :
            DialogListenerAdapter() {
            override fun onClickResult(result: Boolean) {
                if (result) {
                    // The stored teacher is cleared first, so every later check of getLoginTeacher
                    // sees no login.
                    AppData.instance().saveLoginTeacher(null)
                    // MainActivity is kept, the login screen opens, and then the host activity
                    // finishes itself.
                    AppManager.getAppManager().finishAllActivityExclude(MainActivity::class.java)

                    gotoActivity(LoginActivity::class.java)
                    activity?.finish()
                }
            }
        })
    }

    private fun syncData() {
        if (AppData.instance().getLoginTeacher() == null) {
            showLongToast("请先登录")
            return
        }
        // Both answers go on to sync; the dialog's result only decides whether error data is
        // included. For example, cancelling calls syncReal(false).
        DialogUtil.showDialog(mContext, "数据处理", "是否同时同步异常数据？", true,
            object : DialogListenerAdapter() {
                override fun onClickResult(result: Boolean) {
                    syncReal(result)
                }
            })
    }

    private fun syncReal(syncErrorData: Boolean) {
        // This dialog is closed in onDataChange when the results arrive.
        showLoadingDialog("数据同步中")
        mViewModel.syncData(syncErrorData)
    }
}
