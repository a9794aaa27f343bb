// Part of the stand-in for the maker's radio API server (stubs/server; for the tests and the local
// start; not the real server): the 35 radio API routes, their seed content (data.json) and the
// in-memory state of what users do. Every route takes the client's JSON envelope
// {data:{...}, session, os, date, systemVersion, version, sign} by POST and answers
// {status, message, data}; status 1 is success, else message says why. "sign" is not checked.
// A user is server.userOf(session): routes that act for a user answer status 0 without one.
// Lists are paged by "page" (from 1, pageSize items, 20 as the app's screens expect).
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.File
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TreeSet

class RadioApi(private val server: StandInServer, dataFile: File) {
    private val seed: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val pageSize = seed.int("pageSize", 20)
    private val items: List<JsonObject> = expand(seed.getAsJsonArray("items"))
    private val byId: Map<Int, JsonObject> = items.associateBy { it.int("id") }
    private val lanes: Map<Int, JsonObject> = objects(seed.getAsJsonArray("lanes")).associateBy { it.int("id") }
    private val level1: List<JsonObject> = objects(seed.getAsJsonArray("navigation"))
    private val level2: Map<Int, JsonObject> =
        level1.flatMap { objects(it.getAsJsonArray("children")) }.associateBy { it.int("id") }
    private val columns: Map<Int, JsonObject> = objects(seed.getAsJsonArray("columns")).associateBy { it.int("id") }
    private val games: List<JsonObject> = expand(seed.getAsJsonArray("games"))
    private val tasks: List<JsonObject> = objects(seed.getAsJsonArray("tasks"))

    // ---- state: what users did since start ----
    private class Record(val name: String, val points: Int, val time: Long)
    private class Comment(val id: Int, val newsId: Int, val nickName: String, val icon: String, val content: String, val time: Long, var ding: Int = 0)
    private inner class User(val id: String) {
        val favorites = LinkedHashMap<Int, Int>()          // favoriteId -> item id
        val dinged = HashSet<Int>()                         // comment ids
        val checkIns = TreeSet<String>()                    // yyyyMMdd
        val ledger = ArrayList<Record>()                    // points earned (+) and spent (-)
        val bought = HashSet<Int>()                         // item ids
        val taskProgress = HashMap<String, Int>()           // "yyyyMMdd:taskId" -> progress
        val history = LinkedHashMap<Int, Long>()            // item id -> last time
        val uploaded = HashMap<Int, JsonObject>()           // history items the client sent that the seed lacks
        fun favoriteIdOf(itemId: Int) = favorites.entries.firstOrNull { it.value == itemId }?.key ?: 0
        val points get() = ledger.sumOf { it.points }
    }

    private val users = HashMap<String, User>()
    private val likes = HashMap<Int, Int>()
    private val watching = HashMap<Int, Int>()
    private val counters = HashMap<Int, HashMap<Int, Int>>()   // report type -> item id -> count
    private val playTotals = HashMap<Pair<String?, Int>, Int>()   // (user id, null signed out; item id) -> latest total
    private val gameOpens = HashMap<Int, Int>()
    private val comments = ArrayList<Comment>()
    private var nextFavoriteId = 1
    private var nextCommentId = 1

    init {
        for (c in objects(seed.getAsJsonArray("comments"))) {
            comments += Comment(nextCommentId++, c.int("newsId"), c.str("nickName"), "", c.str("content"), now() - c.int("ago") * HOUR)
        }
    }

