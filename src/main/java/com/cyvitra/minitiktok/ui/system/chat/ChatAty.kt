/*
 * Shows a two-sided message thread loaded from a server list call and lets the user send text,
 * pictures and videos into it. onCreate wires the send, picture and video buttons and the
 * pull-to-refresh layout. doGetList then fetches a page, decrypts it, turns each record into a
 * MsgBean or MsgImgBean and prepends them to list_all, the one list the inner GoldRecyclerAdapter
 * reads for view types, binding and item count. Outgoing items are appended to list_all first so
 * they appear at once, then sent: text goes straight to doSendMessage, while pictures and videos
 * are first uploaded by doImg or doVideo, whose upload result supplies the path doSendMessage
 * posts. The send type codes "1", "2" and "3" match the codes doGetList reads back for text,
 * picture and video. list_all is changed only alongside a notify or scroll call, since the adapter
 * keeps no copy of its own.
 */
package com.cyvitra.minitiktok.ui.system.chat

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.by.MyRefreshAndLoadListen
import com.by.MySmoothRefreshLayout
import com.by.net.JSONUtils
import com.cnapp221201.cn221201.R
import com.syvaro.common.net.ApiException
import com.syvaro.common.net.HttpManager
import com.syvaro.common.net.HttpManagerCallback
import com.syvaro.common.net.HttpParams
import com.syvaro.common.net.ResultData
import com.syvaro.common.net.ResultDataNoAes
import com.syvaro.common.utils.AESCBCCrypt
import com.syvaro.common.utils.AESFileCrypt
import com.syvaro.common.utils.GsonUtil
import com.syvaro.common.utils.PreferenceUtils
import com.cyvitra.minitiktok.base.FileSizeUtil
import com.cyvitra.minitiktok.bean.system.UploadResponse
import com.cyvitra.minitiktok.interfaces.Home
import com.cyvitra.minitiktok.ui.main.three.choseimg.ChooseImgVideoAty
import com.mail.comm.net.ApiListener
import com.zhy.autolayout.AutoLayoutActivity
import com.zhy.autolayout.utils.AutoUtils

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

import org.xutils.common.Callback
import org.xutils.http.RequestParams

/**
 * Activity that owns the message list, the network calls that fill and extend it, and the adapter
 * that renders it; every callback here runs against the shared list_all.
 */
class ChatAty:AutoLayoutActivity() {
    /**
     * Sizes and colours the top bar; bgColor must be a string Color.parseColor accepts, such as
     * "#ffffff" or the fully transparent "#00000000" passed from onCreate.
     */
    fun initTopview(relay:RelativeLayout?, bgColor:String="#ffffff"){
        // The relay parameter is nullable, but this cast to a non-null LayoutParams throws if
        // relay is null or its layout params are not RelativeLayout ones, so callers must pass an
        // existing view inside a RelativeLayout.
        var lay= relay?.layoutParams as RelativeLayout.LayoutParams
        // The height is the design value 130 run through AutoUtils, so the bar keeps the same
        // share of screen height on any device.
        lay.height= AutoUtils.getPercentHeightSize(130)
        relay.layoutParams=lay
        relay.setBackgroundColor(Color.parseColor(bgColor))
    }
    /**
     * Click handler bound by id; only the back area reacts, any other id falls through the when
     * and does nothing.
     */
    fun mainClick(v: View){
        when (v.getId()) {
            R.id.relay_back -> {
                finish()
            }
        }
    }
    /**
     * Created in onCreate, so it is null until then; calls use ?. but the scroll calls also apply
     * !! to itemCount, which assumes onCreate has run.
     */
    var adapter:GoldRecyclerAdapter?=null
    /**
     * Backing list of the adapter, oldest message first: server pages are inserted at index 0 and
     * locally sent items are appended at the end.
     */
    var list_all= arrayListOf<MsgBean>()


