/*
 * Holds two stored lambdas, each built by o1.m_2.b from a fixed integer key and a private object
 * below: one draws the dialog_ok string through w_2.d, the other draws GuideDialog.
 */
package app.ui

import a3.e_2
import com.lannolin.bestringtonesfreedownload.R
import d0.i2_2
import d1.k2_2
import g1.s_2
import x0.w_2

object RingtoneComposables2 {
    var okButtonContent: (i2_2, s_2, Int) -> Any? = o1.m_2.b(195504374, false, OkButtonContent)

    var emptyContent: (s_2, Int) -> Any? = o1.m_2.b(1400406049, false, EmptyContent)
}

private object OkButtonContent : (i2_2, s_2, Int) -> Unit {
    override fun invoke(outlinedButtonScope: i2_2, composer: s_2, changed: Int) {
        // When the 0x11 bits of changed equal 16 and composer.j() is true, it calls composer.K()
        // and returns without drawing.
        if ((changed and 0x11) == 16 && composer.j()) {
            composer.K()
            return
        }
        w_2.d(
            e_2.a(R.string.dialog_ok, composer, 0), null, k2_2.a.a(composer, k2_2.b).G(), 0L, null, null, null, 0L, null, null,
            0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066
        )
    }
}

private object EmptyContent : (s_2, Int) -> Unit {
    override fun invoke(composer: s_2, changed: Int) {
        // Same early exit, but it tests the mask 3 against 2.
        if ((changed and 3) == 2 && composer.j()) {
            composer.K()
            return
        }
        // Passes a null first argument and a click handler that does nothing.
        GuideDialog(null, {}, composer, 48, 1)
    }
}
