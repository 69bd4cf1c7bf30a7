package net.jaltatec.labeldesignandprint

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds the splash screen's composable lambdas as singletons, so they are
 * created once instead of on every recomposition.
 */
@Suppress("UNCHECKED_CAST", "ClassName", "ObjectPropertyName")
internal object `ComposableSingletons$SplashScreenKt` {

    /**
     * Each integer is the group key Compose uses to match this lambda across recompositions. Keep
     * each key unique and unchanged, or remembered state is lost. False marks it untracked, since
     * nothing is captured.
     */
    val lambda_1: Function3<PaddingValues, Composer, Int, Unit> =
        composableLambdaInstance(
            670583381,
            false, `ComposableSingletons$SplashScreenKt$1`.INSTANCE
        ) as Function3<PaddingValues, Composer, Int, Unit>

    /**
     * Unlike lambda_1, this takes no PaddingValues, only Composer and the changed-flags Int.
     */
    val lambda_2: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -1827344570,
            false, `ComposableSingletons$SplashScreenKt$2`.INSTANCE
        ) as Function2<Composer, Int, Unit>

    val lambda_3: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            1266148673,
            false, `ComposableSingletons$SplashScreenKt$3`.INSTANCE
        ) as Function2<Composer, Int, Unit>

    val lambda_4: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            1942741781,
            false, `ComposableSingletons$SplashScreenKt$4`.INSTANCE
        ) as Function2<Composer, Int, Unit>

}
