package app.mellatia.native_player.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * SplashActivity — shows a splash screen for two seconds, then forwards to
 * [PlayerActivity] together with any extras it was started with.
 */
@SuppressLint("CustomSplashScreen")
public final class SplashActivity extends AppCompatActivity {
    /**
     * Forwards the launch extras to PlayerActivity, then finishes so the splash leaves the back
     * stack. The fade is set after startActivity so that it applies to this switch.
     */
    public static void openPlayer(SplashActivity activity) {
        Intent target = new Intent(activity, PlayerActivity.class);

        // Forward any incoming extras
        Bundle incomingExtras = activity.getIntent().getExtras();
        // getExtras() is null when the activity was launched without extras.
        if (incomingExtras != null) {
            target.putExtras(incomingExtras);
        }

        activity.startActivity(target);
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hand over to the player after the splash delay.
        new Handler(Looper.getMainLooper()).postDelayed(() -> openPlayer(this), 2000);
    }
}