    fun install() = with(server) {
        route("app/start") { r ->
            val w = r.int("width") ?: 1080
            val h = r.int("height") ?: 1920
            val splash = seed.getAsJsonObject("splash").deepCopy()
            if (!splash.has("pic")) splash.addProperty("pic", "${r.base}img/splash_${w}x$h.png")
            ok(splash)
        }
        route("app/getDate") { r ->
            val format = r.str("format") ?: "yyyyMMdd"
            try {
                ok(mapOf("time" to SimpleDateFormat(format, Locale.ENGLISH).format(Date())))
            } catch (e: IllegalArgumentException) {
                fail("Bad date format: $format")
            }
        }
        route("app/getTheme") { ok(mapOf("theme" to seed.str("theme"))) }

        route("navi/naviList") { r ->
            val list = when (r.int("level")) {
                1 -> level1
                2 -> level1.firstOrNull { it.int("id") == r.int("id") }?.let { objects(it.getAsJsonArray("children")) }
                else -> null
            } ?: return@route fail("No navigation for level ${r.str("level")}, id ${r.str("id")}")
            ok(list.map { mapOf("name" to it.str("name"), "id" to it.int("id"), "type" to it.int("type")) })
        }
        route("navi/naviLaneList") { r ->
            val category = level2[r.int("id")]?.takeIf { it.has("lanes") }
                ?: return@route fail("No lane page with id ${r.str("id")}")
            val user = userOrNull(r)
            ok(category.getAsJsonArray("lanes").mapNotNull { lanes[it.asInt] }.map { laneView(it, user, r.base) })
        }
        route("navi/naviDetailList") { r ->
            val category = level2[r.int("id")]?.takeIf { it.has("feed") }
                ?: return@route fail("No news list with id ${r.str("id")}")
            val user = userOrNull(r)
            val top = category.getAsJsonArray("top")?.mapNotNull { byId[it.asInt] } ?: emptyList()
            val feed = feedOf(category).filter { it !in top }
            val page = page(r)
            ok(mapOf(
                "top" to (if (page == 1) top else emptyList()).map { view(it, user, r.base) },
                "data" to paged(feed, page).map { view(it, user, r.base) }
            ))
        }

        route("detail/detailInfo") { r ->
            val item = byId[r.int("id")] ?: return@route fail("No item with id ${r.str("id")}")
            val user = userOrNull(r)
            val v = view(item, user, r.base)
            val id = item.int("id")
            val type = item.int("type")
            val related = byDate(items.filter { it.str("category") == item.str("category") && it.int("id") != id })
                .take(seed.int("relatedCount", 4))
            ok(mapOf(
                "id" to id,
                "title" to item.str("title"),
                "content" to (item.str("content").ifEmpty { "<p>${item.str("title")}</p><p>${item.str("info")}</p>" }),
                "pic" to v.str("pic"),
                "author" to item.str("author"),
                "source" to item.str("source"),
                "category" to item.str("category"),
                "categoryId" to (level2.values.firstOrNull { c -> feedNames(c).contains(item.str("category")) }?.int("id") ?: 0),
                "audioUrl" to item.str("audioUrl").ifEmpty { if (type == 8) item.str("url") else "" },
                "videoUrl" to item.str("videoUrl"),
                "favorite" to v.int("favorite"),
                "favoriteId" to v.int("favoriteId"),
                "related" to related.map { view(it, user, r.base) }
            ))
        }
        route("detail/detailList") { r ->
            val id = r.int("id")
            val user = userOrNull(r)
            val album = byId[id]?.takeIf { it.int("type") == 4 }
            val lane = lanes[id]
            val list: List<JsonObject>
            val head: JsonObject
            if (album != null) {
                list = episodes(album)
                head = view(album, user, r.base, nested = false)
            } else if (lane != null) {
                list = lane.getAsJsonArray("items").mapNotNull { byId[it.asInt] }
                head = JsonObject().apply { addProperty("title", lane.str("title")) }
            } else {
                return@route fail("No album or lane with id ${r.str("id")}")
            }
            ok(mapOf(
                "title" to head.str("title"),
                "pic" to head.str("pic"),
                "content" to head.str("info"),
                "isPays" to head.int("isPays"),
                "integral" to head.int("integral"),
                "data" to paged(list, page(r)).map { view(it, user, r.base) }
            ))
        }
        route("detail/search") { r ->
            val keyword = (r.str("keyword") ?: "").trim()
            if (keyword.isEmpty()) return@route ok(emptyList<Any>(), "Enter a keyword")
            val user = userOrNull(r)
            ok(paged(byDate(items.filter { it.str("title").contains(keyword, ignoreCase = true) }), page(r))
                .map { view(it, user, r.base) })
        }
        route("detail/searchTag") { r ->
            val tagId = r.int("tagId")
            val user = userOrNull(r)
            val tagged = items.filter { item ->
                item.str("tags").split(',').any { it.substringAfterLast('_', "").toIntOrNull() == tagId }
            }
            ok(paged(byDate(tagged), page(r)).map { view(it, user, r.base) })
        }
        route("detail/praise") { r ->
            val id = r.int("id") ?: return@route fail("No id")
            val op = r.int("opType") ?: 0
            val user = userOrNull(r)
            when (val type = r.int("type") ?: 0) {
                0 -> {
                    val count = likes[id] ?: 0
                    likes[id] = if (op == 0) count + 1 else maxOf(0, count - 1)
                    ok(null, if (op == 0) "Liked (${likes[id] ?: 0})" else "Unliked (${likes[id] ?: 0})")
                }
                1 -> {
                    watching[id] = maxOf(0, (watching[id] ?: 0) + if (op == 0) 1 else -1)
                    ok(null, "Watching: ${watching[id]}")
                }
                else -> {
                    val byItem = counters.getOrPut(type) { HashMap() }
                    byItem[id] = (byItem[id] ?: 0) + 1
                    if (type == 2 && user != null && byId.containsKey(id)) user.history[id] = now()
                    ok(null, "Counted (${byItem[id]})")
                }
            }
        }
        route("detail/praiseNum") { r ->
            val id = r.int("newsId") ?: return@route fail("No newsId")
            val count = when (val type = r.int("type") ?: 0) {
                0 -> likes[id]
                1 -> watching[id]
                else -> counters[type]?.get(id)
            } ?: 0
            ok(mapOf("count" to count))
        }
        route("detail/synTime") { r ->
            val id = r.int("id") ?: return@route fail("No id")
            val time = r.int("time") ?: 0
            // The app sends a running total, more than once: the latest (highest) one counts.
            val user = userOrNull(r)
            val key = user?.id to id
            playTotals[key] = maxOf(playTotals[key] ?: 0, time)
            if (user != null && byId.containsKey(id)) user.history[id] = now()
            ok(null, "Play time of $id: ${playTotals[key]}")
        }

        route("liveProgram/liveProgramList") { r ->
            ok(channels().map {
                mapOf("id" to it.int("id"), "title" to it.str("title"), "content" to it.str("info"),
                    "pic" to "${r.base}img/${it.int("id")}.png", "mediaUrl" to it.str("url"))
            })
        }
        route("liveProgram/liveProgram") { r ->
            val channel = byId[r.int("id")]?.takeIf { it.int("type") == 8 }
                ?: return@route fail("No live channel with id ${r.str("id")}")
            val day = if (r.str("date").isNullOrEmpty()) LocalDate.now()
            else runCatching { LocalDate.parse(r.str("date"), DateTimeFormatter.BASIC_ISO_DATE) }.getOrNull()
                ?: return@route fail("Bad date: ${r.str("date")} (yyyyMMdd)")
            ok(slots(channel, day).map { s ->
                val column = columns[s.columnId]
                mapOf("title" to column.str("title"), "id" to s.columnId, "pic" to "${r.base}img/column${s.columnId}.png",
                    "content" to column.str("content"), "mediaUrl" to channel.str("url"),
                    "time" to showTime(s.start), "columnId" to s.columnId, "endTime" to showTime(s.end))
            })
        }
        route("liveProgram/liveSectionList") { r ->
            val column = columns[r.int("id")] ?: return@route fail("No column with id ${r.str("id")}")
            val columnId = column.int("id")
            val now = ZonedDateTime.now()
            // Past broadcasts of this column in the last 30 days, newest first.
            val past = (0L until 30L).flatMap { d ->
                val day = now.toLocalDate().minusDays(d)
                channels().flatMapIndexed { ci, ch ->
                    slots(ch, day).withIndex().filter { it.value.columnId == columnId && !it.value.end.isAfter(now) }
                        .map { (si, s) -> Triple(columnId * 1_000_000 + (day.toEpochDay() % 10000).toInt() * 100 + ci * 10 + si, s, ch) }
                }
            }.sortedByDescending { it.second.start }
            ok(mapOf(
                "title" to column.str("title"), "content" to column.str("content"), "id" to columnId,
                "pic" to "${r.base}img/column$columnId.png",
                "data" to paged(past, page(r)).map { (id, s, ch) ->
                    mapOf("id" to id, "title" to "${column.str("title")} (${ch.str("title")}) ${s.start.format(DAY_TITLE)}",
                        "content" to column.str("content"), "pic" to "${r.base}img/column$columnId.png",
                        "mediaUrl" to column.str("mediaUrl"), "time" to showTime(s.start))
                }
            ))
        }

        route("comment/commentList") { r ->
            val newsId = r.int("id") ?: return@route fail("No id")
            ok(paged(comments.filter { it.newsId == newsId }.sortedByDescending { it.time }, page(r)).map {
                mapOf("dingNum" to it.ding, "id" to it.id, "commentId" to it.id, "newsId" to it.newsId,
                    "content" to it.content, "nickName" to it.nickName, "time" to stamp(it.time), "userIcon" to it.icon)
            })
        }
        route("comment/addComment") { r ->
            withUser(r) { user ->
                val newsId = r.int("id")
                val content = (r.str("content") ?: "").trim()
                when {
                    newsId == null || !byId.containsKey(newsId) -> fail("No item with id ${r.str("id")}")
                    content.isEmpty() -> fail("The comment is empty")
                    else -> {
                        comments += Comment(nextCommentId++, newsId, server.nickNames[user.id] ?: user.id,
                            server.avatars[user.id] ?: "", content, now())
                        ok(null, "Comment posted (${comments.count { it.newsId == newsId }} on this item)")
                    }
                }
            }
        }
        route("comment/addDing") { r ->
            withUser(r) { user ->
                val comment = comments.firstOrNull { it.id == r.int("commentId") && it.newsId == r.int("newsId") }
                when {
                    comment == null -> fail("No such comment")
                    !user.dinged.add(comment.id) -> fail("You already liked this comment")
                    else -> {
                        comment.ding++
                        ok(null, "Liked (${comment.ding})")
                    }
                }
            }
        }

        route("favorite/favorite") { r ->
            withUser(r) { user ->
                val id = r.int("id") ?: return@withUser fail("No id")
                if (r.int("type") == 1) {
                    if (!byId.containsKey(id)) return@withUser fail("No item with id $id")
                    val had = user.favoriteIdOf(id)
                    val favoriteId = if (had > 0) had else nextFavoriteId++.also { user.favorites[it] = id }
                    ok(mapOf("id" to favoriteId, "favoriteId" to favoriteId), if (had > 0) "Already in favorites" else "Added to favorites")
                } else {
                    if (user.favorites.remove(id) == null) fail("No favorite with id $id")
                    else ok(mapOf("id" to id, "favoriteId" to id), "Removed from favorites")
                }
            }
        }
        route("favorite/favoriteList") { r ->
            withUser(r) { user ->
                val kind = r.int("type")   // 1 audio, 2 video, absent = all
                val list = user.favorites.values.reversed().mapNotNull { byId[it] }
                    .filter { kind == null || kindOf(it) == kind }
                ok(paged(list, page(r)).map { view(it, user, r.base) })
            }
        }
        route("favorite/favoriteNum") { r ->
            withUser(r) { user ->
                val kinds = user.favorites.values.mapNotNull { byId[it] }.map { kindOf(it) }
                ok(mapOf("audioNums" to kinds.count { it == 1 }, "videoNums" to kinds.count { it == 2 }))
            }
        }

        route("history/historyList") { r ->
            withUser(r) { user ->
                ok(user.history.entries.sortedByDescending { it.value }.mapNotNull { (id, time) ->
                    (byId[id]?.let { view(it, user, r.base) } ?: user.uploaded[id])?.apply { addProperty("lastModified", time) }
                })
            }
        }
        route("history/updateHistory") { r ->
            // The body is the client's HistoryRequest: the envelope with data.items (ContentItems).
            val list = r.data.get("items")?.takeIf { it.isJsonArray }?.asJsonArray
                ?: return@route fail("No history items (data.items) in the body")
            val user = userOrNull(r) ?: return@route fail(SIGN_IN)
            var saved = 0
            for (e in list) {
                val o = e.takeIf { it.isJsonObject }?.asJsonObject ?: continue
                val id = o.int("id").takeIf { it != 0 } ?: continue
                if (!byId.containsKey(id)) user.uploaded[id] = o.deepCopy()
                user.history[id] = o.str("lastModified").toLongOrNull()?.takeIf { it > 0 } ?: now()
                saved++
            }
            ok(null, "$saved history items saved")
        }

        route("pushMsg/msgList") { r ->
            val spec = seed.getAsJsonObject("notifications")
            val from = spec.getAsJsonArray("from").map { it.asString }
            val list = byDate(items.filter { it.str("category") in from }).take(spec.int("count", 20))
            val user = userOrNull(r)
            ok(paged(list, page(r)).map { view(it, user, r.base) })
        }

        route("task/taskList") { r ->
            val user = userOrNull(r)
            val today = today()
            ok(tasks.map { t ->
                val progress = user?.taskProgress?.get("$today:${t.int("taskId")}") ?: 0
                mapOf("taskId" to t.int("taskId"), "integral" to t.int("integral"),
                    "status" to if (progress >= t.int("max")) 1 else 0,
                    "taskName" to t.str("taskName"), "taskInfo" to t.str("taskInfo"),
                    "progress" to "$progress/${t.int("max")}")
            })
        }
        route("task/submitTask") { r ->
            withUser(r) { user ->
                val task = tasks.firstOrNull { it.int("taskId") == r.int("taskId") }
                    ?: return@withUser fail("No task with id ${r.str("taskId")}")
                val today = today()
                val key = "$today:${task.int("taskId")}"
                val max = task.int("max")
                val current = user.taskProgress[key] ?: 0
                if (current >= max) return@withUser ok(mapOf("integral" to 0), "${task.str("taskName")} is already done today")
                val next = minOf(max, maxOf(current, r.int("progress") ?: 0))
                user.taskProgress[key] = next
                if (task.int("taskId") == 1) user.checkIns += today
                if (next < max) return@withUser ok(mapOf("integral" to 0), "${task.str("taskName")}: $next/$max")
                user.ledger += Record(task.str("taskName"), task.int("integral"), now())
                ok(mapOf("integral" to task.int("integral")), "${task.str("taskName")} done: +${task.int("integral")} points")
            }
        }

        route("app/singIn") { r ->
            withUser(r) { user ->
                if (user.checkIns.add(today())) ok(null, "Checked in (${streak(user)} days in a row)")
                else fail("You have already checked in today")
            }
        }
        route("app/singHistory") { r ->
            withUser(r) { user ->
                val month = r.str("date")?.takeIf { it.length == 6 && it.all(Char::isDigit) }
                    ?: return@withUser fail("Bad month: ${r.str("date")} (yyyyMM)")
                ok(mapOf("signedDay" to streak(user), "days" to user.checkIns.filter { it.startsWith(month) }))
            }
        }

        route("integral/integral") { r -> withUser(r) { user -> ok(mapOf("integral" to user.points)) } }
        route("integral/integralList") { r ->
            withUser(r) { user ->
                val list = user.ledger.reversed().filter {
                    when (r.int("type")) { 1 -> it.points > 0; 2 -> it.points < 0; else -> true }
                }
                ok(paged(list, page(r)).map {
                    mapOf("taskName" to it.name, "integral" to (if (it.points > 0) "+" else "") + it.points, "time" to stamp(it.time))
                })
            }
        }
        route("integral/checkDetail") { r ->
            val item = byId[r.int("id")] ?: return@route fail("No item with id ${r.str("id")}")
            val user = userOrNull(r)
            val open = item.int("isPays") != 1 || user?.bought?.contains(item.int("id")) == true
            ok(mapOf("detailStatus" to if (open) 1 else 0))
        }
        route("integral/integralConsume") { r ->
            withUser(r) { user ->
                val item = byId[r.int("itemId")]
                val price = item?.int("integral") ?: 0
                when {
                    item == null -> payFail("No item with id ${r.str("itemId")}")
                    item.int("isPays") != 1 -> payFail("${item.str("title")} is free")
                    item.int("id") in user.bought -> ok(mapOf("payStatus" to 1, "payInfo" to "You already own ${item.str("title")}"))
                    user.points < price -> payFail("Not enough points: ${item.str("title")} costs $price, you have ${user.points}")
                    else -> {
                        user.ledger += Record("Bought ${item.str("title")}", -price, now())
                        user.bought += item.int("id")
                        ok(mapOf("payStatus" to 1, "payInfo" to "Bought ${item.str("title")} for $price points, ${user.points} left"))
                    }
                }
            }
        }

        route("game/list") { r ->
            ok(paged(games, page(r)).map {
                mapOf("id" to it.int("id"), "title" to it.str("title"), "pic" to "${r.base}img/game${it.int("id")}.png", "url" to it.str("url"))
            })
        }
        route("game/active") { r ->
            val game = games.firstOrNull { it.int("id") == r.int("id") } ?: return@route fail("No game with id ${r.str("id")}")
            gameOpens[game.int("id")] = (gameOpens[game.int("id")] ?: 0) + 1
            ok(null, "${game.str("title")} opened ${gameOpens[game.int("id")]} times")
        }
    }

