/*
 * Tests app.shape.ShapeAppearanceModel: building it from Material styles and attributes, its
 * builder, corner-size changes and round-rect detection. It also tests the ShapeUtils elevation
 * helpers on views. Corner types are compared by class, listed clockwise from top left. Sizes are
 * compared after resolving each CornerSize against a fixed 100 by 40 box.
 */
package com.ralbelix.apkextractor.shape

import android.graphics.RectF
import android.graphics.drawable.*
import android.view.*
import android.widget.FrameLayout
import app.shape.CutCornerTreatment as Cut
import app.shape.RoundedCornerTreatment as Round
import app.shape.ShapeAppearanceModel
import app.shape.ShapeUtils
import com.google.android.material.R as M
import com.google.android.material.shape.*
import com.ralbelix.apkextractor.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class ShapeModelTest {
    private val app = RuntimeEnvironment.getApplication()
    // Relative sizes scale with the box height, so 0.5 resolves to 20 here.
    private val box = RectF(0f, 0f, 100f, 40f)
    private val round = Round::class.java
    private val cut = Cut::class.java

    private fun ShapeAppearanceModel.corners() =
        listOf(topLeftCorner, topRightCorner, bottomRightCorner, bottomLeftCorner).map { it.javaClass }
    private fun ShapeAppearanceModel.sizes() =
        listOf(topLeftCornerSize, topRightCornerSize, bottomRightCornerSize, bottomLeftCornerSize).map { it.getCornerSize(box) }

    @Test fun modelsFromStylesAndAttributes() {
        val ctx = ContextThemeWrapper(app, R.style.AppTheme)
        val style = M.style.ShapeAppearance_MaterialComponents_SmallComponent
        val small = ShapeAppearanceModel.createFromStyle(ctx, style, 0).build()
        assertEquals(List(4) { round }, small.corners())
        // The small-component style gives 4dp corners, so the expected pixels scale with display
        // density.
        assertEquals(List(4) { 4 * ctx.resources.displayMetrics.density }, small.sizes())
        assertTrue(small.isRoundRect(box))
        val chip = ShapeAppearanceModel.createFromStyle(ctx, style, M.style.ShapeAppearanceOverlay_MaterialComponents_Chip)
        // The Chip overlay gives fully rounded ends: 20 on each corner, half the 40 height.
        assertEquals(List(4) { 20f }, chip.build().sizes())

        // The overlay attribute is applied over the base appearance and changes only the top-left
        // corner to cut; all four sizes resolve to 10.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(M.attr.shapeAppearance, "@style/ShapeAppearance.MaterialComponents.Test")
            .addAttribute(M.attr.shapeAppearanceOverlay, "@style/ShapeAppearanceOverlay.TopLeftCut").build()
        val topCut = ShapeAppearanceModel.createFromAttributes(ctx, attrs, 0, 0).build()
        assertEquals(listOf(cut, round, round, round), topCut.corners())
        assertEquals(List(4) { 10f }, topCut.sizes())
        // A cut corner stops the model being a round rect, even with equal sizes.
        assertFalse(topCut.isRoundRect(box))
    }

    @Test fun builderCornersAndSizeChanges() {
        // Only the top-left corner is set; the others keep a round type with size 0.
        val m = ShapeAppearanceModel.builder().setTopLeftCornerOfType(1, AbsoluteCornerSize(5f)).build()
        assertEquals(listOf(cut, round, round, round), m.corners())
        // withCornerSize returns a new model with all sizes 7 and the same corner types, leaving m
        // unchanged.
        val seven = m.withCornerSize(7f)
        assertEquals(List(4) { 7f } to m.corners(), seven.sizes() to seven.corners())
        assertEquals(listOf(5f, 0f, 0f, 0f), m.sizes())

        // transformCorners replaces each corner size; half of 40 gives 20 everywhere.
        val pill = ShapeAppearanceModel().transformCorners { RelativeCornerSize(0.5f) }
        assertEquals(List(4) { 20f }, pill.sizes())
        assertTrue(pill.isRoundRect(box))
        // One differing corner size is enough to fail the round-rect check.
        assertFalse(pill.toBuilder().setBottomLeftCornerSize(3f).build().isRoundRect(box))
    }

    @Test fun elevationReachesMaterialShapeBackgroundsOnly() {
        val dark = ContextThemeWrapper(app, M.style.Theme_MaterialComponents)
        // The parent's elevation of 6 is what the overlay drawable should pick up as its parent
        // absolute elevation.
        val parent = FrameLayout(dark).apply { elevation = 6f }
        val overlay = MaterialShapeDrawable.createWithElevationOverlay(dark)
        val plain = MaterialShapeDrawable()
        for (bg in listOf(overlay, plain, ColorDrawable())) {
            val v = View(dark).apply { background = bg; parent.addView(this) }
            // setElevation sets 8 on both MaterialShapeDrawables and leaves the ColorDrawable
            // alone. applyElevationOverlay then passes the parent elevation only to the drawable
            // made with an elevation overlay.
            ShapeUtils.setElevation(v, 8f)
            ShapeUtils.applyElevationOverlay(v)
        }
        // The overlay drawable reads 8 and 6, the plain drawable 8 and 0.
        assertEquals(listOf(8f, 6f, 8f, 0f),
            listOf(overlay.elevation, overlay.parentAbsoluteElevation, plain.elevation, plain.parentAbsoluteElevation))
    }
}