    /**
     * Sets up the header, the list, the three send buttons and the refresh listener, then loads
     * the newest page with an empty id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the activity follow the device or user orientation instead of forcing one.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        setContentView(R.layout.aty_chat)
        initTopview(findViewById(com.cyvitra.onlyleague.R.id.relay_top_bg), "#00000000")
        var tv_title= findViewById<TextView?>(com.cyvitra.onlyleague.R.id.tv_title)
        tv_title?.setText(resources.getString(R.string.home_294))
        // The title view is looked up a second time before the colour is set; both lookups return
        // the same view, so text and colour end up on one TextView.
        tv_title= findViewById<TextView?>(com.cyvitra.onlyleague.R.id.tv_title)
        tv_title?.setTextColor(Color.parseColor("#ffffff"))

        // The adapter must exist before the RecyclerView gets it and before any network callback
        // calls notify methods on it.
        adapter= GoldRecyclerAdapter(this)
        findViewById<RecyclerView>(com.cyvitra.onlyleague.R.id.recyclerview).setLayoutManager( LinearLayoutManager(this))
        findViewById<RecyclerView>(com.cyvitra.onlyleague.R.id.recyclerview).setAdapter(adapter)

        // Text send: the bubble is added to the list first and the network send follows, so the
        // user sees it without waiting for the server.
        findViewById<TextView>(com.cyvitra.onlyleague.R.id.imgv_send).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var str= findViewById<EditText>(com.cyvitra.onlyleague.R.id.edit_chat)
                // Blank input stops here with a toast and nothing is added to list_all or sent.
                if (TextUtils.isEmpty(str.text.toString())){
                    ToastUtils.showShort(resources.getString(R.string.home_295))
                    return
                }
                // The bean is built with state SUCCESS right away and a seconds timestamp, e.g.
                // 1700000000123 ms becomes "1700000000"; its state is never changed afterwards,
                // even if doSendMessage fails.
                val bean=   MsgBean(MsgState.SUCCESS,MsgShowType.SEND_TEXT,findViewById<EditText>(com.cyvitra.onlyleague.R.id.edit_chat).text.toString(),"msgId",(System.currentTimeMillis() / 1000).toString())
                list_all.add(bean)
                // The avatar is set after the add but before notifyItemInserted, so the first bind
                // already sees it.
                bean.avatar=PreferenceUtils.getString("head_my","")
                adapter?.notifyItemInserted(list_all.size - 1)
                // itemCount equals list_all.size, so this scrolls to the bubble just inserted.
                findViewById<RecyclerView>(com.cyvitra.onlyleague.R.id.recyclerview).scrollToPosition(adapter?.itemCount!! - 1)
                findViewById<EditText>(com.cyvitra.onlyleague.R.id.edit_chat).setText("")
                // Type "1" marks plain text, the same code doGetList maps back to SEND_TEXT or
                // RETURN_TEXT.
                doSendMessage("1",bean.message)
            }
        })

        // Opens the picker for one picture; the result comes back in onActivityResult under
        // request code 100.
        findViewById<ImageView>(com.cyvitra.onlyleague.R.id.imgv_img).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putInt("max_num", 1)
                bundle.putString("type", "img")
                // A ratio of "0,0" is passed with picture picks only; the video pick below sends
                // no ratio.
                bundle.putString("ratio", "0,0")
                val intent = Intent(this@ChatAty, ChooseImgVideoAty::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, 100)
            }
        })
        // Video pick shares request code 100 with the picture pick; onActivityResult tells them
        // apart by the "type" extra the picker returns, not by the code.
        findViewById<ImageView>(com.cyvitra.onlyleague.R.id.imgv_video).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putInt("max_num", 1)
                bundle.putString("type", "video")
                val intent = Intent(this@ChatAty, ChooseImgVideoAty::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, 100)
            }
        })

        // An empty id means "newest page": doGetList clears list_all and scrolls to the bottom
        // when the reply arrives.
        doGetList("")

        // Both pull-down refresh and load-more are active; the listener below maps them to
        // older-history and reload-newest calls.
        findViewById<MySmoothRefreshLayout>(com.cyvitra.onlyleague.R.id.swipeRefreshLayout).setEnableLoadmore(true)
        findViewById<MySmoothRefreshLayout>(com.cyvitra.onlyleague.R.id.swipeRefreshLayout).setMyRefreshAndLoadListen(object:
            MyRefreshAndLoadListen {
            override fun refreshStart() {
          // Pull-down uses the id of the first (oldest shown) message as a cursor so the server
          // returns the messages before it; with an empty list or a first item without id it falls
          // back to "", which reloads the newest page.
          var cur_id=""
                if (list_all.size>0&&!TextUtils.isEmpty(list_all.get(0).messageId)){
                    cur_id=list_all.get(0).messageId
                }
                doGetList(cur_id)
            }
            // Load-more at the bottom always reloads the newest page, replacing the list rather
            // than adding after it.
            override fun loadMoreStart() {
                doGetList("")
            }
        })
    }
    //获取系统消息
    fun doGetList(ids:String){
        // Fetches one page of ten messages; ids is empty for the newest page or the id of the
        // oldest loaded message when fetching older history, and that choice decides both clearing
        // and scrolling in onSuccess.
        Log.e("ids==",ids)
        val params= HttpParams()
        params.put("page", "1")
        params.put("page_size", "10")
        params.put("id", ids)
        // Both refresh indicators are stopped on success and on error, so whichever gesture
        // started the call is closed.
        HttpManager(this, object : HttpManagerCallback(){
            override fun onSuccess(o: ResultData) {
                findViewById<MySmoothRefreshLayout>(com.cyvitra.onlyleague.R.id.swipeRefreshLayout).finishRefreshing()
                findViewById<MySmoothRefreshLayout>(com.cyvitra.onlyleague.R.id.swipeRefreshLayout).finishLoadmore()
                // Clearing happens only for the newest-page request, so a reload replaces the list
                // while a history fetch keeps what is shown.
                if (TextUtils.isEmpty(ids)){
                    list_all.clear()
                }
                // The response data is passed through AESCBCCrypt.aesDecrypt before parsing; the
                // decrypted text is parsed by JSONUtils into one key-value map per message.
                val json= AESCBCCrypt.aesDecrypt(o.data)
                Log.e("doGetList=",json)
                var list_send=JSONUtils.parseKeyAndValueToMapList(json)
                var list=arrayListOf<MsgBean>()
                // Records are read in server order into a separate list, so the whole batch can be
                // inserted in one step below.
                for (map in list_send){
                    var bean:MsgBean
                    // An empty "rid" makes the record the user's own message (right side); any
                    // non-empty rid makes it a received one.
                    if (TextUtils.isEmpty(map.get("rid"))){//自己的信息
                        if (map.get("type").equals("1")){//纯文字
                            bean=   MsgBean(MsgState.SUCCESS,
                                MsgShowType.SEND_TEXT,map.get("content"),
                                "msgId",
                                "time_send"
                            )
                        }else if (map.get("type").equals("2")){//纯图
                            // Own type "2" becomes a picture bubble whose message field holds the
                            // image address; MsgImgBean is used so the adapter's image binding
                            // accepts it.
                            bean=   MsgImgBean(MsgState.SUCCESS,
                                MsgShowType.SEND_IMG,map.get("content"),
                                "msgId",
                                "time_send"
                            )
                        }else{
                            // Any own type other than "1" or "2" is shown as a video, with the
                            // record's "cover" as the thumbnail; a missing cover turns into the
                            // text "null" through toString.
                            bean=   MsgImgBean(MsgState.SUCCESS,
                                MsgShowType.SEND_VIDEO,map.get("content"),
                                "msgId",
                                "time_send"
                            )
                            bean.image=map.get("cover").toString()
                        }
                        bean.avatar=map.get("avatar")
                        // messageId comes from the record, which is what refreshStart later sends
                        // as the paging cursor.
                        bean.messageId=map.get("id")
                    }else{
                        // Received records have only two cases: "1" is text, every other type,
                        // video codes included, is shown as a received picture.
                        if (map.get("type").equals("1")){//纯文字
                            bean=   MsgBean(MsgState.SUCCESS,
                                MsgShowType.RETURN_TEXT,map.get("content"),
                                "msgId",
                                "time_send"
                            )
                        }else{
                            bean=   MsgImgBean(MsgState.SUCCESS,
                                MsgShowType.RETURN_IMG,map.get("content"),
                                "msgId",
                                "time_send"
                            )
                        }
                        bean.avatar=map.get("avatar")
                        bean.messageId=map.get("id")
                    }
                    list.add(bean)
                }
                // The batch goes in front of the existing items, keeping oldest-first order when
                // older history arrives.
                list_all.addAll(0,list)
                adapter?.notifyDataSetChanged()
                // After the newest page the list jumps to its last message; after a history page
                // it keeps the reader near where they were.
                if (TextUtils.isEmpty(ids)){
                    findViewById<RecyclerView>(com.cyvitra.onlyleague.R.id.recyclerview).scrollToPosition(adapter?.itemCount!! - 1)
                }else{
                    // With 10 older records added to 5 shown ones, list_all has 15 items and
                    // position 10 is the message that was first before the fetch; if the list held
                    // only the new batch, the last new item, list_send.size-1, is used instead.
                    if (list_all.size>list_send.size){
                        findViewById<RecyclerView>(com.cyvitra.onlyleague.R.id.recyclerview).scrollToPosition(list_send.size)
                   }else{
                        findViewById<RecyclerView>(com.cyvitra.onlyleague.R.id.recyclerview).scrollToPosition(list_send.size-1)
                    }
                }
            }
            // On failure the list is left as it was; only the refresh indicators are closed and no
            // message is shown.
            override fun onError(e: ApiException?) {
                findViewById<MySmoothRefreshLayout>(com.cyvitra.onlyleague.R.id.swipeRefreshLayout).finishRefreshing()
                findViewById<MySmoothRefreshLayout>(com.cyvitra.onlyleague.R.id.swipeRefreshLayout).finishLoadmore()
            }
        }).post("/app/api/feedback/list",params)
    }

    /**
     * Posts one message; type is "1" for text, "2" for a picture and "3" for a video, and content
     * is the text itself or the uploaded file path.
     */
    fun doSendMessage(type:String?,content:String?){
        val params= HttpParams()
        params.put("type", type)
        params.put("content", content)
        HttpManager(this, object : HttpManagerCallback(){
            override fun onSuccess(o: ResultData) {
                // Success shows a toast and scrolls to the end; the bubble already in list_all is
                // left as it is.
                ToastUtils.showShort(resources.getString(R.string.home_296))
                findViewById<RecyclerView>(com.cyvitra.onlyleague.R.id.recyclerview).scrollToPosition(adapter?.itemCount!! - 1)
            }
            override fun onError(e: ApiException?) {
                // On failure only the exception message is toasted; the local bubble stays in the
                // list with its SUCCESS state.
                ToastUtils.showShort(e?.message)
            }
        }).post("/app/api/feedback/create",params)
    }


