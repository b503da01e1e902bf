package app.mellatia.native_player

import androidx.hilt.work.HiltWorkerFactory
import app.di.component.PlayerAppBase

/**
 * The application. Its base builds the singleton component and injects [workerFactory]; once it
 * is created, a fatal crash is recorded by [CrashHandler] before the previous handler runs.
 */
class PlayerApp : PlayerAppBase() {
    lateinit var workerFactory: HiltWorkerFactory

    override fun onCreate() {
        super.onCreate()
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this, Thread.getDefaultUncaughtExceptionHandler()))
    }
}
