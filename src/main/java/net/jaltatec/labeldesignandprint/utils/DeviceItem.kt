package net.jaltatec.labeldesignandprint.utils

/** A device of the licence, as the licence server lists it. */
data class DeviceItem(
    val deviceId: String,
    val deviceName: String,
    val deviceAddress: String,
    val isLoggedIn: Boolean,
    val deviceCode: String
)
