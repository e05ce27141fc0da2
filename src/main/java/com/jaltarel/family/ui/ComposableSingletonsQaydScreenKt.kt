/*
 * Holds Compose content blocks as vals on a singleton object, so each lambda is built once and
 * every caller gets the same instance on each recomposition. There are two shapes: plain () ->
 * Unit blocks that draw one Text or a lone Icon, and RowScope extensions that draw an 18.dp Add or
 * Delete icon followed by a Text. None captures or reads state, so what each one shows is fixed.
 */
package com.jaltarel.family.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Stateless labels, icons and button contents shared by QaydScreen.
internal object `ComposableSingletons$QaydScreenKt` {

    /**
     * It has no receiver, so it fits any slot typed () -> Unit, and it only emits a single Text.
     */
    internal val `lambda$1925229225`: @Composable () -> Unit = {
        Text("\u062a\u0627\u0631\u064a\u062e \u0632\u0648\u0627\u062c \u0627\u0644\u0648\u0627\u0644\u062f\u064a\u0646 (\u0627\u062e\u062a\u064a\u0627\u0631\u064a)")
    }

    /**
     * The RowScope receiver means this can only run inside a Row-content slot. The icon's
     * contentDescription is null, so accessibility services skip it and the Text beside it carries
     * the meaning. The leading space in the string keeps the text apart from the icon.
     */
    internal val `lambda$260090980`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(18.dp))
        Text(" \u062d\u0630\u0641")
    }

    internal val `lambda$298205544`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(18.dp))
        Text(" \u0625\u0636\u0627\u0641\u0629 \u0623\u062e/\u0623\u062e\u062a")
    }

    /**
     * Its body matches lambda$260090980 and lambda$-446505626, but each is a separate object, so
     * an edit to one label leaves the others unchanged.
     */
    internal val `lambda$2054276325`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(18.dp))
        Text(" \u062d\u0630\u0641")
    }

    internal val `lambda$2092390889`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(18.dp))
        Text(" \u0625\u0636\u0627\u0641\u0629 \u0639\u0645/\u0639\u0645\u0629")
    }

    internal val `lambda$-446505626`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(18.dp))
        Text(" \u062d\u0630\u0641")
    }

    internal val `lambda$-408391062`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(18.dp))
        Text(" \u0625\u0636\u0627\u0641\u0629 \u062e\u0627\u0644/\u062e\u0627\u0644\u0629")
    }

    /**
     * Together with lambda$-853485078, this is a fixed one-Text block with no icon or receiver.
     */
    internal val `lambda$2056986547`: @Composable () -> Unit = {
        Text("\u0630\u0643\u0631")
    }

    internal val `lambda$-853485078`: @Composable () -> Unit = {
        Text("\u0623\u0646\u062b\u0649")
    }

    internal val `lambda$-1696109295`: @Composable () -> Unit = {
        Text("\u062a\u0627\u0631\u064a\u062e \u0627\u0644\u0645\u064a\u0644\u0627\u062f")
    }

    internal val `lambda$-1261299768`: @Composable () -> Unit = {
        Text("\u0627\u0644\u062a\u0644\u064a\u0641\u0648\u0646")
    }

    internal val `lambda$-634615471`: @Composable () -> Unit = {
        Text("\u062a\u0627\u0631\u064a\u062e \u0627\u0644\u0632\u0648\u0627\u062c")
    }

    /**
     * No Text sits beside this icon, so its contentDescription is the only label accessibility
     * services can read. It also keeps the Icon's default size rather than 18.dp.
     */
    internal val `lambda$458923230`: @Composable () -> Unit = {
        Icon(Icons.Filled.Delete, contentDescription = "\u062d\u0630\u0641")
    }

    internal val `lambda$1859674026`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(18.dp))
        Text(" \u0625\u0636\u0627\u0641\u0629 \u0627\u0628\u0646/\u0627\u0628\u0646\u0629")
    }

    /**
     * It uses the same 18.dp Delete icon as the other RowScope delete blocks and differs only in
     * its string.
     */
    internal val `lambda$436585747`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(18.dp))
        Text(" \u062d\u0630\u0641 \u0627\u0644\u0632\u0648\u062c/\u0627\u0644\u0632\u0648\u062c\u0629")
    }

    /**
     * Its body matches lambda$458923230, and the same accessibility point applies.
     */
    internal val `lambda$-1328341344`: @Composable () -> Unit = {
        Icon(Icons.Filled.Delete, contentDescription = "\u062d\u0630\u0641")
    }

    /**
     * Its body matches lambda$1859674026, kept as a separate instance.
     */
    internal val `lambda$2075882041`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(18.dp))
        Text(" \u0625\u0636\u0627\u0641\u0629 \u0627\u0628\u0646/\u0627\u0628\u0646\u0629")
    }
}
