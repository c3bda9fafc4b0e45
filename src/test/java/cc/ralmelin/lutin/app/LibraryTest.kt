/*
 * Tests small helpers: a UTF-8 validator over whole arrays, over ranges and across calls with a
 * carried state; a rate limiter that paces frames; colour parsing, Oklch conversion, interpolation
 * and day/night providers; the edge colour of a bitmap; and a hash and a star-rating text.
 */
package cc.ralmelin.lutin.app

import android.graphics.Bitmap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.glance.color.DayNightColorProvider
import app.utf8.Utf8Validator
import cc.ralmelin.lutin.app.ui.getDominantHorizontalEdgeColor
import cc.ralmelin.lutin.app.ui.oklch
import cc.ralmelin.lutin.app.ui.toOklch
import kotlin.math.abs
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ratelimit.RateLimiter

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    /**
     * Takes ints so that values of 0x80 and above can be written plainly; toByte wraps them into
     * the signed range.
     */
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    @Test
    fun utf8WellFormedness() {
        assertTrue(Utf8Validator.isWellFormed("héllo € \uD834\uDD1E".toByteArray()))
        for (bad in listOf(
            bytes(0xC0, 0xAF), bytes(0xE0, 0x80, 0xAF), // overlong
            bytes(0xED, 0xA0, 0x80), // a surrogate
            bytes(0xF4, 0x90, 0x80, 0x80), // past U+10FFFF
            bytes(0x80), // a lone continuation byte
            bytes(0xE2, 0x82), // cut short
        )) assertFalse(bad.joinToString(), Utf8Validator.isWellFormed(bad))
        val text = bytes(0xFF, 0x41, 0xE2, 0x82, 0xAC, 0xFF)
        // The range is end-exclusive, so 1 to 5 leaves out the 0xFF at both ends, while 1 to 6
        // takes in the last one.
        assertTrue(Utf8Validator.isWellFormedRange(text, 1, 5))
        assertFalse(Utf8Validator.isWellFormedRange(text, 1, 6))
    }

    @Test
    fun utf8StateCarriesASequenceAcrossCalls() {
        val clef = "\uD834\uDD1E".toByteArray() // F0 9D 84 9E
        // The returned state is 0 at a sequence boundary and nonzero inside a sequence; it is fed
        // into the next call to go on from there.
        var state = Utf8Validator.partialIsWellFormed(0, clef, 0, 1)
        assertNotEquals(0, state)
        state = Utf8Validator.partialIsWellFormed(state, clef, 1, 3)
        assertNotEquals(0, state)
        assertEquals(0, Utf8Validator.partialIsWellFormed(state, clef, 3, 4))
        val euro = "€".toByteArray()
        val afterLead = Utf8Validator.partialIsWellFormed(0, euro, 0, 1)
        assertEquals(0, Utf8Validator.partialIsWellFormed(afterLead, euro, 1, 3))
        // Bytes that cannot continue the started sequence give -1.
        assertEquals(-1, Utf8Validator.partialIsWellFormed(afterLead, bytes(0x41, 0x41), 0, 2))
    }

    @Test
    fun rateLimiterPacesFramesFasterWhileAcquired() = runBlocking {
        // At two frames a second, gaps are about 500 ms, so 450 leaves slack; fifty a second gives
        // about 20 ms, well under 250.
        val limiter = RateLimiter(this, normalRate = 2, throttledRate = 50, timeoutMillis = 400)
        // n + 1 frame times give n gaps, turned from nanoseconds into milliseconds.
        suspend fun gaps(n: Int) = (0..n).map { limiter.withFrameNanos { it } }.zipWithNext { a, b -> (b - a) / 1_000_000 }
        assertTrue(gaps(2).all { it >= 450 })
        // Started before acquire, so these frames fall inside the acquired window.
        val fast = async { gaps(3) }
        // Ends after its timeout without an exception; meanwhile frames came at the faster rate.
        limiter.acquire()
        assertTrue(fast.await().all { it < 250 })
        assertTrue(gaps(1).all { it >= 450 })
        // A new acquire cancels the pending one.
        val first = launch { limiter.acquire() }
        // The yield lets the first acquire begin before the second is launched.
        yield()
        val second = launch { limiter.acquire() }
        yield()
        first.join()
        assertTrue(first.isCancelled)
        // The second acquire is cancelled rather than left to time out, and pacing then returns to
        // the normal rate.
        second.cancel()
        second.join()
        assertTrue(gaps(1).all { it >= 450 })
    }

    @Test
    fun colours() {
        val blue = colorFromHex("#FF3F7FD9")
        assertEquals(0xFF3F7FD9.toInt(), blue.toArgb())
        // A dark colour stays; a very light one is darkened for white backgrounds.
        assertEquals(blue, getOnWhite(blue))
        val lightYellow = colorFromHex("#FFFFF59D")
        assertTrue(getOnWhite(lightYellow).toOklch().lightness < lightYellow.toOklch().lightness - 0.01f)
        // A round trip through Oklch must come back within 0.01 on each channel.
        val back = Color(Color.oklch(blue.toOklch()).toULong())
        assertTrue(listOf(back.red - blue.red, back.green - blue.green, back.blue - blue.blue).all { abs(it) < 0.01f })
        assertEquals(Color(0.5f, 0.5f, 0.5f), interpolateColor(Color.Black, Color.White, 0.5f))
        // Alpha is interpolated too: from 0 to 1 at 0.25, it gives 0.25.
        assertEquals(Color.White.copy(alpha = 0.25f), interpolateColor(Color.White.copy(alpha = 0f), Color.White, 0.25f))
        // "on" uses the second colour for day and night, "off" the first for both, and any other
        // mode, null included, pairs day with the first and night with the second.
        fun provider(mode: String?) = (getColorProvider(Color.White, Color.Black, mode) as DayNightColorProvider).let { it.day to it.night }
        assertEquals(Color.Black to Color.Black, provider("on"))
        assertEquals(Color.White to Color.White, provider("off"))
        assertEquals(Color.White to Color.Black, provider("auto"))
        assertEquals(Color.White to Color.Black, provider(null))
    }

    @Test
    fun dominantEdgeColourOfABitmap() {
        val bitmap = Bitmap.createBitmap(10, 4, Bitmap.Config.ARGB_8888)
        for (y in 0 until 4) {
            bitmap.setPixel(0, y, android.graphics.Color.RED)
            bitmap.setPixel(9, y, android.graphics.Color.BLUE)
        }
        // The red and blue edge columns average to 127, 0, 127, since 255 / 2 is cut down to 127.
        assertEquals(android.graphics.Color.argb(255, 127, 0, 127), bitmap.getDominantHorizontalEdgeColor())
        bitmap.eraseColor(android.graphics.Color.TRANSPARENT)
        bitmap.setPixel(0, 0, android.graphics.Color.RED)
        // With one opaque edge pixel and the rest transparent, no colour is returned.
        assertEquals(null, bitmap.getDominantHorizontalEdgeColor())
    }

    @Test
    fun hashAndStarText() {
        // An empty input returns the FNV-1a starting value unchanged.
        assertEquals(0x811c9dc5.toInt(), HashUtil.fnv1a32(""))
        assertEquals(0xe40c292c.toInt(), HashUtil.fnv1a32("a"))
        assertEquals(null, shortTextOfStars(3.9))
        assertEquals(null, shortTextOfStars(null))
        // Ratings below 4, or null, give no text; the rest show one decimal, so 4.56 rounds to
        // 4.6.
        assertEquals("★4.0", shortTextOfStars(4.0))
        assertEquals("★4.6", shortTextOfStars(4.56))
    }
}
