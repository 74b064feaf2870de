/*
 * Plain JUnit tests of IOUtil in a temporary folder. Strings, a file copy and bytes round-trip,
 * and a second str2File replaces the earlier text instead of appending to it. A read failure
 * inside in2File surfaces as an IOException, and ensure turns a plain file into a folder.
 */
package com.galnenor.jizhi

import com.galnenor.jizhi.helper.IOUtil
import com.galnenor.jizhi.helper.child
import com.galnenor.jizhi.helper.ensure
import java.io.IOException
import java.io.InputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class IOUtilTest {

  @get:Rule
  val tmp = TemporaryFolder()

  @Test
  fun `bytes, strings, files and streams go to files and read back`() {
    // Given two names, child nests them, and ensure creates both levels.
    val dir = tmp.root.child("poems", "copies").ensure()
    val text = dir.child("text.txt")
    IOUtil.str2File("床前明月光，疑是地上霜。", text)
    assertEquals("床前明月光，疑是地上霜。", IOUtil.file2Str(text))
    IOUtil.str2File("静夜思", text)
    assertEquals("静夜思", IOUtil.file2Str(text))

    val copy = dir.child("copy.txt")
    IOUtil.file2file(text, copy)
    assertEquals("静夜思", IOUtil.file2Str(copy))

    val bytes = dir.child("bytes.bin")
    IOUtil.bytes2File(byteArrayOf(1, 2, 3), bytes)
    assertArrayEquals(byteArrayOf(1, 2, 3), IOUtil.file2Bytes(bytes.path))
  }

  @Test
  fun `a copy that fails reading throws`() {
    val broken = object : InputStream() {
      override fun read(): Int = throw IOException("source interrupted")
    }
    // read() throws on every call, and in2File must pass the IOException on to the caller.
    assertThrows(IOException::class.java) { IOUtil.in2File(broken, tmp.root.child("part.bin")) }
  }

  @Test
  fun `ensure replaces a plain file in the way with a folder`() {
    val path = tmp.root.child("pictures")
    IOUtil.str2File("not a folder", path)
    assertTrue(path.ensure().isDirectory)
  }
}
