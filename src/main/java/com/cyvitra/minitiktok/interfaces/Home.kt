/*
 * Builds and sends form requests to the app's backend for uploads, albums, videos, comments,
 * follow relations, wallet records, ads and version checks. Each method creates an xUtils
 * RequestParams with a URL from APIConstant.getBASE_URL(), or AppConfig.upload_url for the two
 * uploads, and adds form fields. It then passes the request to a new ApiTool along with the
 * caller's ApiListener and a short string tag. Home keeps no state, so the methods can be called
 * in any order, and results reach the caller only through the listener. Optional fields are left
 * out when TextUtils.isEmpty is true, which means when they are null or "".
 */
package com.cyvitra.minitiktok.interfaces

import android.text.TextUtils
import com.by.net.ApiTool
import com.syvaro.common.config.AppConfig
import com.syvaro.common.config.DataManager
import com.syvaro.common.net.APIConstant
import com.syvaro.common.utils.SystemUtils
import com.mail.comm.net.ApiListener
import org.xutils.http.RequestParams
import org.xutils.x
import java.io.File

/**
 * Has no fields, so nothing carries over from one call to the next: every method builds its own
 * RequestParams and ApiTool.
 */
class Home {

    /**
     * The caller must pass a path to an existing file, because File(path) only wraps the path and
     * nothing here checks that it exists. The file is sent as the multipart field "file".
     */
    fun uploadFile(path: String,apiListener: ApiListener) {
        // Integer division turns milliseconds into whole seconds and drops the remainder, so
        // 1,234,567 ms becomes "1234".
        val timestamp=(System.currentTimeMillis()/1000).toString()
        // The same timestamp string is both signed and placed in the query, so the sign and
        // timestamp sent always match.
        val sign= DataManager.singFileBody(""+timestamp)//上传文件签名
        // Unlike every other method, this URL uses the upload host rather than BASE_URL, and it
        // carries platform, timestamp, dir and sign in the query string rather than in the body.
        val url=AppConfig.upload_url+"/upload?platform=A&timestamp="+timestamp+"&dir=user&sign="+sign
        val params = RequestParams(url)
        params.isMultipart = true
        // 1000*60*5 gives 300,000 ms.
        params.readTimeout=1000*60*5//读取文件的超时时间 5分钟
        params.addBodyParameter("file", File(path), "multipart/form-data")
        // The listener gets the tag "file/upload" back, which is how it can tell this response
        // apart from others.
        ApiTool().postApi(params,apiListener,"file/upload",true)
    }

    /**
     * Builds exactly the same signed multipart request as uploadFile, so the server receives the
     * same thing. Only the tag handed to the listener differs: "file/upload2".
     */
    fun uploadFileV2(path: String,apiListener: ApiListener) {
        val timestamp=(System.currentTimeMillis()/1000).toString()
        val sign= DataManager.singFileBody(""+timestamp)//上传文件签名
        val url=AppConfig.upload_url+"/upload?platform=A&timestamp="+timestamp+"&dir=user&sign="+sign
        val params = RequestParams(url)
        params.isMultipart = true
        params.readTimeout=1000*60*5//读取文件的超时时间 5分钟
        params.addBodyParameter("file", File(path), "multipart/form-data")
        ApiTool().postApi(params,apiListener,"file/upload2",true)
    }

    /**
     * Sends title and cover without checking whether they are empty, so blank values reach the
     * server as blank fields.
     */
    fun createCooperAlbum(title:String,cover:String,apiListener: ApiListener) {
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/album/create")
        params.addBodyParameter("title",title)
        params.addBodyParameter("cover",cover)
        ApiTool().postApi2(params,apiListener,"create/cooper")
    }

    /**
     * type and page are always sent, and page_size is fixed at 15 for every call.
     */
    fun getCooperLists(type:String,page:Int,apiListener: ApiListener) {
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/creator/video/lists")
        params.addBodyParameter("type",type)
        params.addBodyParameter("page",page.toString())
        params.addBodyParameter("page_size",15.toString())
        ApiTool().postApi2(params,apiListener,"cooper/lists")
    }