    // ---- helpers ----
    private fun ok(data: Any?, message: String = "success") = linkedMapOf("status" to 1, "message" to message, "data" to data)
    private fun fail(message: String) = linkedMapOf("status" to 0, "message" to message, "data" to null)
    private fun payFail(info: String) = linkedMapOf("status" to 0, "message" to info, "data" to mapOf("payStatus" to 0, "payInfo" to info))

    private fun user(id: String) = users.getOrPut(id) {
        User(id).apply { ledger += Record("Welcome bonus", seed.int("welcomePoints"), now()) }
    }

    private fun userOrNull(r: Request) = server.userOf(r.session)?.let { user(it) }

    private fun withUser(r: Request, block: (User) -> Any?): Any? =
        server.userOf(r.session)?.let { block(user(it)) } ?: fail(SIGN_IN)

    private fun page(r: Request) = maxOf(1, r.int("page") ?: 1)

    private fun <T> paged(list: List<T>, page: Int): List<T> {
        val from = (page - 1) * pageSize
        return if (from >= list.size) emptyList() else list.subList(from, minOf(list.size, from + pageSize))
    }

    private fun byDate(list: List<JsonObject>) = list.sortedWith(compareBy({ it.int("ago") }, { it.int("id") }))

    private fun feedNames(category: JsonObject) = category.getAsJsonArray("feed")?.map { it.asString } ?: emptyList()

