/*
 * Plain serializable record for one download: display name, icon address, source URL and a random
 * priority from 0 to 99.
 */
package com.cyvitra.minitiktok.ui.download;

import java.io.Serializable;
import java.util.Random;

public class ApkModel implements Serializable {


    private static final long serialVersionUID = 2072893447591548402L;
    public int priority = new Random().nextInt(100);//自定义字段参数

    public String name;
    public String iconUrl;
    public String url;




}
