/*
 * Places a popup using an offset that anchorProvider supplies afresh on every calculatePosition
 * call. It splits popupContentSize and windowSize into their high and low 32 bits and aligns each
 * axis separately. It then packs the pair back into one Long and, if set, reports the offset
 * together with t_2.a of the result and popupContentSize to onPositioned.
 */
package contextmenu

import androidx.compose.ui.window.PopupPositionProvider
import r3.q_2
import r3.s_2
import r3.t_2
import r3.w_2

internal class ContextMenuPositionProvider(
  private val anchorProvider: () -> q_2,
  private val onPositioned: ((offset: q_2, bounds: s_2) -> Unit)? = null,
) : PopupPositionProvider {
  /**
   * The fixed contentOffset is wrapped in a lambda, so this form yields the same offset on every
   * call.
   */
  constructor(contentOffset: Long, onPositioned: ((offset: q_2, bounds: s_2) -> Unit)? = null) :
    this(anchorProvider = { q_2.c(contentOffset) }, onPositioned = onPositioned)

  override fun calculatePosition(
    anchorBounds: s_2,
    windowSize: Long,
    layoutDirection: w_2,
    popupContentSize: Long,
  ): Long {
    val contentOffset = anchorProvider().o()

    val x = alignPopupHorizontally(
      anchorBounds.g() + q_2.i(contentOffset),
      (popupContentSize shr 32).toInt(),
      (windowSize shr 32).toInt(),
      layoutDirection == w_2.Ltr,
    )
    // y is masked with 0xffffffffL before packing because toLong() sign-extends; a y of -1 would
    // otherwise set every high bit and overwrite x.
    val y = alignPopupVertically(
      anchorBounds.i() + q_2.j(contentOffset),
      (popupContentSize and 0xffffffffL).toInt(),
      (windowSize and 0xffffffffL).toInt(),
    )

    // x goes into the high 32 bits, y into the low 32 bits
    val result = q_2.d((x.toLong() shl 32) or (y.toLong() and 0xffffffffL))
    onPositioned?.invoke(q_2.c(contentOffset), t_2.a(result, popupContentSize))

    return result
  }
}
