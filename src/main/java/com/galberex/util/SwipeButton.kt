/*
 * A slide-to-confirm control: a 60dp image button sits at the left edge over a centered row of
 * arrows, and touches anywhere on the container drag the button horizontally. While the finger
 * moves, the arrows fade as it nears their center. On release, the button animates either to the
 * right edge or back to the left. The release point must be past the midpoint of the width for the
 * forward path. Only a completed forward animation calls the registered SwipeListener.
 */
package com.galberex.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.galberex.R

class SwipeButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var initialX: Float = 0f
    /**
     * Holds at most one callback; each call to setSwipeListener replaces the previous one, and a
     * null value means a finished swipe notifies no one.
     */
    private var mListener: SwipeListener? = null
    private lateinit var arrows: LinearLayout
    private lateinit var button: ImageView
    private lateinit var animatorMoveForward: ValueAnimator
    private lateinit var animatorMoveBack: ValueAnimator

    init {
        setup(context, attrs, defStyleAttr)
    }

    /**
     * This method sets the listener callbacks for slider animation
     * @param listener SwipeListener
     */
    fun setSwipeListener(listener: SwipeListener) {
        mListener = listener
    }

    private fun setup(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // FormatUtils.dpToPx turns 60dp into pixels and is used for both the width and the height,
        // so the button is square.
        val buttonSizePx = FormatUtils.dpToPx(60)
        arrows = LayoutInflater.from(context).inflate(R.layout.arrows, this, false) as LinearLayout
        val arrowsParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        arrowsParams.gravity = Gravity.CENTER
        // The arrows are added first and the button second, so the button draws on top of the
        // arrows.
        addView(arrows, arrowsParams)
        button = ImageView(context)
        val buttonParams = FrameLayout.LayoutParams(buttonSizePx, buttonSizePx)
        button.setImageResource(R.drawable.snooze_on)
        button.scaleType = ImageView.ScaleType.CENTER_INSIDE
        addView(button, buttonParams)
        // The single 0f value is a placeholder; moveButtonBack and moveButtonForward set the real
        // start and end values before each run.
        animatorMoveBack = ValueAnimator.ofFloat(0f)
        animatorMoveBack.interpolator = AccelerateDecelerateInterpolator()
        animatorMoveBack.addUpdateListener { valueAnimator -> button.x = valueAnimator.animatedValue as Float }
        animatorMoveForward = ValueAnimator.ofFloat(0f)
        animatorMoveForward.interpolator = AccelerateDecelerateInterpolator()
        animatorMoveForward.addUpdateListener { valueAnimator -> button.x = valueAnimator.animatedValue as Float }
        animatorMoveForward.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
            }

            // The forward move only counts as a swipe once the button has reached the right edge.
            override fun onAnimationEnd(animator: Animator) {
                if (mListener != null) {
                    mListener!!.onSwipeRight()
                }
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationRepeat(animator: Animator) {

            }
        })

        // The listener is attached to the whole container rather than the button, so event.x is
        // measured from the container's left edge.
        setOnTouchListener(getButtonTouchListener())
    }

    private fun getButtonTouchListener(): View.OnTouchListener {
        return View.OnTouchListener { _, event ->
            when (event.action) {
                // Handling ACTION_DOWN and returning true keeps this view receiving the MOVE and
                // UP events that follow.
                MotionEvent.ACTION_DOWN -> {
                }
                MotionEvent.ACTION_UP -> {
                    // The lift point becomes a percentage of the width, clamped to 0..100. For
                    // example, at width 1000 an x of 600 gives 60 and moves the button forward,
                    // while exactly 500 gives 50 and sends it back.
                    val percent = Math.max(Math.min(event.x / width * 100, 100f), 0f)
                    if (percent > 50) {
                        moveButtonForward()
                    } else {
                        moveButtonBack()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (initialX == 0f) {
                        initialX = button.x
                    }
                    // The button stays centered under the finger only while its right edge stays
                    // inside the container. button.width / 2 uses integer division.
                    if (event.x > initialX + button.width / 2 && event.x + button.width / 2 < width) {
                        button.x = event.x - button.width / 2
                    }

                    // If the finger overshoots the right edge, the button snaps flush to that
                    // edge.
                    if (event.x + button.width / 2 > width && button.x + button.width / 2 < width) {
                        button.x = (width - button.width).toFloat()
                    }

                    if (event.x < button.width / 2) {
                        button.x = 0f
                    }

                    // Fade the arrows out as the finger approaches their center
                    val endpoint = arrows.x + arrows.width / 2
                    val clampedX = Math.min(Math.max(event.x, 0f), endpoint)

                    // The alpha falls linearly from 1 to 0 as the finger goes from the left edge
                    // to the arrows' center. For example, with arrows at x 200 and width 400, the
                    // endpoint is 400, and a finger at 100 gives an alpha of 0.75.
                    arrows.alpha = 1 - clampedX / endpoint
                }
                else -> return@OnTouchListener false
            }
            true
        }
    }

    private fun moveButtonForward() {
        animatorMoveForward.setFloatValues(button.x, width - button.width.toFloat())
        animatorMoveForward.start()
    }

    private fun moveButtonBack() {
        animatorMoveBack.setFloatValues(button.x, 0f)
        // The arrows fade back in from their current alpha at the same time the button returns;
        // this path never notifies the listener.
        val alphaAnimator = ObjectAnimator.ofFloat(arrows, "alpha", arrows.alpha, 1f)
        val animationSet = AnimatorSet()
        animationSet.playTogether(
                animatorMoveBack,
                alphaAnimator
        )
        animationSet.start()
    }

    interface SwipeListener {
        fun onSwipeRight()
    }

    companion object {
        const val TAG = "SwipeButton"
    }
}
