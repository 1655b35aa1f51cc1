/*
 * Navigation options block that pops the whole back stack, graph root included, so the next
 * destination becomes the only entry.
 */
package net.evnedex.idesk.ui.broadcasts.detail

import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder

internal class BroadcastsDetailScreenRouteNavigate(
    private val navController: NavController,
) : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.popUpTo(navController.graph.id) {
            inclusive = true
        }
    }
}
