/*
 * Shows the family tree screen. It loads the whole tree once through Api.tree, offers a name
 * search whose hits appear as chips, builds a branch filter from the tree's branch list, and draws
 * a pannable, zoomable canvas of person cards. TreeScreen holds the screen state (loaded data,
 * error, query, hits, chosen branch, selected person) and passes a possibly filtered person list
 * and the selected id down to TreeCanvas. TreeCanvas asks TreeLayout.layout for card positions and
 * draws lines and cards under one translate-then-scale transform. It inverts that same transform
 * to turn a tap back into a person. A search chip and a canvas tap both set the selection and call
 * onPerson with the person's id, so the highlighted card follows whichever was used last.
 */
package com.jaltarel.family.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Route
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jaltarel.family.data.Api
import com.jaltarel.family.data.MiniPerson
import com.jaltarel.family.data.SearchHit
import com.jaltarel.family.data.TreeData
import com.jaltarel.family.domain.TreeLayout
import kotlinx.coroutines.launch

/**
 * onPerson receives a person id whenever one is picked from the search chips or the canvas, and
 * the header button calls onKinship.
 */
@Composable
fun TreeScreen(onPerson: (Int) -> Unit, onKinship: () -> Unit) {
    // Stays null until the tree loads; null data with no error shows the spinner in the body
    // below.
    var data by remember { mutableStateOf<TreeData?>(null) }
    // Set only when Api.tree fails; the body checks it before data, so it takes priority.
    var error by remember { mutableStateOf<String?>(null) }
    var query by remember { mutableStateOf("") }
    var hits by remember { mutableStateOf<List<SearchHit>>(emptyList()) }
    // Null means all branches; otherwise only persons whose branch equals this string reach the
    // canvas.
    var branch by remember { mutableStateOf<String?>(null) }
    // Id whose card gets the gold border; search chips and canvas taps both write it.
    var selected by remember { mutableStateOf<Int?>(null) }
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so the tree is fetched once while the screen stays in composition;
    // runCatching turns any failure into the fixed error message and leaves data null.
    LaunchedEffect(Unit) { runCatching { data = Api.tree() }.onFailure { error = "تعذّر تحميل الشجرة" } }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.AccountTree, null, tint = GoldDark, modifier = Modifier.size(28.dp))
            Spacer(Modifier.width(8.dp))
            Text("شجرة العائلة", style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onBackground)
            Spacer(Modifier.weight(1f))
            TextButton(onClick = onKinship) { Icon(Icons.Filled.Route, null); Text("كيف أصل؟") }
        }

        // Searching starts at two characters, and shorter text, including a cleared field, empties
        // the hits at once. Each keystroke at length two or more launches its own request, and
        // a success replaces the hits only while its text is still the query. A failed search is
        // ignored and leaves the earlier hits in place.
        OutlinedTextField(
            value = query, onValueChange = {
                query = it
                if (query.length >= 2) scope.launch { runCatching { Api.search(it) }.onSuccess { found -> if (query == it) hits = found } } else hits = emptyList()
            },
            placeholder = { Text("ابحث عن فرد بالاسم (RTL)") }, singleLine = true, leadingIcon = { Icon(Icons.Filled.Search, null) },
            trailingIcon = { if (query.isNotEmpty()) IconButton(onClick = { query = ""; hits = emptyList() }) { Icon(Icons.Filled.Close, null) } },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        )
        // The chip row exists only while there are hits, so it takes no space otherwise.
        if (hits.isNotEmpty()) {
            LazyRow(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Tapping a hit highlights that person on the canvas and also opens them through
                // onPerson.
                items(hits) { h -> AssistChip(onClick = { selected = h.id; onPerson(h.id) }, label = { Text(h.displayName) }) }
            }
        }

        // Copying the delegated state into a local val lets the null checks below smart-cast d to
        // non-null.
        val d = data
        // Branch chips appear only after data has loaded and lists at least one branch; the
        // leading chip is the one selected when branch is null.
        if (d != null && d.branches.isNotEmpty()) {
            LazyRow(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                item { FilterChip(selected = branch == null, onClick = { branch = null }, label = { Text("الكل") }) }
                items(d.branches) { b -> FilterChip(selected = branch == b, onClick = { branch = b }, label = { Text(b) }) }
            }
        }

        Box(Modifier.fillMaxSize()) {
            // The order of cases matters: error, then loading (d null), then an empty tree, then
            // the canvas. Because error comes first, a failed load shows the message rather than a
            // spinner, even though data is still null.
            when {
                error != null -> Text(error!!, Modifier.align(Alignment.Center), color = MaterialTheme.colorScheme.error)
                d == null -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = MaterialTheme.colorScheme.secondary)
                // An empty person list shows a hint to start from another tab instead of a blank
                // canvas.
                d.persons.isEmpty() -> Column(
                    Modifier.align(Alignment.Center).padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(Icons.Filled.Person, null, tint = GoldDark, modifier = Modifier.size(56.dp))
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "لا توجد بيانات في الشجرة بعد — ابدأ من تبويب «القيد» لإدخال أول قيد عائلي",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                else -> TreeCanvas(
                    persons = if (branch == null) d.persons else d.persons.filter { it.branch == branch },
                    selectedId = selected,
                    onTapPerson = { id -> selected = id; onPerson(id) },
                )
            }
        }
    }
}