    private fun feedOf(category: JsonObject) = byDate(items.filter { it.str("category") in feedNames(category) })

    private fun episodes(album: JsonObject) = byDate(items.filter { it.str("category") == album.str("episodesOf") })

    private fun channels() = items.filter { it.int("type") == 8 }

    /** 2 video (types 1, 6, 7 or a video URL), 1 audio (the rest that plays: albums, channels, audio URL), 0 other. */
    private fun kindOf(item: JsonObject) = when {
        item.int("type") in setOf(1, 6, 7) || item.str("videoUrl").isNotEmpty() -> 2
        item.int("type") in setOf(4, 8) || item.str("audioUrl").isNotEmpty() -> 1
        else -> 0
    }

    private val internalKeys = setOf("ago", "startIn", "episodesOf", "schedule")

    /** An item as the client's ContentItem, with the date, favorite and like count computed now. */
    private fun view(item: JsonObject, user: User?, base: String, nested: Boolean = true): JsonObject {
        val o = JsonObject()
        for ((k, v) in item.entrySet()) {
            if (k in internalKeys) continue
            o.add(k, if (v.isJsonPrimitive && v.asJsonPrimitive.isString) JsonPrimitive(v.asString.replace("{base}", base)) else v)
        }
        val id = item.int("id")
        if (!o.has("pic")) o.addProperty("pic", "${base}img/$id.png")
        o.addProperty("date", stamp(now() - item.int("ago") * HOUR))
        if (item.has("startIn")) o.addProperty("startTime", stamp(now() + item.int("startIn") * MINUTE))
        val favoriteId = user?.favoriteIdOf(id) ?: 0
        o.addProperty("favorite", if (favoriteId > 0) 1 else 0)
        o.addProperty("favoriteId", favoriteId)
        o.addProperty("praiseNums", likes[id] ?: 0)
        if (nested && item.int("type") == 4) {
            o.add("data", JsonArray().apply { episodes(item).take(8).forEach { add(view(it, user, base, false)) } })
        }
        return o
    }

