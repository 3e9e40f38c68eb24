/*
 * Shows a paged welcome screen of splash images, and a button on the final page sends the user to
 * the main screen or to login depending on the stored login state. onCreate fills the inner
 * adapter with drawable resource ids and hands it to the pager. The adapter binds each id to an
 * image and wires the exit button on each page.
 */
package com.calvatia.physical.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.calvatia.physical.AppData
import com.calvatia.physical.R
import com.calvatia.physical.ui.user.LoginActivity
import com.lorvelia.libbase.adapter.BaseAdapter
import com.lorvelia.libbase.adapter.BaseViewHolder
import com.lorvelia.libbase.ui.BaseActivity
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel

import kotlinx.android.synthetic.main.activity_welcome.*

class WelcomeActivity:BaseActivity<Any?, BaseViewModel<Any?>?>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        hideStatusBar()
        val adapter = MyAdapter(mContext)
        // Each item is a drawable resource id, and the order of these calls sets the page order.
        adapter.addData(R.drawable.splash_1)
        adapter.addData(R.drawable.splash_2)
        adapter.addData(R.drawable.splash_3)
        mViewpager.apply {
            setAdapter(adapter)
            currentItem = 0
        }
    }

    inner class MyAdapter(context: Context) : BaseAdapter<Int>(context) {

        override fun onCreateItemView(parent: ViewGroup, viewType: Int): View {
            return inflateItemView(R.layout.item_welcome_image, parent)
        }

        override fun onBindViewHolder2(holder: BaseViewHolder, position: Int, data: Int) {
            val imageView = holder.getView<ImageView>(R.id.itemImage)
            // Only the last page shows the enter button
            holder.setVisibility(R.id.itemBtn, position >= (itemCount2 - 1))
            // The listener is set again on every bind, which replaces any listener left from the
            // position this view showed before.
            holder.getView<View>(R.id.itemBtn)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val appData = AppData.instance();
                        if(appData.isLogin()){
                            gotoActivity(MainActivity::class.java)
                        }else{
                            gotoActivity(LoginActivity::class.java)
                        }
                        // The welcome screen is closed after either navigation, so pressing back
                        // does not return to the splash pages.
                        finish()
                    }
                })
            imageView.setImageResource(data)
        }
    }

}
