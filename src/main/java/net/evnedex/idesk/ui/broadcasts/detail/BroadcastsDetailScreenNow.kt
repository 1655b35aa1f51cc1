/*
 * Wraps the view model's screen-local current date-time as a no-argument function value.
 */
package net.evnedex.idesk.ui.broadcasts.detail

import kotlinx.datetime.LocalDateTime

internal class BroadcastsDetailScreenNow(
    private val viewModel: BroadcastsDetailViewModel
) : () -> LocalDateTime {
    override fun invoke(): LocalDateTime =
        viewModel.screenNow()
}
