/*
 * Builds tinted copies of drawables from colour resources through one instance, which exists only
 * after init.
 */
package com.welnonex.android.branding

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import androidx.core.content.ContextCompat
import com.welnonex.android.R

/** The brand's colours applied to drawables; App calls init at start. */
class BrandResources private constructor(private val context: Context) {
    companion object {
        private var instance: BrandResources? = null

        fun init(context: Context) {
            // Keeps the application context rather than the caller's, so the static instance holds
            // no activity.
            instance = BrandResources(context.applicationContext)
        }

        /**
         * Throws NullPointerException when called before init.
         */
        fun getInstance() = instance!!
    }

    /** The drawable in the accent colour while enabled, grey while disabled. */
    fun createSimpleStateList(drawableId: Int): Drawable = StateListDrawable().apply {
        // States are matched in order: enabled is checked first, and the empty set matches any
        // other state, so it must stay last.
        addState(intArrayOf(android.R.attr.state_enabled), tintDrawableAccent(drawableId))
        addState(intArrayOf(), tintDrawable(drawableId, R.color.lightGray))
    }

    fun tintDrawableAccent(drawableId: Int): Drawable = tintDrawable(drawableId, R.color.colorAccent)

    /**
     * mutate gives this copy its own state, so the tint does not reach other users of the same
     * resource; the !! throws when getDrawable returns null.
     */
    private fun tintDrawable(drawableId: Int, colorId: Int): Drawable =
        ContextCompat.getDrawable(context, drawableId)!!.mutate().apply { setTint(ContextCompat.getColor(context, colorId)) }
}
