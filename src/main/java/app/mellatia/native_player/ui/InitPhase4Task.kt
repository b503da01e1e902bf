package app.mellatia.native_player.ui

/**
 * Runs the fourth initialization phase.
 */
class InitPhase4Task(private val activity: PlayerActivity) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // Like phase three, this runs without a screen code.
        activity.initPhase4()
    }
}
