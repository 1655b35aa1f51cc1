package net.evnedex.idesk.ui.cells

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.serialization.json.Json
import net.evnedex.idesk.data.model.broadcast.BroadcastBoardResponse
import net.evnedex.idesk.data.model.broadcast.toEntity
import net.evnedex.idesk.domain.model.BroadcastBoardEntity
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation

private val json = Json { ignoreUnknownKeys = true }

/** A one-cell board as the content API sends it ([cell] is the cell's JSON), mapped the way the player maps it. */
internal fun board(cell: String, layout: String = "horizontal"): BroadcastBoardEntity =
    json.decodeFromString(
        BroadcastBoardResponse.serializer(),
        """{"id": 7, "name": "Холл", "layout": "$layout", "schema": "1",
            "created_at": "2025-07-02T10:00:00Z", "updated_at": "2025-07-02T10:00:00Z",
            "cells": [$cell]}""",
    ).toEntity()

/** The board's cell drawn the way the player screen draws it: through the entity's Content(). */
@Composable
internal fun BroadcastBoardEntity.ShowCell(isVisible: Boolean = true) =
    cells.first().Content(Modifier.fillMaxSize(), this, ScreenOrientation.Zero, isVisible)
