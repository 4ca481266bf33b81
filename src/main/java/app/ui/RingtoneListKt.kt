package app.ui

import android.content.Context
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.compose.ui.platform.l2_2
import app.ads.NativeAdCard
import app.model.Ringtone
import app.ringtone.download.RingtonePlayerViewModel
import d0.r1_2
import d1.k2_2
import d1.x1_2
import d1.x5_2
import f0.a1_2
import f0.x0_2
import g1.d0_2
import g1.d6_2
import g1.p0_2
import g1.q4_2
import g1.s_2
import g1.u3_2
import j0.f_2
import java.util.Objects
import p1.c_2
import r3.j_2
import t2.s0_2
import v2.g_2
import w1.n_2
import wi.r_2

/**
 * Lists ringtones from viewModel in a scrolling column with ad rows mixed in and an optional
 * header button. Bits of default mark omitted arguments: 2 for modifier, 16 for filter, 32 for
 * header.
 */
fun RingtoneList(
    viewModel: RingtonePlayerViewModel,
    modifier: n_2?,
    onRingtoneDetailsClick: (Ringtone) -> Unit,
    onRingtonePlayPauseClick: (Ringtone) -> Unit,
    filter: ((Ringtone) -> Boolean)?,
    header: (() -> Unit)?,
    composer: s_2?,
    changed: Int,
    default: Int
) {
    var safeMod = modifier
    var safeFilter = filter
    var safeHeader = header
    val c = composer!!.i(-884321971)

    // Each parameter owns a 3-bit field of mask starting at bit 3k+1 (6, 0x30, 0x180 and so on).
    // An omitted parameter gets both bits of its field set.
    var mask = changed
    if (default and 1 != 0) {
        mask = changed or 6
    } else if (changed and 6 == 0) {
        mask = (if (c.E(viewModel)) 4 else 2) or changed
    }
    if (default and 2 != 0) {
        mask = mask or 0x30
    } else if (changed and 0x30 == 0) {
        mask = mask or (if (c.U(safeMod)) 0x20 else 0x10)
    }
    if (default and 4 != 0) {
        mask = mask or 0x180
    } else if (changed and 0x180 == 0) {
        mask = mask or (if (c.E(onRingtoneDetailsClick)) 256 else 128)
    }
    if (default and 8 != 0) {
        mask = mask or 0xC00
    } else if (changed and 0xC00 == 0) {
        mask = mask or (if (c.E(onRingtonePlayPauseClick)) 2048 else 1024)
    }
    if (default and 16 != 0) {
        mask = mask or 0x6000
    } else if (changed and 0x6000 == 0) {
        mask = mask or (if (c.E(safeFilter)) 0x4000 else 0x2000)
    }
    if (default and 32 != 0) {
        mask = mask or 0x30000
    } else if (changed and 0x30000 == 0) {
        mask = mask or (if (c.E(safeHeader)) 0x20000 else 0x10000)
    }

    // 0x12493 selects bit 0 and the low bit of every field. Matching 0x12492 needs bit 0 clear and
    // each low bit set, as when all six fields hold 2<<3k.
    if ((mask and 0x12493) == 0x12492 && c.j()) {
        c.K()
    } else {
        if (default and 2 != 0) {
            safeMod = n_2.a_5
        }
        if (default and 16 != 0) {
            // The default filter keeps every ringtone, so filtered then equals the full list.
            safeFilter = { alwaysTrue(it) }
        }
        if (default and 32 != 0) {
            safeHeader = null
        }

        val context = c.w(AndroidCompositionLocals_androidKt.d()) as Context?
        c.w(l2_2.a()) as Boolean
        val listState: x0_2 = a1_2.c(0, 0, c, 0, 3)
        val ringtones = listValue(c_2.c(viewModel.getRingtones(), c, 0))
        // A filter passed by the caller must be non-null, since only the default bit puts one in
        // place. A null ringtone list stays null here rather than becoming empty.
        val filtered = ringtones?.filter { safeFilter!!(it) }

        // Box filling the available space
        val boxModifier = d0.l2_2.e(safeMod, 0.0f, 1, null)
        val alignment = w1.e_2.a
        val measurePolicy: s0_2 = d0.n_2.i(alignment.o(), false)
        val compositeKeyHash = g1.n_2.b(c, 0).hashCode()
        val localMap: p0_2 = c.q()
        val materialized = w1.k_2.e(c, boxModifier)
        val nodeFactory = g_2.Y6
        val constructor = nodeFactory.b()
        if (!Objects.nonNull(c.k())) {
            g1.n_2.d()
        }
        c.I()
        if (c.f()) {
            c.M(constructor)
        } else {
            c.r()
        }
        val updater = d6_2.c(c)
        d6_2.i(updater, measurePolicy, nodeFactory.d())
        d6_2.i(updater, localMap, nodeFactory.f())
        d6_2.d(updater, compositeKeyHash, nodeFactory.c())
        d6_2.g(updater, nodeFactory.a())
        d6_2.i(updater, materialized, nodeFactory.e())

        val boxScope = d0.t_2.a
        val cornerRadius = 16f
        val bottomCorner = j_2.g(cornerRadius)
        val shape: f_2 = j0.g_2.e(0.0f, 0.0f, j_2.g(cornerRadius), bottomCorner, 3, null)
        val modifierCompanion = n_2.a_5
        val surfaceModifier = r1_2.q(d0.l2_2.e(modifierCompanion, 0.0f, 1, null), 0.0f, 0.0f, 0.0f, j_2.g(8f), 7, null)
        val theme = k2_2.a
        val themeStable = k2_2.b
        val surfaceColor = d2.u1_2.k(theme.a(c, themeStable).G(), 0.1f, 0.0f, 0.0f, 0.0f, 14, null)
        val listModifier = safeMod
        val items = filtered

        // Ringtone list
        x5_2.c(surfaceModifier, shape, surfaceColor, 0L, 0.0f, 0.0f, null, o1.m_2.d(1268334604, true, { inner: s_2, innerChanged: Int ->
            if ((innerChanged and 3) == 2 && inner.j()) {
                inner.K()
            } else {
                val columnModifier = x.j_2.b(listModifier, d2.u1_2.b.d(), null, 2, null)
                val contentPadding = r1_2.f(j_2.g(8f), j_2.g(12f))
                inner.V(1447317487)
                // The lazy content is rebuilt when items or either callback is flagged, or when
                // nothing has been stored yet. Otherwise the stored lambda is reused.
                val invalid = inner.E(items) or inner.U(onRingtonePlayPauseClick) or inner.U(onRingtoneDetailsClick)
                var content = inner.B()
                if (invalid || content == s_2.a.a()) {
                    content = { scope: f0.q0_2 ->
                        listContent(items, onRingtonePlayPauseClick, onRingtoneDetailsClick, scope)
                    }
                    inner.s(content)
                }
                @Suppress("UNCHECKED_CAST")
                val lazyContent = content as (f0.q0_2) -> Unit
                inner.P()
                f0.c_2.b(columnModifier, listState, contentPadding, false, null, null, null, false, null, lazyContent, inner, 384, 504)
            }
        }, c, 54), c, 12582918, 120)

        c.V(2098910125)
        // The button at alignment.c() appears only when a header is given. The default leaves it
        // out.
        if (safeHeader != null) {
            val fabModifier = r1_2.m(boxScope.a(modifierCompanion, alignment.c()), j_2.g(cornerRadius))
            val fabColor = theme.a(c, themeStable).L()
            x1_2.d(safeHeader, fabModifier, theme.d(c, themeStable).h().b(j0.c_2.a(50)), fabColor, 0L, null, null, RingtoneComposables.fabContent, c, 12582912, 112)
        }
        c.P()

        c.u()
    }

    val scope: q4_2? = c.l()
    if (scope != null) {
        // These are the values after defaults were applied. Because default is passed on
        // unchanged, omitted arguments are filled in again on the next run. Passing changed or 1
        // sets bit 0.
        val restartModifier = safeMod
        val restartFilter = safeFilter
        val restartHeader = safeHeader
        // Recompose with the same arguments
        scope.a { nextComposer: s_2, _: Int ->
            RingtoneList(
                viewModel,
                restartModifier,
                onRingtoneDetailsClick,
                onRingtonePlayPauseClick,
                restartFilter,
                restartHeader,
                nextComposer,
                u3_2.a(changed or 1),
                default
            )
        }
    }
}

