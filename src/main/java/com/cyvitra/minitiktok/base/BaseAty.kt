/*
 * Runs a base activity whose onCreate does one of two things, based on the app status from
 * AppStatusManager. When the status is 1 it locks the screen to portrait, inflates the layout from
 * getLayoutId and registers with AppManager; for any other value it finishes every activity and
 * ends the process. It also offers helpers for starting activities with optional extras, for
 * coloring the status bar, and for one lazily created XLoadDialog. Fragment switching goes through
 * processFragement, which finds or creates a fragment by tag, keeps it in fragments, and replaces,
 * adds or shows it while tracking currentFragment. The ApiListener callbacks do nothing here, so
 * subclasses override only the ones they need.
 */
package com.cyvitra.minitiktok.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.syvaro.common.R
import com.syvaro.common.config.AppStatusManager
import com.syvaro.common.ui.base.FragmentParam
import com.mail.comm.net.ApiListener
import com.zhy.autolayout.AutoLayoutActivity
import com.zhy.autolayout.utils.AutoUtils
import org.xutils.common.Callback
import org.xutils.http.RequestParams

abstract class BaseAty:AutoLayoutActivity(),ApiListener {
    //加载框
    var loadingDialog: XLoadDialog? = null

    //碎片相关
    var fragments: ArrayList<Fragment>? = null
    var currentFragment: Fragment? = null
    /**
     * Records the last lifecycle step that ran, "onCreate" or then "onDestroy".
     */
    var typeNet: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only status 1 runs the normal setup; System.exit in protectApp does not return, so the
        // other branch ends the process.
        if (AppStatusManager.getInstance().appStatus == 1) {
            //强制竖屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
            setContentView(getLayoutId())
            AppManager.getInstance().addActivity(this)
            // Destroys any dialog that is already assigned before the page is used.
            if (loadingDialog != null) {
                loadingDialog!!.destroy()
            }
            typeNet = "onCreate"
        } else {
            protectApp()
        }
    }
    
    //用来强制关闭进程
    private fun protectApp() {
        //移除所有的activity
        AppManager.getInstance().killAllActivity()
        // Activities are finished through AppManager first, then the process is ended.
        System.exit(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Deregisters the activity registered in onCreate and releases its loading dialog.
        AppManager.getInstance().removeActivity(this)
        if (loadingDialog != null) {
            loadingDialog!!.destroy()
        }
        typeNet = "onDestroy"

    }
    /**
     * The string goes through Color.parseColor, e.g. "#ff0000", which throws on an unknown format;
     * both branches apply the same flag and color, and below LOLLIPOP nothing changes.
     */
    fun setStatusColor(color:String ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor(color)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor(color)
        }
    }



    override fun onBackPressed() {
        finishAfterTransition()
    }

    /**
     * Empty ApiListener callbacks, so a subclass overrides only what it handles.
     */
    override fun onComplete(params: RequestParams?, result: String?, type: String?) {

    }

    override fun onError(apiError: Map<String, String>?, params: RequestParams?) {

    }

    override fun onCancelled(dex: Callback.CancelledException?) {

    }

    override fun onExceptionType(ex: Throwable?, params: RequestParams?, type: String?) {

    }

    abstract fun getLayoutId(): Int

    /**
     * Returns 0 by default; subclasses that host fragments return their container view id, and
     * processFragement uses the second id when param.Id is non-empty.
     */
    open fun getFragmentContainerId(): Int {
        return 0
    }

    open fun getFragmentContainerId2(): Int {
        return 0
    }


    //获取string值
    fun getStrings(resId: Int): String {
        return resources.getString(resId)
    }

    //开启等待框
    fun startProgressDialog(text: String = "", cancel: Boolean = true) {
        if (loadingDialog == null) {
            loadingDialog = XLoadDialog()
        }
        loadingDialog!!.showDialogForLoading(this)
        loadingDialog!!.setText(text)
        loadingDialog!!.setCancelable(cancel)
    }

    //停止等待框
    fun stopProgressDialog(): Unit? {
        // Returns null when no dialog was ever created.
        return loadingDialog?.cancelDialogForLoading()
    }
    //页面跳转
    fun startActivity(cls: Class<*>) {
        startActivity(cls, null)
    }

    //设置状态栏颜色为主题色
    fun setStatusColors() {
        //去除 translucentStatusBar
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.colorPrimary)

    }

    fun startActivity(cls: Class<*>, bundle: Bundle?) {
        val intent = Intent(this, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    /**
     * On LOLLIPOP and above, lays content out behind a transparent status bar; on KITKAT it only
     * marks the bar translucent; below KITKAT nothing happens.
     */
    fun setTranslanteBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val decorView = window.decorView
                val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                decorView.systemUiVisibility = option
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            } else {
                val localLayoutParams = window.attributes
                // ORs the flag in so the existing window flags are kept.
                localLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or localLayoutParams.flags
                window.attributes = localLayoutParams
            }
        }
    }

    fun initTopview(relay: RelativeLayout?, bgColor:String="#ffffff") {
        var params = relay?.getLayoutParams() as RelativeLayout.LayoutParams
        // The height is 150 design units scaled by AutoUtils to the screen's height ratio.
        params.height = AutoUtils.getPercentHeightSize(150)
        relay?.setLayoutParams(params)
        relay?.setBackgroundColor(Color.parseColor(bgColor))
    }

    fun startActivityForResult(cls: Class<*>, requestCode: Int) {
        startActivityForResult(cls, null, requestCode)
    }


    /**
     * Same as startActivity, but the result comes back to onActivityResult with requestCode.
     */
    fun startActivityForResult(cls: Class<*>, bundle: Bundle?, requestCode: Int) {
        val intent = Intent(this, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, requestCode)
    }

    //获取tag
    private fun getFragmentTag(p: FragmentParam): String {
        var sb = StringBuilder()
        // The tag is the class's string form followed by p.tag, so the same class with different
        // tags gives separate fragment instances.
        sb.append(p.cls).append(p.tag)
        return sb.toString()
    }

    private fun addDistinctEntry(sourceList: ArrayList<Fragment>?, entry: Fragment): Boolean {
        // Returns false for a null list or an entry already present, which keeps fragments free of
        // duplicates.
        if (sourceList == null || sourceList!!.contains(entry)) {
            return false
        }
        return sourceList!!.add(entry)
    }

    fun addFragment(cls: Class<*>, data: Any?) {
        val param = FragmentParam()
        param.cls = cls
        param.data = data
        // The transaction type is not set here, so FragmentParam's default type decides between
        // replace and add/show.
        param.addToBackStack = false //不加入回退栈
        processFragement(param)

    }

    private fun processFragement(param: FragmentParam) {

        var containerId = if (!TextUtils.isEmpty(param.Id)) getFragmentContainerId2() else getFragmentContainerId()
        val cls = param.cls
        var fragment: Fragment?
        try {
            val frag_tag = getFragmentTag(param)
            Log.e("processFragement tag=", frag_tag)
            // Looks up by tag first, so repeated calls reuse the same instance instead of creating
            // another.
            fragment = supportFragmentManager.findFragmentByTag(frag_tag)
            if (fragment == null) {
                // Needs a public no-argument constructor; the reflection failures are caught
                // below.
                fragment = cls.newInstance() as Fragment
            }
            //将fragment保存
            if (fragments == null) {
                fragments = ArrayList<Fragment>()
            }
            // The list keeps every fragment ever shown so the show branch can hide all of them.
            addDistinctEntry(fragments, fragment)

            var transaction = supportFragmentManager.beginTransaction()
            // Any type other than ADD replaces the container contents; ADD adds a new fragment, or
            // shows one that was added before.
            if (param.type != FragmentParam.TYPE.ADD) {
                transaction.replace(containerId, fragment!!, frag_tag)
            } else if (!fragment.isAdded) {
                //暂停当前fragment
                currentFragment?.onPause()
                transaction.add(containerId, fragment, frag_tag)
                //更新Fragment中的数据
                if (param.data != null && fragment is BaseFrg) {
                    // First-time data goes to initRefreshData, while a fragment that is shown
                    // again gets refreshData.
                    fragment.initRefreshData(param.data!!)
                }
            } else {
                //隐藏所有fragments
                for (item in fragments!!) {
                    transaction.hide(item)
                }
                //暂停当前fragment
                currentFragment?.onPause()
                transaction.show(fragment)
                fragment.onResume()
                ///更新fragment的数据
                if (param.data != null && fragment is BaseFrg) {
                    fragment.refreshData(param.data!!)

                }
            }
            currentFragment = fragment
            if (param.addToBackStack) {
                transaction.addToBackStack(frag_tag)
            }
            // Commits even after the state has been saved; the transaction can then be lost if the
            // activity is restored.
            transaction.commitAllowingStateLoss()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        }

    }

}
