/*
 * Shared dialog button handler that only closes its dialog, whatever button.
 */
package com.ralbelix.apkextractor

import android.content.DialogInterface

internal object DismissListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
