/*
 * Shows the cooperation helper screen, where the apply button's image and action depend on the
 * apply_status extra. onCreate reads the extras once and picks the image. mainClick can open the
 * two helper screens. For statuses 0 and 3 it opens a progress dialog and calls
 * home.applyCreator(this). The reply returns through onComplete with type creator/apply, and its
 * data field is decrypted there and shown as a toast. onExceptionType only closes the dialog.
 */
package com.cyvitra.minitiktok.ui.main.three

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.by.net.JSONUtils
import com.cnapp221201.cn221201.R
import com.syvaro.common.utils.AESCBCCrypt
import com.cyvitra.minitiktok.base.BaseAty
import com.cyvitra.minitiktok.interfaces.Home
import kotlinx.android.synthetic.main.aty_cooper_helper.*

import org.xutils.http.RequestParams

class CooperHelperAty : BaseAty() {

    override fun getLayoutId(): Int {
        return R.layout.aty_cooper_helper
    }

    var home = Home()
    var apply_status = ""
    var apply_status_des = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTranslanteBar()

        // When the extra is missing, getStringExtra gives null and toString turns it into the text
        // "null". That value matches no case, so the button keeps its layout image and tapping it
        // does nothing.
        apply_status = intent.getStringExtra("apply_status").toString()
        // apply_status_des stays empty when the extra is absent, so status 3 then shows tv_des
        // with no text.
        if(intent.hasExtra("apply_status_des")) {
            apply_status_des = intent.getStringExtra("apply_status_des").toString()
        }

        //根据申请状态显示对应按钮图片
        when(apply_status){
            "0"->{imgv_apply.setImageResource(R.drawable.icx_23)    //已是合作意向
            }
            "1"->{imgv_apply.setImageResource(R.drawable.icx_47)    //已申请
            }
            "2"->{imgv_apply.setImageResource(R.drawable.icx_46)    //申请合作意向
            }
            "3"->{imgv_apply.setImageResource(R.drawable.icx_53)    //再次申请
                tv_des.visibility = View.VISIBLE
                tv_des.text = apply_status_des
            }
        }

    }

    /**
     * 点击事件
     */
    fun mainClick(v: View) {
        when (v.id) {
            R.id.relay_back -> { //返回
                finish()
            }

            R.id.imgv_c_01 -> {  //如何编辑头像
                startActivity(CooperHelper2Aty::class.java)
            }
            R.id.imgv_c_02 -> {  //联系客优
                startActivity(CooperHelper3Aty::class.java)
            }
            R.id.imgv_apply -> {  //申请合作

                // Statuses 1 and 2 only show a toast. For 0 and 3 the progress dialog is opened
                // before applyCreator, and onComplete or onExceptionType closes it. Any other value does
                // nothing.
                when(apply_status){
                    "1"->{ToastUtils.showShort(getStrings(R.string.home_285))   //已申请
                    }
                    "2"->{ToastUtils.showShort(getStrings(R.string.home_286))   //无法申请
                    }
                    "0"->{startProgressDialog()
                        home.applyCreator(this)   //已是创作者意向，还可以申请创作者，刷新状态
                    }
                    "3"->{startProgressDialog()
                        home.applyCreator(this)   //再次申请
                    }
                }
            }
        }
    }

    override fun onComplete(params: RequestParams?, response: String?, type: String?) {
        super.onComplete(params, response, type)
        // The dialog is closed before the type is checked, so a reply of any type dismisses it.
        stopProgressDialog()

        when (type) {

            "creator/apply" -> {//申请创作者
                val map: MutableMap<String, String> = JSONUtils.parseKeyAndValueToMap(response)
                // A missing code makes the equals call false, so that reply falls to the else
                // branch and shows map["message"].
                if (map["code"].equals("200")) {     //成功
                    // The data field is encrypted, so it is decrypted first and the result is
                    // parsed into a second map. A status outside 0 to 2 shows no toast.
                    val decodeResult = AESCBCCrypt.aesDecrypt(map["data"])
                    val data = JSONUtils.parseKeyAndValueToMap(decodeResult)
                    when(data["status"]){
                        "0"->ToastUtils.showShort(getStrings(R.string.home_288))     //审核中
                        "1"->{ToastUtils.showShort(getStrings(R.string.home_286))    //无法申请
                            // Hides the reapply note that onCreate shows for apply_status 3.
                            tv_des.visibility = View.GONE
                        }
                        "2"->ToastUtils.showShort(getStrings(R.string.home_287))     //已通过
                    }
                }else{
                    ToastUtils.showShort(map["message"])
                }
            }
        }
    }

    override fun onExceptionType(ex: Throwable?, params: RequestParams?, type: String?) {
        super.onExceptionType(ex, params, type)
        stopProgressDialog()

    }
}
