/*
 * Compose widgets for event cells: a logo plaque, hand-drawn vector icons, a direction badge, a
 * pill label and a progress strip. LogoPlaque chooses between LockIcon, an image that Coil's
 * AsyncImage loads from a URL, and PodiumIcon. ArrowBadge shows either a white dot or ArrowGlyph.
 * PodiumIcon and ArrowGlyph draw on a fixed unit grid (24 and 100 units) that is scaled to the
 * shorter side and centered, so they keep their shape in non-square boxes. Colors come from the
 * shared EventsColors palette.
 */
package net.evnedex.idesk.ui.cells.events

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import net.evnedex.idesk.domain.model.cells.events.EventArrow

/**
 * Privacy wins over the logo: when isPrivate is true the lock is shown on the Line background even
 * if logoUrl is set. Otherwise a non-null URL loads the image and a null one falls back to the
 * podium. logoFraction sizes the image or podium against the plaque, so 0.82 on a 100dp plaque
 * gives an 82dp box; the lock always uses 0.46.
 */
@Composable
fun LogoPlaque(
    logoUrl: String?,
    isPrivate: Boolean,
    modifier: Modifier = Modifier,
    radius: Dp = 14.dp,
    logoFraction: Float = 0.82f,
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(radius))
            .background(if (isPrivate) EventsColors.Line else Color.White),
        contentAlignment = Alignment.Center,
    ) {
        when {
            isPrivate -> LockIcon(Modifier.fillMaxSize(0.46f), EventsColors.Muted)
            logoUrl != null -> AsyncImage(
                model = logoUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(logoFraction),
                contentScale = ContentScale.Fit,
            )
            else -> PodiumIcon(Modifier.fillMaxSize(logoFraction), EventsColors.Accent)
        }
    }
}

@Composable
fun PodiumIcon(modifier: Modifier = Modifier, color: Color) {
    Canvas(modifier) {
        // Drawn on a 24x24 grid, scaled to the shorter side and centered.
        val u = size.minDimension / 24f
        // On a 200x100 canvas u is 100/24, about 4.17, ox is 50 and oy is 0, so the square grid
        // sits in the horizontal middle.
        val ox = (size.width - size.minDimension) / 2f
        val oy = (size.height - size.minDimension) / 2f
        // Translation is in pixels and the scale comes after it, so every coordinate inside the
        // block is in grid units and is multiplied by u before being shifted.
        withTransform({ translate(ox, oy); scale(u, u, Offset.Zero) }) {
            drawCircle(color, radius = 2.7f, center = Offset(13.2f, 4.4f))
            drawRoundRect(color, topLeft = Offset(9.6f, 7.9f), size = Size(7.2f, 3.6f), cornerRadius = CornerRadius(1.6f))
            drawCircle(color, radius = 1.15f, center = Offset(8.0f, 6.9f))
            val tail = Path().apply {
                moveTo(7.2f, 7.8f)
                quadraticBezierTo(5.9f, 9.4f, 6.6f, 11.4f)
            }
            // The tail is an open curve, so it is stroked rather than filled; its 0.9 width is in
            // grid units and scales with u.
            drawPath(tail, color, style = Stroke(width = 0.9f, cap = StrokeCap.Round))
            val upper = Path().apply {
                // The upper and lower shapes are filled trapezoids forming the podium top and
                // base.
                moveTo(4.4f, 11.6f); lineTo(19.6f, 11.6f); lineTo(19.0f, 14.0f); lineTo(5.0f, 14.0f); close()
            }
            drawPath(upper, color)
            val lower = Path().apply {
                moveTo(8.3f, 14.9f); lineTo(15.7f, 14.9f); lineTo(15.1f, 22.6f); lineTo(8.9f, 22.6f); close()
            }
            drawPath(lower, color)
        }
    }
}

@Composable
fun LockIcon(modifier: Modifier = Modifier, color: Color) {
    Canvas(modifier) {
        // Coordinates are multiplied by s directly with no centering offset, so on a non-square
        // canvas the drawing is anchored at the top-left.
        val s = size.minDimension / 24f
        val stroke = Stroke(width = 2f * s, cap = StrokeCap.Round)
        drawRoundRect(
            color = color,
            topLeft = Offset(5f * s, 11f * s),
            size = Size(14f * s, 10f * s),
            cornerRadius = CornerRadius(2f * s),
            style = stroke,
        )
        val shackle = Path().apply {
            moveTo(8f * s, 11f * s)
            lineTo(8f * s, 7f * s)
            // The arc's rect spans x 8 to 16 and y 3 to 11. It starts at 180 degrees, the left
            // point (8,7), and sweeps 180 degrees through the top (12,3) to (16,7). With
            // forceMoveTo false it joins the line before it, so the shackle is one continuous
            // stroke.
            arcTo(rect = Rect(8f * s, 3f * s, 16f * s, 11f * s), startAngleDegrees = 180f, sweepAngleDegrees = 180f, forceMoveTo = false)
            lineTo(16f * s, 11f * s)
        }
        drawPath(shackle, color, style = stroke)
    }
}

