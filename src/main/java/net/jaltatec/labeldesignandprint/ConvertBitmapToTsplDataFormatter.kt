/*
 * Formats one byte as two uppercase hex digits, e.g. -1 gives FF.
 */
package net.jaltatec.labeldesignandprint

internal object ConvertBitmapToTsplDataFormatter : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence {
        return "%02X".format(byte)
    }

}
