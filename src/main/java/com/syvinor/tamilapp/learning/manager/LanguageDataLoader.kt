/*
 * Reads JSON text from a file path or from a raw resource and returns it as a string. Both readers
 * log or print errors instead of throwing, so callers must handle null or empty results.
 */
package com.syvinor.tamilapp.learning.manager

import android.content.Context
import logging.Logger
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

object LanguageDataLoader {
    private const val TAG="LanguageData"

    /**
     * Returns null when the context or path is null or the file does not exist, and an empty
     * string when reading fails. The context is only null-checked and is not otherwise used.
     */
    fun loadJSONFromPath(context: Context?, filePath: String?): String? {
        if (context != null && filePath != null) {
            val file = File(filePath)
            if (file.exists()) {
                var ret = ""
                try {
                    FileInputStream(file).use { inputStream: InputStream ->
                        val inputStreamReader = InputStreamReader(inputStream)
                        val bufferedReader = BufferedReader(inputStreamReader)
                        val stringBuilder = StringBuilder()
                        var receiveString: String?
                        while ((bufferedReader.readLine().also { receiveString = it }) != null) {
                            stringBuilder.append(receiveString)
                        }
                        inputStream.close()
                        ret = stringBuilder.toString()
                    }
                } catch (e: FileNotFoundException) {
                    Logger.error("login activity", "File not found: $e")
                } catch (e: IOException) {
                    Logger.error("login activity", "Can not read file: $e")
                }
                return ret
            }
            return null as String?
        }
        return null
    }

    fun loadJSONFromRaw(context: Context, resID: Int): String? {
        var json: String? = null
        var `is`: InputStream? = null
        try {
            `is` = context.resources.openRawResource(resID)
            // The buffer is sized from available() and filled by one read call, then decoded as
            // UTF-8 below. On IOException the method returns null.
            val size = `is`.available()
            val buffer = ByteArray(size)
            `is`.read(buffer)
            `is`.close()
            json = String(buffer, Charsets.UTF_8)
        } catch (ex: IOException) {
            ex.printStackTrace()
        } finally {
            try {
                `is`?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
        return json
    }
}
