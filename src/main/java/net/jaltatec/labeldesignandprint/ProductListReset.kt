/*
 * No-argument callback that empties the product list and clears the chosen product id, so
 * RegisterClick blocks registration until a product is picked again.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlin.jvm.internal.Ref

internal class ProductListReset(
    private val productId: Ref.ObjectRef<MutableState<String>>,
    private val productNameList: Ref.ObjectRef<SnapshotStateList<String>>
) : () -> Unit {
    override fun invoke() {
        productId.element.value = ""
        productNameList.element.clear()
    }
}