/**
 * Family tree canvas: hierarchy lines, spouse links, gender-coded nodes, pan/zoom,
 * tap to open the person card. Positions come from TreeLayout.layout.
 *
 * Node coordinates are logical (scaled at draw time); tap math inverts the same transform.
 */
@Composable
private fun TreeCanvas(persons: List<MiniPerson>, selectedId: Int?, onTapPerson: (Int) -> Unit) {
    // Compose compares remember keys with equals. A freshly filtered list with the same contents
    // therefore reuses the layout, while switching branch lays out only the filtered persons. Each
    // entry in nodes carries its card's top-left x and y, and positions maps a person id to an (x,
    // y) pair.
    val layout = remember(persons) { TreeLayout.layout(persons) }
    // Start zoomed out (0.85); drag to pan, pinch or buttons to zoom.
    var scale by remember { mutableFloatStateOf(0.85f) }
    // The pan is in screen pixels and is applied outside the scale; it starts 20 px in from the
    // top-left.
    var offset by remember { mutableStateOf(Offset(20f, 20f)) }
    val tm = rememberTextMeasurer()
    // Card size in logical units, the same as TreeLayout's. Drawing, line anchors and tap hit
    // tests all use these two values, so they change together.
    val nodeW = TreeLayout.NODE_W
    val nodeH = TreeLayout.NODE_H
    val cs = MaterialTheme.colorScheme

    Box(Modifier.fillMaxSize().background(cs.background)) {
        Canvas(
            Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // A pinch multiplies scale, and a drag adds its pan in screen pixels, so a
                    // drag moves the tree the same on-screen distance at any zoom.
                    detectTransformGestures { _, pan, zoom, _ ->
                        scale *= zoom
                        offset += pan
                    }
                }
                .pointerInput(layout, scale, offset) {
                    // The detector is keyed on layout, scale and offset, so it restarts whenever
                    // they change and always reads the current transform.
                    detectTapGestures { tap ->
                        // Invert the pan+zoom transform to get the logical canvas position.
                        val lx = (tap.x - offset.x) / scale
                        // Example: with scale 0.85 and offset (20, 20), a tap at (147.5, 71) maps
                        // to logical (150, 60). That point hits a card whose top-left is (40, 10),
                        // since the card spans x 40–190 and y 10–74. Where cards overlap, the
                        // first in nodes wins, and a tap on empty space does nothing.
                        val ly = (tap.y - offset.y) / scale
                        layout.nodes.firstOrNull { p ->
                            lx >= p.x && lx <= p.x + nodeW && ly >= p.y && ly <= p.y + nodeH
                        }?.let { onTapPerson(it.person.id) }
                    }
                },
        ) {
            // Translating, then scaling about the origin, gives screen = offset + scale × logical,
            // the exact inverse of the tap math.
            translate(offset.x, offset.y) {
                scale(scale, pivot = Offset.Zero) {
                    val pos = layout.positions

                    // Hierarchy lines (child ← parent)
                    for (p in layout.nodes) {
                        // The line goes to the father's card if the father is in the layout, else
                        // to the mother's. A person with neither parent in the layout, for example
                        // after a branch filter, gets no line.
                        val pp = p.person.fatherId?.let { pos[it] } ?: p.person.motherId?.let { pos[it] } ?: continue
                        val from = Offset(pp.first + nodeW / 2f, pp.second + nodeH)
                        val to = Offset(p.x + nodeW / 2f, p.y)
                        // The elbow runs down from the parent's bottom centre to midY, across,
                        // then down to the child's top centre. For a parent at (0, 0) and a child
                        // at (200, 160): from (75, 64), to (275, 160), midY 112.
                        val midY = (from.y + to.y) / 2f
                        drawLine(cs.outline, from, Offset(from.x, midY), strokeWidth = 2f / scale)
                        drawLine(cs.outline, Offset(from.x, midY), Offset(to.x, midY), strokeWidth = 2f / scale)
                        drawLine(cs.outline, Offset(to.x, midY), to, strokeWidth = 2f / scale)
                    }
                    // Spouse links (gold line between partners)
                    val byId = layout.nodes.associateBy { it.person.id }
                    for (p in layout.nodes) {
                        for (sid in p.person.spouseIds) {
                            // The link runs from the right-edge middle of the lower-id card to the
                            // left-edge middle of the other card, whichever of the two sits
                            // further left.
                            if (sid > p.person.id) {  // draw each pair once
                                // A spouse not present in this layout, for example one filtered
                                // out by branch, draws no link.
                                val s = byId[sid] ?: continue
                                drawLine(
                                    Gold.copy(alpha = 0.7f),
                                    Offset(p.x + nodeW, p.y + nodeH / 2f), Offset(s.x, s.y + nodeH / 2f),
                                    strokeWidth = 2f / scale,
                                )
                            }
                        }
                    }
                    // Nodes
                    for (p in layout.nodes) {
                        val sel = p.person.id == selectedId
                        val isF = p.person.gender == "F"
                        val fill = cs.surface
                        // Selection overrides gender. Only a gender of exactly "F" uses GoldDark;
                        // every other value uses primary. The selected border is also thicker, 3.5
                        // instead of 2, before scaling.
                        val border = when { sel -> Gold; isF -> GoldDark; else -> cs.primary }
                        drawRoundRect(fill, Offset(p.x, p.y), Size(nodeW, nodeH), CornerRadius(14f, 14f))
                        drawRoundRect(border, Offset(p.x, p.y), Size(nodeW, nodeH), CornerRadius(14f, 14f), Stroke(width = (if (sel) 3.5f else 2f) / scale))
                        // Name — single line with ellipsis
                        val name = p.person.displayName.ifBlank { p.person.fullName }
                        val nameLayout = tm.measure(
                            name,
                            style = TextStyle(fontSize = 13.sp, color = cs.onSurface),
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                            constraints = Constraints(maxWidth = nodeW.toInt()),
                        )
                        // Centres the text horizontally by halving the card width left over after
                        // the measured text width.
                        val nameDx = (nodeW - nameLayout.size.width) / 2f
                        drawText(nameLayout, topLeft = Offset(p.x + nameDx, p.y + 8f))
                        // Years (smaller, muted)
                        val by = p.person.birthDate?.take(4); val dy = p.person.deathDate?.take(4)
                        // Both dates give "by – dy", one date gives just that value, and none
                        // gives an empty string, so nothing is drawn.
                        val years = listOfNotNull(by, dy).joinToString(" – ")
                        if (years.isNotBlank()) {
                            val yLayout = tm.measure(
                                years,
                                style = TextStyle(fontSize = 10.sp, color = cs.outline),
                                maxLines = 1,
                            )
                            val yDx = (nodeW - yLayout.size.width) / 2f
                            // The years line sits at y + 34, below the name drawn at y + 8.
                            drawText(yLayout, topLeft = Offset(p.x + yDx, p.y + 34f))
                        }
                    }
                }
            }
        }

        // Zoom controls
        Row(Modifier.align(Alignment.BottomEnd).padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Card(colors = CardDefaults.cardColors(containerColor = cs.surface)) {
                Row {
                    // The buttons step zoom by a factor of 1.2 within 0.25 to 2.5, for example
                    // 0.85 to 1.02 to 1.224. Because scaling pivots at the logical origin, the
                    // view zooms about the pan offset rather than the screen centre.
                    IconButton(onClick = { scale = (scale * 1.2f).coerceAtMost(2.5f) }) { Icon(Icons.Filled.Add, null) }
                    IconButton(onClick = { scale = (scale / 1.2f).coerceAtLeast(0.25f) }) { Icon(Icons.Filled.Remove, null) }
                }
            }
        }
        // A fixed usage hint sits at the bottom start, opposite the zoom buttons.
        Text(
            "اسحب للتنقل، وقرّب بإصبعين، واضغط على شخص لعرض بطاقته",
            Modifier.align(Alignment.BottomStart).padding(12.dp),
            color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
        )
    }
}
