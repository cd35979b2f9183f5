/*
 * Supplies tone rows to a RecyclerView and holds the state the list shares: the visible and full
 * tone lists, the playing row, and a pending tone action. The click listeners in this package read
 * and write the public fields and call back into the share and set-tone methods. When a permission
 * is missing, those methods record the action and model, broadcast a request and return. Two
 * receivers registered at construction replay the recorded action when a grant broadcast arrives.
 * Receivers that are still registered are unregistered when the adapter is detached from its
 * RecyclerView.
 */
package tone.list

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.renvolor.loud.R
import app.player.MediaPlayerManager
import app.player.setAsRingtoneOrNotification
import app.tone.ToneModel
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

class ToneAdapter(
    val context: Context,
    var models: ArrayList<ToneModel>,
    var tempModels: ArrayList<ToneModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Index into models of the tone currently playing, or -1 for none. A filter changes what each
     * index means, so filterTones resets it.
     */
    var selectedPosition: Int = -1
    /**
     * The receivers compare this with "shareTone", "setAsNotificationTone" and "setAsRingTone",
     * and do nothing for any other value.
     */
    private var pendingAction: String = ""
    /**
     * Overwritten by every action call, so only the latest request is replayed after a grant.
     */
    private var selectedModel: ToneModel? = null;
    /** Added by the last tap that started a tone, so the next tap can remove it. */
    var completionCallback: MediaPlayerManager.CompletionCallback? = null
    /** The permission receivers still registered, released when the adapter leaves its list. */
    private val receivers = ArrayList<BroadcastReceiver>()

    /**
     * Each receiver fires once. It replays the pending action, unregisters itself and leaves the
     * receivers list. After that, a later grant of the same kind replays nothing for this adapter.
     */
    init {
        Log.e("tag", "HomeAdapter")
        // Resume the pending action once the requested permission has been granted
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.e("tag", "onReceive StoragePermissionGranted")
                Log.e("tag", "storagePermissionGranted")
                if (pendingAction == "shareTone") {
                    Log.e("tag", "shareTone")
                    shareTone(selectedModel)
                } else if (pendingAction == "setAsNotificationTone") {
                    setAsNotificationTone(selectedModel)
                } else if (pendingAction == "setAsRingTone") {
                    setAsRingTone(selectedModel)
                }
                context.unregisterReceiver(this)
                // Dropping it from the list keeps onDetachedFromRecyclerView from unregistering it
                // a second time, which would throw IllegalArgumentException.
                receivers.remove(this)
            }
        }.also { receivers.add(it) }, IntentFilter("StoragePermissionGranted"))

        // Same replay, triggered by the write-settings grant that setAsRingTone and
        // setAsNotificationTone request.
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.e("tag", "onReceive TonePermissionGranted")
                Log.e("tag", "tonePermissionGranted")
                if (pendingAction == "shareTone") {
                    Log.e("tag", "shareTone")
                    shareTone(selectedModel)
                } else if (pendingAction == "setAsNotificationTone") {
                    setAsNotificationTone(selectedModel)
                } else if (pendingAction == "setAsRingTone") {
                    setAsRingTone(selectedModel)
                }
                context.unregisterReceiver(this)
                receivers.remove(this)
            }
        }.also { receivers.add(it) }, IntentFilter("TonePermissionGranted"))
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Only receivers that have not fired yet remain in the list.
        for (receiver in receivers) context.unregisterReceiver(receiver)
        receivers.clear()
    }

    override fun getItemCount(): Int {
        return models.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val h = holder as ToneViewHolder

        // lineColor and backgroundColor must be strings Color.parseColor accepts, such as
        // "#RRGGBB". Otherwise binding throws IllegalArgumentException.
        h.divider.setBackgroundColor(Color.parseColor(models[position].lineColor))
        h.parentLayout.setBackgroundColor(Color.parseColor(models[position].backgroundColor))
        if (models[position].image.isNotEmpty()) {

            // Takes the image name up to its first dot, so "bell.png" maps to drawable/bell in
            // this package.
            val imageUri = Uri.parse(
                "android.resource://${context.packageName}/drawable/${models[position].image.split(".")[0]}"
            )
            Log.e("tag", "uri: $imageUri")
            // Clearing first makes ImageView reload even when a recycled holder receives the same
            // URI again.
            h.thumbnail.setImageURI(null)
            h.thumbnail.setImageURI(imageUri)
        } else {
            h.thumbnail.setImageResource(R.drawable.icon)
        }
        h.titleView.text = models[position].title
        h.durationView.text = "Duration: ${models[position].duration}"

        val title = models[position].title
        val prefs = context.getSharedPreferences("iRingTones", Context.MODE_PRIVATE)
        // Reads the same title-keyed flag that FavoriteClickListener toggles.
        val isFavorite = prefs.getBoolean(title, false)

        if (isFavorite) {
            h.favoriteButton.setImageResource(R.drawable.heart2)
        } else {
            h.favoriteButton.setImageResource(R.drawable.heart1)
        }
        // Each listener captures this bind's position and reads models[position] only when tapped.
        // Because of this, every change to models is followed by notifyDataSetChanged.
        h.favoriteButton.setOnClickListener(
            FavoriteClickListener(
                this,
                position
            )
        )

        if (!models[position].playing) {
            h.playPauseButton.setImageResource(R.drawable.play_tone)
        } else {
            h.playPauseButton.setImageResource(R.drawable.pause_tone)
        }


        h.playPauseButton.setOnClickListener(
            PlayClickListener(
                this,
                position
            )
        )

        h.overflowButton.setOnClickListener(
            OverflowClickListener(this, position)
        )

        h.parentLayout.setOnClickListener(
            OpenPlayerClickListener(this, position)
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.tone_item, parent, false)
        return ToneViewHolder(v)
    }

    class ToneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parentLayout: ViewGroup = itemView.findViewById(R.id.parent)
        val divider: View = itemView.findViewById(R.id.line)
        val thumbnail: ImageView = itemView.findViewById(R.id.image)
        val titleView: TextView = itemView.findViewById(R.id.title)
        val durationView: TextView = itemView.findViewById(R.id.duration)
        val playPauseButton: ImageView = itemView.findViewById(R.id.playPause)
        val favoriteButton: ImageView = itemView.findViewById(R.id.heart)
        val overflowButton: ImageView = itemView.findViewById(R.id.overflow)
    }

    private fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    fun filterTones(keyword: String) {

        // Filtering moves tones to new positions, so a playing tone is stopped and its row cleared
        // first. The size check guards a selectedPosition beyond the current list.
        if (MediaPlayerManager.playing) {
            if (selectedPosition != -1 && models.size > selectedPosition) {
                models[selectedPosition].playing = false
            }
            selectedPosition = -1
            MediaPlayerManager.stop()
            notifyDataSetChanged()
        }

        Log.e("tag", "" + keyword)

        // The query and the titles are both lowercased with the English locale, so matches do not
        // depend on the device locale, such as Turkish.
        val lowerCaseQuery = keyword.lowercase(Locale.ENGLISH)
        // Keep a copy of the full list the first time a filter is applied
        if (tempModels.size == 0) {
            // tempModels is filled only while it is empty, so from the first call on it keeps the
            // full list. The two lists must be separate objects, or models.clear() would empty
            // this copy too.
            tempModels.addAll(models)
        }
        models.clear()
        // An empty query restores every tone. Otherwise a tone is kept when its lowercased title
        // contains the query, so "Bell" matches "Doorbell" and "bells".
        if (lowerCaseQuery.isEmpty()) {
            models.addAll(tempModels)
        } else {
            for (model in tempModels) {
                if (model.title.lowercase(Locale.ENGLISH)
                        .contains(lowerCaseQuery))
                    models.add(model)
            }
        }
        notifyDataSetChanged()
    }

    private fun requestStoragePermission() {
        // Only broadcasts the request. The result is expected as a StoragePermissionGranted
        // broadcast, which the first receiver in init handles.
        context.sendBroadcast(Intent("GetStoragePermission"))
    }

    /**
     * Runs its steps in order: record the action, check storage permission, check write-settings
     * permission on API 23 and up, and only then set the tone. A missing permission ends the call
     * after a request broadcast, and a grant can replay this method with the stored model.
     */
    fun setAsRingTone(selectedModel: ToneModel?) {
        if (selectedModel == null) {
            return
        }
        pendingAction = "setAsRingTone"
        this.selectedModel = selectedModel
        if (!hasStoragePermission()) {
            requestStoragePermission()
        } else if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)
        ) {
            // A grant is expected as a TonePermissionGranted broadcast, handled by the second
            // receiver in init.
            context.sendBroadcast(Intent("GetTonePermission"))
        } else if (setAsRingtoneOrNotification(
                context,
                selectedModel,
                RingtoneManager.TYPE_RINGTONE
            )
        ) {
            // Shown only when setAsRingtoneOrNotification returns true.
            Toast.makeText(context, "Ringtone Saved!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same flow as setAsRingTone, but with TYPE_NOTIFICATION and its own action name for the
     * replay.
     */
    fun setAsNotificationTone(selectedModel: ToneModel?) {
        if (selectedModel == null) {
            return
        }
        pendingAction = "setAsNotificationTone"
        this.selectedModel = selectedModel
        if (!hasStoragePermission()) {
            requestStoragePermission()
        } else if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)
        ) {
            context.sendBroadcast(Intent("GetTonePermission"))
        } else if (setAsRingtoneOrNotification(
                context,
                selectedModel,
                RingtoneManager.TYPE_NOTIFICATION
            )
        ) {
            Toast.makeText(context, "Notification Tone Saved!", Toast.LENGTH_SHORT).show()
        }
    }

    fun shareTone(selectedModel: ToneModel?) {
        // Unlike the set methods, a null model is still recorded as pending. With permission
        // granted, a null model then does nothing.
        pendingAction = "shareTone"
        this.selectedModel = selectedModel
        if (!hasStoragePermission()) {
            requestStoragePermission()
        } else if (selectedModel != null) {

            // Copy the raw resource to external storage so it can be shared
            val path = "${context.getExternalFilesDir(null)}/${selectedModel.fileName}"

            Log.e("log", "path: $path")

            try {
                // The raw resource is found by the file name up to its first dot, so "bell.mp3"
                // maps to raw/bell.
                val rawResourceId = context.resources.getIdentifier(
                    selectedModel.fileName.split(".")[0],
                    "raw",
                    context.packageName
                )
                val inputStream = context.resources.openRawResource(rawResourceId)
                // If the output file cannot be opened, the input stream is closed before the
                // exception reaches the catches below.
                val outputStream = try { FileOutputStream(path) } catch (e: IOException) { inputStream.close(); throw e }

                val buffer = ByteArray(1024)
                var length: Int
                try {
                    // Copies in 1024-byte chunks until read returns -1 at end of stream. The
                    // finally closes both streams even when a write fails.
                    while (inputStream.read(buffer).apply { length = this } > 0) {
                        outputStream.write(buffer, 0, length)
                    }
                } finally {
                    inputStream.close()
                    outputStream.close()
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                return
            } catch (e: IOException) {
                e.printStackTrace()
                return
            }
            // A failed copy returns above, so a file at the target path is the one just copied.
            var f: File? = null
            val copiedFile = File(path)
            if (copiedFile.exists()) {
                Log.e("tag", "copied")
                f = copiedFile
            }


            f?.let {

                // Must match a FileProvider declared with this package name plus ".fileprovider",
                // with paths that cover the external files directory. Otherwise getUriForFile
                // throws IllegalArgumentException.
                val authority = context.packageName + ".fileprovider"
                val contentUri =
                    FileProvider.getUriForFile(context.applicationContext, authority, it)
                Log.e("tag", "uri: " + contentUri.toString())

                val intent = Intent(Intent.ACTION_SEND)
                intent.setType("audio/mp3")
                // Lets the receiving app read the content URI without holding a storage permission
                // itself.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(Intent.EXTRA_STREAM, contentUri)
                context.startActivity(
                    Intent.createChooser(
                        intent, "Share Sound File"
                    )
                )
            }
        }
    }
}
