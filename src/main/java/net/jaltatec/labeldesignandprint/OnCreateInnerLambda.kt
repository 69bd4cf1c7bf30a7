/*
 * Builds the label editor screen as one composable, keeping every piece of editor state in
 * remembered Compose state. On first composition it loads the label either from the database, when
 * labelCode is non-empty, or from the launching intent's extras. It then derives the on-screen
 * canvas size from the label's width-to-height ratio. The same state objects go to both
 * OnCreateTopAppBar and MainActivityOnCreateContent, so the bar and the body work on shared
 * values.
 */
package net.jaltatec.labeldesignandprint

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import kotlin.jvm.internal.Ref
import net.jaltatec.labeldesignandprint.model.Label

/**
 * The Ref.ObjectRef holders are shared with whoever built this object, so assigning label.element
 * here is visible to that caller as well.
 */
class OnCreateInnerLambda (private val labelCode: Ref.ObjectRef<String>, private val label: Ref.ObjectRef<Label?>, private val database: Ref.ObjectRef<SQLiteDatabase?>, private val activity:MainActivity, private val selectedComponent: Ref.ObjectRef<LabelDetail?>, private val columnNames: List<String>) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content() {

        val scope = rememberCoroutineScope()
        val bottomSheetState = rememberBottomSheetScaffoldState()
        // Gates the one-time load below; being remembered, it stays true across recompositions but
        // starts false again if Content leaves and re-enters composition.
        val loaded = remember { mutableStateOf(false) }
        val context = LocalContext.current
        context.getSharedPreferences("Labels", Context.MODE_PRIVATE)

        val view = LocalView.current
        val canvasBounds = remember {
          mutableStateOf<Rect?>(null)
        }

        val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
        // Passed only to the body; nothing in this method reads or changes it.
        val reRenderTrigger = remember { mutableStateOf(0) }
        var labelDetails =
            remember { mutableStateOf(listOf<LabelDetail>()) };
        var showSaveDialog = remember { mutableStateOf(false) };
        var showComponentDialog = remember { mutableStateOf(false) };
        var showTextDialog = remember { mutableStateOf(false) };
        var showBarcodeDialog=remember { mutableStateOf(false)};
        var showImageDialog=remember{ mutableStateOf(false)};
        var pickedImageUri=remember { mutableStateOf<String?>(null) };
        // The picked content goes to ImagePickerResultHandler with pickedImageUri and
        // showImageDialog, which the body also receives.
        var launcher = rememberLauncherForActivityResult(
            ActivityResultContracts.GetContent(),
            ImagePickerResultHandler(activity,pickedImageUri,showImageDialog)
        );

        var selectedComponentId=remember{ mutableStateOf("") };
        var alignment=remember{ mutableStateOf("") };
        val canvasWidth = remember { mutableStateOf(0.0f) }
        val canvasHeight = remember { mutableStateOf(0.0f) }
        // These starting values of 35 x 25 are replaced during the first composition by stored or
        // intent values.
        val labelWidth = remember { mutableStateOf(35.0f) }
        val labelHeight = remember { mutableStateOf(25.0f) }
        // An empty code means a new label that has no database row yet.
        if (labelCode.element != "") {
            // Load the stored label and its components only once
            if (!loaded.value) {
                // Doubles each single quote so the code fits inside the quoted SQL literal, e.g.
                // A'B becomes A''B.
                val escapedCode = labelCode.element.replace("'", "''")
                // The !! throws a NullPointerException if no label row matches the code.
                label.element =
                    Label.getLabel(database.element!!, "where label_code ='" + escapedCode + "'")!!

                labelDetails.value = LabelDetail.getAllLabelDetails(
                    database.element!!,
                    "where label_code='" + escapedCode + "'"
                );

                activity.label_name=label.element!!.labelName;
                labelWidth.value = label.element!!.width
                labelHeight.value = label.element!!.height

                loaded.value = true
            }
        }
        else if (!loaded.value) {
            // Read once, so later size changes held in labelWidth and labelHeight are kept. A
            // missing name becomes "".
            activity.label_name=activity.intent.getStringExtra("label_name") ?:"";
            // A missing extra gives 50 x 25, not the 35 x 25 starting value above.
            labelWidth.value=activity.intent.getFloatExtra("label_width",50.0f)
            labelHeight.value=activity.intent.getFloatExtra("label_height",25.0f)
            loaded.value = true
        }

        // Fit the canvas into a 350 x 350 area keeping the label's aspect ratio
        val canvasSizeDp = activity.calculateSizeWithAspectRatio(350, 350, labelWidth.value / labelHeight.value)

        // Reassigned on every composition, so the canvas size follows any later change to
        // labelWidth or labelHeight.
        canvasHeight.value = canvasSizeDp.second.toFloat()
        canvasWidth.value = canvasSizeDp.first.toFloat()

        Log.e("labelHeightDp", canvasHeight.value.toString())
        Log.e("labelHeightDp", canvasHeight.value.toString())

        // OnCreateTopAppBar and MainActivityOnCreateContent each return a composable function that
        // is called at once, and the body also receives the Scaffold's padding. The body gets two
        // kinds of size: labelWidthDp and labelHeightDp hold the fitted canvas size, while
        // labelWidth and labelHeight hold the label's own size.
        Scaffold(
            modifier = Modifier
                .fillMaxSize()
                .background(color = MaterialTheme.colorScheme.surface),
            topBar = { OnCreateTopAppBar(
                { Text(text = activity.label_name, style = MaterialTheme.typography.titleLarge) },
                scrollBehavior,
                activity,
                selectedComponent,
                labelCode,
                database,
                selectedComponentId = selectedComponentId,
                capturingViewBounds = canvasBounds,
                view = view,
                labelWidth = labelWidth,
                labelHeight = labelHeight,
                componentList=labelDetails)()
            },
                content = { padding ->
                    MainActivityOnCreateContent(
                        selectedComponent,
                        selectedComponentId,
                        alignment,
                        showSaveDialog,
                        showComponentDialog,
                        showTextDialog,
                        showBarcodeDialog,
                        showImageDialog,
                        activity,
                        columnNames,
                        launcher,
                        bottomSheetState,
                        scope,
                        labelWidthDp = canvasWidth,
                        labelWidth = labelWidth,
                        capturingViewBounds = canvasBounds,
                        labelHeightDp = canvasHeight,
                        labelHeight = labelHeight,
                        componentList = labelDetails,
                        reRenderTrigger = reRenderTrigger,
                        labelCode = labelCode,
                        database = database,
                        view = view,
                        selectedImageUri=pickedImageUri
                    )(padding)

                })
    }
}
