/*
 * Gives app fragments a shared base: the layout is inflated once and cached, and after the
 * activity is created, initView and then requestData run, both supplied by subclasses. Child
 * fragments are swapped inside a container through processFragement. It reuses instances by a
 * class-plus-tag key, keeps them in fragments and tracks the visible one in currentFragment. A
 * lazily built loading dialog, activity-launch helpers, a lifecycle marker in typeNet and empty
 * ApiListener callbacks are also provided for subclasses to use or override.
 */
package com.cyvitra.minitiktok.base

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.syvaro.common.ui.base.FragmentParam
import com.mail.comm.net.ApiListener
import org.xutils.common.Callback
import org.xutils.http.RequestParams

abstract class BaseFrg : Fragment(), ApiListener {
    /**
     * Created on the first startProgressDialog call and reused afterwards; destroy is called on it
     * in onActivityCreated and onDestroy.
     */
    var loadingDialog: XLoadDialog? = null
    /**
     * Kept across onCreateView calls, so the same view tree is returned when the fragment's view
     * is created again.
     */
    var rootView: View? = null
    /**
     * Child fragments handled by processFragement; entries are unique, and the list is created on
     * first use.
     */
    var fragments //fragment集合
            : ArrayList<Fragment>? = null
    /**
     * The child last added, shown or replaced in; it gets a direct onPause call before another
     * child is added or shown.
     */
    var currentFragment: Fragment? = null

    /**
     * Holds "onResume" or "onPause" after the last of these lifecycle callbacks, and stays empty
     * before the first one.
     */
    var typeNet: String = ""

    /**
     * 获取FragmentManager的布局ID
     */
    open val fragmentContainerId: Int
        get() = 0

    //子布局Id
    open val fragmentContainerId2: Int
        get() = 0

    abstract fun requestData()

    abstract fun initView()

    abstract fun getLayoutId():Int
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        if (rootView == null) {
            val id = getLayoutId()
            rootView = inflater.inflate(id, container, false)
            // A clickable root consumes touches, so taps do not fall through to views underneath
            // it.
            rootView!!.isClickable = true
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        typeNet = "onResume"
    }

    override fun onPause() {
        super.onPause()
        typeNet = "onPause"
    }

    fun getStrings(id: Int): String {
        return requireActivity().resources.getString(id)
    }

    fun startProgressDialog() {
        if (loadingDialog == null) {
            loadingDialog = XLoadDialog()
        }
        loadingDialog?.showDialogForLoading(activity)
    }

    fun stopProgressDialog(): Unit? {
        return loadingDialog?.cancelDialogForLoading()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (null != loadingDialog) {
            loadingDialog!!.destroy()
        }
        // initView runs before requestData, so the views exist by the time data loading starts.
        initView()
        requestData()
    }


    fun startActivity(cls: Class<*>) {
        startActivity(cls, null)
    }

    fun startActivity(cls: Class<*>, bundle: Bundle?) {
        val it = Intent(activity, cls)
        if (bundle != null)
            it.putExtras(bundle)
        startActivity(it)
    }

    fun startActivityForResult(cls: Class<*>, requestCode: Int) {
        startActivityForResult(cls, null, requestCode)
    }

    private fun startActivityForResult(cls: Class<*>?, bundle: Bundle?, requestCode: Int) {
        val it = Intent(activity, cls)
        if (bundle != null)
            it.putExtras(bundle)
        startActivityForResult(it, requestCode)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (null != loadingDialog) {
            loadingDialog!!.destroy()
        }
    }

    /**
     * For example, a class AFrg in package p with tag "1" gives "class p.AFrg1"; the same class
     * and tag always map to the same key.
     */
    private fun getFragmentTag(param: FragmentParam): String {
        val builder = StringBuilder()
        builder.append(param.cls.toString())
        builder.append(param.tag)
        return builder.toString()
    }

    private fun addDistinctEntry(list: ArrayList<Fragment>?, entry: Fragment): Boolean {
        // Short-circuits: nothing is added when the list is null or already holds the entry, and
        // false is returned.
        return null != list && !list.contains(entry) && list.add(entry)
    }

    fun addFragment(cls: Class<*>, data: Any?) {
        val fragmentPara = FragmentParam()
        fragmentPara.cls = cls
        fragmentPara.data = data
        fragmentPara.addToBackStack = false
        processFragement(fragmentPara)
    }

    private fun processFragement(param: FragmentParam) {
        // A non-empty param.Id picks the second container and anything else picks the main one;
        // both are 0 unless a subclass overrides them.
        val id: Int = if (!TextUtils.isEmpty(param.Id))
            fragmentContainerId2
        else
            fragmentContainerId
        val cls = param.cls
        try {
            val tag = getFragmentTag(param)
            var fragment = childFragmentManager.findFragmentByTag(tag)
            if (null == fragment) {
                // Reflection needs a public no-argument constructor; its failures end in the catch
                // blocks below, and no transaction is committed.
                fragment = cls.newInstance() as Fragment
            }
            if (null == this.fragments) {
                this.fragments = ArrayList()
            }
            addDistinctEntry(this.fragments, fragment)
            val fragmentTransaction = childFragmentManager.beginTransaction()
            if (param.type == FragmentParam.TYPE.ADD) {
                // A new child is added without hiding the others already in the container.
                if (!fragment.isAdded) {
                    this.currentFragment?.onPause()
                    fragmentTransaction.add(id, fragment, tag)
                } else {
                    // Every tracked child is hidden, including the target, which show then
                    // reveals; hide and show do not move fragments through onPause or onResume, so
                    // these are called here by hand.
                    var iterator: Iterator<Fragment> = this.fragments!!.iterator()
                    while (iterator.hasNext()) {
                        fragmentTransaction.hide(iterator.next())
                    }
                    this.currentFragment?.onPause()
                    fragmentTransaction.show(fragment)
                    fragment.onResume()
                }
            } else {
                // Any type other than ADD replaces whatever occupies the container.
                fragmentTransaction.replace(id, fragment, tag)
            }
            this.currentFragment = fragment
            if (param.addToBackStack)
                fragmentTransaction.addToBackStack(tag)
            // Commits even after the host has saved its state; such a change may be lost if that
            // state is restored.
            fragmentTransaction.commitAllowingStateLoss()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * 给子Fragment传递数据
     *
     * @param data
     */
    open fun initRefreshData(data: Any?) {}

    open fun refreshData(data: Any?) {}

    override fun onCancelled(cex: Callback.CancelledException?) {}

    override fun onError(apiError: Map<String, String>?, params: RequestParams?) {}

    override fun onComplete(params: RequestParams?, results: String?, type: String?) {}

    override fun onExceptionType(ex: Throwable?, params: RequestParams?, type: String?) {}
}
