/*
 * Defines one light Material 3 color scheme from private brand colors; any role not passed here,
 * such as tertiary, keeps the lightColorScheme default.
 */
package com.fenvelor.cctvscanner.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Each value is a 32-bit ARGB literal whose leading FF byte makes the color fully opaque.
 */
private val BrandPrimary = Color(0xFFD32F2F)
private val BrandOnPrimary = Color(0xFFFFFFFF)
private val BrandPrimaryContainer = Color(0xFFFFCDD2)
private val BrandOnPrimaryContainer = Color(0xFF410002)
private val BrandSecondary = Color(0xFF37474F)
private val BrandBackground = Color(0xFFFFFBFA)
private val BrandSurface = Color(0xFFFFFFFF)
private val BrandError = Color(0xFFB71C1C)

/**
 * Built once when the file's top-level values initialize, then shared as a single immutable value.
 */
val IpScanProColorScheme: ColorScheme = lightColorScheme(
    primary = BrandPrimary,
    onPrimary = BrandOnPrimary,
    primaryContainer = BrandPrimaryContainer,
    onPrimaryContainer = BrandOnPrimaryContainer,
    secondary = BrandSecondary,
    background = BrandBackground,
    surface = BrandSurface,
    error = BrandError
)
