/*
 * Opens the phone dialer with the license sales number filled in; ACTION_DIAL only fills in the
 * number without placing the call, so no call permission is needed.
 */
package com.fenvelor.cctvscanner.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.fenvelor.cctvscanner.settings.LICENSE_SALES_PHONE

internal class LicenseCallAction(
    private val context: Context
) : Function0<Unit> {
    override fun invoke() {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$LICENSE_SALES_PHONE")))
    }
}
