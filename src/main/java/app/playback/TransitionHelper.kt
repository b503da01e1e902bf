package app.playback

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

/** Builds the engine's fades; animatorSet is the one running, so the next transition can cancel it. */
class TransitionHelper {
    var animatorSet: AnimatorSet? = null

    /** The outgoing view fades out while the incoming one fades in, both over [durationMs]. */
    fun crossFade(outgoing: View?, incoming: View, durationMs: Long): AnimatorSet = AnimatorSet().apply {
        incoming.alpha = 0f
        val fadeIn = ObjectAnimator.ofFloat(incoming, View.ALPHA, 0f, 1f)
        if (outgoing != null) playTogether(fadeIn, ObjectAnimator.ofFloat(outgoing, View.ALPHA, 1f, 0f)) else play(fadeIn)
        duration = durationMs
    }
}

/**
 * Ends a transition, also when it is cancelled: the outgoing view is hidden and reset for its next
 * use, the incoming one is left fully shown, and [onComplete] runs.
 */
class TransitionEndListener(
    private val outgoing: View?,
    private val incoming: View,
    private val helper: TransitionHelper,
    private val onComplete: () -> Unit,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        outgoing?.apply { visibility = View.GONE; alpha = 1f; translationX = 0f; translationY = 0f }
        incoming.apply { alpha = 1f; translationX = 0f; translationY = 0f }
        if (helper.animatorSet === animation) helper.animatorSet = null
        onComplete()
    }
}
