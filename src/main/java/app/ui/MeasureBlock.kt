/*
 * Wraps a placement callback: invoking it forwards the placement scope, the measurables list and
 * the placements map to measurable.h.
 */
package app.ui

import t2.m1_2

class MeasureBlock(
	private val measurable: u3.z_2,
	private val measurables: List<*>,
	private val placements: Map<*, *>
) : (m1_2.a_2) -> Unit {
	fun layout(placementScope: m1_2.a_2) {
		measurable.h(placementScope, measurables, placements)
	}

	override fun invoke(placementScope: m1_2.a_2) {
		layout(placementScope)
	}
}
