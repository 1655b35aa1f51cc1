/*
 * Checks that the broadcast JSON from the server decodes into the entities the player draws. Each
 * test decodes a literal with a lenient Json and calls toEntity(), then compares blocks, board
 * flags and cells one at a time. The system property idesk.host, set before each test, is the base
 * that relative media paths are resolved against in the expected values. CONTENT embeds BOARD as
 * its default weekend block, and the second test edits BOARD's empty cell list by plain text
 * replacement, so the two literals must stay in step.
 */
package net.evnedex.idesk.data.model.broadcast

import java.time.LocalDate
import kotlinx.datetime.LocalTime
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import net.evnedex.idesk.data.model.cells.Direction
import net.evnedex.idesk.data.model.cells.MediaType
import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.model.BroadcastCurrencyServiceOptionsEntity
import net.evnedex.idesk.domain.model.cells.AirportCellCodeEntity
import net.evnedex.idesk.domain.model.cells.AirportCellEntity
import net.evnedex.idesk.domain.model.cells.ArtboardCellEntity
import net.evnedex.idesk.domain.model.cells.DirectionCellEntity
import net.evnedex.idesk.domain.model.cells.EmptyCellEntity
import net.evnedex.idesk.domain.model.cells.EventsCellEntity
import net.evnedex.idesk.domain.model.cells.RailwayCellCodeEntity
import net.evnedex.idesk.domain.model.cells.RailwayCellEntity
import net.evnedex.idesk.domain.model.cells.SlideshowCellEntity
import net.evnedex.idesk.domain.model.cells.SlideshowPlaylistItemEntity
import net.evnedex.idesk.domain.model.cells.VideoLinkCellEntity
import net.evnedex.idesk.domain.model.cells.events.EventArrow
import net.evnedex.idesk.domain.model.cells.events.EventLanguage
import net.evnedex.idesk.domain.model.cells.events.EventSession
import net.evnedex.idesk.domain.model.cells.events.EventsLayout
import net.evnedex.idesk.domain.model.getWeightsFromString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class BroadcastResponseTest {

    // Как ContentManager разбирает дерево трансляции.
    private val json = Json { ignoreUnknownKeys = true }

    @Before
    fun pointAtServer() {
        // Set before each test because the expected URLs are built from this host: a path such as
        // /storage/logo.png comes out as this host plus the path, while a full https URL is kept
        // as sent.
        System.setProperty("idesk.host", "http://player.test")
    }

    @After
    fun clearServer() {
        // Cleared so the host does not leak into other tests running in the same JVM.
        System.clearProperty("idesk.host")
    }

    @Test
    fun contentWithEveryCellTypeBecomesTheEntitiesThePlayerShows() {
        val broadcast = json.decodeFromString<BroadcastResponse>(CONTENT).toEntity()

        // Blocks keep server order: the weekday block first, the default weekend block second.
        val (weekdays, weekend) = broadcast.blocks
        assertEquals(listOf(1, 2, 3, 4, 5), weekdays.days)
        // time_start is sent without seconds and time_end with them; both parse to hour and
        // minute.
        assertEquals(LocalTime(9, 0), weekdays.timeStart)
        assertEquals(LocalTime(18, 30), weekdays.timeEnd)
        assertFalse(weekdays.isDefault)
        assertTrue(weekend.isDefault)
        // The default block carries no time range, so its start stays null.
        assertNull(weekend.timeStart)

        val board = weekdays.board
        // Schema "21" gives one weight per digit, 2 then 1.
        assertEquals(listOf(2f, 1f), board.schema)
        assertTrue(board.tickerEnabled)
        assertEquals("http://player.test/storage/logo.png", board.logoUrl)
        assertTrue(board.currencyService.enabled)
        assertEquals(BroadcastCurrencyServiceOptionsEntity("USD", "RUB"), board.currencyService.options)
        // Погода без координат выключена, даже если флаг включён.
        assertFalse(board.weatherService.enabled)
        // The weekend board sends no ticker_service at all, which reads as disabled.
        assertFalse(weekend.board.tickerEnabled)

        val cells = board.cells
        // All nine entries of the JSON list keep a slot, including the unsupported weather cell at
        // the end.
        assertEquals(9, cells.size)
        // The gif item in the middle of the playlist is dropped. The image keeps its id 100, the
        // video has none, and its absolute URL is not prefixed.
        assertEquals(
            SlideshowCellEntity(11, 3, CellType.Slideshow, listOf(
                SlideshowPlaylistItemEntity(5000, MediaType.Image, "http://player.test/media/a.jpg", 100),
                SlideshowPlaylistItemEntity(8000, MediaType.Video, "https://cdn.example.org/v.mp4"),
            )),
            cells[0],
        )
        // The airport JSON has no sort key, and the third argument here is null. The railway cell
        // below sends sort 1 and has 1 in that position.
        assertEquals(
            AirportCellEntity(12, 30, null, 3, CellType.Airport, listOf(AirportCellCodeEntity("SVO", "Шереметьево"))),
            cells[1],
        )
        assertEquals(
            RailwayCellEntity(13, 30, 1, 3, CellType.Railway, listOf(RailwayCellCodeEntity("s2000001", "Курский вокзал"))),
            cells[2],
        )
        // The server type top-left maps to Direction.TopLeft, and media_path becomes a full URL
        // under the test host.
        assertEquals(
            DirectionCellEntity(14, "Выход", Direction.TopLeft, 3, CellType.Direction, "http://player.test/media/arrow.png"),
            cells[3],
        )
        // The second direction cell sends no media_path, so its media stays null.
        assertNull((cells[4] as DirectionCellEntity).media)
        // The video link sends no id or board_id, and both come out as 0.
        assertEquals(VideoLinkCellEntity(0, "https://www.youtube.com/watch?v=abc", 0, CellType.VideoLink), cells[5])
        // html_page cells become ArtboardCellEntity, with file_path resolved like the other
        // relative paths.
        val artboard = cells[6] as ArtboardCellEntity
        assertEquals(16L, artboard.id)
        assertEquals("http://player.test/pages/p.html", artboard.filePath)

        val events = cells[7] as EventsCellEntity
        assertEquals(17L, events.id)
        assertEquals(EventsLayout.Doorplate, events.layout)
        // From ru, en, xx, ru only the known codes survive, each once, in first-seen order.
        assertEquals(listOf(EventLanguage.Ru, EventLanguage.En), events.languages)
        // language_mode alternate turns on alternateLanguages.
        assertTrue(events.alternateLanguages)
        // interval_sec 3 is sent but 5 is expected, so a value this low is raised.
        assertEquals(5, events.intervalSec)
        // The English name comes from name_translations. The note, a single space, comes out as
        // null.
        assertEquals("Hall A", events.halls.single().name.get(EventLanguage.En))
        assertEquals(EventArrow.Left, events.halls.single().arrow)
        assertNull(events.halls.single().note)
        assertEquals(EventArrow.Up, events.groups.single().arrow)
        val (lecture, private) = events.events
        assertEquals("http://player.test/logos/l.png", lecture.logoUrl)
        // show_before_min 500 comes out as 240, so larger values are capped.
        assertEquals(240, lecture.showBeforeMin)
        // Сессия с неразборчивой датой отбрасывается.
        assertEquals(
            listOf(EventSession(LocalDate.of(2025, 7, 2), java.time.LocalTime.of(10, 0), java.time.LocalTime.of(11, 30))),
            lecture.sessions,
        )
        // The private event sends a logo_path, yet its logoUrl is null.
        assertNull(private.logoUrl)

        // The weather cell becomes the shared EmptyCellEntity object, hence assertSame rather than
        // assertEquals.
        assertSame(EmptyCellEntity, cells[8])
    }

    @Test
    fun unknownOrBrokenCellsBecomeEmptySlotsInPlace() {
        // Decodes a single board whose empty cell list has been replaced with four cells.
        val board = json.decodeFromString<BroadcastBoardResponse>(
            BOARD.replace(
                "\"cells\": []",
                """"cells": [
                    {"cell_type": "video_link", "link": "https://rutube.ru/video/1/"},
                    {"cell_type": "clock"},
                    {"cell_type": "airport", "id": 1},
                    {"cell_type": "video_link", "link": "https://vk.com/video-1_2"}
                ]""",
            ),
        ).toEntity()

        // The unsupported clock cell and the airport cell missing its codes each become Unknown in
        // their own slot, so the two video links stay at positions 0 and 3.
        assertEquals(
            listOf(CellType.VideoLink, CellType.Unknown, CellType.Unknown, CellType.VideoLink),
            board.cells.map { it.cellType },
        )
        // The broken airport cell is the EmptyCellEntity singleton, not a partly filled airport
        // entity.
        assertSame(EmptyCellEntity, board.cells[2])

        // cells sent as an object rather than an array still decodes; the board just has no cells.
        val notAList = json.decodeFromString<BroadcastBoardResponse>(BOARD.replace("\"cells\": []", "\"cells\": {}"))
        assertTrue(notAList.toEntity().cells.isEmpty())
    }

    @Test
    fun schemaDigitsAreTheCellWeights() {
        // Each character gives one weight.
        assertEquals(listOf(2f, 1f, 3f), getWeightsFromString("213"))
        // A single non-digit such as the comma makes the whole result empty; it is not just
        // skipped.
        assertEquals(emptyList<Float>(), getWeightsFromString("1,1"))
    }

    private companion object {
        /**
         * The text "cells": [] must stay exactly as written. The second test finds it by plain
         * string replace, and if it is not found that test decodes an unchanged board and fails.
         */
        const val BOARD = """{"id": 4, "name": "Выходные", "layout": "vertical", "schema": "1",
            "created_at": "2025-07-02T10:00:00Z", "updated_at": "2025-07-02T10:00:00Z", "cells": []}"""

        /**
         * This is a val, not a const, because it interpolates BOARD as the weekend block's board.
         * The weekday board holds one cell of each kind plus an unsupported weather cell. It also
         * covers edge cases: a gif playlist item, a duplicate and an unknown language, a blank
         * note, an oversized show_before_min and a session with an unparseable date.
         */
        val CONTENT = """
        {"id": 7, "name": "Холл", "blocks": [
          {"days": [1, 2, 3, 4, 5], "time_start": "09:00", "time_end": "18:30:00", "board":
            {"id": 3, "name": "Главная", "layout": "horizontal", "schema": "21",
             "currency_service": {"enabled": true, "options": {"from": "USD", "to": "RUB"}},
             "weather_service": {"enabled": true},
             "ticker_service": {"enabled": true},
             "created_at": "2025-07-02T10:00:00.000000Z", "updated_at": "2025-07-02T10:00:00Z",
             "logo_path": "/storage/logo.png",
             "cells": [
               {"cell_type": "slideshow", "id": 11, "board_id": 3, "playlist": [
                 {"duration": 5000, "type": "image", "media_path": "/media/a.jpg", "id": 100},
                 {"duration": 5000, "type": "gif", "media_path": "/media/b.gif"},
                 {"duration": 8000, "type": "video", "media_path": "https://cdn.example.org/v.mp4"}]},
               {"cell_type": "airport", "id": 12, "timeout": 30, "board_id": 3,
                "airport_codes": [{"code": "SVO", "name": "Шереметьево"}]},
               {"cell_type": "railway", "id": 13, "timeout": 30, "sort": 1, "board_id": 3,
                "railway_codes": [{"code": "s2000001", "name": "Курский вокзал"}]},
               {"cell_type": "direction", "id": 14, "name": "Выход", "type": "top-left", "board_id": 3,
                "media_path": "/media/arrow.png"},
               {"cell_type": "direction", "id": 15, "name": "Лифт", "type": "right", "board_id": 3},
               {"cell_type": "video_link", "link": "https://www.youtube.com/watch?v=abc"},
               {"cell_type": "html_page", "id": 16, "width": 1920, "height": 1080, "file_path": "/pages/p.html"},
               {"cell_type": "events", "id": 17, "layout": "doorplate", "languages": ["ru", "en", "xx", "ru"],
                "language_mode": "alternate", "interval_sec": 3,
                "halls": [{"id": 1, "name": "Зал А", "name_translations": {"en": "Hall A"}, "arrow": "left", "note": " "}],
                "groups": [{"title": "Этаж 2", "arrow": "up", "halls": [{"id": 1, "name": "Зал А"}]}],
                "events": [
                  {"id": 5, "title": "Лекция", "logo_path": "/logos/l.png", "show_before_min": 500, "hall_ids": [1],
                   "sessions": [{"date": "2025-07-02", "time_start": "10:00", "time_end": "11:30"},
                                {"date": "позавчера", "time_start": "10:00", "time_end": "11:00"}]},
                  {"id": 6, "is_private": true, "title": "Закрыто", "logo_path": "/logos/p.png", "hall_ids": [1]}]},
               {"cell_type": "weather"}
             ]}},
          {"days": [6, 7], "is_default": true, "board": $BOARD}
        ]}
        """
    }
}
