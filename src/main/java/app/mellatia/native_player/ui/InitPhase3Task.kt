package app.mellatia.native_player.ui

/**
 * Runs the third initialization phase.
 */
class InitPhase3Task(private val activity: PlayerActivity) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // Unlike the first two phases, this one takes no screen code.
        activity.initPhase3()
    }
}
