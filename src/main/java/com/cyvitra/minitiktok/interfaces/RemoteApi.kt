/*
 * Builds xUtils RequestParams for each server call from APIConstant.BASE_URL, except loadAreaJson,
 * which may take an absolute URL. It hands them with the caller's ApiListener and a string tag to
 * a new ApiTool created per call. ping and loadAreaJson go through getApi and getSiteAddress
 * through getApi2. The three methods that add body parameters go through postApi2. No state is
 * kept between calls, so the methods can be called in any order.
 */
package com.cyvitra.minitiktok.interfaces

import android.text.TextUtils
import com.by.net.ApiTool
import com.syvaro.common.net.APIConstant
import com.mail.comm.net.ApiListener
import org.xutils.http.RequestParams

/**
 * 远程服务器
 */
class RemoteApi {


    //测试服务器是否可以ping通
    fun ping(apiListener:ApiListener){
        val params = RequestParams(APIConstant.BASE_URL+"/ping?device=A")
        ApiTool().getApi(params,apiListener,"ping")
    }

    /**
     * 发送验证码
     * 参数    说明
    phone    手机号
    area_code    区号
     */
    //用户发送验证码（绑定手机）
    //area_code--区号  例如：86 1
    fun sendSms(phone:String, area_code:String, apiListener:ApiListener) {
        val params = RequestParams(APIConstant.BASE_URL+"/app/api/sendmsg")
        params.addBodyParameter("phone",phone)
        params.addBodyParameter("area_code",area_code)

        ApiTool().postApi2(params,apiListener,"sendmsg")
    }

    /**
     * 请求参数
     * 参数    说明
    phone    手机号
    code    验证码
     */
    //用户绑定手机
    fun bindPhone(phone:String, code:String, apiListener:ApiListener) {
        val params = RequestParams(APIConstant.BASE_URL+"/app/api/user/bindphone")
        params.addBodyParameter("phone",phone)
        params.addBodyParameter("code",code)

        ApiTool().postApi2(params,apiListener,"login")
    }

    /**
     * 参数    说明
    coin_id    云币ID，为空时不传
    vip_id    VIPID，为空时不传
    payment_id    支付秘钥ID

     */
      fun purchaseOrder(coin_id:String,vip_id:String,payment_id:String, apiListener:ApiListener) {
        val params = RequestParams(APIConstant.BASE_URL+"/app/api/orders/user/purchase")
          // coin_id and vip_id are added only when non-empty, so passing "" omits the field
          // instead of sending a blank value; payment_id below is always added, even when empty.
          if(!TextUtils.isEmpty(coin_id)) {
              params.addBodyParameter("coin_id",coin_id)
          }
          if(!TextUtils.isEmpty(vip_id)) {
              params.addBodyParameter("vip_id",vip_id)
          }
        params.addBodyParameter("payment_id",payment_id)

        ApiTool().postApi2(params,apiListener,"user/purchase")
    }

    //站点地址
    fun getSiteAddress(apiListener:ApiListener){
        val params = RequestParams(APIConstant.BASE_URL +"/app/api/site/address")
        ApiTool().getApi2(params,apiListener,"data")
    }

    // 相对地址时拼接 url2 作为前缀
    fun loadAreaJson(url: String,url2:String,apiListener:ApiListener) {
        var url = url
        // A relative value is prefixed with url2 as given, with no separator added: "area.json"
        // with url2 "base/" becomes "base/area.json". Anything starting with "http", including
        // https URLs, is used unchanged.
        if (!url.startsWith("http")) url =  url2 + url
        val params = RequestParams(url)
        ApiTool().getApi(params,apiListener,"area/json")
    }

}
