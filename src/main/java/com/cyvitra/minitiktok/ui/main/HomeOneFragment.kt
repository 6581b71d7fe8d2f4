/*
 * Switches between two child pages with a TabLayout. Selecting a tab records its position in
 * indexCur and asks BaseFrg.addFragment to show VideoPageFragment for tab 0 or VideoPage2Fragment
 * for tab 1. onActivityCreated attaches the listener and then selects tab 1, so VideoPage2Fragment
 * is the first page added. refreshData and onPause reach the children through childFragmentManager
 * by class-name tags and call their onResume or onPause directly, not through a lifecycle
 * transition.
 */
package com.cyvitra.minitiktok.ui.main

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import com.google.android.material.tabs.TabLayout
import com.cyvitra.minitiktok.base.BaseFrg
import com.cyvitra.minitiktok.ui.main.one.VideoPage2Fragment
import com.cyvitra.minitiktok.ui.main.one.VideoPageFragment
import com.cyvitra.minitiktok.ui.main.search.SearchAty
import com.cyvitra.onlyleague.R
import org.xutils.common.util.LogUtil

/**
 * 首页
 */
class HomeOneFragment: BaseFrg(), TabLayout.OnTabSelectedListener{

    /**
     * Holds the last selected tab position and is read through getCurrentPage; it starts at 1 to
     * match the tab selected in onActivityCreated.
     */
    var indexCur = 1

    override val fragmentContainerId: Int get() = com.cnapp221201.cn221201.R.id.fralay_content
    override fun getLayoutId(): Int = com.cnapp221201.cn221201.R.layout.fragment_home_one

    override fun initView() {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The listener must be added before the select below; otherwise selecting tab 1 would not
        // reach onTabSelected and no child page would be added on first display.
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(this)

       requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.select()

       requireView().findViewById<RelativeLayout>(R.id.relay_right).setOnClickListener {
            val intentDetail = Intent(requireActivity(), SearchAty::class.java)
            startActivity(intentDetail)
        }
    }


    override fun requestData() {

    }

    override fun onResume() {
        super.onResume()
        LogUtil.e("onResume==HomeOneFragment onResume")
    }

    override fun refreshData(data: Any?) {
        LogUtil.e("onResume==HomeOneFragment refreshData")

        val tab_title_child = requireView().findViewById<TabLayout>(R.id.tabLayout)
        // Only the child matching the selected tab is re-resumed. The tag is the class's
        // toString(), "class " plus the qualified name, and a fragment not found under that tag is
        // skipped.
        if(tab_title_child.selectedTabPosition == 0){

            val videoPage1Fragment = childFragmentManager.findFragmentByTag(VideoPageFragment::class.java.toString())
            if(videoPage1Fragment != null)  videoPage1Fragment.onResume()
        }else{

            val videoPage2Fragment = childFragmentManager.findFragmentByTag(VideoPage2Fragment::class.java.toString())
            if(videoPage2Fragment != null)
                videoPage2Fragment.onResume()
        }
    }

    override fun onPause() {
        super.onPause()

        // Both children are paused whichever tab is showing; a page never added comes back null
        // and is skipped by the safe call.
        val videoPage1Fragment = childFragmentManager.findFragmentByTag(VideoPageFragment::class.java.toString())
        val videoPage2Fragment = childFragmentManager.findFragmentByTag(VideoPage2Fragment::class.java.toString())
        videoPage1Fragment?.onPause()
        videoPage2Fragment?.onPause()
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            indexCur = it.position

            // A position other than 0 or 1 still updates indexCur but adds no fragment.
            when(it.position){
                0->{
                    addFragment(VideoPageFragment::class.java,1)
                }
                1->{
                    addFragment(VideoPage2Fragment::class.java,1)
                }
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    fun getCurrentPage():Int{
        return indexCur
    }


}
