/*
 * Holds at most one non-null value. of wraps a value and empty returns one shared empty instance.
 * get throws NoSuchElementException when the holder is empty, while orNull returns null instead.
 */
package util

class Optional {
    private val value: Any?

    private constructor(value: Any?) {
        this.value = value
    }

    fun get(): Any {
        if (value == null) {
            throw NoSuchElementException("No value present")
        }
        return value
    }

    fun isPresent(): Boolean {
        return value != null
    }

    fun orNull(): Any? {
        return value
    }

    companion object OptionalFactory {
        private val EMPTY: Optional = Optional(null)

        fun empty(): Optional {
            return EMPTY
        }

        fun of(value: Any): Optional {
            return Optional(value)
        }
    }
}