    /**
     * uid and keywords are optional: for an empty value, no field is sent at all, rather than a
     * blank one. This endpoint is also used by searchAlbums, which sends page_size 20 and the tag
     * "list/album".
     */
    fun getAlbumLists(uid:String,page:Int,keywords:String,apiListener: ApiListener) {
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/album/lists")
        if (!TextUtils.isEmpty(uid)){
            params.addBodyParameter("uid",uid)
        }
        params.addBodyParameter("page",page.toString())
        params.addBodyParameter("page_size",15.toString())
        if (!TextUtils.isEmpty(keywords)){
            params.addBodyParameter("keywords",keywords)
        }
        ApiTool().postApi2(params,apiListener,"album/lists")
    }

    /**
     * title, cover, is_fans, file_path and type_ids are always sent, even when empty. coins, city
     * and album_id are added only when they are non-empty.
     */
    fun createVideo(title:String,cover:String,is_fans:String,file_path:String,coins:String,type_ids:String,city:String,album_id:String,apiListener: ApiListener) {
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/video/create")
        params.addBodyParameter("title",title)
        params.addBodyParameter("cover",cover)
        params.addBodyParameter("is_fans",is_fans)
        params.addBodyParameter("file_path",file_path)
        if (!TextUtils.isEmpty(coins)){
            params.addBodyParameter("coins",coins)
        }
        params.addBodyParameter("type_ids",type_ids)
        if (!TextUtils.isEmpty(city)){
            params.addBodyParameter("city",city)
        }
        if (!TextUtils.isEmpty(album_id)){
            params.addBodyParameter("album_id",album_id)
        }
        ApiTool().postApi2(params,apiListener,"video/create")
    }

    /**
     * Has no body fields. The endpoint and the tag "type/list" are all that identify the request.
     */
    fun getVideoTypeList(apiListener: ApiListener) {
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/video/type/list")
        ApiTool().postApi2(params,apiListener,"type/list")
    }

    /**
     * Shares the tag "video/list" with getAlbumVideoLists, but it calls the creator album
     * endpoint. A listener used for both gets the same tag from either call.
     */
    fun getCreatorAlbumVideoList(id:String,apiListener: ApiListener) {
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/creator/album/video/list")
        params.addBodyParameter("id",id)
        ApiTool().postApi2(params,apiListener,"video/list")
    }

    /**
     * Sends only the album id, on the non-creator album endpoint.
     */
    fun getAlbumVideoLists(id:String,apiListener: ApiListener) {
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/album/video/lists")
        params.addBodyParameter("id",id)
        ApiTool().postApi2(params,apiListener,"video/list")
    }

    /**
     * Sends no body fields. The result arrives under the tag "creator/home".
     */
    fun getCreatorHome(apiListener: ApiListener) {
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/creator/home")
        ApiTool().postApi2(params,apiListener,"creator/home")
    }

    /**
     * video_ids is sent as a single string exactly as given. Putting several IDs together into
     * that string is up to the caller.
     */
    fun updateVideoStatus(status:String,video_ids:String,apiListener: ApiListener) {
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/creator/update/video/status")
        params.addBodyParameter("status",status)//是视频状态
        params.addBodyParameter("video_ids",video_ids)//是视频ID字符串
        ApiTool().postApi2(params,apiListener,"video/status")
    }

    /**
     * album_ids is passed through unchanged as one string, just as video_ids is in
     * updateVideoStatus.
     */
    fun deleteAlbums(album_ids:String,apiListener: ApiListener) {//删除视频合辑
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/album/delete")
        params.addBodyParameter("album_ids",album_ids)//是合辑ID字符串
        ApiTool().postApi2(params,apiListener,"album/delete")
    }

    /**
     * id and title are always sent. cover is sent only if it does not start with "http", so a
     * cover that is already a remote URL is left out of the request.
     */
    fun updateAlbum(id:String,title:String,cover:String,apiListener: ApiListener) {//修改视频合辑
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/album/update")
        params.addBodyParameter("id",id)//是合辑ID
        params.addBodyParameter("title",title)//是合辑名称
        // Example: a cover of "user/a.jpg" is sent, while one beginning with "http" is skipped. An
        // empty cover does not start with "http", so it is sent as a blank field.
        if (!cover.startsWith("http")){
            params.addBodyParameter("cover",cover)//是合辑封面图(非必填)
        }
        ApiTool().postApi2(params,apiListener,"album/update")
    }

    fun applyCreator(apiListener: ApiListener) {
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/creator/apply")
        ApiTool().postApi2(params,apiListener,"creator/apply")
    }

