/*
 * Hosts three bottom tabs (course, query and me), each backed by a fragment in R.id.mFragmentFL.
 * initView looks up each fragment by its tag before creating it, so fragments the FragmentManager
 * restored after recreation are reused rather than added twice. The list order (course, query, me)
 * must match tab indices 0, 1 and 2. bindUI highlights the chosen tab, then shows or adds its
 * fragment and hides the others in one transaction. The selected index is saved in the instance
 * state, so the same tab comes back after recreation.
 */
package com.calvatia.physical.ui

import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.calvatia.physical.R
import com.calvatia.physical.ui.course.CourseFragment
import com.calvatia.physical.ui.query.QueryFragment2
import com.calvatia.physical.ui.user.MeFragment
import com.lorvelia.core.ui.base.BaseMainActivity
import com.lorvelia.libbase.ui.BaseActivity
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel

class MainActivity : BaseActivity<Any, BaseViewModel<Any>>() {
    /**
     * Index of the shown tab: 0 course, 1 query, any other value me.
     */
    private var selectIndex = 0
    private val TAG_COURSE = "course"
    private val TAG_QUERY = "query"
    private val TAG_ME = "me"
    /**
     * Bundle key under which selectIndex survives recreation.
     */
    private val TAG_POSITION = "position"

    private val fragmentList = mutableListOf<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        hideStatusBar()
        // With no saved state, the course tab (index 0) is shown.
        selectIndex = savedInstanceState?.getInt(TAG_POSITION) ?: 0
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (fragmentList.isNotEmpty()) fragmentList.clear()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(TAG_POSITION, selectIndex)
    }

    private fun initView() {
        findViewById<LinearLayout>(R.id.item1).setOnClickListener {
            // Tapping the tab that is already selected does nothing, so no transaction is built.
            if (selectIndex == 0) return@setOnClickListener
            bindUI(0)
        }
        findViewById<LinearLayout>(R.id.item2).setOnClickListener {
            if (selectIndex == 1) return@setOnClickListener
            bindUI(1)
        }
        findViewById<LinearLayout>(R.id.item3).setOnClickListener {
            if (selectIndex == 2) return@setOnClickListener
            bindUI(2)
        }
        // Clears any earlier entries so the list always holds exactly three fragments, in tab
        // order.
        fragmentList.clear()
        //Fragment manager.
        val fragmentManager = supportFragmentManager
        // The tag here must equal the tag given to add() in bindUI, otherwise a restored fragment
        // would not be found and a second one would be created.
        var fragment = fragmentManager.findFragmentByTag(TAG_COURSE)
        if (fragment == null) {
            fragment = BaseMainActivity.getInstance(CourseFragment::class.java)
            fragmentList.add(fragment)
        } else {
            fragmentList.add(fragment)
        }
        fragment = fragmentManager.findFragmentByTag(TAG_QUERY)
        if (fragment == null) {
            fragment = BaseMainActivity.getInstance(QueryFragment2::class.java)
            fragmentList.add(fragment)
        } else {
            fragmentList.add(fragment)
        }
        fragment = fragmentManager.findFragmentByTag(TAG_ME)
        if (fragment == null) {
            fragment = BaseMainActivity.getInstance(MeFragment::class.java)
            fragmentList.add(fragment)
        } else {
            fragmentList.add(fragment)
        }
        bindUI(selectIndex)
    }

    private fun bindUI(position: Int) {
        selectIndex = position
        val colorSelected = getColor2(R.color.darkColor)
        when (position) {
            0 -> {
                findViewById<LinearLayout>(R.id.item1).setBackgroundColor(colorSelected)
                findViewById<LinearLayout>(R.id.item2).setBackgroundColor(Color.TRANSPARENT)
                findViewById<LinearLayout>(R.id.item3).setBackgroundColor(Color.TRANSPARENT)
            }
            1 -> {
                findViewById<LinearLayout>(R.id.item1).setBackgroundColor(Color.TRANSPARENT)
                findViewById<LinearLayout>(R.id.item2).setBackgroundColor(colorSelected)
                findViewById<LinearLayout>(R.id.item3).setBackgroundColor(Color.TRANSPARENT)
            }
            else -> {
                findViewById<LinearLayout>(R.id.item1).setBackgroundColor(Color.TRANSPARENT)
                findViewById<LinearLayout>(R.id.item2).setBackgroundColor(Color.TRANSPARENT)
                findViewById<LinearLayout>(R.id.item3).setBackgroundColor(colorSelected)
            }
        }
        val transaction = supportFragmentManager
            .beginTransaction()
        for (i in fragmentList.indices) {
            val fragment = fragmentList[i]
            // Only the selected fragment is shown. It is added with its tab's tag on first use and
            // just shown on later uses.
            if (i == position) {
                if (fragment.isAdded) {
                    transaction.show(fragment)
                } else {
                    transaction
                        .add(
                            R.id.mFragmentFL, fragment, when (position) {
                                0 -> TAG_COURSE
                                1 -> TAG_QUERY
                                else -> TAG_ME
                            }
                        )
                }
            } else {
                if (fragment.isAdded) {
                    // Only fragments already in the manager can be hidden. Fragments never added
                    // are skipped.
                    if (!fragment.isHidden || fragment.isVisible) {
                        transaction.hide(fragment)
                    }
                }
            }
        }
        // commitNow applies the change at once, so isAdded and isHidden are up to date for the
        // next tab switch.
        transaction.commitNow()
    }
}