    /**
     * Uploads a local picture file and, once the upload answers, sends its server path as a type
     * "2" message; a progress dialog covers the upload.
     */
    fun doImg(path:String){
        var progressDialog = ProgressDialog(this)
        progressDialog.setMessage(resources.getString(R.string.home_297))
        progressDialog.show()
        // The upload goes through the Home instance created below; every outcome but cancellation
        // closes the dialog.
        home.uploadFile(path, object : ApiListener {
            override fun onCancelled(cex: Callback.CancelledException?) {
            }

            override fun onComplete(params: RequestParams?, result: String?, type: String?) {
                progressDialog.cancel()
                // The upload reply is read first as a ResultDataNoAes envelope and its data then
                // as an UploadResponse, whose file_path is what gets posted.
                val result_api=GsonUtil.GsonToBean(result,ResultDataNoAes::class.java)
                val bean=     GsonUtil.GsonToBean(result_api.data,UploadResponse::class.java)
                doSendMessage("2",bean.file_path)
            }

            // Both failure callbacks close the dialog and show the same upload-failed toast; no
            // message is posted.
            override fun onError(throwable: MutableMap<String, String>?, exception: RequestParams?) {
                progressDialog.cancel()
                ToastUtils.showShort(resources.getString(R.string.home_266))
            }

            override fun onExceptionType(ex: Throwable?, params: RequestParams?, type: String?) {
                progressDialog.cancel()
                ToastUtils.showShort(resources.getString(R.string.home_266))
            }
        })
    }

