/*
 * Classifies a user-entered stream link into a StreamSource variant through a fixed order of
 * checks: empty input, YouTube, rtsp/rtsps and udp prefixes, then a hand-made URL split whose host
 * selects RuTube or VK handling and whose scheme and path pick unsupported, HLS, DASH or
 * progressive. RuTube and VK links are rebuilt as embed URLs from regex-matched ids and from query
 * values read by queryParam. A RuTube or VK host whose path matches nothing falls through to the
 * generic http handling instead of failing.
 */
package net.evnedex.uikit.media3

import java.util.Locale

/**
 * Классификация введённой ссылки на источник потока.
 */
object StreamLink {
    /** Разобрать сырую ссылку в [StreamSource]. Некорректные ссылки возвращаются как [StreamSource.Unsupported]. */
    fun parse(link: String): StreamSource {
        val url = link.trim()
        if (url.isEmpty()) return StreamSource.Unsupported("Пустая ссылка")
        if (isYoutubeLink(url)) {
            val videoId = getYoutubeVideoId(url)
            return if (videoId != null) {
                StreamSource.YouTube(videoId)
            } else {
                StreamSource.Unsupported("Не удалось извлечь ID видео YouTube")
            }
        }
        // The lowercased copy is used only for prefix tests, while the original url is passed on
        // so that the case of paths and tokens is kept.
        val lower = url.lowercase(Locale.ROOT)

        if (lower.startsWith("rtsp://") || lower.startsWith("rtsps://")) {
            // rtsp/rtsps — отдаём исходную ссылку как [StreamSource.Rtsp].
            return StreamSource.Rtsp(url)
        }
        if (lower.startsWith("udp://")) {
            return parseUdp(url)
        }
        // Остальное разбираем как URL вручную.
        val parsed = parseUrl(url)
        when (parsed.host) {
            in RUTUBE_HOSTS -> parseRuTube(parsed)?.let { return it }
            in VK_HOSTS -> parseVkVideo(parsed)?.let { return it }
        }
        val scheme = parsed.scheme
        // A link without "://" has a null scheme and is accepted, so "example.com/a.m3u8" still
        // reaches parseHttp and becomes Hls.
        if (scheme != null && scheme != "http" && scheme != "https") {
            return StreamSource.Unsupported("Протокол «$scheme://» не поддерживается")
        }
        return parseHttp(url, parsed)
    }

    private fun parseUdp(url: String): StreamSource {
        val withoutScheme = url.substringAfter("://")
        val hostPort = withoutScheme
            .substringBefore("/")
            .substringBefore("?")
            .removePrefix("@")
        val host = hostPort.substringBefore(':')
        // Without a colon the empty default gives a null port, so the link is rejected.
        val port = hostPort.substringAfter(':', "").toIntOrNull()
        if (host.isBlank() || port == null) {
            return StreamSource.Unsupported("Некорректная UDP-ссылка")
        }
        return StreamSource.Udp(host = host, port = port, uri = "udp://$host:$port")
    }

    private fun parseHttp(url: String, parsed: ParsedUrl): StreamSource {
        // Only the path is tested, so an extension that appears only in the query does not count.
        // ".m3u8" is checked before ".mpd" and may appear anywhere in the path.
        val pathLower = parsed.path.lowercase(Locale.ROOT)
        return when {
            ".m3u8" in pathLower -> StreamSource.Hls(url)
            ".mpd" in pathLower -> StreamSource.Dash(url)
            else -> StreamSource.Progressive(url)
        }
    }

    /** Хосты и пути видео rutube.ru. */
    private val RUTUBE_HOSTS = setOf("rutube.ru", "www.rutube.ru")
    private val RUTUBE_ID_PATTERNS = listOf(
        Regex("""^/video/([A-Za-z0-9]+)/?$"""),
        Regex("""^/play/embed/([A-Za-z0-9]+)/?$"""),
        Regex("""^/live/video/([A-Za-z0-9]+)/?$"""),
        Regex("""^/shorts/([A-Za-z0-9]+)/?$"""),
    )

