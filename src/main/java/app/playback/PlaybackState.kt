package app.playback

/** State of the playback engine, as its snapshots and the playback sentinel report it. */
enum class PlaybackState { IDLE, LOADING, PLAYING, PAUSED, TRANSITIONING, RECOVERING, ERROR, RELEASED, STALLED }
