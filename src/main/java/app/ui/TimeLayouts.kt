package app.ui

import d0.i2_2
import d0.l2_2
import d0.r1_2

import d1.b6_2
import d1.k2_2

import d2.j1_2

import g1.g1_2
import g1.k5_2
import g1.q4_2
import g1.s_2
import g1.u3_2

import i2.d_2

import j0.f_2
import j0.g_2

import ji.v_2

import q3.i_2

import t2.s0_2
import t2.u0_2
import t2.v0_2

import u3.d0_2

import x.j_2
import x.y_2

/**
 * Icon-only button with a transparent fill and a gradient border in the theme colour. The icon is
 * tinted with the same colour.
 */
fun IconButton(
	icon: d_2,
	onClick: () -> Unit,
	modifier: w1.n_2?,
	composer: s_2,
	changed: Int,
	defaults: Int
) {
	// Work out which arguments changed so the call can be skipped when nothing did
	var dirty = changed
	val restartComposer = composer.i(-2095743333)
	// When icon is defaulted, its two flag bits are set to 6, so it never counts as changed.
	if (defaults and 1 != 0) {
		dirty = changed or 6
	} else if (changed and 6 == 0) {
		dirty = (if (restartComposer.U(icon)) 4 else 2) or changed
	}
	if (defaults and 2 != 0) {
		dirty = dirty or 0x30
	} else if (changed and 0x30 == 0) {
		dirty = dirty or (if (restartComposer.E(onClick)) 32 else 16)
	}
	val modifierDefault = defaults and 4
	var resolvedModifier: w1.n_2? = modifier
	if (modifierDefault != 0) {
		dirty = dirty or 0x180
	} else if (changed and 0x180 == 0) {
		dirty = dirty or (if (restartComposer.U(modifier)) 256 else 128)
	}
	// 146 means every argument reported unchanged and bit 0 (force) is clear. Only then, and when
	// the composer allows it, is the body skipped.
	if (dirty and 0x93 == 146 && restartComposer.j()) {
		restartComposer.K()
	} else {
		resolvedModifier = if (modifierDefault != 0) w1.n_2.a_5 else resolvedModifier
		val shape: f_2 = g_2.f()
		val contentPadding: d0.u1_2 = r1_2.g(0.0f, 0.0f, 3, null)
		val buttonDefaults = d1.o_2.a
		val transparent = d2.u1_2.b.d()
		val buttonDefaultsChanged = d1.o_2.r
		val colors: d1.n_2 = buttonDefaults.p(transparent, 0L, 0L, 0L, restartComposer, buttonDefaultsChanged shl 12 or 6, 14)
		val defaultBorder: y_2 = buttonDefaults.i(restartComposer, buttonDefaultsChanged)
		val brushCompanion = j1_2.b
		val theme = k2_2.a
		val themeChanged = k2_2.b
		// Same border, drawn with a gradient of the theme colour
		val border: y_2 = y_2.b(
			defaultBorder, 0.0f,
			j1_2.a_2.b(
				brushCompanion,
				v_2.n(
					arrayOf(
						d2.u1_2.g(theme.a(restartComposer, themeChanged).G()),
						d2.u1_2.g(theme.a(restartComposer, themeChanged).G())
					)
				), 0L, 0L, 0, 14, null
			), 1, null
		)
		val content: (i2_2, s_2, Int) -> Unit = body@{ _, contentComposer, contentChanged ->
			if (contentChanged and 0x11 == 16 && contentComposer.j()) {
				contentComposer.K()
				return@body
			}
			// The content description is empty, and the tint matches the border colour.
			x0.o_2.d(icon, "", null, k2_2.a.a(contentComposer, k2_2.b).G(), contentComposer, 48, 4)
		}
		val buttonContent: o1.f_2 = o1.m_2.d(-2088935253, true, content, restartComposer, 54)
		// Shifting by 3 moves onClick's flags into the callee's first slot (mask 0xe) and the
		// modifier's into its second (mask 0x70), matching the argument order.
		val shifted = dirty shr 3
		d1.u_2.e(
			onClick, resolvedModifier, false, shape, colors, null, border, contentPadding, null, buttonContent,
			restartComposer, shifted and 0x70 or (shifted and 0xe or 0x30c00000), 292
		)
	}
	// Lets the runtime re-run this call when its scope is invalidated
	val scope: q4_2? = restartComposer.l()
	if (scope != null) {
		val scopeModifier = resolvedModifier
		// Setting bit 0 of changed forces the re-run past the skip check.
		scope.a { scopeComposer, _ ->
			IconButton(icon, onClick, scopeModifier, scopeComposer, u3_2.a(changed or 1), defaults)
		}
	}
}

