/*
 * RandomSource whose getRandom returns what get() gives on a ThreadLocalRandomHolder created once
 * for each source.
 */
package random

import java.util.Random

class ThreadLocalRandomSource : RandomSource() {
    private val threadLocal: ThreadLocalRandomHolder

    init {
        this.threadLocal = ThreadLocalRandomHolder()
    }
    override fun getRandom(): Random {
        return threadLocal.get()
    }
}