    private fun laneView(lane: JsonObject, user: User?, base: String) = JsonObject().apply {
        addProperty("showTitle", 1)
        for ((k, v) in lane.entrySet()) if (k != "items") add(k, v)
        add("data", JsonArray().apply { lane.getAsJsonArray("items").mapNotNull { byId[it.asInt] }.forEach { add(view(it, user, base)) } })
    }

    private class Slot(val columnId: Int, val start: ZonedDateTime, val end: ZonedDateTime)

    /** A channel's programmes on [day], at the seed's clock times in this machine's zone. */
    private fun slots(channel: JsonObject, day: LocalDate): List<Slot> {
        val zone = ZoneId.systemDefault()
        val rows = channel.getAsJsonArray("schedule").map { it.asJsonArray }
        val starts = rows.map { day.atTime(LocalTime.parse(it[0].asString)).atZone(zone) }
        return rows.indices.map { i ->
            Slot(rows[i][1].asInt, starts[i], starts.getOrNull(i + 1) ?: day.plusDays(1).atStartOfDay(zone))
        }
    }

    /** Schedule times are written in the zone the app parses them in (LiveProgramFragment). */
    private fun showTime(t: ZonedDateTime) = t.withZoneSameInstant(SHOW_ZONE).format(SCHEDULE_TIME)

