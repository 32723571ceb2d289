/*
 * Shows and stores the auto-backup settings in the private "app_pref" preferences: an auto-backup
 * switch, a confirmation-dialog switch, and a card showing the current path. onCreate binds the
 * views and listeners and, on M and later, stores the dialog flag as off whenever overlays cannot
 * be drawn. onResume then reloads both switches and the path from preferences. Turning the dialog
 * switch on without overlay permission leads to a prompt that opens the system overlay settings,
 * and onActivityResult saves the flag from whether permission is now granted.
 */
package com.ralbelix.apkextractor

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView

import com.ralbelix.apkextractor.utils.GradientFactory

class SettingActivity : BaseActivityWithAds(), View.OnClickListener {


    /**
     * Shows the current output path, filled in by onResume.
     */
    private lateinit var description: TextView

    /**
     * Holds "auto_backup", "auto_backup_dialog" and "current_path"; it is assigned in onCreate, so
     * onClick and onResume depend on onCreate having run first.
     */
    private lateinit var prefs2: SharedPreferences

    override fun onClick(v: View) {
        // Only the two switches and the path card use this listener, so the fallback branch is
        // reached only by the path card, which opens FileListActivity.
        when (v.id) {

            // The switch has already toggled when the click arrives, so isChecked is the new
            // value; saving it and then refreshing the card keeps the two in step.
            R.id.switchAutobackup -> {
                prefs2.edit()
                    .putBoolean("auto_backup", findViewById<Switch>(R.id.switchAutobackup).isChecked)
                    .apply()
                updateAutobackupVisibility()
            }

            R.id.switchConfirmationDialog -> {
                // Below M there is no runtime overlay check, so the choice is saved directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(
                        this
                    )
                ) {
                    // Undoes the user's toggle without writing it, so the stored flag keeps its
                    // previous value until the permission result comes back.
                    findViewById<Switch>(R.id.switchConfirmationDialog).isChecked = false
                    showOverlayPermissionDialog()
                } else {
                    prefs2.edit().putBoolean(
                        "auto_backup_dialog", findViewById<Switch>(
                            R.id.switchConfirmationDialog
                        ).isChecked
                    ).apply()
                }
            }

            else -> startActivity(Intent(this, FileListActivity::class.java))
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_setting)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        // Must run before anything reads prefs2.
        prefs2 = getSharedPreferences("app_pref", Context.MODE_PRIVATE)
        supportActionBar?.setTitle("Settings")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<CardView>(R.id.cvChangePath).setOnClickListener(this)
        description = findViewById<View>(R.id.description) as TextView
        findViewById<Switch>(R.id.switchAutobackup).setOnClickListener(this)
        findViewById<Switch>(R.id.switchConfirmationDialog).setOnClickListener(this)

        // The confirmation dialog needs the overlay permission, so the switch is off without it
        // and keeps the stored choice with it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                // With permission and no stored choice, the default true turns the dialog on, and
                // the line below writes that default back.
                findViewById<Switch>(R.id.switchConfirmationDialog).isChecked = prefs2.getBoolean("auto_backup_dialog", true)
                prefs2.edit().putBoolean(
                    "auto_backup_dialog", findViewById<Switch>(
                        R.id.switchConfirmationDialog
                    ).isChecked
                ).apply()
            } else {
                findViewById<Switch>(R.id.switchConfirmationDialog).isChecked = false
                prefs2.edit().putBoolean(
                    "auto_backup_dialog", findViewById<Switch>(
                        R.id.switchConfirmationDialog
                    ).isChecked
                ).apply()
            }
        }
        loadNativeAd(findViewById<CardView>(R.id.cvAdsContainer))
        findViewById<ImageView>(R.id.toolbarImage).background = GradientFactory.createGradientDrawable(
            startColor = R.color.color3,
            endColor = R.color.color4
        )
    }

    /**
     * The confirmation-dialog card is only relevant while auto backup is on. Its visibility
     * follows the switch's current state, not the stored preference.
     */
    private fun updateAutobackupVisibility() {

        val layout = findViewById<CardView>(R.id.cvShowConfirmationDialog)
        val autoBackupSwitch = findViewById<Switch>(R.id.switchAutobackup)
        layout.visibility = if (autoBackupSwitch.isChecked) View.VISIBLE else View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up button, enabled above, closes this screen.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume, so a path stored while another screen was open appears when
        // returning here.
        val currentPath = prefs2.getString(
            "current_path", Environment.getExternalStorageDirectory().toString() + "/APK_Extractor"
        )

        val autoBackup = prefs2.getBoolean("auto_backup", true)
        // Both default to true. If onCreate stored false for lack of overlay permission, this
        // reads false and the switch shows off.
        val showDialog = prefs2.getBoolean("auto_backup_dialog", true)

        findViewById<Switch>(R.id.switchAutobackup).isChecked = autoBackup

        findViewById<Switch>(R.id.switchConfirmationDialog).isChecked = showDialog

        // Must come after the switch is set, because it reads the switch.
        updateAutobackupVisibility()
        description.text = currentPath

    }

    /**
     * Explains the overlay requirement. Allow opens the system overlay settings with request code
     * 2; Deny only dismisses.
     */
    private fun showOverlayPermissionDialog() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setMessage("For showing an app installation prompt dialog required a permission SHOW_SYSTEM_ALERT_WINDOW, So please fulfill this functionality allow application to access this permission.")
        builder.setPositiveButton("Allow", object : DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface, which: Int) {
                val intent =   Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                // The outcome is handled in onActivityResult.
                startActivityForResult(intent, 2)
                dialog.dismiss()
            }

        }
        )
        builder.setNegativeButton("Deny", DismissListener)
        builder.create().show()
    }

    /**
     * Neither requestCode nor resultCode is checked; the outcome comes from canDrawOverlays. If
     * permission was granted, the switch is turned on and saved; otherwise it is turned off and
     * saved. onResume then reads this saved value again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                findViewById<Switch>(R.id.switchConfirmationDialog).isChecked = true
                prefs2.edit().putBoolean(
                    "auto_backup_dialog", findViewById<Switch>(
                        R.id.switchConfirmationDialog
                    ).isChecked
                ).apply()
            } else {
                findViewById<Switch>(R.id.switchConfirmationDialog).isChecked = false
                prefs2.edit().putBoolean(
                    "auto_backup_dialog", findViewById<Switch>(
                        R.id.switchConfirmationDialog
                    ).isChecked
                ).apply()
            }
        }


    }
}
