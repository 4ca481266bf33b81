/*
 * Plays a Lottie asset, looping back and forth forever between minFrame and maxFrame while
 * isPlaying is true, and tints every layer with the theme's primary color. The loaded composition,
 * the animated progress and the color override all feed one LottieAnimation, which fills the given
 * modifier and crops to it. The iterations and repeatMode parameters never reach the animation.
 */
package app.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieClipSpec
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.rememberLottieDynamicProperties
import com.airbnb.lottie.compose.rememberLottieDynamicProperty

@Composable
fun EqualizerAnimation(
    modifier: Modifier = Modifier,
    isPlaying: Boolean = false,
    filename: String,
    imageAssetsFolder: String? = null,
    keepProgress: Boolean = true,
    minFrame: Int,
    maxFrame: Int,
    // Accepted but not used by the animation
    iterations: Int = -1,
    repeatMode: Int = 2
) {
    // The composition is null until the asset has loaded. Both the progress state and
    // LottieAnimation accept null, so nothing is drawn until loading finishes. The result is
    // remembered per spec, so recompositions do not reload the file.
    val composition by rememberLottieComposition(
        spec = LottieCompositionSpec.Asset(filename),
        imageAssetsFolder = imageAssetsFolder
    )

    // Animate between the given frames, reversing on every repeat, forever
    val progress by animateLottieCompositionAsState(
        composition = composition,
        isPlaying = isPlaying,
        reverseOnRepeat = true,
        iterations = LottieConstants.IterateForever,
        clipSpec = LottieClipSpec.Frame(min = minFrame, max = maxFrame),

        )

    // The key path "**" matches every layer, so all colors in the animation are filtered to the
    // primary color. The color is read from MaterialTheme at composition, so the tint follows the
    // surrounding theme.
    val dynamicPropertiesColor = rememberLottieDynamicProperties(
        rememberLottieDynamicProperty(
            property = LottieProperty.COLOR_FILTER,
            value = SimpleColorFilter(
                MaterialTheme.colorScheme.primary.toArgb()
            ),
            keyPath = arrayOf("**")
        ),
    )

        // Render the Lottie animation
        LottieAnimation(
            composition = composition,
            progress = {
                if (keepProgress) {
                    // With keepProgress, stopping the animation snaps the drawing to progress 0
                    // instead of freezing it on the last animated frame. Without it, the last
                    // progress stays on screen.
                    if (isPlaying) progress else 0f
                } else progress
            },
            modifier = modifier.fillMaxSize(),
            enableMergePaths = true,
            dynamicProperties = dynamicPropertiesColor,
            contentScale = ContentScale.Crop
        )

}