    /**
     * Looks up a single video by id. The tag "update/info" links the response to that video's edit
     * data.
     */
    fun getVideoUpdateInfo(id:String,apiListener: ApiListener) {
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/video/update/info")
        params.addBodyParameter("id",id)//视频 ID
        ApiTool().postApi2(params,apiListener,"update/info")
    }

    /**
     * Differs from createVideo in three ways: it takes an id, has no file_path, and treats cover
     * as optional. type_ids is still always sent, even when empty.
     */
    fun updateVideo(id:String,title:String,cover:String,is_fans:String,coins:String,type_ids:String,
                    city:String,album_id:String,apiListener: ApiListener) {//更新视频
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/video/update")
        params.addBodyParameter("id",id)//是视频id(必填)
        params.addBodyParameter("title",title)//是视频标题(必填)
        if (!TextUtils.isEmpty(cover)){
            params.addBodyParameter("cover",cover)//是视频封面(非必填)
        }
        // is_fans has no empty check, unlike the optional fields around it.
        params.addBodyParameter("is_fans",is_fans)
        if (!TextUtils.isEmpty(coins)){
            params.addBodyParameter("coins",coins)//是金币设置(非必填)
        }
        if (!TextUtils.isEmpty(city)){
            params.addBodyParameter("city",city)//是城市分区(非必填)
        }
        if (!TextUtils.isEmpty(album_id)){
            params.addBodyParameter("album_id",album_id)//是所属合辑(非必填)
        }
        params.addBodyParameter("type_ids",type_ids)//是类型字符串(必填)
        ApiTool().postApi2(params,apiListener,"video/update")
    }

    /**
     * Removes one video_id from one album id. The tag "video/delete" is the same one deleteVideos
     * uses.
     */
    fun deleteAlbumVideo(id:String,video_id:String,apiListener: ApiListener) {
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/album/video/delete")
        params.addBodyParameter("id",id)//是合辑ID
        params.addBodyParameter("video_id",video_id)//是视频ID
        ApiTool().postApi2(params,apiListener,"video/delete")
    }

    /**
     * Sends the whole video_ids string for the album. The tag "video/update" is the same one
     * updateVideo uses.
     */
    fun updateAlbumVideos(id:String,video_ids:String,apiListener: ApiListener) {
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/album/video/update")
        params.addBodyParameter("id",id)//是合辑ID
        params.addBodyParameter("video_ids",video_ids)//是视频ID字符串
        ApiTool().postApi2(params,apiListener,"video/update")
    }

    /**
     * Deletes videos, not albums. For albums, deleteAlbums uses the separate album/delete
     * endpoint.
     */
    fun deleteVideos(video_ids:String,apiListener: ApiListener) {
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/video/delete")
        params.addBodyParameter("video_ids",video_ids)//是视频ID字符串
        ApiTool().postApi2(params,apiListener,"video/delete")
    }

    /**
     * Sends no body fields. The current user comes from whatever ApiTool attaches.
     */
    fun getUserInfo(apiListener: ApiListener) {//获取个人信息
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/user/info")
        ApiTool().postApi2(params,apiListener,"user/info")
    }

    /**
     * type and withdraw_num are always sent. Each bank and USDT field, and real_name, is added
     * only when non-empty, so the caller decides which set arrives by filling some fields and
     * leaving the others empty.
     */
    fun withdraw(type:String,withdraw_num:String,bank_name:String,bank_no:String,
                 usdt_name:String,usdt_address:String,real_name:String,apiListener: ApiListener) {
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/user/withdraw")
        params.addBodyParameter("type",type)//是绑定类型
        params.addBodyParameter("withdraw_num",withdraw_num)//是提现份额
        if (!TextUtils.isEmpty(bank_name)){
            params.addBodyParameter("bank_name",bank_name)//是银行名称
        }
        if (!TextUtils.isEmpty(bank_no)){
            params.addBodyParameter("bank_no",bank_no)//是银行卡号
        }
        if (!TextUtils.isEmpty(usdt_name)){
            params.addBodyParameter("usdt_name",usdt_name)//是USDT的名称
        }
        if (!TextUtils.isEmpty(usdt_address)){
            params.addBodyParameter("usdt_address",usdt_address)//是USDT的钱包地址
        }
        if (!TextUtils.isEmpty(real_name)){
            params.addBodyParameter("real_name",real_name)//是真实姓名
        }
        ApiTool().postApi2(params,apiListener,"user/withdraw")
    }

