/*
 * Checks that the ticker manager fetches a board's ticker items while the assigned broadcast has
 * that board's ticker service on, and clears them once a new assignment turns it off. The server
 * holds two ticker items for board 3. The player starts content and the controller before the
 * manager is first touched.
 */
package net.evnedex.idesk.player

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import net.evnedex.idesk.StandIn
import net.evnedex.idesk.data.player.TickerItem
import net.evnedex.idesk.eventually
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TickerManagerTest {
    @get:Rule val standIn = StandIn()

    @Test
    fun tickerIsFetchedWhileABoardHasItOn() {
        val server = standIn.server
        val token = server.createDevice()
        val deviceId = server.deviceId(token)
        server.setTicker(3, Json.parseToJsonElement(
            """[{"type": "news", "text": "Открыт новый зал"}, {"type": "currency", "from": "USD", "to": "RUB", "rate": 81.25}]""",
        ).jsonArray)
        server.assignContent(deviceId, broadcast(tickerOn = true))
        val player = TestPlayer(ApplicationProvider.getApplicationContext<Context>())
        player.content.start()
        player.controller.onPaired(token)
        player.controller.start()
        // The lazy ticker manager is created here, after content and the controller have started.
        val ticker = player.ticker

        // items is keyed by board id, so 3L picks board 3's list; the block yields null until that
        // list arrives.
        val items = eventually { ticker.items.value[3L] }
        assertEquals(
            listOf(TickerItem("news", text = "Открыт новый зал"), TickerItem("currency", from = "USD", to = "RUB", rate = 81.25)),
            items,
        )

        // The board turns its ticker off: the text goes.
        server.assignContent(deviceId, broadcast(tickerOn = false))
        // wake makes the player contact the server again, so the new assignment reaches it.
        player.controller.wake()
        eventually { ticker.items.value.takeIf { it.isEmpty() } }
    }

    /**
     * One default block covering all seven days holds board 3 with no cells; tickerOn is spliced
     * into the JSON as a bare true or false.
     */
    private fun broadcast(tickerOn: Boolean): JsonObject = Json.parseToJsonElement(
        """
        {"id": 7, "name": "Холл", "blocks": [{"days": [1, 2, 3, 4, 5, 6, 7], "is_default": true, "board":
          {"id": 3, "name": "Главная", "layout": "horizontal", "schema": "1", "ticker_service": {"enabled": $tickerOn},
           "created_at": "2025-07-02T10:00:00Z", "updated_at": "2025-07-02T10:00:00Z", "cells": []}}]}
        """,
    ).jsonObject
}
