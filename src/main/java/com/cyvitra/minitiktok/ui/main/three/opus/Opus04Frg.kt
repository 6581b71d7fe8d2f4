/*
 * Fills the inherited list screen with albums: loading and deleting go through Home with this
 * fragment as listener, and a tapped row passes its id, cover and album_name to the editor.
 */
package com.cyvitra.minitiktok.ui.main.three.opus

import android.os.Bundle
import com.cyvitra.minitiktok.ui.main.three.cooper.EditCooperAty

/**
 * Tab 4, my albums: a tap opens EditCooperAty; edit mode deletes the checked albums.
 */
class Opus04Frg : Opus03Frg() {
    override fun load() = home.getAlbumLists("", 1, "", this)

    override fun delete(ids: String) = home.deleteAlbums(ids, this)

    /**
     * The cast requires the host activity to be OpusManageAty; any other host throws
     * ClassCastException.
     */
    override fun setCount(total: String) = (activity as OpusManageAty).set_all_albums_num(total)

    override fun name(row: Map<String, String>) = row["album_name"]

    override fun open(row: Map<String, String>) = startActivity(EditCooperAty::class.java, Bundle().apply {
        putString("id", row["id"])
        putString("cover", row["cover"])
        putString("title", row["album_name"])
    })
}