    /**
     * The only method here that goes through getApi2 rather than postApi2. It still adds its
     * values with addBodyParameter.
     */
    fun getSiteVersion(apiListener: ApiListener) {//获取版本信息
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/site/version")
        params.addBodyParameter("device_type","A")//是设备
        // x.app() returns the application context registered with xUtils, so xUtils must be
        // initialised before this call. The version name, not the version code, is sent under
        // "version_code".
        params.addBodyParameter("version_code",SystemUtils.getAppVersionName(x.app()))//是版本
        ApiTool().getApi2(params,apiListener,"site/version")
    }

    /**
     * Sends no body fields. Hot keywords come back under the tag "list/keywords".
     */
    fun getKeywordLogList(apiListener: ApiListener) {//获取热门关键词
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/log/list/keywords")
        ApiTool().postApi2(params,apiListener,"list/keywords")
    }

    /**
     * Calls the same endpoint as getHotList, but adds position "search" and uses the tag
     * "hot/video", while getHotList sends no position at all.
     */
    fun getHotVideos(apiListener: ApiListener) {//获取热门视频 search
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/video/list/hot/perfect")
        params.addBodyParameter("position","search")//推荐位置
        ApiTool().postApi2(params,apiListener,"hot/video")
    }

    /**
     * Uses a page_size of 10. keywords and type are always sent, even when empty.
     */
    fun searchUsers(page:Int,keywords:String,type:String,apiListener: ApiListener) {//搜索会员
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/user/list/search")
        params.addBodyParameter("page",page.toString())
        params.addBodyParameter("page_size",10.toString())//每页数量
        params.addBodyParameter("keywords",keywords)//是关键词
        params.addBodyParameter("type",type)//是搜索类型
        ApiTool().postApi2(params,apiListener,"list/search")
    }

    /**
     * Same endpoint as getAlbumLists, with page_size 20. keywords is always sent here, whereas
     * getAlbumLists sends it only when it is non-empty.
     */
    fun searchAlbums(page:Int,keywords:String,apiListener: ApiListener) {//搜索视频合辑
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/album/lists")
        params.addBodyParameter("page",page.toString())
        params.addBodyParameter("page_size",20.toString())
        params.addBodyParameter("keywords",keywords)//是关键词
        ApiTool().postApi2(params,apiListener,"list/album")
    }

    /**
     * page and keywords go to the video search endpoint with a fixed page_size of 20.
     */
    fun searchVideos(page:Int,keywords:String,apiListener: ApiListener) {//视频检索
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/search/video/list")
        params.addBodyParameter("page",page.toString())
        params.addBodyParameter("page_size",20.toString())
        params.addBodyParameter("keywords",keywords)//是关键词
        ApiTool().postApi2(params,apiListener,"list/video")
    }

    /**
     * module and svalue together select the target whose comments are listed. user_id is added
     * only when non-empty.
     */
    fun getCommentLists(page:Int,module:String,svalue:String,user_id:String,apiListener: ApiListener) {//获取评论列表
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/comment/lists")
        params.addBodyParameter("page",page.toString())
        params.addBodyParameter("page_size",20.toString())
        params.addBodyParameter("module",module)//模块类型
        params.addBodyParameter("svalue",svalue)//模块值
        if (!TextUtils.isEmpty(user_id)){
            params.addBodyParameter("user_id",user_id)
        }
        ApiTool().postApi2(params,apiListener,"comment/lists")
    }

    /**
     * parent_id is always sent, so a top-level comment still sends the field, with whatever value
     * the caller passes.
     */
    fun writeComment(module:String,svalue:String,content:String,parent_id:String,apiListener: ApiListener) {//发表评论
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/comment/write")
        params.addBodyParameter("module",module)//是模块类型
        params.addBodyParameter("svalue",svalue)//是模块值
        params.addBodyParameter("content",content)//是留言内容
        params.addBodyParameter("parent_id",parent_id)
        ApiTool().postApi2(params,apiListener,"comment/write")
    }

