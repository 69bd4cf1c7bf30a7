/*
 * Renders one row of the parameter list: the entry at a given position in the shared key/value
 * map, shown as a bold key, its value and a delete button. The map is held in a Ref.ObjectRef, so
 * the row reads whichever map the holder currently points to. Removing a key from that map is what
 * shrinks the list.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref

class ParameterListItem(
    private val parameterList: Ref.ObjectRef<SnapshotStateMap<String, String>>
){
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Copies the map's entries into a list on every composition and takes the pair at index,
        // so index must be below the map's current size; the order follows the map's iteration
        // order.
        val dataItem = parameterList.element.toList()[index]
        val key = dataItem.first
        val value = dataItem.second
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, end = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Key and value have equal weight, so they split the width left after the delete
            // button is measured, and each is cut to one line with an ellipsis.
            Text(
                text = key,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = value,
                modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            IconButton(
                onClick = {
                    parameterList.element.remove(key)
                },
                content = {
                    Icon(imageVector = Icons.Default.Delete, contentDescription = "Delete")
                }
            )
        }
    }
}
