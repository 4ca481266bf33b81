/*
 * Abstract random source: subclasses supply raw bits, ints and longs, and nextLong(from, until)
 * builds a uniform long in [from, until) from them. The companion object forwards every call to
 * defaultImpl, so AbstractRandom itself can serve as a ready generator.
 */
package random

import java.io.Serializable

abstract class AbstractRandom {
    abstract fun nextBits(bitCount: Int): Int

    abstract fun nextIntBounded(until: Int): Int

    abstract fun nextInt(): Int

    abstract fun nextLongRaw(): Long

    open fun nextLong(from: Long, until: Long): Long {
        RandomUtils.checkRangeBounds(from, until)
        val n = until - from
        if (n > 0) {
            val rnd: Long
            // Tests for a power of two. For n = 8, -8 and 8 gives 8, so it matches; for n = 6, -6
            // and 6 gives 2, so it does not.
            if ((-n and n) == n) {
                // Power-of-two range: take exactly log2(n) random bits
                val nLo: Int = n.toInt()
                val nHi = (n ushr 32).toInt()
                rnd = if (nLo != 0) {
                    // A non-zero low half means n is below 2^32, so log2(n) bits are enough. For
                    // example, n = 16 takes 4 bits. The mask keeps the result non-negative when n
                    // is 2^31.
                    nextBits(RandomUtils.log2(nLo)).toLong() and 0xFFFFFFFFL
                } else if (nHi != 1) {
                    (nextBits(RandomUtils.log2(nHi)).toLong() shl 32) + (nextInt().toLong() and 0xFFFFFFFFL)
                } else {
                    // This branch is reached only when n is exactly 2^32, so 32 unsigned random
                    // bits cover the range.
                    nextInt().toLong() and 0xFFFFFFFFL
                }
            } else {
                // Loop to avoid modulo bias
                var value: Long
                // Dropping the sign bit gives a non-negative 63-bit draw. The sum bits - value +
                // (n - 1) overflows to a negative value only when bits falls in the last,
                // incomplete block of n values, and such draws are retried.
                do {
                    val bits: Long = nextLongRaw() ushr 1
                    value = bits % n
                } while (bits - value + (n - 1) < 0)
                rnd = value
            }
            return from + rnd
        }
        // Range wider than Long can hold: draw until a value falls inside
        while (true) {
            // Here until - from overflowed, so the range covers more than half of all longs, and
            // each raw draw lands inside with probability above one half.
            val value = nextLongRaw()
            if (from <= value && value < until) {
                return value
            }
        }
    }

    companion object DefaultRandom : AbstractRandom(), Serializable {
        private val defaultImpl: AbstractRandom = qi.b_2.a.b()

        override fun nextBits(bitCount: Int): Int {
            return defaultImpl.nextBits(bitCount)
        }

        override fun nextInt(): Int {
            return defaultImpl.nextInt()
        }

        override fun nextIntBounded(until: Int): Int {
            return defaultImpl.nextIntBounded(until)
        }

        override fun nextLongRaw(): Long {
            return defaultImpl.nextLongRaw()
        }

        /**
         * Overridden to forward directly, so defaultImpl's own range logic is used rather than the
         * base implementation above.
         */
        override fun nextLong(from: Long, until: Long): Long {
            return defaultImpl.nextLong(from, until)
        }
    }
}