    /**
     * type is passed through freely. getFansList and getFavoriteRelationList call the same
     * endpoint but fix type to "fans" or "favorite".
     */
    fun getFansRelationList(page:Int,type:String,apiListener: ApiListener) {//粉丝关系列表
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/relation/list")
        params.addBodyParameter("page",page.toString())
        params.addBodyParameter("page_size",20.toString())
        params.addBodyParameter("type",type)//是关系类型
        ApiTool().postApi2(params,apiListener,"fans/list")
    }

    /**
     * Calls the same relation/do endpoint as toggleAttention with the same field. Only the tag
     * differs: "relation" here, "attention" there.
     */
    fun toggleRelation(to_user_id:String,apiListener: ApiListener) {
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/relation/do")
        params.addBodyParameter("to_user_id",to_user_id)//是被执行的用户
        ApiTool().postApi2(params,apiListener,"relation")
    }

    /**
     * Pages through the comment like log at 20 per page and sends no other filter.
     */
    fun getCommentLikeLog(page:Int,apiListener: ApiListener) {//评论点赞记录
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/comment/like/log")
        params.addBodyParameter("page",page.toString())
        params.addBodyParameter("page_size",20.toString())
        ApiTool().postApi2(params,apiListener,"like/log")
    }

    /**
     * A single comment id is the only field. The tag "comment/support" marks the response.
     */
    fun supportComment(id:String,apiListener: ApiListener) {//评论点赞
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/comment/support")
        params.addBodyParameter("id",id)//是评论ID
        ApiTool().postApi2(params,apiListener,"comment/support")
    }

    /**
     * Same paging shape as the log methods: page_size 20 plus page, with type choosing the
     * relation.
     */
    fun getRelationUserList(type:String,page:Int,apiListener: ApiListener) {//获取关系用户
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/relation/user/list")
        params.addBodyParameter("type",type)//是类型
        params.addBodyParameter("page_size",20.toString())
        params.addBodyParameter("page",page.toString())
        ApiTool().postApi2(params,apiListener,"user/list")
    }

    /**
     * This method, getProfitLog and getWithdrawLog differ only in endpoint and tag. Each sends
     * page_size 20 and page.
     */
    fun getRechargeLog(page:Int,apiListener: ApiListener) {//充值记录
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/log/list/recharge")
        params.addBodyParameter("page_size",20.toString())
        params.addBodyParameter("page",page.toString())
        ApiTool().postApi2(params,apiListener,"recharge/list")
    }

    fun getProfitLog(page:Int,apiListener: ApiListener) {//收益记录
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/log/list/profit")
        params.addBodyParameter("page_size",20.toString())
        params.addBodyParameter("page",page.toString())
        ApiTool().postApi2(params,apiListener,"profit/list")
    }

    fun getWithdrawLog(page:Int, apiListener: ApiListener) {//提现记录
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/log/list/withdraw")
        params.addBodyParameter("page_size",20.toString())
        params.addBodyParameter("page",page.toString())
        ApiTool().postApi2(params,apiListener,"withdraw/list")
    }

    /**
     * Uses the field name video_id, unlike getVideoUpdateInfo, which sends the video as "id".
     */
    fun getVideoInfo(video_id:String, apiListener: ApiListener) {//获取视频信息
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/video/info")
        params.addBodyParameter("video_id",video_id)//是视频 ID
        ApiTool().postApi2(params,apiListener,"video/info")
    }

    /**
     * The code string is sent unchanged, with no empty check.
     */
    fun exchangeCode(code:String, apiListener: ApiListener) {//兑换码兑换
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/code/exchange")
        params.addBodyParameter("code",code)//是卡券编号
        ApiTool().postApi2(params,apiListener,"code/exchange")
    }

    /**
     * Sends no paging fields, unlike the other record lists.
     */
    fun getPurchaseList(apiListener: ApiListener) {//获取购买记录
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/orders/user/purchase/list")
        ApiTool().postApi2(params,apiListener,"purchase/list")
    }

    /**
     * The caller's type is sent as "position". getHomeAds calls the same endpoint with position
     * fixed to "index_ad".
     */
    fun getAdList(type:String,apiListener: ApiListener) {//获取广告列表
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/ad/list")
        params.addBodyParameter("position",type)//广告位
        ApiTool().postApi2(params,apiListener,"ad/list")
    }