/**
 * Shows time between a start and an end icon button, arranged by a constraint layout.
 */
fun TimeConstraintLayout(
	modifier: w1.n_2?,
	time: String?,
	startAction: (() -> Unit)?,
	endAction: (() -> Unit)?,
	composer: s_2,
	changed: Int,
	defaults: Int
) {
	// Work out which arguments changed so the call can be skipped when nothing did
	var dirty = changed
	val restartComposer = composer.i(-1439784452)
	val modifierDefault = defaults and 1
	var resolvedModifier: w1.n_2? = modifier
	if (modifierDefault != 0) {
		dirty = changed or 6
	} else if (changed and 6 == 0) {
		dirty = (if (restartComposer.U(modifier)) 4 else 2) or changed
	}
	val timeDefault = defaults and 2
	var resolvedTime: String? = time
	if (timeDefault != 0) {
		dirty = dirty or 0x30
	} else if (changed and 0x30 == 0) {
		dirty = dirty or (if (restartComposer.U(time)) 32 else 16)
	}
	if (defaults and 4 != 0) {
		dirty = dirty or 0x180
	} else if (changed and 0x180 == 0) {
		dirty = dirty or (if (restartComposer.E(startAction)) 256 else 128)
	}
	if (defaults and 8 != 0) {
		dirty = dirty or 0xc00
	} else if (changed and 0xc00 == 0) {
		dirty = dirty or (if (restartComposer.E(endAction)) 2048 else 1024)
	}
	val finalDirty = dirty
	// 1170 (0x492) means all four arguments are unchanged and the force bit is clear. Anything
	// else recomposes the body.
	if (finalDirty and 0x493 == 1170 && restartComposer.j()) {
		restartComposer.K()
	} else {
		if (modifierDefault != 0) {
			resolvedModifier = w1.n_2.a_5
		}
		// A defaulted time shows "00:00:00". An explicit null is replaced where the text is built.
		val displayedTime = if (timeDefault != 0) "00:00:00" else resolvedTime
		val layoutModifier: w1.n_2 = x.q_2.g(
			l2_2.b(j_2.b(resolvedModifier, d2.u1_2.b.d(), null, 2, null), 0.6f),
			x.z_2.a(r3.j_2.g(1f), k2_2.a.a(restartComposer, k2_2.b).G()), g_2.a(50)
		)
		restartComposer.V(-1003410150)
		restartComposer.V(212064437)
		restartComposer.P()
		val density = restartComposer.w(androidx.compose.ui.platform.o1_2.f()) as r3.f_2
		val empty = s_2.a
		// Each remembered value is created only on the first composition and reused afterwards.
		// The casts below depend on this read order staying fixed.
		var measurerSlot = restartComposer.B()
		if (measurerSlot == empty.a()) {
			measurerSlot = u3.z_2(density)
			restartComposer.s(measurerSlot)
		}
		val measurer = measurerSlot as u3.z_2
		var scopeSlot = restartComposer.B()
		if (scopeSlot == empty.a()) {
			scopeSlot = u3.l_2()
			restartComposer.s(scopeSlot)
		}
		val layoutScope = scopeSlot as u3.l_2
		var trackerSlot = restartComposer.B()
		if (trackerSlot == empty.a()) {
			trackerSlot = k5_2.j(false, null, 2, null)
			restartComposer.s(trackerSlot)
		}
		@Suppress("UNCHECKED_CAST")
		val contentTracker = trackerSlot as g1.l2_2<Boolean>
		var constraintSetSlot = restartComposer.B()
		if (constraintSetSlot == empty.a()) {
			constraintSetSlot = u3.o_2(layoutScope)
			restartComposer.s(constraintSetSlot)
		}
		val constraintSet = constraintSetSlot as u3.o_2
		var remeasureSlot = restartComposer.B()
		if (remeasureSlot == empty.a()) {
			remeasureSlot = k5_2.i(Unit, k5_2.k())
			restartComposer.s(remeasureSlot)
		}
		@Suppress("UNCHECKED_CAST")
		val remeasureRequester = remeasureSlot as g1.l2_2<Unit>
		// The measure policy is rebuilt whenever measurer differs from the last composition, so it
		// never holds a stale measurer.
		val measurerChanged = restartComposer.E(measurer) or restartComposer.c(257)
		var policySlot = restartComposer.B()
		if (measurerChanged || policySlot == empty.a()) {
			// Measures the children through the constraint measurer
			policySlot = object : s0_2 {
				override fun g(measureScope: t2.w0_2, measurables: List<*>, constraints: Long): u0_2 {
					val placements = LinkedHashMap<Any?, Any?>()
					// Both states are read inside measure, so writing either one runs this measure
					// again.
					remeasureRequester.getValue_2()
					val size = measurer.i(constraints, measureScope.layoutDirection, constraintSet, measurables, placements, 257)
					contentTracker.getValue_2()
					return v0_2.b(
						measureScope, r3.u_2.g(size), r3.u_2.f(size), null,
						MeasureBlock(measurer, measurables, placements), 4, null
					)
				}
			}
			restartComposer.s(policySlot)
		}
		val measurePolicy = policySlot as s0_2
		var helpersSlot = restartComposer.B()
		if (helpersSlot == empty.a()) {
			// Flipping contentTracker forces a remeasure after the helper set changes.
			helpersSlot = {
				contentTracker.setValue(!contentTracker.getValue_2())
				constraintSet.j(true)
			}
			restartComposer.s(helpersSlot)
		}
		@Suppress("UNCHECKED_CAST")
		val onHelpersChanged = helpersSlot as () -> Unit
		val semanticsChanged = restartComposer.E(measurer)
		var semanticsSlot = restartComposer.B()
		if (semanticsChanged || semanticsSlot == empty.a()) {
			semanticsSlot = { receiver: c3.g0_2 -> d0_2.a(receiver, measurer) }
			restartComposer.s(semanticsSlot)
		}
		@Suppress("UNCHECKED_CAST")
		val semanticsModifier: w1.n_2 = c3.u_2.d(layoutModifier, false, semanticsSlot as (c3.g0_2) -> Unit, 1, null)
		val shownTime = displayedTime
		val content: (s_2, Int) -> Unit = body@{ contentComposer, contentChanged ->
			if (contentChanged and 3 == 2 && contentComposer.j()) {
				contentComposer.K()
				return@body
			}
			if (g1.d0_2.j()) {
				g1.d0_2.n(
					1200550679, contentChanged, -1,
					"androidx.constraintlayout.compose.ConstraintLayout.<anonymous> (ConstraintLayout.kt:459)"
				)
			}
			// Written on every run of the content, so each recomposition of the children is
			// followed by a fresh measure.
			remeasureRequester.setValue(Unit)
			// The hash is taken before the children are declared and compared after them. A
			// difference runs onHelpersChanged.
			val previousHelpersHashCode = layoutScope.c()
			layoutScope.d()
			contentComposer.V(1060739088)
			val refs = layoutScope.g()
			val startRef = refs.a()
			val textRef = refs.b()
			val endRef = refs.c()
			val icons = y0.a_2.a
			val startIcon: d_2 = z0.k_2.a(icons.a())
			contentComposer.V(1281146359)
			// Bits 7–9 (0x380) hold startAction's flags, and 256 means it changed. Only then, or
			// on the first run, is a new wrapper stored, so the click lambda stays stable.
			val startActionChanged = finalDirty and 0x380 == 256
			var startClickSlot = contentComposer.B()
			if (startActionChanged || startClickSlot == s_2.a.a()) {
				startClickSlot = NullableAction(startAction)
				contentComposer.s(startClickSlot)
			}
			@Suppress("UNCHECKED_CAST")
			val startClick = startClickSlot as () -> Unit
			contentComposer.P()
			val modifierCompanion = w1.n_2.a_5
			IconButton(startIcon, startClick, layoutScope.e(modifierCompanion, startRef, StartConstraint), contentComposer, 0, 0)
			// An explicit null time also falls back to "00:00:00".
			val text = shownTime ?: "00:00:00"
			val textPadding: w1.n_2 = r1_2.o(modifierCompanion, r3.j_2.g(4f), 0.0f, 2, null)
			contentComposer.V(1281164428)
			val refsChanged = contentComposer.U(startRef) or contentComposer.U(endRef)
			var textConstraintSlot = contentComposer.B()
			if (refsChanged || textConstraintSlot == s_2.a.a()) {
				// The text is placed between the two icon references, so it is rebuilt when either
				// reference changes.
				textConstraintSlot = BottomConstraint(startRef, endRef)
				contentComposer.s(textConstraintSlot)
			}
			@Suppress("UNCHECKED_CAST")
			val textConstraint = textConstraintSlot as (u3.e_2) -> Unit
			contentComposer.P()
			val textModifier = layoutScope.e(textPadding, textRef, textConstraint)
			val textColor = k2_2.a.a(contentComposer, k2_2.b).G()
			val fontWeight = j3.s_2.c.a()
			b6_2.g(
				text, textModifier, textColor, null, textSize(contentComposer, 0), null, fontWeight, null, 0L, null,
				i_2.h(i_2.b.a()), 0L, 0, false, 0, 0, null, null, contentComposer, 1572864, 0, 261032
			)
			val endIcon: d_2 = z0.a_2.a(icons.a())
			contentComposer.V(1281179671)
			// 0x1c00 covers endAction's flags, and 2048 means it changed.
			val endActionChanged = finalDirty and 0x1c00 == 2048
			var endClickSlot = contentComposer.B()
			if (endActionChanged || endClickSlot == s_2.a.a()) {
				endClickSlot = NullableRetry(endAction)
				contentComposer.s(endClickSlot)
			}
			@Suppress("UNCHECKED_CAST")
			val endClick = endClickSlot as () -> Unit
			contentComposer.P()
			IconButton(endIcon, endClick, layoutScope.e(modifierCompanion, endRef, EndConstraint), contentComposer, 0, 0)
			contentComposer.P()
			// Compared only after every child is declared, so helpers added anywhere above are
			// counted.
			if (layoutScope.c() != previousHelpersHashCode) {
				g1_2.g(onHelpersChanged, contentComposer, 6)
			}
			if (g1.d0_2.j()) {
				g1.d0_2.m()
			}
		}
		t2.g0_2.a(semanticsModifier, o1.m_2.d(1200550679, true, content, restartComposer, 54), measurePolicy, restartComposer, 48, 0)
		restartComposer.P()
		resolvedTime = displayedTime
	}
	// Lets the runtime re-run this call when its scope is invalidated
	val scope: q4_2? = restartComposer.l()
	// Setting bit 0 of changed forces the re-run. The defaults are passed unchanged, so a
	// defaulted time still shows "00:00:00".
	if (scope != null) {
		val scopeModifier = resolvedModifier
		val scopeTime = resolvedTime
		scope.a { scopeComposer, _ ->
			TimeConstraintLayout(scopeModifier, scopeTime, startAction, endAction, scopeComposer, u3_2.a(changed or 1), defaults)
		}
	}
}
