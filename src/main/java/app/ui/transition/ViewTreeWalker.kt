package app.ui.transition

import android.view.View
import android.view.ViewGroup

/**
 * ViewTreeWalker.kt
 * 
 * Walks the view hierarchy below [root] as a Sequence.
 */
fun walkViewTree(root: ViewGroup): Sequence<View> = sequence {
    // Depth-first pre-order: each child comes before its descendants. The root itself is never
    // yielded.
    for (i in 0 until root.childCount) {
        val child = root.getChildAt(i)
        yield(child)
        if (child is ViewGroup) {
            yieldAll(walkViewTree(child))
        }
    }
}
