package app.mellatia.native_player.ui

import kotlin.jvm.internal.Ref

/**
 * Runs the first initialization phase for the given screen code.
 */
class InitPhase1Task(
    private val activity: PlayerActivity,
    private val screenCode: Ref.ObjectRef<String>,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // The ref is read at run time, so a code set after construction is used.
        activity.initPhase1Engine(screenCode.element)
    }
}
