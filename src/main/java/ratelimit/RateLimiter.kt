/*
 * Paces frames for `withFrameNanos` callers. Frames pass through a `BroadcastFrameClock`, whose
 * awaiter callback launches the next `sendFrame` on the given scope, delayed so that ticks are at
 * least one interval of the current rate apart. `acquire` suspends while holding the throttled
 * rate. Its cancellation, by timeout or by a later `acquire`, restores the normal rate. The rate,
 * the last tick and the pending continuation are all guarded by `lock`.
 */
package ratelimit

import androidx.compose.runtime.BroadcastFrameClock
import androidx.compose.runtime.MonotonicFrameClock
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield

class RateLimiter(
    private val scope: CoroutineScope,
    private val normalRate: Int = 5,
    private val throttledRate: Int = 20,
    private val timeoutMillis: Long = 5000,
    private val clock: () -> Long = { System.nanoTime() } // nanoseconds
) : MonotonicFrameClock {
    private val gate = BroadcastFrameClock { pacingLoop() }
    private val lock = Any()
    private var lastTickNanos = 0L
    // Used as a divisor in `pacingLoop`, so it must not be zero. Rate 5 gives a 200 ms interval;
    // rate 20 gives 50 ms.
    private var currentRate = normalRate
    private var pendingJob: CancellableContinuation<Unit>? = null

    // Switches to the faster rate until the timeout expires or the next call cancels this one.
    suspend fun acquire() {
        withTimeoutOrNull(timeoutMillis) {
            // The earlier waiter is cancelled first, so its handler resets the rate before this
            // call sets the throttled rate.
            cancelPending()

            // Nothing here resumes the continuation, so `acquire` ends only on cancellation or
            // timeout.
            return@withTimeoutOrNull suspendCancellableCoroutine<Unit> { cont: CancellableContinuation<Unit> ->
                synchronized(lock) {
                    currentRate = throttledRate
                    pendingJob = cont
                }

                cont.invokeOnCancellation {
                    synchronized(lock) {
                        currentRate = normalRate
                        pendingJob = null
                    }
                }
            }
        }
    }

    fun cancelPending() {
        synchronized(lock) {
            pendingJob?.cancel()
        }
    }

    override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R = gate.withFrameNanos(onFrame)

    // Called when new frame awaiters arrive; emits the next frame no earlier than the current rate allows.
    private fun pacingLoop() {
        val now = clock()

        // Example: at rate 20, an elapsed time of 30 ms against a 50 ms interval waits 20 ms.
        val (elapsed, interval) = synchronized(lock) {
            (now - lastTickNanos) to (1_000_000_000L / currentRate)
        }

        scope.launch {
            if (elapsed >= interval) {
                yield()
                emitFrame(now)
            } else {
                // Integer division truncates, so a 1.9 ms gap waits 1 ms.
                val waitMillis = ((interval - elapsed) / 1_000_000L)
                delay(waitMillis)
                emitFrame(clock())
            }
        }
    }

    private fun emitFrame(timeNanos: Long) {
        gate.sendFrame(timeNanos)
        synchronized(lock) {
            lastTickNanos = timeNanos
        }
    }

    companion object
}