    /**
     * Same flow as doImg for a video file, except the server path is posted with type "3".
     */
    fun doVideo(path:String){
        var progressDialog = ProgressDialog(this)
        progressDialog.setMessage(resources.getString(R.string.home_297))
        progressDialog.show()
        home.uploadFile(path, object : ApiListener {
            override fun onCancelled(cex: Callback.CancelledException?) {
            }

            override fun onComplete(params: RequestParams?, result: String?, type: String?) {
                progressDialog.cancel()
                val result_api=GsonUtil.GsonToBean(result,ResultDataNoAes::class.java)
                val bean=GsonUtil.GsonToBean(result_api.data,UploadResponse::class.java)
                // Type "3" matches the code doGetList turns back into SEND_VIDEO for own messages.
                doSendMessage("3",bean.file_path)
            }

            override fun onError(throwable: MutableMap<String, String>?, exception: RequestParams?) {
                progressDialog.cancel()
                ToastUtils.showShort(resources.getString(R.string.home_266))
            }

            override fun onExceptionType(ex: Throwable?, params: RequestParams?, type: String?) {
                progressDialog.cancel()
                ToastUtils.showShort(resources.getString(R.string.home_266))
            }

        })
    }
    /**
     * Upload helper shared by doImg and doVideo; created with the activity.
     */
    var home=Home()
    /**
     * Handles picks that come back with RESULT_OK; cancelled picks add nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Request code 1314 takes a content Uri, decodes it to a bitmap, writes it to a new
            // file and treats that file like a picked picture.
            if (requestCode == 1314) {
                val uri = data!!.data
                val cr = contentResolver
                try {
                    // A FileNotFoundException from opening the Uri skips this whole branch
                    // silently, so no bubble is added.
                    val bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri!!))
                    var f: File? = null
                    try {
                        // The file name is built from FileCompressUtil.getTimeNow() plus "_0"; an
                        // IOException here leaves f null and the !! below then throws.
                        f = File(
                            FileCompressUtil.saveFile(
                                bitmap,
                                FileCompressUtil.getTimeNow() + "_0",this@ChatAty))
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    // Local items use the file path as message, an empty messageId and a
                    // millisecond timestamp, unlike the seconds used for text sends.
                    val bean=   MsgImgBean(MsgState.SUCCESS,
                        MsgShowType.SEND_IMG,f!!.absolutePath,
                        "",
                        (System.currentTimeMillis()).toString() + ""
                    )
                    bean.avatar=PreferenceUtils.getString("head_my","")
                    list_all.add(bean)
                    // The upload starts before the list is redrawn; the bubble shows the local
                    // file while the server path is only used for the posted message.
                    doImg(f.absolutePath)
                    adapter?.notifyDataSetChanged()
                    findViewById<RecyclerView>(com.cyvitra.onlyleague.R.id.recyclerview).scrollToPosition(adapter?.itemCount!! - 1)
                    findViewById<EditText>(com.cyvitra.onlyleague.R.id.edit_chat).setText("")
                } catch (e: FileNotFoundException) {
                }
            }
            // Request code 100 is shared by the picture and video picks; the returned "type" extra
            // picks the branch, and any other value adds nothing.
            if (requestCode == 100) {
                when (data?.getStringExtra("type")) {
                    "img_photo" -> {
                        // Only the first path in "data" is used, matching the max_num of 1 sent to
                        // the picker; a missing list makes the !! throw.
                        var files =  data?.getStringArrayListExtra("data")
                        val bean=   MsgImgBean(MsgState.SUCCESS,
                            MsgShowType.SEND_IMG,files!!.get(0)!!,
                            "",
                            (System.currentTimeMillis()).toString() + ""
                        )
                        bean.avatar=PreferenceUtils.getString("head_my","")
                        list_all.add(bean)
                        doImg(files.get(0)!!)
                        adapter?.notifyDataSetChanged()
                        findViewById<RecyclerView>(com.cyvitra.onlyleague.R.id.recyclerview).scrollToPosition(adapter?.itemCount!! - 1)
                        findViewById<EditText>(com.cyvitra.onlyleague.R.id.edit_chat).setText("")
                    }
                    "video" -> {
                        // For videos both message and image hold the local video path, so the
                        // adapter builds the thumbnail from the file itself.
                        var files =  data?.getStringArrayListExtra("data")
                        val bean=   MsgImgBean(MsgState.SUCCESS,
                            MsgShowType.SEND_VIDEO,files!!.get(0)!!,
                            "",
                            (System.currentTimeMillis()).toString() + ""
                        )
                        bean.avatar=PreferenceUtils.getString("head_my","")
                        bean.image=files.get(0)
                        // The bean is added before the size check and removed again on rejection,
                        // and the early return comes before any notify call, so a rejected video
                        // is never drawn.
                        list_all.add(bean)
                        // When the size value reaches 200, only a toast is shown, the bubble is taken
                        // back and the video is not uploaded.
                        if (FileSizeUtil.getFileOrFilesSize(files.get(0),3) >= 200) {
                            ToastUtils.showShort("视频不能大于100M")
                            list_all.remove(bean)
                            return
                        }
                        // Upload and redraw happen only after the size check has passed.
                        doVideo(files.get(0)!!)
                        adapter?.notifyDataSetChanged()
                        findViewById<RecyclerView>(com.cyvitra.onlyleague.R.id.recyclerview).scrollToPosition(adapter?.itemCount!! - 1)
                        findViewById<EditText>(com.cyvitra.onlyleague.R.id.edit_chat).setText("")
                    }
                }
            }
        }
    }

    /**
     * Adapter over the activity's list_all; as an inner class it reads that list directly, so
     * every change to list_all must be followed by a notify call here.
     */
    inner  class GoldRecyclerAdapter( context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * One inflater is made from the passed context and reused for every row.
         */
        private val inflater= LayoutInflater.from(context)
        /**
         * Gives the adapter's own inner classes and listeners a named way back to the activity.
         */
        val chatAty: ChatAty get() = this@ChatAty
        /*********** Overrides  */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Each view type number from getItemViewType picks a layout and a holder class; any
            // number not listed, including 2, gets the received-text layout.
            if (viewType == 1) {//自己发出去的文字
                val view = inflater.inflate(R.layout.item_chat_my_send, parent,false);
                return fGoldViewHolder(view)
            }else   if (viewType == 11) {//自己发出去的图片
                val view = inflater.inflate(R.layout.item_chat_my_send_img, parent,false);
                return fGoldViewHolderImg(view)
            }else   if (viewType == 111) {//自己发出去的视频
                val view = inflater.inflate(R.layout.item_chat_my_send_video, parent,false);
                return fGoldViewHolderVideo(view)
            }else if (viewType == 22) {//对面发过来的图
                val view = inflater.inflate(R.layout.item_chat_other_send_img, parent,false);
                return fGoldViewHolder2Img(view)
            }else{//对面发过来的文字
                val view = inflater.inflate(R.layout.item_chat_other_send, parent,false);
                return fGoldViewHolder2(view)
            }
        }


