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
          placeholder = "Device name",
          title = null,
          onClick = {}
      )
  }

  val lambda_2: (@Composable () -> Unit) = {
      Input(
          modifier = Modifier,
          value = "test",
          onChange = {}
      )
  }

  /**
   * Password variant that starts from an empty value.
   */
  val lambda_3: (@Composable () -> Unit) = {
      Input(
          modifier = Modifier,
          value = "",
          placeholder = "Пароль",
          title = "Пароль",
          onChange = {},
          isPassword = true
      )
  }

}
