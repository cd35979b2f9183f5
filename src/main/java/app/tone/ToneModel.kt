/*
 * Holds one tone's color, image, title, file name and duration strings, plus playing and heart
 * flags that default to false.
 */
package app.tone

data class ToneModel(
    var lineColor: String,
    var backgroundColor: String,
    var image: String,
    var title: String,
    var fileName: String,
    var duration: String,
    var playing: Boolean = false,
    var heart: Boolean = false
) {
}