@Composable
fun ArrowGlyph(
    arrow: EventArrow,
    color: Color,
    modifier: Modifier = Modifier,
) {
    Canvas(
        modifier = modifier.graphicsLayer {
            // The glyph points up at 0 degrees, and each step clockwise adds 45. The rotation is
            // applied to the whole layer around its center. The when is used as a value, so it
            // must cover every EventArrow case.
            rotationZ = when (arrow) {
                EventArrow.Top, EventArrow.Up -> 0f
                EventArrow.TopRight -> 45f
                EventArrow.Right -> 90f
                EventArrow.BottomRight -> 135f
                EventArrow.Bottom, EventArrow.Down -> 180f
                EventArrow.BottomLeft -> 225f
                EventArrow.Left -> 270f
                EventArrow.TopLeft -> 315f
                EventArrow.Here -> 0f
            }
        },
    ) {
        val s = size.minDimension / 100f
        // On a 100-unit grid the head runs from the tip (50,6) to a base at y 48 spanning x 10 to
        // 90. The shaft spans x 37 to 63 down to y 94.
        val wedge = Path().apply {
            moveTo(50f, 6f)
            lineTo(90f, 48f)
            lineTo(63f, 48f)
            lineTo(63f, 94f)
            lineTo(37f, 94f)
            lineTo(37f, 48f)
            lineTo(10f, 48f)
            close()
        }
        val ox = (size.width - size.minDimension) / 2f
        val oy = (size.height - size.minDimension) / 2f
        withTransform({ translate(ox, oy); scale(s, s, Offset.Zero) }) {
            drawPath(wedge, color)
        }
    }
}

@Composable
fun ArrowBadge(arrow: EventArrow, size: Dp = 76.dp) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(EventsColors.Accent),
        contentAlignment = Alignment.Center,
    ) {
        // With the default 76dp size, Here gives a 22.8dp dot, and any other arrow gets a 48dp
        // glyph with a 14dp margin on each side.
        if (arrow == EventArrow.Here) {
            Box(
                Modifier
                    .size(size * 0.30f)
                    .clip(CircleShape)
                    .background(Color.White),
            )
        } else {
            ArrowGlyph(arrow, Color.White, Modifier.size(size - 28.dp))
        }
    }
}

@Composable
fun EventsPill(text: String, modifier: Modifier = Modifier, soft: Boolean = false) {
    // A soft pill is an accent outline with accent text; otherwise it is an accent fill with white
    // text. The 999dp radius yields full capsule ends. Padding comes after the border or
    // background, so the color covers the padded area.
    Text(
        text = text,
        modifier = modifier
            .then(
                if (soft) Modifier.border(3.dp, EventsColors.Accent, RoundedCornerShape(999.dp))
                else Modifier.background(EventsColors.Accent, RoundedCornerShape(999.dp))
            )
            .padding(horizontal = 24.dp, vertical = 8.dp),
        color = if (soft) EventsColors.Accent else Color.White,
        letterSpacing = 1.sp,
        maxLines = 1,
        style = TextStyle(
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = eventsMontserrat,
        ),
    )
}

@Composable
fun FrameProgressStrip(fraction: () -> Float, modifier: Modifier = Modifier) {
    // The lambda is read during composition, and its result is clamped to 0..1 so out-of-range
    // input cannot overflow or invert the bar. Each new target animates linearly over 240ms from
    // the current value.
    val animated by animateFloatAsState(
        targetValue = fraction().coerceIn(0f, 1f),
        animationSpec = tween(240, easing = LinearEasing),
        label = "EventsFrameProgress",
    )
    Box(
        modifier = modifier
            .height(6.dp)
            .clip(RoundedCornerShape(3.dp))
            .background(EventsColors.Line),
    ) {
        // The fill's width is the animated fraction of the track; the outer clip rounds its ends,
        // and at 0 it has no width.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(animated)
                .background(EventsColors.Accent),
        )
    }
}
