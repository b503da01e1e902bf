/*
 * Tells the backend through the executor's api that one device command has expired, sending status
 * "expired" for its id on the IO dispatcher.
 */
package app.runtime

import app.mellatia.native_player.data.model.DeviceCommand
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MarkCommandExpired(
    private val processor: CommandExecutor,
    private val command: DeviceCommand,
) {
    suspend operator fun invoke() =
        withContext(Dispatchers.IO) {
            processor.api.ackCommand(
                commandId = command.id,
                status = "expired",
            )
        }
}
