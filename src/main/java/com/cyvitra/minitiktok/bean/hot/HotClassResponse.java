package com.cyvitra.minitiktok.bean.hot;

import java.io.Serializable;

/**
 * A video class row (only named as a type by HomeView).
 */
public class HotClassResponse implements Serializable {
    public String id;
    public String title;
}
