/*
 * Maps a numeric VIP level onto an ImageView badge: level 0 hides the view, levels 1, 3, 12, 13
 * and 20 each show it with their own drawable, and any other level leaves the view as it was.
 */
package com.cyvitra.minitiktok.utils

import android.view.View
import android.widget.ImageView

import com.cnapp221201.cn221201.R

class MyUtils2 {

    companion object{


        /**
         * 设置VIP等级
         * @param level
         * @param imgv_vip_level
         */
        fun setVipLevel(level: Int, imgv_vip_level: ImageView) {
            // Only the listed values have branches, so a level such as 2 or 5 changes neither
            // visibility nor image, and the view keeps whatever state an earlier call gave it.
            when(level){
                0 ->{
                    // GONE rather than INVISIBLE, so the badge takes no space in the layout.
                    imgv_vip_level.visibility=View.GONE
                }
                1 ->{
                    // Each shown level sets VISIBLE again, so a view hidden by an earlier level 0
                    // call reappears.
                    imgv_vip_level.visibility=View.VISIBLE
                    imgv_vip_level.setImageResource(R.drawable.icx_42)
                }
                3 ->{
                    imgv_vip_level.visibility=View.VISIBLE
                    imgv_vip_level.setImageResource(R.drawable.icx_43)
                }
                12 ->{
                    imgv_vip_level.visibility=View.VISIBLE
                    imgv_vip_level.setImageResource(R.drawable.icx_44)
                }
                13 ->{
                    imgv_vip_level.visibility=View.VISIBLE
                    imgv_vip_level.setImageResource(R.drawable.icx_54)
                }
                20 ->{
                    imgv_vip_level.visibility=View.VISIBLE
                    imgv_vip_level.setImageResource(R.drawable.icx_56)
                }
            }



        }


    }
}
