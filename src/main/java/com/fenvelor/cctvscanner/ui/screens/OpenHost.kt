package com.fenvelor.cctvscanner.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.fenvelor.cctvscanner.scanner.ScannedHost

/** Opens the device's web page in the browser: HTTPS when only port 443 is open, else HTTP. */
internal fun openHost(context: Context, host: ScannedHost) {
    val scheme = if (443 in host.openPorts && 80 !in host.openPorts) "https" else "http"
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("$scheme://${host.ip}/")))
}