    /**
     * Sends no position field, unlike getHotVideos on the same endpoint.
     */
    fun getHotList(apiListener: ApiListener) {//热门视频
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/video/list/hot/perfect")
        ApiTool().postApi2(params,apiListener,"hot/list")
    }

    /**
     * Uses a page_size of 10. user_id is sent only when non-empty, so with an empty userId the
     * request has no user_id at all.
     */
    fun getUserVideoList(page:Int,userId:String, apiListener: ApiListener) {//作者视频
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/video/user/list")
        params.addBodyParameter("page_size",10.toString())
        params.addBodyParameter("page",page.toString())
        if (!TextUtils.isEmpty(userId)) params.addBodyParameter("user_id",userId)
        ApiTool().postApi2(params,apiListener,"user/list")
    }

    /**
     * Same request shape as getUserVideoList, sent to the like list endpoint under the tag
     * "like/list".
     */
    fun getUserLikeList(page:Int,userId:String, apiListener: ApiListener) {//作者喜欢视频
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/video/like/list")
        params.addBodyParameter("page_size",10.toString())
        params.addBodyParameter("page",page.toString())
        if (!TextUtils.isEmpty(userId)) params.addBodyParameter("user_id",userId)
        ApiTool().postApi2(params,apiListener,"like/list")
    }

    /**
     * Same request shape again, sent to the bought videos endpoint under the tag "buy/list".
     */
    fun getUserBuyList(page:Int,userId:String, apiListener: ApiListener) {//作者已购买视频
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/video/list/user/buy")
        params.addBodyParameter("page_size",10.toString())
        params.addBodyParameter("page",page.toString())
        if (!TextUtils.isEmpty(userId)) params.addBodyParameter("user_id",userId)
        ApiTool().postApi2(params,apiListener,"buy/list")
    }

    /**
     * Calls one endpoint for both liking and unliking, and sends only video_id.
     */
    fun likeVideo(video_id:String,apiListener: ApiListener) {//视频点赞/取消点赞
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/video/like")
        params.addBodyParameter("video_id",video_id)//是视频 ID
        ApiTool().postApi2(params,apiListener,"video/like")
    }

    /**
     * Always asks for the "index_ad" position, and its tag is "ad/home", not "ad/list".
     */
    fun getHomeAds(apiListener: ApiListener) {
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/ad/list")
        params.addBodyParameter("position","index_ad")
        ApiTool().postApi2(params,apiListener,"ad/home")
    }

    /**
     * Sends no body fields. The result arrives under the tag "proxy/home".
     */
    fun getProxyHome(apiListener: ApiListener) {
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/proxy/home")
        ApiTool().postApi2(params,apiListener,"proxy/home")
    }

    /**
     * type is fixed to "favorite". to_user_id is added only when non-empty, so an empty value
     * sends no to_user_id field.
     */
    fun getFavoriteRelationList(page:Int,to_user_id:String,apiListener: ApiListener) {//关注的人列表
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/relation/list")
        params.addBodyParameter("page",page.toString())
        params.addBodyParameter("page_size",20.toString())
        params.addBodyParameter("type","favorite")//关系类型
        if (!TextUtils.isEmpty(to_user_id)){
            params.addBodyParameter("to_user_id",to_user_id)
        }
        ApiTool().postApi2(params,apiListener,"atten/list")
    }

    /**
     * Sends the same request as toggleRelation. The listener gets the tag "attention".
     */
    fun toggleAttention(to_user_id:String,apiListener: ApiListener) {//关注/取消关注
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/relation/do")
        params.addBodyParameter("to_user_id",to_user_id)
        ApiTool().postApi2(params,apiListener,"attention")
    }

    /**
     * type is fixed to "fans" and to_user_id is optional. The tag "fans/list" is the same one
     * getFansRelationList uses.
     */
    fun getFansList(page:Int,to_user_id:String,apiListener: ApiListener) {//我的粉丝
        val params = RequestParams(APIConstant.getBASE_URL()+"/app/api/relation/list")
        params.addBodyParameter("page",page.toString())
        params.addBodyParameter("page_size",20.toString())
        params.addBodyParameter("type","fans")//是关系类型
        if (!TextUtils.isEmpty(to_user_id)){
            params.addBodyParameter("to_user_id",to_user_id)
        }
        ApiTool().postApi2(params,apiListener,"fans/list")
    }

}//class end
