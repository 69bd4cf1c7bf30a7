package net.jaltatec.labeldesignandprint

/**
 * Data class: equality compares zoneId, countryId and zoneName together.
 */
data class Zone (
    val zoneId: String,
    val countryId: String,
    val zoneName: String
) {
    // The zone menu shows each zone by its toString, so that is its name.
    override fun toString() = zoneName
}
