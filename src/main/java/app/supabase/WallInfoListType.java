package app.supabase;

import app.mellatia.native_player.data.model.WallInfo;

import com.google.gson.reflect.TypeToken;

import java.util.List;

// TypeToken for parsing List<WallInfo>
public final class WallInfoListType extends TypeToken<List<? extends WallInfo>> {
}
