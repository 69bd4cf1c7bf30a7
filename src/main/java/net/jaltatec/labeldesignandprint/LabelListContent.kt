/*
 * Fills a LazyColumn with one row per label. Invoking this object with the list scope emits the
 * activity's LabelItem for each index, and routes that row's delete, click and print actions to
 * the callbacks with its label.
 */
package net.jaltatec.labeldesignandprint

import androidx.compose.foundation.lazy.LazyListScope
import net.jaltatec.labeldesignandprint.model.Label

class LabelListContent(private val labels: List<Label>,
                       private val activity: HomeActivity,
                       private val onDeleteLabel: (Label) -> Unit,
                       private val onLabelClick: (Label) -> Unit,
                       private val onPrintClick: (Label) -> Unit
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {

        // The row count is taken from the list passed in, so an empty list emits no rows.
        lazyColumn.items(labels.size) { index ->

            activity.LabelItem(
                labels[index],
                index,
                { onDeleteLabel(labels[index]) },
                { onLabelClick(labels[index]) },
                { onPrintClick(labels[index]) }
            )
        }
    }
}
