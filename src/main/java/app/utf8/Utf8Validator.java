/*
 * Checks byte arrays for well-formed UTF-8, and can carry validation over from one chunk to the
 * next. validateFrom skips ASCII bytes and hands the first non-ASCII position to
 * validateMultiByte. That method checks each sequence. When the range ends partway through a
 * sequence, it packs the bytes seen so far into a nonzero int using the incompleteState helpers.
 * partialIsWellFormed takes that int back as state, finishes the pending sequence from the next
 * chunk, and then continues with validateFrom. Bytes are compared as signed Java values, so -65 is
 * 0xBF, the highest continuation byte.
 */
package app.utf8;

/**
 * UTF-8 well-formedness checks. The int-returning methods yield 0 for complete input,
 * -1 for malformed input, or an encoded state for a trailing incomplete sequence.
 */
public abstract class Utf8Validator {

    public static int incompleteState1(int byte1) {
        // A lone lead byte is kept as its sign-extended value. A byte above 0xF4 (-12) cannot
        // start any sequence, so -1 is returned instead.
        return byte1 > -12 ? -1 : byte1;
    }

    public static int incompleteState2(int byte1, int byte2) {
        if (byte1 > -12 || byte2 > -65) return -1;
        // XOR with the sign-extended lead makes the bits above byte1 the complement of byte2, so
        // ~(state >> 8) recovers it. For example, 0xE2 then 0x9C gives 0x000063E2.
        return byte1 ^ (byte2 << 8);
    }

    public static int incompleteState3(int byte1, int byte2, int byte3) {
        if (byte1 > -12 || byte2 > -65 || byte3 > -65) return -1;
        return byte1 ^ (byte2 << 8) ^ (byte3 << 16);
    }

    public static int incompleteStateAt(byte[] array, int index, int limit) {
        // index points just past the lead byte, so limit - index counts the 0 to 2 continuation
        // bytes already present.
        final byte byte1 = array[index - 1];
        switch (limit - index) {
            case 0:
                return incompleteState1(byte1);
            case 1:
                return incompleteState2(byte1, array[index]);
            case 2:
                return incompleteState3(byte1, array[index], array[index + 1]);
            default:
                throw new AssertionError();
        }
    }

    public static boolean isWellFormed(byte[] input) {
        return isWellFormedRange(input, 0, input.length);
    }

    public static boolean isWellFormedRange(byte[] input, int offset, int limit) {
        return validateFrom(input, offset, limit) == 0;
    }

    public static int partialIsWellFormed(int state, byte[] array, int index, int limit) {
        if (state != 0) {
            if (index >= limit) return state;
            byte byte1 = (byte) state;
            if (byte1 < -32) {
                if (byte1 < -62) {
                    return -1;
                }
                if (array[index++] > -65) {
                    return -1;
                }
            } else if (byte1 < -16) {
                // When state holds only the lead, state >> 8 is -1 and its complement is 0. That 0
                // means byte2 has not arrived yet, since a real continuation byte is never 0.
                byte byte2 = (byte) ~(state >> 8);
                if (byte2 == 0) {
                    byte2 = array[index++];
                    if (index >= limit) {
                        return incompleteState2(byte1, byte2);
                    }
                }
                // A 0xE0 lead needs byte2 of at least 0xA0 to exclude overlong forms, and a 0xED
                // lead needs byte2 below 0xA0 to exclude surrogates.
                if (byte2 > -65 || (byte1 == -32 && byte2 < -96) || (byte1 == -19 && byte2 >= -96)) {
                    return -1;
                }
                if (array[index++] > -65) {
                    return -1;
                }
            } else {
                int byte2;
                byte byte3;
                byte2 = (byte) ~(state >> 8);
                if (byte2 == 0) {
                    byte2 = array[index++];
                    if (index >= limit) {
                        return incompleteState2(byte1, byte2);
                    }
                    byte3 = 0;
                } else {
                    byte3 = (byte) (state >> 16);
                }
                if (byte3 == 0) {
                    byte3 = array[index++];
                    if (index >= limit) {
                        return incompleteState3(byte1, byte2, byte3);
                    }
                }
                // Lead 0xF0 with byte2 0x80 gives 0 + (-16), which shifts down to -1 and is
                // rejected as overlong. 0xF0 with 0x90 gives 0 and passes. A lead of 0xF4 with
                // 0x90, or any lead above 0xF4, leaves high bits set and fails.
                if (byte2 > -65 || (((byte1 << 28) + (byte2 + 112)) >> 30) != 0 || byte3 > -65) {
                    return -1;
                }
                if (array[index++] > -65) {
                    return -1;
                }
            }
        }
        return validateFrom(array, index, limit);
    }

    public static int validateFrom(byte[] input, int offset, int limit) {
        int index = offset;
        while (true) {
            // Non-negative bytes are ASCII and never start a sequence, so this loop steps over
            // them without further checks.
            if (index < limit && input[index] >= 0) {
                index++;
            } else if (index >= limit) {
                return 0;
            } else {
                return validateMultiByte(input, index, limit);
            }
        }
    }

    public static int validateMultiByte(byte[] array, int index, int limit) {
        while (index < limit) {
            byte byte1 = array[index++];
            if (byte1 < 0)
                if (byte1 < -32) {
                    if (index >= limit) {
                        // A trailing lead becomes the state itself. Leads below 0xC2 (-62), stray
                        // continuation bytes included, are rejected here or when
                        // partialIsWellFormed resumes.
                        return byte1;
                    }
                    if (byte1 < -62 || array[index++] > -65) {
                        return -1;
                    }
                } else if (byte1 < -16) {
                    if (index >= limit - 1) {
                        return incompleteStateAt(array, index, limit);
                    }
                    byte byte2;
                    if ((((byte2 = array[index++]) > -65 || (byte1 == -32 && byte2 < -96)) || (byte1 == -19 && byte2 >= -96)) || array[index++] > -65) {
                        return -1;
                    }
                } else {
                    if (index >= limit - 2) {
                        return incompleteStateAt(array, index, limit);
                    }
                    byte byte2;
                    if ((((byte2 = array[index++]) > -65 || (((byte1 << 28) + (byte2 + 112)) >> 30) != 0) || array[index++] > -65) || array[index++] > -65) {
                        return -1;
                    }
                }
        }
        return 0;
    }
}
