package app.tone

/**
 * The bundled tone catalogue. Each fileName names a raw resource and each image a drawable; an
 * empty image shows the app icon.
 */
object ToneCatalogue {
    /**
     * Returns a new list on each call, since callers change it; the tones and their order never
     * change.
     */
    fun tones(): ArrayList<ToneModel> = arrayListOf(
        ToneModel("#F9A825", "#FFFDE7", "bell.png", "Loud Bell", "loud_bell.mp3", "00:03"),
        ToneModel("#C62828", "#FFEBEE", "siren.png", "Loud Siren", "loud_siren.mp3", "00:04"),
        ToneModel("#00838F", "#E0F7FA", "beep.png", "Beep Alarm", "beep_alarm.mp3", "00:02"),
        ToneModel("#6A1B9A", "#F3E5F5", "", "Soft Chime", "soft_chime.mp3", "00:03")
    )
}
