/*
 * Runs the device pairing screen: it asks the backend for a pairing code for this device, shows
 * it, and polls until the server reports the device paired, then saves the screen code, marks the
 * device as paired in the repository and opens PlayerActivity. onCreate starts one coroutine that
 * either hands off to handleAlreadyPaired or stores the code in pairingCode and calls
 * startPairingPoll. The poll loop reads that shared field. Both coroutines run in one main-thread
 * scope that onDestroy cancels. A startup failure and an expired code both call recreate(), so the
 * whole flow restarts with a fresh code.
 */
package app.mellatia.native_player.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.runtime.DeviceIdentity
import app.runtime.ManifestSyncManager
import app.runtime.ScreenConfigRepository
import app.runtime.markAsPaired
import app.supabase.SupabaseApi
import app.mellatia.player.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class PairingActivity : Hilt_PairingActivity() {

    companion object {
        private const val TAG = "PairingActivity"
        /**
         * Wait before every status check, including the first, so the first check happens 5 s
         * after the code is shown.
         */
        private const val POLL_INTERVAL_MS = 5000L
    }

    @Inject lateinit var api: SupabaseApi
    @Inject lateinit var deviceIdentity: DeviceIdentity
    @Inject lateinit var manifestSync: ManifestSyncManager
    @Inject lateinit var pairingManager: ScreenConfigRepository

    /**
     * Set only in onCreate, after a non-empty code arrives. The poll loop reads it each pass and
     * stops if it is null.
     */
    private var pairingCode: String? = null
    /**
     * Only logs errors that escape a child coroutine, so the screen keeps whatever text it last
     * showed.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e(TAG, "Unhandled coroutine error in pairing", throwable)
    }
    /**
     * SupervisorJob keeps one failing child from cancelling its siblings. Main lets the coroutines
     * touch views directly, and network calls switch to IO through withContext.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + coroutineExceptionHandler)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pairing)

        // Views are looked up once and passed as parameters to the helpers instead of being kept
        // in fields.
        val codeDisplay = findViewById<TextView>(R.id.pairing_code_display)
        val statusText = findViewById<TextView>(R.id.status_text)
        val progressBar = findViewById<ProgressBar>(R.id.progress_bar)

        scope.launch {
            try {
                statusText.text = "Génération du code..."
                // trim drops the outer space when either part is blank.
                val model = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
                // The request runs on IO, and the coroutine resumes on Main for the view updates
                // below.
                val result = withContext(Dispatchers.IO) {
                    api.requestPairingCode(deviceIdentity.getDeviceFingerprint(), model, "android_tv")
                }

                // A null reply only shows an error. Unlike the exception path, it never retries.
                if (result == null) {
                    statusText.text = "Erreur de connexion au serveur"
                    progressBar.visibility = View.GONE
                    return@launch
                }

                // optString returns "" for a missing key. The paired check comes before the
                // empty-code check because a paired reply is handled without a code.
                val status = result.optString("status", "")
                val code = result.optString("code", "")

                if (status == "paired") {
                    // Device is already paired to a screen
                    val screenId = result.optString("screen_id", "")
                    handleAlreadyPaired(screenId, result.optString("screen_code", ""), statusText, codeDisplay, progressBar)
                    return@launch
                }

                if (code.isEmpty()) {
                    statusText.text = "Erreur: code vide"
                    progressBar.visibility = View.GONE
                    return@launch
                }

                // Stored before polling starts, because the loop breaks when this is null.
                pairingCode = code

                // Afficher le code formaté
                val displayCode = if (code.length == 6)
                    "${code.substring(0, 3)} ${code.substring(3)}"
                else
                    code
                // For example, "123456" is shown as "123 456". Codes of any other length are shown
                // unchanged.
                codeDisplay.text = displayCode
                statusText.text = "En attente de jumelage..."

                Log.i(TAG, "Pairing code displayed: $code")

                // Démarrer le polling
                startPairingPoll(statusText, codeDisplay, progressBar)

            } catch (e: Throwable) {
                // After a 10 s wait, recreate() restarts the activity, so onCreate requests a new
                // code.
                Log.e(TAG, "Failed to request pairing code", e)
                statusText.text = "Erreur de démarrage - réessai dans 10s..."
                progressBar.visibility = View.GONE
                delay(10000)
                recreate()
            }
        }
    }

    /**
     * Uses a screen code already stored on the device, falling back to the one in the reply. With
     * a code, it persists the pairing and moves to the player after a short pause.
     */
    private suspend fun handleAlreadyPaired(
        screenId: String,
        replyScreenCode: String,
        statusText: TextView,
        codeDisplay: TextView,
        progressBar: ProgressBar
    ) {
        Log.i(TAG, "Device already paired to screen: $screenId")
        statusText.text = "Appareil déjà jumelé"
        progressBar.visibility = View.GONE

        // Read the enrolled screen code stored on the device, else the one the server's reply names
        val screenCode = deviceIdentity.readValue("enrolled_screen_code") ?: replyScreenCode.ifEmpty { null }
        // With no screen code from either, the screen only shows it is paired and never opens the
        // player.
        if (screenCode == null) {
            statusText.text = "Récupération des infos écran..."
            codeDisplay.textSize = 36f
            codeDisplay.text = "✓ Jumelé"
            return
        }

        // The screen code and pairing are saved before PlayerActivity is started.
        manifestSync.saveScreenCode(screenCode)
        // A blank screenId is stored as null, and no organisation id is passed.
        withContext(Dispatchers.IO) { pairingManager.markAsPaired(screenCode, screenId.ifBlank { null }, null) }

        codeDisplay.textSize = 36f
        codeDisplay.text = "✓ Connecté"
        // Keeps the confirmation visible for 1.5 s before switching screens.
        delay(1500)

        startActivity(Intent(this@PairingActivity, PlayerActivity::class.java))
        // finish() takes this screen off the back stack, so Back from the player does not return
        // here.
        finish()
    }

    private fun startPairingPoll(
        statusText: TextView,
        codeDisplay: TextView,
        progressBar: ProgressBar
    ) {
        // A second coroutine in the same scope. The onCreate coroutine ends once it has launched
        // this.
        scope.launch {
            while (isActive) {
                // Cancellation during this delay ends the loop, because delay throws when the
                // scope is cancelled.
                delay(POLL_INTERVAL_MS)
                try {
                    val code = pairingCode ?: break
                    val result = withContext(Dispatchers.IO) { api.checkPairingStatus(code) }
                    // A null reply skips to the next pass, so the check is retried 5 s later.
                    if (result == null) continue

                    // Any status other than paired or expired, including a missing one, keeps the
                    // loop polling.
                    when (result.optString("status", "")) {
                        "paired" -> {
                            val screenCode = result.optString("screen_code", "")
                            val screenName = result.optString("screen_name", "")
                            val screenId = result.optString("screen_id", "")

                            Log.i(TAG, "Device paired! Screen: $screenName ($screenCode)")

                            statusText.text = "Jumelé à $screenName !"
                            progressBar.visibility = View.GONE
                            codeDisplay.textSize = 36f
                            codeDisplay.text = "✓ Connecté"

                            // Sauvegarder le code écran via le manifestSync
                            manifestSync.saveScreenCode(screenCode)
                            // Persist marker via repository
                             withContext(Dispatchers.IO) {
                                 // Same persistence as handleAlreadyPaired, run on IO with a blank
                                 // screenId stored as null.
                                 pairingManager.markAsPaired(
                                     screenCode = screenCode,
                                    screenId = if (screenId.isBlank()) null else screenId,
                                    orgId = null
                                 )
                             }

                            // Petit délai pour l'affichage "Jumelé" puis rediriger
                            delay(2000)
                            // The player opens 2 s after the "✓ Connecté" text is shown.
                            startActivity(Intent(this@PairingActivity, PlayerActivity::class.java))
                            finish()
                            return@launch
                        }
                        "expired" -> {
                            // recreate() destroys this instance, which cancels the scope, and the
                            // new onCreate requests a fresh code.
                            Log.w(TAG, "Pairing code expired, regenerating...")
                            statusText.text = "Code expiré, renouvellement..."
                            delay(2000)
                            recreate()
                            return@launch
                        }
                        else -> {
                            // "pending" — on continue le polling
                        }
                    }
                } catch (e: Exception) {
                    // A failed check is logged and the loop continues with the next interval.
                    Log.w(TAG, "Pairing poll failed", e)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the startup and poll coroutines, so no pending delay can later start
        // PlayerActivity from a destroyed activity.
        scope.cancel()
    }
}
