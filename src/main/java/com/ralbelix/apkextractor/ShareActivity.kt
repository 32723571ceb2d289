package com.ralbelix.apkextractor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Sends the APK in the "uri" extra through a chooser titled with the "app_name" extra, then
 * closes.
 */
class ShareActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val send = Intent(Intent.ACTION_SEND)
        send.type = "application/vnd.android.package-archive"
        send.putExtra(Intent.EXTRA_STREAM, intent.getParcelableExtra<Uri>("uri"))
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, intent.getStringExtra("app_name")))
        finish()
    }
}
