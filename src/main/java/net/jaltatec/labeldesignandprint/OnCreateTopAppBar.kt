/*
 * Builds a centered top app bar with a back button and a save button. Back starts HomeActivity and
 * finishes the current activity. Save clears the selection and draws the view, cropped to the
 * captured bounds, into a bitmap. It keeps the result of BitmapUtils.compressPic as the activity's
 * preview and encodes that as PNG. It then passes the bytes, the label size, a timestamp and the
 * component list to SaveLabel. When the label code is empty, the activity's label name is passed
 * as well; otherwise that argument keeps its default.
 */
package net.jaltatec.labeldesignandprint

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import net.jaltatec.labeldesignandprint.utils.BitmapUtils

/**
 * The Ref and MutableState values are read inside the click handlers, so they reflect their
 * contents at click time, not when the bar is built.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class OnCreateTopAppBar(
	private val title: @Composable () -> Unit,
	private val scrollBehavior: TopAppBarScrollBehavior,
	private val activity: MainActivity,
	private val selectedComponent: Ref.ObjectRef<LabelDetail?>,
	private val label_code: Ref.ObjectRef<String>,
	private val database: Ref.ObjectRef<SQLiteDatabase?>,
	private val selectedComponentId: MutableState<String>,
	private val capturingViewBounds: MutableState<Rect?>,
	private val view: View,
	private val labelWidth: MutableState<Float>,
	private val labelHeight: MutableState<Float>,
	private val componentList: MutableState<List<LabelDetail>>
) {
	@Composable
	operator fun invoke() {
		CenterAlignedTopAppBar(
			title = title,
			navigationIcon = {
				IconButton(onClick = {
					activity.startActivity(Intent(activity, HomeActivity::class.java))
					activity.finish()
				}) {
					Icon(Icons.Filled.ArrowBackIosNew, contentDescription = "Back_btn")
				}
			},
			actions = {
				IconButton(onClick = {
					selectedComponentId.value = ""
					selectedComponent.element = null
					if (label_code.element == "") {
						// Render the captured area of the view into a bitmap for the preview
						val rect = capturingViewBounds.value!!
						// The bitmap size is the captured bounds rounded to whole pixels, e.g.
						// 300.4 by 199.6 gives a 300 by 200 bitmap.
						val bitmap = Bitmap.createBitmap(
							rect.width.roundToInt(),
							rect.height.roundToInt(),
							Bitmap.Config.ARGB_8888
						)
						val canvas = Canvas(bitmap)
						// Shifting by the bounds' top-left corner moves that corner to the bitmap
						// origin, so only the captured area lands inside the bitmap.
						canvas.translate(-rect.left, -rect.top)
						view.draw(canvas)
						// The result is stored on the activity, and that stored bitmap, not the
						// raw capture, is what gets PNG-encoded below.
						activity.label_preview = BitmapUtils.compressPic(bitmap, bitmap.width, bitmap.height)
						val out = ByteArrayOutputStream()
						// PNG is lossless, so the quality value of 100 has no effect; the encoded
						// bytes are collected in out.
						activity.label_preview!!.compress(Bitmap.CompressFormat.PNG, 100, out)
						val buf = out.toByteArray()
						// The timestamp text is year-month-day followed by 24-hour time, formatted
						// with the default locale and time zone.
						val currentDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
						activity.SaveLabel(
							label_code.element,
							activity.label_name,
							buf,
							labelWidth.value,
							labelHeight.value,
							currentDate,
							componentList.value,
							database.element!!
						)
					} else {
						// This branch performs the same capture and encoding as the empty-code
						// branch; only the SaveLabel arguments differ.
						val rect = capturingViewBounds.value!!
						val bitmap = Bitmap.createBitmap(
							rect.width.roundToInt(),
							rect.height.roundToInt(),
							Bitmap.Config.ARGB_8888
						)
						val canvas = Canvas(bitmap)
						canvas.translate(-rect.left, -rect.top)
						view.draw(canvas)
						activity.label_preview = BitmapUtils.compressPic(bitmap, bitmap.width, bitmap.height)
						val out = ByteArrayOutputStream()
						activity.label_preview!!.compress(Bitmap.CompressFormat.PNG, 100, out)
						val buf = out.toByteArray()
						val currentDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
						// Existing label: the label name keeps its default value
						activity.SaveLabel(
							label_code.element,
							label_preview = buf,
							label_width = labelWidth.value,
							label_height = labelHeight.value,
							created_at = currentDate,
							componentList = componentList.value,
							database = database.element!!
						)
					}
				}) {
					Icon(Icons.Filled.Save, contentDescription = "Save_btn")
				}
			},
			colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
				containerColor = MaterialTheme.colorScheme.primaryContainer
			),
			scrollBehavior = scrollBehavior
		)
	}
}
