/*
 * Copies a tone's raw resource into the app's external files directory, registers the copy with
 * MediaStore, and makes it the system default for the given RingtoneManager type. Each failure
 * shows a numbered error toast and returns false. True is returned only after
 * setActualDefaultRingtoneUri has been called. On Android Q and later, a row is inserted with a
 * relative path and the copied bytes are written through the returned content URI. Earlier
 * versions first delete any row for the same file path, then insert a row whose DATA column points
 * at the copy.
 */
package app.player

import android.content.ContentValues
import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast
import app.tone.ToneModel
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

fun setAsRingtoneOrNotification(context: Context, toneModel: ToneModel, type: Int): Boolean {

    Log.e("tag", "setAsRingtoneOrNotification")

    // The path depends only on the tone's file name, so each tone has one fixed file that every
    // call overwrites, since append is false.
    var outputFilePath = context.getExternalFilesDir("iRingTones").toString() + "/" + toneModel.fileName
    var inputStream: InputStream
    var outputStream: FileOutputStream

    Log.e("log", "path: $outputFilePath")

    try {

        // The same name rule as playback applies: the text before the first dot selects the raw
        // resource.
        var resId = context.resources.getIdentifier(
            toneModel.fileName.split(".")[0],
            "raw",
            context.packageName
        )

        inputStream = context.resources.openRawResource(resId)
        // If the output file cannot be opened, the input stream is closed before rethrowing, and
        // the outer IOException catch then returns false.
        outputStream = try { FileOutputStream(outputFilePath, false) } catch (e: IOException) { inputStream.close(); throw e }

        val buffer = ByteArray(1024)
        var length: Int

        try {
            // read returns -1 at the end of the stream, which ends the loop; each chunk of up to
            // 1024 bytes is written as it is read.
            while (inputStream.read(buffer).also { length = it } > 0) {
                outputStream.write(buffer, 0, length)
            }
        } finally {
            inputStream.close()
            outputStream.close()
        }
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
        Toast.makeText(context, "Error 3", Toast.LENGTH_SHORT).show()
        return false
    } catch (e: IOException) {
        e.printStackTrace()
        Toast.makeText(context, "Error 3", Toast.LENGTH_SHORT).show()
        return false
    }

    // A failed copy returns above, so a file found here is the one just copied.
    val copiedFile = if (File(outputFilePath).exists()) {
        Log.e("tag", "copied")
        File(outputFilePath)
    } else {
        null
    }

    if ( copiedFile != null ) {
        // The size is stored in the row and, on Q and later, also sets the length of the buffer
        // that holds the whole file.
        var fileSize = copiedFile.length().toInt()
        var mime: String? = null
        // The extension is taken from the absolute path, for example ".../bell.mp3" gives "mp3";
        // mime stays null when no extension is found.
        val extension = MimeTypeMap.getFileExtensionFromUrl(copiedFile.absolutePath)
        if (extension != null) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }

        Log.e("tag", "size: $fileSize")
        Log.e("tag", "mime: $mime")

        val values = ContentValues()

        values.put(MediaStore.MediaColumns.DISPLAY_NAME, toneModel.title)
        values.put(MediaStore.MediaColumns.TITLE, toneModel.title)
        values.put(MediaStore.MediaColumns.ARTIST, "iRingTones")
        values.put(MediaStore.MediaColumns.SIZE, fileSize)
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime)

        // Only these two types set a flag; any other type value still inserts a row and sets the
        // default, but with neither IS_RINGTONE nor IS_NOTIFICATION.
        if (RingtoneManager.TYPE_RINGTONE == type) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
        } else if (RingtoneManager.TYPE_NOTIFICATION == type) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true)
        }
        // DATA points MediaStore at the copied file before Q; the pre-Q branch also deletes by this
        // path. From Q on MediaStore refuses DATA, and the bytes go through the returned URI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) values.put(MediaStore.Audio.Media.DATA, copiedFile.absolutePath)


        // 1. For Android Q or greater
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.e("tag", "Q")
            // RELATIVE_PATH files the entry under the Ringtones or Notifications directory; other
            // types get no relative path.
            if (RingtoneManager.TYPE_RINGTONE == type) {
                values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES)
            } else if (RingtoneManager.TYPE_NOTIFICATION == type) {
                values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_NOTIFICATIONS)
            }

            val newUri: Uri? = context.contentResolver.insert(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)

            if (newUri != null) {
                val out: OutputStream?
                var error = false

                try {
                    out = context.contentResolver.openOutputStream(newUri)
                }
                catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(context, "Error 2", Toast.LENGTH_SHORT).show()
                    return false
                }

                try {

                    // The copied file is loaded into one buffer of fileSize bytes and sent to the
                    // content URI in a single write.
                    val buffer = ByteArray(fileSize)
                    val bins = BufferedInputStream(FileInputStream(copiedFile))
                    bins.read(buffer, 0, fileSize)
                    bins.close()

                    out!!.write(buffer)
                    out.close()
                    out.flush()
                }
                catch (e: Exception) {
                    e.printStackTrace()
                    error = true
                    Log.e("tag", "Write Error: " + e.message)
                    Toast.makeText(context, "Write Error: " + e.message, Toast.LENGTH_SHORT).show()
                }

                try {
                    out?.close()
                }
                catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(context, "Error 2", Toast.LENGTH_SHORT).show()
                    return false
                }
                // The default is changed only when the write step raised no exception; otherwise
                // the call reports failure.
                if (!error) {
                    RingtoneManager.setActualDefaultRingtoneUri(context, type, newUri)
                } else {
                    return false
                }
            }
            else {
                Toast.makeText(context, "Error 1", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        // 2. For other versions
        else {
            Log.e("tag", "not Q")
            // getContentUriForPath picks the MediaStore audio table that matches the file's
            // storage location.
            val uri = MediaStore.Audio.Media.getContentUriForPath(copiedFile.absolutePath)
            if (uri != null) {
                Log.e("tag", "not null uri")
                // Removing any existing row with this DATA path first means repeated calls for the
                // same tone do not pile up rows for one file.
                context.contentResolver.delete(
                    uri,
                    MediaStore.MediaColumns.DATA + "=?",
                    arrayOf(copiedFile.absolutePath)
                )
                val newUri = context.contentResolver.insert(uri, values)
                Log.e("tag", "newUri: $newUri")
                if (newUri == null) {
                    Toast.makeText(context, "Error 1", Toast.LENGTH_SHORT).show()
                    return false
                }
                RingtoneManager.setActualDefaultRingtoneUri(context, type, newUri)
                // This reads back the ringtone default for logging only, whatever type was just
                // set.
                val ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)
                Log.e("tag", "ringtone uri: $ringtoneUri")
            }
            else {
                Log.e("tag", "null uri")
                Toast.makeText(context, "Error 5", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        // Reached only after one of the two branches has set the default URI.
        return true
    }
    else {
        Log.e("tag", "null file")
        Toast.makeText(context, "Error 4", Toast.LENGTH_SHORT).show()
        return false
    }
}
