/*
 * Covers SettingActivity. It shows the backup folder and toggles "auto_backup", hiding the
 * confirmation-dialog card while backup is off. Tapping the dialog switch without overlay
 * permission leaves it unchecked, stores false and shows an alert leading to the system permission
 * screen. The activity ignores that screen's result code and instead checks the permission itself
 * when it returns. onResume rereads "current_path" and "auto_backup", so changes made in the
 * folder picker appear.
 */
package com.ralbelix.apkextractor

import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup()

    @Test
    fun settingsScreen() {
        val a = open().get()
        val prefs = a.getSharedPreferences("app_pref", 0)
        // By default the folder is APK_Extractor directly under external storage.
        assertEquals("${Environment.getExternalStorageDirectory()}/APK_Extractor", a.findViewById<TextView>(R.id.description).text.toString())
        val auto = a.findViewById<Switch>(R.id.switchAutobackup)
        val card = a.findViewById<View>(R.id.cvShowConfirmationDialog)
        assertTrue(auto.isChecked)
        assertEquals(View.VISIBLE, card.visibility)
        // Each tap flips the switch, stores it, and shows or hides the confirmation card to match.
        auto.performClick()
        assertFalse(prefs.getBoolean("auto_backup", true))
        assertEquals(View.GONE, card.visibility)
        auto.performClick()
        assertTrue(prefs.getBoolean("auto_backup", false))
        assertEquals(View.VISIBLE, card.visibility)

        val dialogSwitch = a.findViewById<Switch>(R.id.switchConfirmationDialog)
        dialogSwitch.performClick()
        assertFalse(dialogSwitch.isChecked)
        assertFalse(prefs.getBoolean("auto_backup_dialog", true))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling lets work posted by the button run before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).nextStartedActivity.action)
        assertFalse(dialog.isShowing)

        a.findViewById<View>(R.id.cvChangePath).performClick()
        assertEquals(FileListActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun overlayReturnAndResume() {
        val c = open()
        val a = c.get()
        val prefs = a.getSharedPreferences("app_pref", 0)
        val dialogSwitch = a.findViewById<Switch>(R.id.switchConfirmationDialog)
        dialogSwitch.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // granted in the system screen, which returns no useful result code
        ShadowSettings.setCanDrawOverlays(true)
        // The result code 0 is ignored; overlay permission is now granted, so the switch and
        // preference both turn true.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, 0, null)
        assertTrue(dialogSwitch.isChecked)
        assertTrue(prefs.getBoolean("auto_backup_dialog", false))
        // With the permission held, a tap turns the dialog off and stores false.
        dialogSwitch.performClick()
        assertFalse(prefs.getBoolean("auto_backup_dialog", true))

        // back from the picker with a folder
        prefs.edit().putString("current_path", "/x/y").putBoolean("auto_backup", false).commit()
        // pause then resume runs onResume, which picks up the values written while away: the path
        // text changes and the card is hidden.
        c.pause().resume()
        assertFalse(dialogSwitch.isChecked)
        assertEquals("/x/y", a.findViewById<TextView>(R.id.description).text.toString())
        assertEquals(View.GONE, a.findViewById<View>(R.id.cvShowConfirmationDialog).visibility)

        // reopened while the permission stays granted, the dialog stays off as chosen
        assertFalse(open().get().findViewById<Switch>(R.id.switchConfirmationDialog).isChecked)
        assertFalse(prefs.getBoolean("auto_backup_dialog", true))
    }
}
