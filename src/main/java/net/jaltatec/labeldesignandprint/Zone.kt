package net.jaltatec.labeldesignandprint

/**
 * Data class: equality compares zoneId, countryId and zoneName together.
 */
data class Zone (
    val zoneId: String,
    val countryId: String,
    val zoneName: String
)