    private fun parseRuTube(parsed: ParsedUrl): StreamSource.RuTube? {
        // The first matching pattern wins, and ids are alphanumeric with an optional trailing
        // slash. For "/shorts/abc12/" the result is "abc12".
        val id = RUTUBE_ID_PATTERNS.firstNotNullOfOrNull { it.find(parsed.path)?.groupValues?.get(1) }
            ?: return null
        val token = queryParam(parsed.query, "p")
        val embed = buildString {
            append("https://rutube.ru/play/embed/")
            append(id)
            if (!token.isNullOrEmpty()) append("?p=").append(token)
        }
        return StreamSource.RuTube(embed)
    }

    private val VK_HOSTS = setOf(
        "vk.com", "www.vk.com", "m.vk.com",
        "vkvideo.ru", "www.vkvideo.ru", "m.vkvideo.ru",
    )
    private val VK_VIDEO_PATH = Regex("""^/video(-?\d+)_(\d+)/?$""")
    /**
     * Group 1 is the "^ or &" anchor, so oid and id are groups 2 and 3. For "z=video-5_7" these
     * are "-5" and "7".
     */
    private val VK_VIDEO_Z_PARAM = Regex("""(^|&)z=video(-?\d+)_(\d+)""")

    private fun parseVkVideo(parsed: ParsedUrl): StreamSource.VkVideo? {
        // If oid or id is missing, the later path and z checks still run.
        if (parsed.path == "/video_ext.php") {
            val oid = queryParam(parsed.query, "oid")
            val id = queryParam(parsed.query, "id")
            if (oid != null && id != null) return vkEmbed(oid, id, queryParam(parsed.query, "hash"))
        }
        VK_VIDEO_PATH.find(parsed.path)?.let {
            return vkEmbed(it.groupValues[1], it.groupValues[2], hash = null)
        }
        if (parsed.query != null) {
            VK_VIDEO_Z_PARAM.find(parsed.query)?.let { return vkEmbed(it.groupValues[2], it.groupValues[3], null) }
        }
        return null
    }

    private fun vkEmbed(oid: String, id: String, hash: String?): StreamSource.VkVideo {
        val embed = buildString {
            append("https://vkvideo.ru/video_ext.php?oid=").append(oid)
            append("&id=").append(id)
            append("&hd=2&autoplay=1")
            if (!hash.isNullOrEmpty()) append("&hash=").append(hash)
        }
        return StreamSource.VkVideo(embed)
    }

    /** Значение query-параметра [name] (first-wins), или null, если параметра нет или он пуст. */
    private fun queryParam(query: String?, name: String): String? {
        if (query == null) return null
        for (part in query.split('&')) {
            val key = part.substringBefore('=')
            if (key == name) {
                // The first key that matches decides the result even when its value is empty, so
                // "p=&p=x" returns null.
                val value = part.substringAfter('=', "")
                if (value.isNotEmpty()) return value
                return null
            }
        }
        return null
    }

    /**
     * Минимальный разбор `scheme://host[:port]/path?query`; фрагмент после `#` отбрасывается.
     */
    private fun parseUrl(url: String): ParsedUrl {
        val noFragment = url.substringBefore('#')
        val schemeEnd = noFragment.indexOf("://")
        // Without "://" the whole remainder is treated as authority and path.
        val scheme = if (schemeEnd >= 0) noFragment.substring(0, schemeEnd).lowercase(Locale.ROOT) else null
        val rest = if (schemeEnd >= 0) noFragment.substring(schemeEnd + 3) else noFragment
        val query = if (rest.contains('?')) rest.substringAfter('?') else null
        val pathAndAuthority = rest.substringBefore('?')
        // The port is cut off after the segment before the first '/', so "Host.RU:8080/x" yields
        // "host.ru".
        val host = pathAndAuthority
            .substringBefore('/')
            .substringBefore(':')
            .lowercase(Locale.ROOT)
        // The path starts at the first '/' and defaults to "/", which keeps the anchored RuTube
        // and VK regexes working on bare hosts.
        val path = if (pathAndAuthority.contains('/')) pathAndAuthority.substring(pathAndAuthority.indexOf('/')) else "/"
        return ParsedUrl(scheme = scheme, host = host, path = path, query = query)
    }

    private class ParsedUrl(val scheme: String?, val host: String, val path: String, val query: String?)
}
