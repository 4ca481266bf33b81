/*
 * Builds one shared composable lambda from ContentLambda through m_2.b and exposes it as content.
 * When invoked, ContentLambda passes data to android.support.v4.media.session.b_2.a, casts its
 * three arguments and hands them to renderContent, which either calls composer.K() or draws data
 * through t5_2.b.
 */
package app.permission

import d1.h5_2
import d1.k2_2
import d1.t5_2
import g1.s_2
import o1.m_2
import wi.q_2

internal object ComposableSingletons {
    val content: q_2<Any?, Any?, Any?, Any?> = m_2.b(408015459, false, ContentLambda)

    internal object ContentLambda : q_2<Any?, Any?, Any?, Any?> {
        fun renderContent(data: h5_2?, composer: s_2, changed: Int) {
            var changed = changed
            // changed gains 4 or 2 from composer.U(data) only when both bits of 6 are clear: 0
            // becomes 4 or 2, while 18 stays 18 because 18 and 6 is 2.
            if ((changed and 6) == 0) {
                changed = changed or if (composer.U(data)) 4 else 2
            }
            // The t5_2.b call is skipped only when changed and 19 is exactly 18 and composer.j()
            // is true; a changed of 2 gives 2 and 19 = 2, so it goes straight to t5_2.b.
            if ((changed and 19) == 18 && composer.j()) {
                composer.K()
            } else {
                t5_2.b(
                    data,
                    null,
                    false,
                    null,
                    k2_2.a.a(composer, k2_2.b).P(),
                    k2_2.a.a(composer, k2_2.b).n(),
                    k2_2.a.a(composer, k2_2.b).G(),
                    0L,
                    0L,
                    composer,
                    changed and 14,
                    398,
                )
            }
        }

        override fun invoke(data: Any?, composer: Any?, changed: Any?): Any? {
            android.support.v4.media.session.b_2.a(data)
            renderContent(data as h5_2?, composer as s_2, (changed as Number).toInt())
            return Unit
        }
    }
}