    private fun today() = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Date())

    /** Days in a row checked in, up to today (or yesterday when today isn't checked in yet). */
    private fun streak(user: User): Int {
        var day = LocalDate.now()
        if (!user.checkIns.contains(day.format(DateTimeFormatter.BASIC_ISO_DATE))) day = day.minusDays(1)
        var n = 0
        while (user.checkIns.contains(day.format(DateTimeFormatter.BASIC_ISO_DATE))) { n++; day = day.minusDays(1) }
        return n
    }

    /** The seed's entries; one with "titles" stands for one entry per title (ids from firstId). */
    private fun expand(array: JsonArray?): List<JsonObject> = objects(array).flatMap { o ->
        val titles = o.getAsJsonArray("titles") ?: return@flatMap listOf(fill(o.deepCopy().apply { if (!has("ago")) addProperty("ago", 1) }))
        titles.mapIndexed { i, t ->
            val e = JsonObject()
            for ((k, v) in o.entrySet()) if (k !in setOf("titles", "firstId", "every")) e.add(k, v.deepCopy())
            e.addProperty("id", o.int("firstId") + i)
            e.addProperty("title", t.asString)
            e.addProperty("ago", o.int("ago", 1) + i * o.int("every", 2))
            fill(e)
        }
    }

    /** Puts the entry's own id and title into its "{id}" and "{title}" placeholders. */
    private fun fill(o: JsonObject): JsonObject {
        for ((k, v) in o.entrySet().toList()) {
            if (v.isJsonPrimitive && v.asJsonPrimitive.isString) {
                o.addProperty(k, v.asString.replace("{id}", o.int("id").toString()).replace("{title}", o.str("title")))
            }
        }
        return o
    }

    private fun objects(array: JsonArray?): List<JsonObject> = array?.map { it.asJsonObject } ?: emptyList()

    private fun JsonObject?.str(key: String): String =
        this?.get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    private fun JsonObject?.int(key: String, default: Int = 0): Int =
        this?.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.toIntOrNull() ?: default

    private fun now() = System.currentTimeMillis()

    private fun stamp(millis: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date(millis))

    companion object {
        private const val SIGN_IN = "Please sign in first"
        private const val HOUR = 3_600_000L
        private const val MINUTE = 60_000L
        /** LiveProgramFragment reads schedule times in this zone. */
        private val SHOW_ZONE: ZoneId = ZoneId.of("Asia/Shanghai")
        private val SCHEDULE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        private val DAY_TITLE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)
    }
}
