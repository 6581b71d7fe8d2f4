/*
 * Reads an image file's width and height without loading its pixels, loads a drawable bitmap by
 * resource name, and sizes an ImageView to image dimensions. The sizing caps the longer side and
 * enlarges very small images, keeping the aspect ratio.
 */
package com.cyvitra.minitiktok.ui.system.chat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

/**
 * 图片工具类
 */
public class UtilsImg {

    /**
     * 根据地址获取图片的宽和高
     *
     * @return 0是W  1是H
     */
    public static ArrayList<Integer> getImgW_H(String path) {
        ArrayList<Integer> list = new ArrayList<>();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//只读取尺寸，不加载像素
        // With inJustDecodeBounds set, no bitmap is returned and only outWidth/outHeight are
        // filled; they are -1 if the file cannot be decoded.
        BitmapFactory.decodeFile(path, options);
        int w = options.outWidth;
        int h = options.outHeight;
        list.add(w);
        list.add(h);
        return list;
    }

    /**
     * 根据图片名称获取bitmap
     */
    public static Bitmap getBitmapByName(Context context, String name) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        int resId = context.getResources().getIdentifier(name, "drawable", appInfo.packageName);
        return BitmapFactory.decodeResource(context.getResources(), resId);

    }


    /**
     * 设置ImageView的宽和高
     */
    public static void setImagViewW_H(final ImageView imgv, int inputH, int inputW) {
        //聊天图片高宽
        if (inputH == 0 || inputW == 0) return;
        // Landscape images are capped at maxValue wide, portrait ones at maxValueH high, and
        // minValueH is the floor applied afterwards.
        final int maxValue = AutoUtils.getPercentWidthSize(500);
        //高
        final int maxValueH = AutoUtils.getPercentHeightSize(500);
        final int minValueH = AutoUtils.getPercentHeightSize(200);
        //处理是横向拉长还是竖向拉长的情况
        if (inputW > inputH) {
            //横向的
            if (inputW > maxValue) {
                // Multiplying before dividing keeps integer precision. For example, 1000x500 with
                // maxValue 500 gives 500x250.
                int endH = (maxValue * inputH) / inputW;
                inputH = endH;
                inputW = maxValue;
            }
        } else {
            //竖向的
            if (inputH > maxValueH) {
                int endW = (maxValueH * inputW) / inputH;
                inputW = endW;
                inputH = maxValueH;
            }
        }
        //处理缩小的情况
        if (inputW < minValueH && inputH < minValueH) {
            if (inputW > inputH) {
                //横着的
                int endh = (minValueH * inputH) / inputW;
                inputW = minValueH;
                inputH = endh;
            } else {
                //竖着的
                int endw = (minValueH * inputW) / inputH;
                inputW = endw;
                inputH = minValueH;
            }
        }
        // The cast requires the ImageView's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) imgv.getLayoutParams(); //取控件当前的布局参数
        linearParams.width = inputW;// 控件的宽
        linearParams.height = inputH;// 控件的高
        imgv.setLayoutParams(linearParams); //使设置好的布局参数应用到控件上

    }


}
