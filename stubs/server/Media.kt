// Part of the stand-in for the maker's servers (stubs/server; for the tests and the local start;
// not the real media): the media the seed's URLs point at, made here in code, no media files:
//  - media/<kind>/<id>.wav: a WAV (8 kHz mono, G.711 mu-law) of a tone whose pitch comes from the
//    path, SECONDS long (ExoPlayer's WavExtractor reads it, a G.711 decoder plays it; under
//    Robolectric there is no decoder, so ExoPlayer runs it on its own clock, as long as it lasts);
//  - media/live/<id>.m3u8: a live HLS playlist, a window of the last segments by the clock, never
//    ending; media/live/<id>/<n>.mp3: a segment of silent MPEG-1 Layer III frames (HLS packed audio).
package standin

private const val SECONDS = 75
private const val RATE = 8000
private const val SEGMENT_SECONDS = 4
private const val WINDOW = 3

/** The reply for a media/... path. */
fun mediaReply(req: Request): Raw {
    val path = req.path
    return when {
        path.endsWith(".wav") -> Raw(200, "audio/wav", toneWav(path))
        path.endsWith(".m3u8") -> Raw(200, "application/vnd.apple.mpegurl", livePlaylist(path.removeSuffix(".m3u8")).toByteArray())
        path.endsWith(".mp3") -> Raw(200, "audio/mpeg", silentMp3(SEGMENT_SECONDS))
        else -> Raw(404, "text/plain", "No media at /$path".toByteArray())
    }
}

private fun toneWav(path: String): ByteArray {
    val samples = SECONDS * RATE
    val hz = 300 + Math.floorMod(path.hashCode(), 500)
    val out = java.io.ByteArrayOutputStream(46 + samples)
    fun int(v: Int) = repeat(4) { out.write(v ushr (8 * it) and 0xff) }
    fun short(v: Int) = repeat(2) { out.write(v ushr (8 * it) and 0xff) }
    out.write("RIFF".toByteArray()); int(38 + samples); out.write("WAVE".toByteArray())
    // fmt: type 7 (mu-law), 1 channel, RATE Hz, RATE bytes/s, 1-byte frames, 8 bits, no extra bytes
    out.write("fmt ".toByteArray()); int(18); short(7); short(1); int(RATE); int(RATE); short(1); short(8); short(0)
    out.write("data".toByteArray()); int(samples)
    for (i in 0 until samples) out.write(muLaw((8000 * Math.sin(2 * Math.PI * hz * i / RATE)).toInt()))
    return out.toByteArray()
}

/** G.711 mu-law of a 16-bit sample. */
private fun muLaw(sample: Int): Int {
    val sign = if (sample < 0) 0x80 else 0
    val s = minOf(Math.abs(sample), 32635) + 0x84
    var exponent = 7
    while (exponent > 0 && s and (0x80 shl exponent) == 0) exponent--
    val mantissa = (s shr (exponent + 3)) and 0x0F
    return (sign or (exponent shl 4) or mantissa).inv() and 0xFF
}

/** The segments that the clock has reached, as a live playlist (no end tag). */
private fun livePlaylist(base: String): String {
    val name = base.substringAfterLast('/')
    val now = System.currentTimeMillis() / 1000 / SEGMENT_SECONDS
    val sb = StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:$SEGMENT_SECONDS\n")
    sb.append("#EXT-X-MEDIA-SEQUENCE:${now - WINDOW + 1}\n")
    for (n in now - WINDOW + 1..now) sb.append("#EXTINF:$SEGMENT_SECONDS.0,\n$name/$n.mp3\n")
    return sb.toString()
}

/**
 * MPEG-1 Layer III, 48 kHz mono, 32 kbit/s: 96-byte frames of 1152 samples whose side information
 * is all zero, so every frame decodes to silence.
 */
private fun silentMp3(seconds: Int): ByteArray {
    val frames = seconds * 48000 / 1152
    val frame = ByteArray(96).apply { this[0] = 0xFF.toByte(); this[1] = 0xFB.toByte(); this[2] = 0x14; this[3] = 0xC0.toByte() }
    val out = java.io.ByteArrayOutputStream(frames * frame.size)
    repeat(frames) { out.write(frame) }
    return out.toByteArray()
}