private fun listContent(
    list: List<Ringtone>?,
    onRingtonePlayPauseClick: (Ringtone) -> Unit,
    onRingtoneDetailsClick: (Ringtone) -> Unit,
    lazyListScope: f0.q0_2
) {
    // A null or empty list adds no rows. The footer is always added after them, so the column is
    // never empty.
    if (list != null && !list.isEmpty()) {
        lazyListScope.a(
            list.size,
            null,
            { index: Int ->
                list[index]
                null
            },
            o1.m_2.b(2039820996, true, RingtoneItemContent(list, onRingtonePlayPauseClick, onRingtoneDetailsClick))
        )
    }
    f0.p0_2.a(lazyListScope, null, null, RingtoneComposables.listFooter, 3, null)
}

private class RingtoneItemContent(
    private val list: List<Ringtone>,
    private val onRingtonePlayPauseClick: (Ringtone) -> Unit,
    private val onRingtoneDetailsClick: (Ringtone) -> Unit
) : r_2 {

    fun content(itemScope: f0.d_2, index: Int, composer: s_2, changed: Int) {
        var dirty: Int
        if (changed and 6 == 0) {
            dirty = (if (composer.U(itemScope)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.c(index)) 32 else 16)
        }
        // 0x93 selects bit 0 and the low bits of the two fields. 146 (0x92) means bit 0 is clear
        // and both low bits are set.
        if (composer.o((dirty and 0x93) != 146, dirty and 1)) {
            if (d0_2.j()) {
                d0_2.n(2039820996, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }
            val ringtone = list[index]
            composer.V(278657772)
            composer.V(-1376484462)
            // A native ad every 8 rows, starting at row 3
            if ((index - 3) % 8 == 0) {
                // The id embeds the index, for example "native_ad_index_11", so each ad slot gets
                // its own id.
                NativeAdCard("native_ad_index_$index", null, 0, composer, 0, 6)
            }
            composer.P()
            RingtoneItem(ringtone, onRingtonePlayPauseClick, onRingtoneDetailsClick, composer, 0)
            composer.P()
            if (d0_2.j()) {
                d0_2.m()
            }
            return
        }
        composer.K()
    }

    override fun c(itemScope: Any?, index: Any?, composer: Any?, changed: Any?): Any? {
        // Index and changed arrive boxed and are unboxed through Number before the typed call.
        content(itemScope as f0.d_2, (index as Number).toInt(), composer as s_2, (changed as Number).toInt())
        return Unit
    }
}

private fun alwaysTrue(ringtone: Ringtone): Boolean = true

@Suppress("UNCHECKED_CAST")
private fun listValue(state: g1.x5_2): List<Ringtone>? = state.getValue_2() as List<Ringtone>?
