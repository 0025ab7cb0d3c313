/*
 * Classifies URLs for a portal app as in-app portal pages, openable external links or downloadable
 * APK files, and cleans file names and MIME types for saved downloads. Every URL check goes
 * through parsed first, so null, blank or unparsable input is rejected.
 */
package nl.valrero.zakenrelatie

import java.net.URI
import java.util.Locale

object PortalPolicy {
    const val START_URL = "https://sani-easy.nl/?sani_easy_rental_portal=business"
    const val MAX_DOWNLOAD_BYTES: Long = 50L * 1024L * 1024L
    // Rejects blank values and values containing control characters or backslashes before parsing.
    private fun parsed(value: String?): URI? = try {
        if (value.isNullOrBlank() || value.any { it.code < 32 || it == '\\' }) null else URI(value)
    } catch (_: Exception) { null }
    fun trusted(value: String?): Boolean {
        val uri = parsed(value) ?: return false
        return uri.scheme.equals("https", true) && uri.host.equals("sani-easy.nl", true) && uri.rawUserInfo == null && (uri.port == -1 || uri.port == 443)
    }
    fun externalAllowed(value: String?): Boolean {
        val uri = parsed(value) ?: return false
        // Non-web schemes only need a non-blank body, so tel:123 passes while tel: fails.
        return when (uri.scheme?.lowercase(Locale.ROOT)) {
            "http", "https" -> !uri.host.isNullOrBlank() && uri.rawUserInfo == null
            "geo", "google.navigation", "waze", "tel", "sms", "mailto" -> !uri.rawSchemeSpecificPart.isNullOrBlank()
            else -> false
        }
    }
    fun redirect(current: String, location: String): String? =
        try { URI(current).resolve(location).toString().takeIf(::trusted) } catch (_: Exception) { null }
    fun publicApk(value: String?): Boolean {
        val uri = parsed(value) ?: return false
        val knownHost = uri.host.equals("business.sani-easy.nl", true) ||
            uri.host.equals("zakenrelatie.sani-easy.nl", true)
        // The path must match exactly, so /Sani-Easy-Business-2.10.apk passes but
        // /Sani-Easy-Business-.apk fails.
        return uri.scheme.equals("https", true) &&
            knownHost &&
            uri.rawUserInfo == null &&
            (uri.port == -1 || uri.port == 443) &&
            uri.rawQuery == null &&
            uri.rawFragment == null &&
            Regex("/Sani-Easy-(?:Zakenrelatie|Business)-[0-9]+(?:\\.[0-9]+)*\\.apk").matches(uri.rawPath)
    }
    /**
     * Keeps the last path segment for either separator, so ../a?b.pdf becomes a_b.pdf.
     */
    fun fileName(proposed: String): String = proposed.substringAfterLast('/').substringAfterLast('\\')
        .replace(Regex("[^\\p{L}\\p{N}._ ()-]"), "_").trim(' ', '.').take(150).ifBlank { "sani-easy-bestand" }
    /**
     * Drops parameters and case, so Application/PDF; charset=x gives application/pdf; unlisted
     * types give null.
     */
    fun documentMime(mime: String): String? = mime.substringBefore(';').trim().lowercase(Locale.ROOT).takeIf { it in setOf("application/pdf", "text/csv", "application/csv", "application/zip", "application/octet-stream", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "image/jpeg", "image/png", "image/webp", "text/plain") }
}
