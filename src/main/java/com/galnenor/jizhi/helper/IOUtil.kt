/*
 * Copies bytes between files, strings, streams and content Uris, and reads files into bytes or
 * UTF-8 text. Every write path ends in in2Out, which drains an Okio source into a buffered sink,
 * flushes it, then closes both quietly.
 */
package com.galnenor.jizhi.helper

import android.content.ContentResolver
import android.net.Uri
import java.io.ByteArrayInputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import okio.buffer
import okio.sink
import okio.source

object IOUtil {

  @JvmStatic
  fun close(closeable: Closeable?) {
    // Errors from close are swallowed, so cleanup never masks the copy's own result or error.
    try {
      closeable?.close()
    } catch (e: Throwable) {
    }
  }

  /**
   * 从路径
   */
  @JvmStatic
  fun file2Bytes(path: String) = File(path).source().buffer().use { it.readByteArray() }

  /**
   * 文件转 String
   */
  @JvmStatic
  fun file2Str(file: File) = file.source().buffer().use { String(it.readByteArray(), Charsets.UTF_8) }

  /**
   * 字节流转为文件
   */
  @JvmStatic
  fun bytes2File(bytes: ByteArray, file: File) = in2File(ByteArrayInputStream(bytes), file)

  /**
   * 从系统 Uri 拷贝文件至自己应用目录
   */
  @JvmStatic
  fun resolver2File(resolver: ContentResolver, uri: Uri, file: File) {
    // If the resolver returns null, nothing is written and the target file is left untouched.
    resolver.openInputStream(uri)?.apply { in2File(this, file) }
  }

  /**
   * 文件到文件转移
   */
  @JvmStatic
  fun file2file(srcFile: File, file: File) {
    in2File(FileInputStream(srcFile), file)
  }

  @JvmStatic
  fun in2File(inputStream: InputStream, file: File) =
    inputStream.use { in2Out(it, FileOutputStream(file)) }

  /**
   * 字符串直接保存为文件
   */
  @JvmStatic
  fun str2File(str: String, file: File) {
    // Kotlin's toByteArray encodes as UTF-8, which matches file2Str on the read side.
    in2Out(ByteArrayInputStream(str.toByteArray()), FileOutputStream(file))
  }

  @JvmStatic
  fun in2Out(inputStream: InputStream, outputStream: OutputStream) {
    val source = inputStream.source().buffer()
    val sink = outputStream.sink().buffer()
    try {
      // Copy errors, those of the last write too, reach the caller, so a failed copy is never
      // taken for a whole file.
      source.readAll(sink)
      sink.flush()
    } finally {
      // Both streams close here even when the copy throws.
      close(source)
      close(sink)
    }
  }
}
