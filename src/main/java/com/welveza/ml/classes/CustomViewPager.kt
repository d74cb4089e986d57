/*
 * A ViewPager whose swiping can be switched off. While it is disabled, it neither intercepts nor
 * handles touches.
 */
package com.welveza.ml.classes

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CustomViewPager : ViewPager {
    private var disable = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning false while disabled leaves the touches to child views.
        return !disable && super.onInterceptTouchEvent(ev)

    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return !disable && super.onTouchEvent(ev)

    }

    fun disableScroll(disable: Boolean) {
        this.disable = disable
    }
}
