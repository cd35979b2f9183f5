/*
 * Robolectric tests of a row's overflow actions: share sends the bundled tone through the
 * FileProvider, while ringtone and notification copy it into MediaStore and make it the default.
 * Without storage permission the action waits for the permission result and runs only on a grant;
 * without write-settings access a dialog sends the user to system settings and the action runs on
 * return. Checks compare each copy with the raw resource bytes.
 */
package com.renvolor.loud

import android.Manifest
import android.app.AlertDialog
import android.app.AppOpsManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToneActionsTest {
    private val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE

    /**
     * Taps the row's overflow button, then hands the chosen item straight to the popup's listener
     * as a menu selection would, and lets the looper run.
     */
    private fun MainActivity.overflow(row: Int, item: Int) {
        tap(row, R.id.overflow)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        idle()
    }

    /**
     * Sets the write-settings app-op for this app, which the test then sees through
     * Settings.System.canWrite.
     */
    private fun MainActivity.allowWriteSettings(allowed: Boolean) {
        val mode = if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
        shadowOf(getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), packageName, mode)
    }

    /**
     * The bundled tone's bytes, used as the reference for every copy.
     */
    private fun MainActivity.raw(id: Int) = resources.openRawResource(id).use { it.readBytes() }

    /** Checks the chooser that share started and returns the bytes behind its stream. */
    private fun MainActivity.sharedBytes(): ByteArray {
        val chooser = shadowOf(this).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share Sound File", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("audio/mp3", send.type)
        // Masks out the one flag that lets the receiving app read the content URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.renvolor.loud.fileprovider", stream.authority)
        // Reading through the content resolver goes through the FileProvider, so the bytes come
        // from the shared file.
        return contentResolver.openInputStream(stream)!!.use { it.readBytes() }
    }

    /** Checks what the last MediaStore insert held and the bytes written behind it, and returns its URI. */
    private fun MainActivity.savedTone(raw: Int, flag: String, folder: String, title: String): Uri {
        // Only the latest insert is checked, so earlier inserts do not matter.
        val insert = shadowOf(contentResolver).insertStatements.last()
        val values = insert.contentValues
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals(title, values.getAsString(MediaStore.MediaColumns.TITLE))
        assertEquals("iRingTones", values.getAsString(MediaStore.MediaColumns.ARTIST))
        assertEquals("audio/mpeg", values.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals(raw(raw).size, values.getAsInteger(MediaStore.MediaColumns.SIZE))
        assertTrue(values.getAsBoolean(flag))
        assertEquals(folder, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        // Rebuilds the inserted row's URI by appending the number of inserts so far, e.g. /1 after
        // the first, matching how the shadow resolver numbers rows.
        val uri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + "/" + shadowOf(contentResolver).insertStatements.size)
        assertTrue(raw(raw).contentEquals(contentResolver.openInputStream(uri)!!.use { it.readBytes() }))
        return uri
    }

    @Test
    fun shareSendsTheToneThroughTheFileProvider() {
        val activity = startMain().get()
        // Granted first, so the action runs without a permission request.
        shadowOf(activity.application).grantPermissions(storage)
        activity.overflow(1, R.id.share)
        assertTrue(activity.raw(R.raw.loud_siren).contentEquals(activity.sharedBytes()))
    }

    @Test
    fun ringtoneIsCopiedInsertedAndMadeTheDefault() {
        val activity = startMain().get()
        shadowOf(activity.application).grantPermissions(storage)
        activity.overflow(0, R.id.ringtone)
        assertEquals("Ringtone Saved!", ShadowToast.getTextOfLatestToast())
        // The ringtone path also leaves a copy named after the tone's file in the iRingTones
        // external folder.
        assertTrue(File(activity.getExternalFilesDir("iRingTones"), "loud_bell.mp3").exists())
        val uri = activity.savedTone(R.raw.loud_bell, MediaStore.Audio.Media.IS_RINGTONE, "Ringtones", "Loud Bell")
        // The default ringtone is the row just inserted.
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE))
    }

    @Test
    fun notificationToneIsInsertedAndMadeTheDefault() {
        val activity = startMain().get()
        shadowOf(activity.application).grantPermissions(storage)
        activity.overflow(2, R.id.notification)
        assertEquals("Notification Tone Saved!", ShadowToast.getTextOfLatestToast())
        val uri = activity.savedTone(R.raw.beep_alarm, MediaStore.Audio.Media.IS_NOTIFICATION, "Notifications", "Beep Alarm")
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION))
    }

    @Test
    fun storageGrantedLaterCarriesOutThePendingShare() {
        val activity = startMain().get()
        activity.overflow(3, R.id.share)
        // Without the grant, exactly one storage request is made and nothing is shared yet.
        assertEquals(storage, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
        assertNull(shadowOf(activity).nextStartedActivity)

        shadowOf(activity.application).grantPermissions(storage)
        // A granted result carries out the share that was waiting for it.
        activity.onRequestPermissionsResult(100, arrayOf(storage), intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertTrue(activity.raw(R.raw.soft_chime).contentEquals(activity.sharedBytes()))
    }

    @Test
    fun refusedStorageCopiesAndSetsNothing() {
        val activity = startMain().get()
        // Asking for a rationale makes the app explain first in a Storage Permission dialog.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(storage, true)
        activity.overflow(0, R.id.ringtone)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Storage Permission", shadowOf(dialog).title)
        // The negative button closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)

        // A denied result leaves no file, no MediaStore row, no default ringtone and no saved
        // toast.
        activity.onRequestPermissionsResult(100, arrayOf(storage), intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertFalse(File(activity.getExternalFilesDir("iRingTones"), "loud_bell.mp3").exists())
        assertTrue(shadowOf(activity.contentResolver).insertStatements.isEmpty())
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE))
        assertNotEquals("Ringtone Saved!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun writeSettingsDialogThenReturnCarriesOutThePendingRingtone() {
        val controller = startMain()
        val activity = controller.get()
        shadowOf(activity.application).grantPermissions(storage)
        // Storage is granted but write-settings access is not, so the ringtone waits on the Tone
        // Settings dialog.
        activity.allowWriteSettings(false)
        activity.overflow(1, R.id.ringtone)
        assertFalse(Settings.System.canWrite(activity))
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Tone Settings", shadowOf(dialog).title)
        assertEquals("Open Settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.action)
        // Settings opens on this app's own page.
        assertEquals("package:com.renvolor.loud", settings.dataString)

        activity.allowWriteSettings(true)
        // Allowing access and then pausing and resuming stands for returning from settings; the
        // resume carries out the pending ringtone.
        controller.pause().resume()
        idle()
        assertEquals("Ringtone Saved!", ShadowToast.getTextOfLatestToast())
        activity.savedTone(R.raw.loud_siren, MediaStore.Audio.Media.IS_RINGTONE, "Ringtones", "Loud Siren")
    }
}
