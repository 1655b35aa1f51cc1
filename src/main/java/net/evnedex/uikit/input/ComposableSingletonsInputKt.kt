package net.evnedex.uikit.input

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Holds fixed composable lambdas, so each Input sample is built once and reused.
 */
internal object ComposableSingletonsInputKt {

  val lambda_1: (@Composable () -> Unit) = {
      Input(
          value = "Device name",
          hint = "Device name",
          label = "",
          onClick = {}
      )
  }

  val lambda_2: (@Composable () -> Unit) = {
      Input(
          modifier = Modifier,
          value = "test",
          onValueChange = {}
      )
  }

  /**
   * Password variant that starts from an empty value.
   */
  val lambda_3: (@Composable () -> Unit) = {
      Input(
          modifier = Modifier,
          value = "",
          hint = "Пароль",
          label = "Пароль",
          onValueChange = {},
          isPassword = true
      )
  }

}
