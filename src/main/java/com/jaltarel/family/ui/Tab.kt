/*
 * Pairs a tab's display label and icon with its navigation Route.
 */
package com.jaltarel.family.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class Tab(val label: String, val icon: ImageVector, val route: Route)
