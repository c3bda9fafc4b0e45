package cc.ralmelin.lutin.app

object HashUtil {
  fun fnv1a32(str: String): Int {
    val bytes = str.toByteArray()
    val FNV1_32_INIT = 0x811c9dc5.toInt()
    val FNV1_32_PRIME = 0x01000193

    var h0 = FNV1_32_INIT
    for (b0 in bytes) {
      var h = h0
      // bytes are sign-extended before mixing
      h = h xor b0.toInt()
      h *= FNV1_32_PRIME
      h0 = h
    }

    // The hash values 0 and -1 are remapped to 1, so the result is never either of them.
    if (h0 == -1 || h0 == 0) {
      h0 = 1
    }

    return h0
  }
}
