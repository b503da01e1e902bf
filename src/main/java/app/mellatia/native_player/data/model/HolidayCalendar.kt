/*
 * Named, country-specific calendar holding its list of holiday entries.
 */
package app.mellatia.native_player.data.model

data class HolidayCalendar(
    val id: String,
    val name: String,
    val country: String,
    val holidays: List<HolidayEntry>
)
