package app.playback;

import app.mellatia.native_player.data.model.WallInfo;
import app.supabase.SupabaseApi;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * The wall manager: wallPoller (WallPoller.kt) keeps this screen's place in its video wall in
 * mutableState, which observers read as state.
 */
public final class WallManager {
    public final SupabaseApi supabaseApi;
    public final MutableStateFlow<WallInfo> mutableState = StateFlowKt.MutableStateFlow(null);
    public final MutableStateFlow<WallInfo> state;
    public Job refreshJob;

    public WallManager(SupabaseApi supabaseApi) {
        this.supabaseApi = supabaseApi;
        this.state = mutableState;
    }
}
