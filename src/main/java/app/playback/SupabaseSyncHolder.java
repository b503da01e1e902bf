package app.playback;

import app.supabase.SupabaseApi;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class SupabaseSyncHolder {
    public final SupabaseApi supabaseApi;
    public final MutableStateFlow mutableState = StateFlowKt.MutableStateFlow(null);
    public final MutableStateFlow state;
    public Job refreshJob;

    public SupabaseSyncHolder(SupabaseApi supabaseApi) {
        this.supabaseApi = supabaseApi;
        this.state = mutableState;
    }
}
