package app.ui.transition

import android.view.View
import android.view.ViewGroup

/**
 * Visits a view and all its descendants, yielding each view to the sequence.
 */
fun visitView(view: View): Sequence<View> = sequence {
    // Unlike walkViewTree, the starting view comes first. A non-group view yields only itself.
    yield(view)
    if (view is ViewGroup) {
        yieldAll(walkViewTree(view))
    }
}
