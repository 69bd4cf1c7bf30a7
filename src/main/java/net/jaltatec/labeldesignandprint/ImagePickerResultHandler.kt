/*
 * Handles an image picker result: copies the chosen image into app storage, stores the copied
 * path, then raises the image dialog flag.
 */
package net.jaltatec.labeldesignandprint

import android.net.Uri
import android.util.Log

import androidx.compose.runtime.MutableState

internal class ImagePickerResultHandler(val activity: MainActivity, val selectedImageUri: MutableState<String?>, val showImageDialog: MutableState<Boolean>) :
   Function1<Uri?, Unit> {
   override fun invoke(uri: Uri?) {
      // A null uri leaves both states untouched.
      if (uri != null) {
         // `!!` throws if the copy returns null.
         val imgDestPath: String = this.activity.copyImageToAppFolder(this.activity.getApplicationContext(), uri)!!
         this.selectedImageUri.value = imgDestPath
         Log.e("Selected Image URI", imgDestPath)
         this.showImageDialog.value = true
      }
   }
}
