package com.cyvitra.minitiktok.ui.main.three.choseimg

import java.io.File

/**
 * One local media file of the picker grid and whether it is checked.
 */
class ChooseImageBean(var imageFile: File?) {
    var isChecked = false
}
