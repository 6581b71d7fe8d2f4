/*
 * Switches between three child pages with a TabLayout. Selecting a tab stores its position in
 * indexCur and asks BaseFrg.addFragment to show HotOneFragment, HotTwoFrg or HotThreeFragment for
 * tabs 0, 1 and 2. onActivityCreated attaches the listener before selecting tab 1, so HotTwoFrg is
 * the first page added. refreshData and onPause find children in childFragmentManager by their
 * class toString() tags and call onResume or onPause on them directly.
 */
package com.cyvitra.minitiktok.ui.main

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import com.google.android.material.tabs.TabLayout
import com.cyvitra.minitiktok.base.BaseFrg
import com.cyvitra.minitiktok.ui.main.search.SearchAty
import com.cyvitra.minitiktok.ui.main.two.HotOneFragment
import com.cyvitra.minitiktok.ui.main.two.HotThreeFragment
import com.cyvitra.minitiktok.ui.main.two.HotTwoFrg
import com.cyvitra.onlyleague.R
import org.xutils.common.util.LogUtil

/**
 * 热度首页
 */
class HomeTwoFragment: BaseFrg(), TabLayout.OnTabSelectedListener{

    /**
     * Last selected tab position, returned by getCurrentPage; it starts at 1 to match the tab
     * selected in onActivityCreated.
     */
    var indexCur = 1

    override val fragmentContainerId: Int get() = com.cnapp221201.cn221201.R.id.fralay_content
    override fun getLayoutId(): Int = com.cnapp221201.cn221201.R.layout.fragment_home_two

    override fun initView() {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Registering before the select below lets that selection run onTabSelected and add the
        // first child page.
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(this)

        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.select()

        requireView().findViewById<RelativeLayout>(R.id.relay_right).setOnClickListener {
            val intentDetail = Intent(requireActivity(), SearchAty::class.java)
            startActivity(intentDetail)
        }
    }

    override fun requestData() {

    }

    override fun refreshData(data: Any?) {
        LogUtil.e("onResume==HomeTwoFragment refreshData")
        val tab_title_child = requireView().findViewById<TabLayout>(R.id.tabLayout)
        // Only tab 0 is refreshed: HotOneFragment is looked up by its class toString() tag and its
        // onResume is called directly if present. With tab 1 or 2 selected, the method only logs.
        if(tab_title_child.selectedTabPosition == 0){
            val discoverFragment = childFragmentManager.findFragmentByTag(HotOneFragment::class.java.toString())
            if(discoverFragment != null)  discoverFragment.onResume()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Returns the position stored by onTabSelected, or 1 if no selection callback has run yet.
     */
    fun getCurrentPage(): Int {
        return indexCur
    }

    override fun onPause() {
        super.onPause()
        // Pauses all three children whichever tab is visible; any page not yet added is null and
        // skipped by the safe call.
        val discoverFragment = childFragmentManager.findFragmentByTag(HotOneFragment::class.java.toString())
        val discoverFragment2 = childFragmentManager.findFragmentByTag(HotTwoFrg::class.java.toString())
        val discoverFragment3 = childFragmentManager.findFragmentByTag(HotThreeFragment::class.java.toString())
        discoverFragment?.onPause()
        discoverFragment2?.onPause()
        discoverFragment3?.onPause()
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            indexCur = it.position

            // A position outside 0 to 2 still updates indexCur but adds no fragment.
            when(it.position){
                0->{
                    addFragment(HotOneFragment::class.java,1)
                }
                1->{
                    addFragment(HotTwoFrg::class.java,1)
                }
                2->{
                    addFragment(HotThreeFragment::class.java,1)
                }
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }



}
