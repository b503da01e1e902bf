/*
 * Sends a caller-chosen status string for one device command's id to the backend on the IO
 * dispatcher, where the acknowledged and expired variants fix that string instead.
 */
package app.runtime

import app.mellatia.native_player.data.model.DeviceCommand
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MarkCommandStatus(
    private val processor: CommandExecutor,
    private val command: DeviceCommand,
    private val status: String,
) {
    suspend operator fun invoke() =
        withContext(Dispatchers.IO) {
            processor.api.ackCommand(
                commandId = command.id,
                status = status,
            )
        }
}
