/*
 * Holds fixed composable lambdas that render Input in three sample states. One is a field driven
 * by onClick instead of onValueChange, one is a plain text field with a value, and one is an empty
 * password field.
 */
package net.evnedex.uikit.input

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object ComposableSingletonsInputKt {

  val deviceNameClickableInput: (@Composable () -> Unit) = {
      Input(
          value = "Device name",
          hint = "Device name",
          label = "",
          onClick = {}
      )
  }

  val textInput: (@Composable () -> Unit) = {
      Input(
          modifier = Modifier,
          value = "test",
          onValueChange = {}
      )
  }

  /**
   * The hint and label are the Russian word for "Password".
   */
  val passwordInput: (@Composable () -> Unit) = {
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
