/*
 * Exposes the view model's trustedNowMillis reading, in epoch milliseconds, as a no-argument
 * function value.
 */
package net.evnedex.idesk.ui.broadcasts.detail

internal class BroadcastsDetailTrustedNowMillis(
    private val viewModel: BroadcastsDetailViewModel
) : () -> Long {
    override fun invoke(): Long =
        viewModel.trustedNowMillis()
}
