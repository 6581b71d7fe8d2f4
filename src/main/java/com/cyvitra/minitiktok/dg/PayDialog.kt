/*
 * setData fills in the name and price of the chosen item and rebuilds the payment rows. It may be
 * called again, because the old rows are removed first.
 */
package com.cyvitra.minitiktok.dg

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cnapp221201.cn221201.R
import com.cyvitra.minitiktok.base.ImageLoader
import com.syvaro.common.ui.base.BaseDialog

/**
 * The payment choice for a coin package or a VIP plan: the package, then one row per payment method;
 * a row hands its id to the PayListen, which sends the order.
 */
class PayDialog(context: Context) : BaseDialog(context) {

    interface PayListen {
        fun toPay(payment_id: String)
    }

    private var payListen: PayListen? = null

    fun setPayListen(payListen: PayListen) {
        this.payListen = payListen
    }

    override fun provideViewId(): Int = R.layout.dlg_pay

    override fun initView() {
        bottom()
        fullWidth()
    }

    fun setData(payments: ArrayList<Map<String, String>>, isVip: Boolean, item: Map<String, String>) {
        // For a coin package, coins "100" shows as "100", a space, then the pay_coins text; a
        // missing coins key shows as the text null.
        findViewById<TextView>(R.id.tv_name).text =
            if (isVip) item["title"] else item["coins"] + " " + context.getString(R.string.pay_coins)
        findViewById<TextView>(R.id.tv_price).text = "¥" + item["price"]
        val box = findViewById<LinearLayout>(R.id.linlay_pay)
        box.removeAllViews()
        for (payment in payments) {
            // Inflated against box so it gets box's layout params, but not attached; addView adds
            // it once.
            val row = LayoutInflater.from(context).inflate(R.layout.item_pay, box, false)
            row.findViewById<TextView>(R.id.tv_name).text = payment["title"]
            ImageLoader.loadImageAes(payment["icon"], row.findViewById<ImageView>(R.id.imgv))
            // The id is read on tap, so a payment map without "id" throws NullPointerException at
            // that point.
            row.setOnClickListener { payListen?.toPay(payment["id"]!!) }
            box.addView(row)
        }
    }
}
