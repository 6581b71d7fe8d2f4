/*
 * Pins down the parsing rules of JSONUtils and the behaviour of the two AES helpers. Parsed maps
 * hold every value as a string: numbers keep their plain text, and nested objects and arrays are
 * kept as JSON text that can be parsed again. Input that is null, not JSON, or of the wrong shape
 * gives an empty result rather than an exception.
 */
package com.cyvitra.minitiktok

import com.by.net.JSONUtils
import com.syvaro.common.utils.AESCBCCrypt
import com.syvaro.common.utils.AESFileCrypt
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class JSONUtilsTest {

    @Test
    fun mapsKeepNestedJsonAsTextAndNumbersAsPlainStrings() {
        val map = JSONUtils.parseKeyAndValueToMap("""{"code":200,"price":1.5,"msg":"ok","data":{"list":[{"id":7}]},"tags":["a","b"]}""")
        assertEquals("200", map["code"])
        assertEquals("1.5", map["price"])
        assertEquals("ok", map["msg"])
        // data is kept as text, so it is parsed a second time, and its list then comes back as
        // compact JSON text.
        assertEquals("[{\"id\":7}]", JSONUtils.parseKeyAndValueToMap(map["data"])["list"])
        assertEquals(listOf("a", "b"), JSONUtils.parseKeyAndValueToListString(map["tags"]))
    }

    @Test
    fun listsOfMapsAndTheDataObjectOfAReply() {
        val list = JSONUtils.parseKeyAndValueToMapList("""[{"id":1,"title":"x"},{"id":2,"user":{"nick":"n"}}]""")
        assertEquals(2, list.size)
        assertEquals("x", list[0]["title"])
        assertEquals("n", JSONUtils.parseKeyAndValueToMap(list[1]["user"])["nick"])
        assertEquals("/upload/user/a.png", JSONUtils.parseDataToMap("""{"code":0,"data":{"file_path":"/upload/user/a.png"}}""")["file_path"])
    }

    @Test
    fun textThatIsNotTheExpectedJsonGivesEmptyResults() {
        assertTrue(JSONUtils.parseKeyAndValueToMap(null).isEmpty())
        assertTrue(JSONUtils.parseKeyAndValueToMap("<html>").isEmpty())
        assertTrue(JSONUtils.parseKeyAndValueToMapList("""{"a":1}""").isEmpty())
        // A reply that has no data object gives an empty map from parseDataToMap.
        assertTrue(JSONUtils.parseDataToMap("""{"code":500}""").isEmpty())
    }

    @Test
    fun aesTextRoundTripAndFileDecryption() {
        val text = """{"page":"1","keywords":"猫"}"""
        assertEquals(text, AESCBCCrypt.aesDecrypt(AESCBCCrypt.aesEncrypt(text)))
        // Base64 text that is not ciphertext under the text key decrypts to an empty string rather
        // than throwing.
        assertEquals("", AESCBCCrypt.aesDecrypt("bm90IGVuY3J5cHRlZA=="))

        val plain = ByteArray(1000) { it.toByte() }
        // Encrypts 1000 bytes with AES/CBC/PKCS5Padding under the literal key and IV. decryptData
        // must read exactly these bytes back from the file.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec("CnHwmlNhiOvz0695".toByteArray(), "AES"), IvParameterSpec("CnNtarSogJx77789".toByteArray()))
        val file = File.createTempFile("enc", ".png")
        file.writeBytes(cipher.doFinal(plain))
        assertArrayEquals(plain, AESFileCrypt.decryptData(file))
    }
}
