/*
 * Hashes a string's bytes with an FNV-1a style loop into a 32-bit Int.
 */
package cc.ralmelin.lutin.app

object HashUtil {
  fun fnv1a32(str: String): Int {
    val bytes = str.toByteArray()
    val FNV1_32_INIT = 0x811c9dc5.toInt()
    val FNV1_32_PRIME = 0x01000193

    var hash = FNV1_32_INIT
    for (byte in bytes) {
      // bytes are sign-extended before mixing
      hash = hash xor byte.toInt()
      hash *= FNV1_32_PRIME
    }

    // The result is never 0 or -1; both become 1.
    if (hash == -1 || hash == 0) {
      hash = 1
    }

    return hash
  }
}
