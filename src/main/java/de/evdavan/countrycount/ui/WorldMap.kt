package de.evdavan.countrycount.ui

import android.content.Context
import android.util.Xml
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asComposePath
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.platform.LocalContext
import androidx.core.graphics.PathParser
import java.io.InputStream
import kotlin.math.min
import org.xmlpull.v1.XmlPullParser

@Composable
fun WorldMap(
    visitedCountries: Set<String>,
    modifier: Modifier = Modifier,
    assetName: String = "world-map.min.svg"
) {
    val context = LocalContext.current
    // Load map data only when the asset name changes
    val mapData = remember(assetName) { mutableStateOf<MapData?>(null) }
    LaunchedEffect(assetName) {
        mapData.value = parseMapSvg(context, assetName)
    }

    val visitedColor = MaterialTheme.colorScheme.primary
    val unvisitedColor = MaterialTheme.colorScheme.surfaceVariant
    
    val data = mapData.value
    // Nothing is drawn until parsing finishes. A failed parse still yields MapData, possibly with
    // no paths.
    if (data != null) {
        val viewport = data.viewport
        // The default viewport gives 784.077 / 458.627, about 1.71 wide per unit high.
        val aspectRatio = viewport.width / viewport.height
        
        Canvas(
            modifier = modifier
                .fillMaxWidth()
                .aspectRatio(aspectRatio)
        ) {
            // Calculate scale to fit the map in the available space
            val scaleFactor = min(size.width / viewport.width, size.height / viewport.height)
            
            // Center the map within the canvas
            val xOffset = (size.width - viewport.width * scaleFactor) / 2f - viewport.minX * scaleFactor
            // Subtracting minX and minY moves the viewBox origin to the canvas corner. With the
            // default viewport, minX 30.767 at scale 2 shifts the map about 61.5 px left.
            val yOffset = (size.height - viewport.height * scaleFactor) / 2f - viewport.minY * scaleFactor

            // Move context to the calculated offset
            translate(xOffset, yOffset) {
                // Scale from the origin (Offset.Zero relative to the translated context)
                scale(scaleFactor, scaleFactor, Offset.Zero) {
                    // Paths are drawn in document order, so later paths paint over earlier ones.
                    data.paths.forEach { mapPath ->
                        val isVisited = mapPath.countryCode != null &&
                            visitedCountries.contains(mapPath.countryCode.uppercase())
                        val color = if (isVisited) visitedColor else unvisitedColor
                        
                        drawPath(
                            path = mapPath.path,
                            color = color
                        )
                    }
                }
            }
        }
    }
}

/**
 * Parses the SVG file to extract paths and the overall viewport.
 *
 * It treats `<g>` elements with an `id` as country groups, and propagates this `id`
 * to any `<path>` elements within that group that have no `id` of their own.
 */
private fun parseMapSvg(context: Context, assetName: String): MapData {
    // The list to hold all the parsed paths from the SVG
    val paths = mutableListOf<MapPath>()
    // Default viewport in case it's not specified in the SVG
    var viewport = Viewport(30.767f, 241.591f, 784.077f, 458.627f)
    
    var inputStream: InputStream? = null
    try {
        inputStream = context.assets.open(assetName)
        // Use a pull parser to iterate through the XML document
        val parser: XmlPullParser = Xml.newPullParser()
        // A null encoding lets the parser detect the encoding from the document.
        parser.setInput(inputStream, null)

        var eventType = parser.eventType
        // Stores the ID of the current country group (e.g., <g id="de">)
        var currentCountryGroupId: String? = null
        val enclosingGroupIds = ArrayDeque<String?>()

        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    when (parser.name) {
                        "svg" -> {
                            // Get the viewBox attribute from the <svg> tag
                            val viewBox = parser.getAttributeValue(null, "viewBox")
                            if (viewBox != null) {
                                // The viewBox may be separated by spaces, commas or both. Anything
                                // other than exactly four numbers keeps the default viewport.
                                val parts = viewBox.split(" ", ",").filter { it.isNotEmpty() }
                                val values = parts.mapNotNull { it.toFloatOrNull() }
                                if (values.size == 4) {
                                    viewport = Viewport(values[0], values[1], values[2], values[3])
                                }
                            }
                        }
                        // When we find a <g> (group) tag...
                        "g" -> {
                            // Remember its 'id'; a nested group without one keeps the enclosing id
                            enclosingGroupIds.addLast(currentCountryGroupId)
                            currentCountryGroupId = parser.getAttributeValue(null, "id") ?: currentCountryGroupId
                        }
                        // When we find a <path> tag...
                        "path" -> {
                            // Get its own 'id', or fall back to the parent group's 'id' if it's missing
                            val id = parser.getAttributeValue(null, "id") ?: currentCountryGroupId
                            val d = parser.getAttributeValue(null, "d")
                            if (d != null) {
                                // Parse the 'd' attribute into a path and add it to our list
                                try {
                                    // A malformed d attribute drops only that path; parsing
                                    // continues.
                                    val path = PathParser.createPathFromPathData(d).asComposePath()
                                    paths.add(MapPath(path, id))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
                // When we reach the end of a tag...
                XmlPullParser.END_TAG -> {
                    // ...if it's the end of a group, go back to the enclosing group's ID
                    if (parser.name == "g") currentCountryGroupId = enclosingGroupIds.removeLastOrNull()
                }
            }
            // Move to the next parsing event
            eventType = parser.next()
        }
    } catch (e: Exception) {
        // Paths parsed before the failure are kept. A missing asset yields no paths and the
        // default viewport.
        e.printStackTrace()
    } finally {
        // Ensure the input stream is always closed to prevent resource leaks
        inputStream?.close()
    }
    return MapData(paths, viewport)
}
