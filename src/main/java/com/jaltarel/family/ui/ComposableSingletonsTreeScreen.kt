package com.jaltarel.family.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Utility object for providing singleton instances of Composable functions. */
object ComposableSingletons {

    /**
     * Each lambda is built once when the object loads, so every caller gets the same instance and
     * Compose sees an unchanged slot argument across recompositions.
     *
     * The RowScope receiver lets this be passed where Row-scoped content is expected, such as a
     * button's content.
     */
    val kinshipCalculatorLabel: @Composable RowScope.() -> Unit = {
        Text("حاسبة القرابة")
    }

    val searchPlaceholderText: @Composable () -> Unit = {
        Text("ابحث بالاسم أو رقم التليفون…")
    }

    /**
     * A null contentDescription makes screen readers skip this icon.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Search, contentDescription = null)
    }

    val closeIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Close, contentDescription = null)
    }

    val allBranchesText: @Composable () -> Unit = {
        Text("كل الفروع")
    }

    /**
     * Unlike the search and close icons, the zoom icons carry their own spoken descriptions.
     */
    val zoomInIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ZoomIn,
            contentDescription = "تكبير",
        )
    }

    val zoomOutIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ZoomOut,
            contentDescription = "تصغير",
        )
    }
}
