/*
 * Picker codes: 1 requests the camera, 2 the gallery.
 */
package picker

/**
 * The `type` that the avatar screens hand to EasyImage and get back with the picked image: which
 * picker was asked for.
 */
object ImagePickType {
    fun camera(): Int = 1

    fun gallery(): Int = 2
}