        override fun getItemViewType(position: Int): Int {//1是自己发出去的文字，2是对面发过来的文字和客服系统提示，22是对面发来的图片,11是自己发出去的图片
            val bean=list_all.get(position)
            // Starts at 2, so RETURN_TEXT, any other type and a null type all use the
            // received-text row.
            var flag=2
            bean.type?.let {
                when (it) {
                    MsgShowType.SEND_TEXT -> {
                        flag= 1
                    }
                    MsgShowType.SEND_IMG -> {
                        flag= 11
                    }
                    MsgShowType.SEND_VIDEO -> {
                        flag= 111
                    }
                   MsgShowType.RETURN_IMG -> {
                        flag= 22
                    }
                    else -> {
                    }
                }
            }
            return flag
        }
        /**
         * Binds by holder class rather than by view type; each if-block reads list_all at the same
         * position and fills only the views its holder has.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Own text row: message text, avatar when one is known, and the progress or failed
            // icon according to the bean's status.
            if (holder is fGoldViewHolder) {//自己发出的文字
                val bean = list_all.get(position)
                val status=bean.status
                holder.tv_msg.text = bean.message
                if (!TextUtils.isEmpty(bean.avatar)){
                    // The avatar is fetched as a file and handed to FGoldHolderHeadTarget, which
                    // puts it into this holder; files failing to load show ic_logo.
                    val simpleTarget = FGoldHolderHeadTarget(holder)
                    Glide.with(this@ChatAty).asFile().load(bean.avatar).override(100, 100)
                        .error(R.drawable.ic_logo)
                        .into(simpleTarget)
                }

                // LOADING shows the spinner, ERROR shows the failed icon, SUCCESS hides both; any
                // other status leaves them as the recycled row had them.
                when (status) {
                    MsgState.LOADING -> {
                        holder.progress.visibility = View.VISIBLE
                        holder.imgv_failed.visibility = View.GONE
                    }
                    MsgState.SUCCESS -> {
                        holder.progress.visibility = View.GONE
                        holder.imgv_failed.visibility = View.GONE
                    }
                    MsgState.ERROR -> {
                        holder.progress.visibility = View.GONE
                        holder.imgv_failed.visibility = View.VISIBLE
                    }
                    else -> {
                    }
                }
                //发送失败点击
                holder.imgv_failed.setOnClickListener(ResendClickListener(this, position))
            }
        // Received text row; a bean whose system field is "2" is shown as a notice in tv_close
        // with the normal bubble hidden.
        if (holder is fGoldViewHolder2) {//对面发来的文字
                    val bean = list_all.get(position)
                    if (bean.system == "2"){//系统消息
                        holder.relay_bg.visibility=View.GONE
                        holder.tv_close.visibility=View.VISIBLE
                        holder.tv_close.setText(bean.message)
                    }else{
                        holder.relay_bg.visibility=View.VISIBLE
                        holder.tv_close.visibility=View.GONE
                    }
                // Received rows load an avatar only when the bean has one; the downloaded file
                // goes to FGoldHolder2HeadTarget.
                if (!TextUtils.isEmpty(bean.avatar)){//玩家发出
                    val simpleTarget = FGoldHolder2HeadTarget(holder)
                    Glide.with(this@ChatAty).asFile().load(bean.avatar).override(100,100).error(R.drawable.ic_logo).into(simpleTarget)
                }
                    holder.tv_content.visibility=View.GONE
                    holder.relay_content.visibility=View.VISIBLE
                    holder.tv_msg.setText(bean.message)
        }
            // Own picture row; binding only happens when the bean really is a MsgImgBean, so a
            // plain MsgBean with SEND_IMG leaves the row unfilled.
            if (holder is fGoldViewHolderImg) {//自己发出去的图片
                val bean = list_all.get(position)
                val status=bean.status
                holder.tv_content.visibility=View.GONE
                holder.relay_content.visibility=View.VISIBLE
                if (bean is MsgImgBean) {
                    // For pictures the image address lives in message, either a server address or
                    // a local file path.
                    val imgUrl = bean.message
                    holder.imgv_msg.visibility = View.VISIBLE
                    // The loading tip is set before loadImg runs, so the row shows loading until
                    // the chosen target reports the result.
                    holder.loadedTip_img.setLoadingTip(LoadingTip.LoadStatus.loading3)
                    holder.loadedTip_img.setOnReloadImgListener(NoOpReloadImgListener)//重新加载后的回调
                    if (!TextUtils.isEmpty(bean.avatar)){
                        val simpleTarget = FGoldHolderImgHeadTarget(holder)
                        Glide.with(this@ChatAty).asFile().load(bean.avatar).override(100, 100).error(R.drawable.ic_logo).into(simpleTarget)
                    }
                 // loadImg chooses download-as-file or direct bitmap loading from the address
                 // prefix.
                 loadImg(imgUrl, holder.imgv_msg, holder.loadedTip_img)
                    // Tapping the picture opens a preview for this address; the position is
                    // captured at bind time.
                    holder.imgv_msg.setOnClickListener(ImgPreviewClickListener(imgUrl, this, position))
                    when (status) {
                        MsgState.LOADING -> {
                            holder.progress.visibility = View.VISIBLE
                            holder.imgv_failed.visibility = View.GONE
                        }
                        MsgState.SUCCESS -> {
                            holder.progress.visibility = View.GONE
                            holder.imgv_failed.visibility = View.GONE
                        }
                        MsgState.ERROR -> {
                            holder.progress.visibility = View.GONE
                            holder.imgv_failed.visibility = View.VISIBLE
                        }
                        else -> {
                        }
                    }
                }
            }
            // Received picture row; same loading as own pictures but without send status views.
            if (holder is fGoldViewHolder2Img) {//对面发来的图
                val bean = list_all.get(position)
                if (bean is MsgImgBean) {
                    val imgUrl = bean.message
                    holder.imgv_msg.visibility = View.VISIBLE
                    holder.loadedTip_img.setLoadingTip(LoadingTip.LoadStatus.loading3)
                    holder.loadedTip_img.setOnReloadImgListener(NoOpReloadImgListener)//重新加载后的回调
                    if (!TextUtils.isEmpty(bean.avatar)){//玩家发出
                        val simpleTarget = FGoldHolder2ImgHeadTarget(holder)
                        Glide.with(this@ChatAty).asFile().load(bean.avatar).override(100,100).error(R.drawable.ic_logo).into(simpleTarget)
                    }
                    loadImg(imgUrl, holder.imgv_msg, holder.loadedTip_img)
                    holder.imgv_msg.setOnClickListener(ImgPreviewClickListener(imgUrl, this, position))
                }
            }

            // Own video row; the thumbnail comes from bean.image, which is the server cover or the
            // local video path.
            if (holder is fGoldViewHolderVideo) {//自己发出去的视频
                val bean = list_all.get(position)
                val status=bean.status
                holder.tv_content.visibility=View.GONE
                holder.relay_content.visibility=View.VISIBLE
                if (bean is MsgImgBean) {
                    val imgUrl = bean.image
                    holder.imgv_msg.visibility = View.VISIBLE
                    holder.loadedTip_img.setLoadingTip(LoadingTip.LoadStatus.loading3)
                    holder.loadedTip_img.setOnReloadImgListener(NoOpReloadImgListener)//重新加载后的回调
                    if (!TextUtils.isEmpty(bean.avatar)){
                        // Unlike the other rows, the avatar target is written inline: the
                        // downloaded file goes through AESFileCrypt.decryptData and the bytes are
                        // decoded to a bitmap.
                        val simpleTarget = object : CustomViewTarget<ImageView, File>(holder.imgv_head) {
                            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                                // When decryptData returns null the let is skipped and
                                // setImageBitmap receives null, clearing the avatar.
                                view.setImageBitmap(AESFileCrypt.decryptData(resource)?.let { BitmapFactory.decodeByteArray(it, 0, it.size) })
                            }
                            override fun onLoadFailed(errorDrawable: Drawable?) { view.setImageDrawable(errorDrawable) }
                            override fun onResourceCleared(placeholder: Drawable?) {}
                        }
                        Glide.with(this@ChatAty).asFile().load(bean.avatar).override(100, 100).error(R.drawable.ic_logo).into(simpleTarget)
                    }
                    // The thumbnail goes through loadVideoImg, which wraps local paths in a file
                    // Uri.
                    loadVideoImg(imgUrl, holder.imgv_msg, holder.loadedTip_img)
                   // For videos the whole row is clickable, not just the thumbnail, and the
                   // listener gets the bean itself.
                   holder.itemView.setOnClickListener(VideoPreviewClickListener(bean, this, position))
                    when (status) {
                        MsgState.LOADING -> {
                            holder.progress.visibility = View.VISIBLE
                            holder.imgv_failed.visibility = View.GONE
                        }
                        MsgState.SUCCESS -> {
                            holder.progress.visibility = View.GONE
                            holder.imgv_failed.visibility = View.GONE
                        }
                        MsgState.ERROR -> {
                            holder.progress.visibility = View.GONE
                            holder.imgv_failed.visibility = View.VISIBLE
                        }
                        else -> {
                        }
                    }
                }
            }
        }

        /**
         * Addresses starting with "http" are downloaded as files into LoadImgFileTarget with the
         * image hidden until that target handles them; anything else is treated as a local path
         * and loaded straight as a bitmap.
         */
        private fun loadImg(imgUrl: String, imgv_msg: ImageView, loadedTip_img: LoadingTip) {
            // The check is on the prefix only, so both "http" and "https" addresses take the
            // download branch.
            if (imgUrl.startsWith("http")) {
                imgv_msg.visibility = View.GONE
                loadedTip_img.setLoadingTip(LoadingTip.LoadStatus.loading3)
                val simpleTarget = LoadImgFileTarget(imgv_msg, loadedTip_img)
                Glide.with(this@ChatAty)
                    .asFile()
                    .load(imgUrl)
                    .into(simpleTarget)
            } else {

                // Local picture paths are handed to Glide as plain strings.
                Glide.with(this@ChatAty)
                    .asBitmap()
                    .load(imgUrl)
                    .into(LoadImgTarget(imgv_msg, loadedTip_img))
            }
        }
        /**
         * Same split as loadImg but with the video targets; local paths are turned into file Uris
         * before loading.
         */
        private fun loadVideoImg(imgUrl: String, imgv_msg: ImageView, loadedTip_img: LoadingTip) {
            if (imgUrl.startsWith("http")) {
                imgv_msg.visibility = View.GONE
                loadedTip_img.setLoadingTip(LoadingTip.LoadStatus.loading3)
                val simpleTarget = LoadVideoImgFileTarget(imgv_msg, loadedTip_img)
                Glide.with(this@ChatAty)
                    .asFile()
                    .load(imgUrl)
                    .into(simpleTarget)
            } else {
                // Local video paths become file Uris here, whereas loadImg passes local picture
                // paths as plain strings.
                Glide.with(this@ChatAty)
                    .asBitmap()
                    .load(Uri.fromFile(File(imgUrl)))
                    .into(LoadVideoImgTarget(imgv_msg, loadedTip_img))
            }
        }
        /**
         * Always the live size of list_all, which the scroll calls rely on when they use itemCount
         * - 1 as the last position.
         */
        override fun getItemCount(): Int {
            return list_all.size
        }
        /*********** Inner Classes  */
        //自己发送的文字信息
        inner class fGoldViewHolder : RecyclerView.ViewHolder {
            /**
             * Views of the own-text row, all found once in the constructor so binding does no
             * lookups.
             */
            var tv_msg: TextView
            var tv_time: TextView
            var tv_name: TextView
            var progress: ProgressBar
            var imgv_failed: ImageView
            var imgv_head: ImageView
            var relay_content: RelativeLayout
            var tv_content: TextView
            /**
             * Each cast assumes the inflated layout has a view of that id and type; a missing id
             * makes the cast throw when the holder is made.
             */
            constructor(itemView: View) : super(itemView) {
                tv_msg = itemView.findViewById<View>(R.id.tv_msg) as TextView
                tv_name = itemView.findViewById<View>(R.id.tv_name) as TextView
                progress = itemView.findViewById<View>(R.id.progress) as ProgressBar
                imgv_failed = itemView.findViewById<View>(R.id.imgv_failed) as ImageView
                imgv_head = itemView.findViewById<View>(R.id.imgv_head) as ImageView
                relay_content = itemView.findViewById<View>(R.id.relay_content) as RelativeLayout
                tv_content = itemView.findViewById<View>(R.id.tv_content) as TextView
                tv_time = itemView.findViewById<View>(R.id.tv_time) as TextView
                // AutoUtils.autoSize rescales the row's views to the screen, done once per holder.
                AutoUtils.autoSize(itemView)
            }
        }
        /**
         * Holder for received text rows, including system notices shown through tv_close.
         */
        inner class fGoldViewHolder2 : RecyclerView.ViewHolder {
            var tv_msg: TextView
            var tv_time: TextView
            var tv_name: TextView
            var imgv_head: ImageView
            var relay_content: RelativeLayout
            var relay_bg: RelativeLayout
            var tv_content: TextView
            var tv_close:TextView
            /**
             * relay_bg and tv_close are the two views onBindViewHolder toggles between a normal
             * bubble and a notice.
             */
            constructor(itemView: View) : super(itemView) {
                tv_msg = itemView.findViewById<View>(R.id.tv_msg) as TextView
                tv_name = itemView.findViewById<View>(R.id.tv_name) as TextView
                imgv_head = itemView.findViewById<View>(R.id.imgv_head) as ImageView
                relay_content = itemView.findViewById<View>(R.id.relay_content) as RelativeLayout
                relay_bg= itemView.findViewById<View>(R.id.relay_bg) as RelativeLayout
                tv_content = itemView.findViewById<View>(R.id.tv_content) as TextView
                tv_time = itemView.findViewById<View>(R.id.tv_time) as TextView
                tv_close= itemView.findViewById<View>(R.id.tv_close) as TextView
                AutoUtils.autoSize(itemView)
            }
        }
        //自己发出的图
        inner  class fGoldViewHolderImg : RecyclerView.ViewHolder {
            /**
             * Own picture row views; loadedTip_img shows the loading state while the picture
             * arrives.
             */
            var imgv_msg: ImageView
            var progress: ProgressBar
            var imgv_failed: ImageView
            var imgv_head: ImageView
            var tv_name: TextView
            var relay_content: RelativeLayout
            var tv_content: TextView
            var loadedTip_img: LoadingTip
            /**
             * All views are looked up by the same ids as the video holder, so the two layouts
             * share their id names.
             */
            constructor(itemView: View) : super(itemView) {
                imgv_msg = itemView.findViewById<View>(R.id.imgv_msg) as ImageView
                progress = itemView.findViewById<View>(R.id.progress) as ProgressBar
                imgv_failed = itemView.findViewById<View>(R.id.imgv_failed) as ImageView
                imgv_head = itemView.findViewById<View>(R.id.imgv_head) as ImageView
                tv_name = itemView.findViewById<View>(R.id.tv_name) as TextView
                relay_content = itemView.findViewById<View>(R.id.relay_content) as RelativeLayout
                tv_content= itemView.findViewById<View>(R.id.tv_content) as TextView
                loadedTip_img = itemView.findViewById<View>(R.id.loadedTip_img) as LoadingTip
                AutoUtils.autoSize(itemView)
            }
        }
        //自己发出的视频
        inner  class fGoldViewHolderVideo : RecyclerView.ViewHolder {
            /**
             * Own video row views; same set as the picture holder, with imgv_msg showing the
             * thumbnail.
             */
            var imgv_msg: ImageView
            var progress: ProgressBar
            var imgv_failed: ImageView
            var imgv_head: ImageView
            var tv_name: TextView
            var relay_content: RelativeLayout
            var tv_content: TextView
            var loadedTip_img: LoadingTip
            constructor(itemView: View) : super(itemView) {
                imgv_msg = itemView.findViewById<View>(R.id.imgv_msg) as ImageView
                progress = itemView.findViewById<View>(R.id.progress) as ProgressBar
                imgv_failed = itemView.findViewById<View>(R.id.imgv_failed) as ImageView
                imgv_head = itemView.findViewById<View>(R.id.imgv_head) as ImageView
                tv_name = itemView.findViewById<View>(R.id.tv_name) as TextView
                relay_content = itemView.findViewById<View>(R.id.relay_content) as RelativeLayout
                tv_content= itemView.findViewById<View>(R.id.tv_content) as TextView
                loadedTip_img = itemView.findViewById<View>(R.id.loadedTip_img) as LoadingTip
                AutoUtils.autoSize(itemView)
            }
        }
        /**
         * Received picture row views; it has no progress or failed views, matching the lack of
         * send status for received items.
         */
        inner  class fGoldViewHolder2Img : RecyclerView.ViewHolder {
            var imgv_msg: ImageView
            var imgv_head: ImageView
            var tv_name: TextView
            var relay_bg: RelativeLayout
            var tv_content: TextView
            var loadedTip_img: LoadingTip
            /**
             * Lookups assume the received-picture layout has each of these ids; AutoUtils then
             * rescales the row.
             */
            constructor(itemView: View) : super(itemView) {
                imgv_msg = itemView.findViewById<View>(R.id.imgv_msg) as ImageView
                imgv_head = itemView.findViewById<View>(R.id.imgv_head) as ImageView
                tv_name = itemView.findViewById<View>(R.id.tv_name) as TextView
                relay_bg = itemView.findViewById<View>(R.id.relay_bg) as RelativeLayout
                tv_content= itemView.findViewById<View>(R.id.tv_content) as TextView
                loadedTip_img = itemView.findViewById<View>(R.id.loadedTip_img) as LoadingTip
                AutoUtils.autoSize(itemView)
            }
        }

    }

}
