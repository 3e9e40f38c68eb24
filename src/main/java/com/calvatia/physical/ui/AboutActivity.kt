/*
 * Shows the About screen. It has the app version, a back button, a link to the privacy page, a
 * manual update check, and a hidden entrance to the database debug page. The update check runs a
 * blocking HTTP call on an IO thread and sends a download URL, or an empty string for "no update",
 * to the main thread. There a confirm dialog can start AppUpdateService. The update subscription
 * is kept in updateDisposable so onDestroy can dispose it.
 */
package com.calvatia.physical.ui

import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.calvatia.physical.R
import com.calvatia.physical.api.ApiManager
import com.calvatia.physical.debugs.DBEntranceActivity
import com.calvatia.physical.ui.user.PrivateActivity
import com.lorvelia.core.listener.DialogListenerAdapter
import com.lorvelia.core.services.AppUpdateService
import com.lorvelia.core.util.DialogUtil
import com.lorvelia.libbase.FileDir
import com.lorvelia.libbase.bean.DownloadFile
import com.lorvelia.libbase.json.JSON
import com.lorvelia.libbase.ui.BaseActivity
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel
import com.lorvelia.libbase.util.BaseUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class AboutActivity : BaseActivity<Any, BaseViewModel<Any>>() {
    /**
     * Taps counted in the current fast-click run of the app icon.
     */
    private var clickCount = 0
    /**
     * Start time of the current tap run. It is -1 when no run is active.
     */
    private var lastClickTime = -1L
    private var updateDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        hideStatusBar()
        setStatusBarHeight(findViewById(R.id.mStatusBar))

        val versionTV = findViewById<TextView>(R.id.versionTv)
        versionTV.text = "当前版本：" + BaseUtil.getAppVersionName()
        findViewById<ImageView>(R.id.toolbarNav).setOnClickListener { finish() }

        //连续快速点击图标7次进入调试页面
        findViewById<ImageView>(R.id.appIconImage).setOnClickListener {
            // The first tap of a run starts the count at 1 and records the start time.
            if (lastClickTime <= 0) {
                clickCount = 1
                lastClickTime = System.currentTimeMillis()
            } else {
                val currentTimeMillis = System.currentTimeMillis()
                // lastClickTime changes only when a run starts, so the 2500 ms window runs from
                // the first tap, not from the last one. After a timeout the count is reset and
                // this tap counts as 1.
                if (clickCount < 0
                    || currentTimeMillis - lastClickTime > 2500
                ) {
                    clickCount = 0
                    lastClickTime = currentTimeMillis
                }
                clickCount += 1
                // On the seventh tap within the window, the counter and time are cleared, so the
                // next tap starts a fresh run.
                if (clickCount >= 7) {
                    clickCount = 0
                    lastClickTime = -1L
                    gotoActivity(DBEntranceActivity::class.java)
                }
            }
        }
        findViewById<FrameLayout>(R.id.checkUpdateFrameLayout).setOnClickListener { checkUpdate() }
        findViewById<FrameLayout>(R.id.ysFL).setOnClickListener { gotoActivity(PrivateActivity::class.java) }
    }

    override fun onDestroy() {
        updateDisposable?.dispose()
        super.onDestroy()
    }

    private fun checkUpdate() {
        // Emits exactly one string: the full download URL when a newer build exists, or an empty
        // string otherwise.
        updateDisposable = Observable.create { emitter: ObservableEmitter<String> ->
            val response = ApiManager.instance().api().checkUpdate().execute()
            val body = response.body()
            if (TextUtils.isEmpty(body)) {
                emitter.onNext("")
                return@create
            }
            val node = JSON.parse(body)
            val json = JSON.parse(node, "data")
            // A missing versionCode reads as 0 and a missing url reads as empty. Either way no
            // update is offered.
            val versionCode: Int = JSON.getInt(json, "versionCode", 0)
            val url: String = JSON.getString(json, "url", "")
            if (versionCode > BaseUtil.getVersionCode()
                && url.isNotEmpty()
            ) {
                // The server returns a relative path that is appended to the download base
                // (the system property "pe.download.url", else the fixed one).
                emitter.onNext(System.getProperty("pe.download.url", "https://download.example/pe/") + url)
            } else {
                emitter.onNext("")
            }
        }
            .subscribeOn(Schedulers.io())
            .onErrorReturn { "" }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { s: String ->
                if (TextUtils.isEmpty(s)) {
                    showLongToast("暂无新版本")
                    return@subscribe
                }
                DialogUtil.showDialog(
                    mContext,
                    "当前有新版本安装包,是否进行更新?", object : DialogListenerAdapter() {
                        override fun onClickResult(result: Boolean) {
                            if (result) {
                                val file = DownloadFile()
                                file.downloadUrl = mutableListOf(s)
                                // A timestamp in the file name keeps each download unique. With
                                // alwaysDownloadIfExist set, the file is downloaded again even if
                                // it already exists.
                                file.name = "体育与健康_" + System.currentTimeMillis() + ".apk"
                                file.alwaysDownloadIfExist = true
                                file.mimeType = "application/vnd.android.package-archive"
                                file.saveFileParentPath = FileDir.getDownloadDir().absolutePath
                                AppUpdateService.toAppUpdateService(file)
                            }
                        }
                    })
            }
    }
}
