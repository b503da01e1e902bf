/*
 * Supplies WorkManager's scheduler-creation step as a six-argument function reference whose
 * metadata names createSchedulers, while its own invoke builds the list. The invoke creates a
 * system job scheduler and turns on the service component it relies on. It then creates a
 * constraint-tracking scheduler that launches work through the same processor and task executor.
 * The returned order is fixed: the system job scheduler comes first and the greedy scheduler
 * second.
 */
package app.scheduling

import android.content.Context
import androidx.work.Logger
import androidx.work.impl.Scheduler
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkLauncherImpl
import androidx.work.impl.background.greedy.GreedyScheduler
import androidx.work.impl.background.systemjob.SystemJobScheduler
import androidx.work.impl.background.systemjob.SystemJobService
import androidx.work.impl.utils.PackageManagerHelper
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Function reference to `createSchedulers`: builds the system job scheduler (enabling
 * [SystemJobService]) and the constraint-tracking scheduler.
 */
object CreateSchedulersFunction : FunctionReferenceImpl(
    6,
    // WorkManager's file class of createSchedulers, which Kotlin code cannot name.
    Class.forName("androidx.work.impl.WorkManagerImplExtKt"),
    "createSchedulers",
    "createSchedulers(Landroid/content/Context;Landroidx/work/Configuration;" +
        "Landroidx/work/impl/utils/taskexecutor/TaskExecutor;" +
        "Landroidx/work/impl/WorkDatabase;" +
        "Landroidx/work/impl/constraints/trackers/Trackers;" +
        "Landroidx/work/impl/Processor;)Ljava/util/List;",
    1
), (
    Context,
    androidx.work.Configuration,
    TaskExecutor,
    WorkDatabase,
    androidx.work.impl.constraints.trackers.Trackers,
    androidx.work.impl.Processor
) -> Any? { // a function reference is a KFunction<Any?>, so the result type is narrowed on invoke
    /**
     * The six parameters follow the order in the signature string; configuration goes to both
     * schedulers, while the database goes only to the first.
     */
    override fun invoke(
        context: Context,
        configuration: androidx.work.Configuration,
        taskExecutor: TaskExecutor,
        workDatabase: WorkDatabase,
        trackers: androidx.work.impl.constraints.trackers.Trackers,
        processor: androidx.work.impl.Processor
    ): List<Scheduler> {
        // Both slots are filled below, so filterNotNull returns exactly two schedulers.
        val schedulers = arrayOfNulls<Scheduler>(2)
        schedulers[0] = SystemJobScheduler(context, workDatabase, configuration)
        // SystemJobScheduler's jobs are run by SystemJobService, so that component is enabled
        // alongside it.
        PackageManagerHelper.setComponentEnabled(context, SystemJobService::class.java, true)
        Logger.get().debug(Logger.tagWithPrefix("Schedulers"), "Created SystemJobScheduler and enabled SystemJobService")
        // Its WorkLauncherImpl wraps the same processor and task executor that this scheduler also
        // receives.
        schedulers[1] = GreedyScheduler(
            context,
            configuration,
            trackers,
            processor,
            WorkLauncherImpl(processor, taskExecutor),
            taskExecutor
        )
        return schedulers.filterNotNull()
    }
}
