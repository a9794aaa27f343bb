// A stand-in for the maker's account service (the com.china.userplatform sign-in service), for the
// tests and the local start; not the real service. Accounts, sessions and verification codes live
// in memory only.
//
// Each call of UserServices is a form POST to userapi/<call> with the fields appID, param and
// companyid; param is the request bean's JSON in Base64 (util.CryptoUtil). Every reply is JSON
// with its non-ASCII characters as \uXXXX escapes (util.UnicodeUtil), in Base64: {"code":"0", ...}
// on success, else a code other than "0" and a message saying why.
// The avatar upload userapi/appModefyUserInfoServlet is multipart (headiconURL, param, appID,
// companyid) and answers the same way.
//
// Sessions go into server.sessions (session -> user id), so a signed-in session is also a user of
// the radio API; nicknames and avatars go into server.nickNames / server.avatars.
// A test reads the codes sent out through server.account.codes (email or phone -> code).
package standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class AccountService(private val server: StandInServer) {

    class Account(val id: String, var email: String, var phone: String, var password: String, var nickname: String) {
        var avatar = ""
        var avatarImage: ByteArray? = null

        /** third-party kind (e.g. "facebook") -> that network's user id */
        val thirdParty = LinkedHashMap<String, String>()
    }

    /** user id -> account */
    val accounts: MutableMap<String, Account> = ConcurrentHashMap()

    /** email or phone (emails in lower case) -> the last verification code sent there */
    val codes: MutableMap<String, String> = ConcurrentHashMap()

    private var lastId = 10000

    init {
        call("signUp") { p ->
            val email = p.str("email").lowercase()
            val phone = p.str("phone")
            val password = p.str("password")
            when {
                password.isEmpty() -> fail("Please enter a password")
                email.isEmpty() && phone.isEmpty() -> fail("Please enter an email or phone number")
                email.isNotEmpty() && byEmail(email) != null -> fail("This email is already registered")
                phone.isNotEmpty() && byPhone(phone) != null -> fail("This phone number is already registered")
                phone.isNotEmpty() && !takeCode(phone, p.str("pin")) -> fail("Wrong verification code")
                else -> {
                    val account = create(email, phone, password, email.ifEmpty { phone })
                    ok("data" to signIn(account))
                }
            }
        }
        call("signIn") { p ->
            val email = p.str("email").lowercase()
            val account = if (email.isNotEmpty()) byEmail(email) else byPhone(p.str("phone"))
            if (account == null || account.password.isEmpty() || account.password != p.str("password")) {
                fail("Wrong account or password")
            } else {
                login(account)
            }
        }
        call("smsSignIn") { p ->
            val phone = p.str("phone")
            if (phone.isEmpty() || !takeCode(phone, p.str("verifyCode"))) {
                fail("Wrong verification code")
            } else {
                login(byPhone(phone) ?: create("", phone, "", phone))
            }
        }
        call("signInViaSocialNetwork") { p ->
            val from = p.str("from")
            val uuid = p.str("uuid")
            if (from.isEmpty() || uuid.isEmpty()) {
                fail("Missing account id")
            } else {
                val account = accounts.values.firstOrNull { it.thirdParty[from] == uuid }
                    ?: create("", "", "", p.str("nickname")).also {
                        it.thirdParty[from] = uuid
                        it.avatar = p.str("avatar")
                        server.avatars[it.id] = it.avatar
                    }
                login(account)
            }
        }
        call("verifySession") { p -> withAccount(p) { ok() } }
        call("getUserInfo") { p ->
            withAccount(p) { account ->
                ok("data" to linkedMapOf(
                    "userId" to account.id, "token" to p.str("session"), "email" to account.email,
                    "phone" to account.phone, "nickname" to account.nickname, "avatar" to account.avatar
                ))
            }
        }
        call("logout") { p ->
            withAccount(p) {
                server.sessions.remove(p.str("session"))
                ok()
            }
        }
        call("deleteAccount") { p ->
            withAccount(p) { account ->
                accounts.remove(account.id)
                server.sessions.values.removeAll { it == account.id }
                server.nickNames.remove(account.id)
                server.avatars.remove(account.id)
                ok()
            }
        }
        call("modifyNickname") { p ->
            withAccount(p) { account ->
                val raw = p.str("nickname")
                val nickname = if (p.str("encoding") == "unicode") unescape(raw) else raw
                if (nickname.isEmpty()) {
                    fail("Please enter a nickname")
                } else {
                    account.nickname = nickname
                    server.nickNames[account.id] = nickname
                    ok()
                }
            }
        }
        call("modifyPassword") { p ->
            withAccount(p) { account ->
                when {
                    p.str("newPassword").isEmpty() -> fail("Please enter a new password")
                    account.password.isNotEmpty() && account.password != p.str("oldPassword") -> fail("The old password is wrong")
                    else -> {
                        account.password = p.str("newPassword")
                        ok()
                    }
                }
            }
        }
        call("sendPINSms") { p ->
            val byEmail = p.str("way") == "email"
            val target = if (byEmail) p.str("email").lowercase() else p.str("phone")
            val account = if (byEmail) byEmail(target) else byPhone(target)
            when {
                target.isEmpty() -> fail("Please enter an email or phone number")
                p.str("pinType") == "retrievePassword" && account == null -> fail("No account uses $target")
                else -> {
                    sendCode(target)
                    ok()
                }
            }
        }
        call("retrievePasswordViaEmail") { p ->
            val email = p.str("email").lowercase()
            if (byEmail(email) == null) {
                fail("No account uses $email")
            } else {
                sendCode(email)
                ok()
            }
        }
        call("modifyPasswordViaEmailVerifyCode") { p ->
            val email = p.str("email").lowercase()
            resetPassword(byEmail(email), email, p.str("verifyCode"), p.str("newPassword"))
        }
        call("retrievePasswordViaMobilePhone") { p ->
            val phone = p.str("phone")
            resetPassword(byPhone(phone), phone, p.str("pin"), p.str("newPassword"))
        }
        call("bindThirdAccount") { p ->
            withAccount(p) { account ->
                val from = p.str("from")
                val uid = p.str("userId")
                val owner = accounts.values.firstOrNull { it.thirdParty[from] == uid }
                when {
                    from.isEmpty() || uid.isEmpty() -> fail("Missing account id")
                    owner != null && owner !== account -> fail("This $from account is bound to another user")
                    else -> {
                        account.thirdParty[from] = uid
                        ok()
                    }
                }
            }
        }
        call("unbindThird") { p ->
            withAccount(p) { account ->
                if (account.thirdParty.remove(p.str("from")) == null) fail("No ${p.str("from")} account is bound") else ok()
            }
        }
        call("checkThirdBind") { p ->
            withAccount(p) { account ->
                val types = p.str("types").split(',').filter { it.isNotEmpty() }
                ok("data" to types.associateWith { if (account.thirdParty.containsKey(it)) "1" else "0" })
            }
        }
        server.route("userapi/appModefyUserInfoServlet") { req ->
            val parts = multipart(req)
            val p = decode(parts["param"]?.let { String(it.second, Charsets.UTF_8) } ?: "")
            val image = parts["headiconURL"]
            reply(withAccount(p) { account ->
                if (image == null || image.second.isEmpty()) {
                    fail("No image")
                } else {
                    account.avatarImage = image.second
                    account.avatar = "${req.base}userapi/avatar/${account.id}?v=${System.currentTimeMillis()}"
                    server.avatars[account.id] = account.avatar
                    ok("data" to mapOf("avatar" to account.avatar))
                }
            })
        }
        server.route("userapi/avatar/*") { req ->
            val image = accounts[req.path.substringAfterLast('/')]?.avatarImage
            if (image == null) Raw(404, "text/plain", "No avatar".toByteArray()) else Raw(200, "image/jpeg", image)
        }
    }

    /** A UserServices call: decodes the param field, runs [handler], encodes its reply. */
    private fun call(name: String, handler: (JsonObject) -> Map<String, Any?>) {
        server.route("userapi/$name") { req -> reply(handler(decode(req.form["param"] ?: ""))) }
    }

    private fun decode(param: String): JsonObject =
        if (param.isEmpty()) JsonObject()
        else JsonParser.parseString(String(Base64.getDecoder().decode(param.trim()), Charsets.UTF_8)).asJsonObject

    private fun reply(body: Map<String, Any?>): Raw {
        val json = escape(server.gson.toJson(body))
        return Raw(200, "text/plain; charset=utf-8", Base64.getEncoder().encode(json.toByteArray(Charsets.UTF_8)))
    }

    private fun ok(vararg fields: Pair<String, Any?>) = linkedMapOf<String, Any?>("code" to "0", "message" to "success", *fields)

    private fun fail(message: String) = linkedMapOf<String, Any?>("code" to "1", "message" to message)

    private fun withAccount(p: JsonObject, block: (Account) -> Map<String, Any?>): Map<String, Any?> {
        val account = server.sessions[p.str("session")]?.let { accounts[it] }
        return if (account == null) fail("Please sign in again") else block(account)
    }

    private fun create(email: String, phone: String, password: String, nickname: String): Account {
        val account = synchronized(this) { Account((++lastId).toString(), email, phone, password, nickname) }
        accounts[account.id] = account
        server.nickNames[account.id] = nickname
        return account
    }

    /** A new session for the account, known to the radio API too. */
    private fun signIn(account: Account): String {
        val session = UUID.randomUUID().toString().replace("-", "")
        server.sessions[session] = account.id
        return session
    }

    private fun login(account: Account) =
        ok("token" to signIn(account), "userId" to account.id, "userName" to account.nickname)

    private fun byEmail(email: String) = if (email.isEmpty()) null else accounts.values.firstOrNull { it.email == email }

    private fun byPhone(phone: String) = if (phone.isEmpty()) null else accounts.values.firstOrNull { it.phone == phone }

    /** Issues a code for [target]; the log line stands in for the email or text message. */
    private fun sendCode(target: String) {
        codes[target] = (100000 + (Math.random() * 900000).toInt()).toString()
        println("Account service: verification code for $target is ${codes[target]}")
    }

    /** True if [code] is the one sent to [target]; a code serves once. */
    private fun takeCode(target: String, code: String): Boolean =
        code.isNotEmpty() && codes.remove(target, code)

    private fun resetPassword(account: Account?, target: String, code: String, newPassword: String) = when {
        account == null -> fail("No account uses $target")
        newPassword.isEmpty() -> fail("Please enter a new password")
        !takeCode(target, code) -> fail("Wrong verification code")
        else -> {
            account.password = newPassword
            ok()
        }
    }

    /** name -> (file name, content) of each part of a multipart/form-data body. */
    private fun multipart(req: Request): Map<String, Pair<String, ByteArray>> {
        val boundary = req.headers.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"') ?: ""
        if (boundary.isEmpty()) return emptyMap()
        // ISO-8859-1 keeps one char per byte, so the file bytes come back unchanged.
        val text = String(req.body, Charsets.ISO_8859_1)
        return text.split("--$boundary").mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            name to (fileName to content.toByteArray(Charsets.ISO_8859_1))
        }.toMap()
    }

    private fun JsonObject.str(key: String): String =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    /** Non-ASCII characters as \uXXXX escapes. */
    private fun escape(text: String) = buildString {
        for (c in text) if (c.code < 128) append(c) else append(String.format("\\u%04x", c.code))
    }

    private fun unescape(text: String) =
        Regex("\\\\u([0-9a-fA-F]{4})").replace(text) { it.groupValues[1].toInt(16).toChar().toString() }
}
