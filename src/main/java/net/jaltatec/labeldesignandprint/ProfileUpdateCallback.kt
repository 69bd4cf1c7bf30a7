/*
 * Lets a profile refresh report its outcome as a plain status string.
 */
package net.jaltatec.labeldesignandprint

/** Told how a profile refresh ended: "success" or "error". */
interface ProfileUpdateCallback {
    fun onProfileUpdate(status: String)
}
