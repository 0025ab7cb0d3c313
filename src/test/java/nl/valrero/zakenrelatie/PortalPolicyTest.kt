/*
 * Checks PortalPolicy's link, redirect, update and download rules with JUnit assertions. Each
 * list-driven case passes the input as the failure message, so a failing entry names itself. The
 * site value, cut from START_URL, is the base from which most hostile variants are built.
 */
package nl.valrero.zakenrelatie

import nl.valrero.zakenrelatie.PortalPolicy.START_URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PortalPolicyTest {
    /**
     * Everything before the first "/?" in START_URL; drop(8) below removes its first eight
     * characters to reach the bare host.
     */
    private val site = START_URL.substringBefore("/?")

    @Test fun trustsOnlyThePortalOrigin() {
        assertTrue(PortalPolicy.trusted(START_URL))
        // Host case and the explicit port 443 must not change trust.
        assertTrue(PortalPolicy.trusted(site.uppercase() + ":443/x"))
        // Refused cases are null, blank, another port, user info, a www subdomain, a suffix
        // domain, plain http and a space in the path.
        listOf(null, " ", "$site:8443/", "https://u@${site.drop(8)}/",
            "https://www.${site.drop(8)}/", "$site.evil.nl/", site.replace("https", "http"), "$site/a b")
            .forEach { assertFalse(it, PortalPolicy.trusted(it)) }
    }

    @Test fun handsOnlyKnownSchemesToOtherApps() {
        listOf("http://example.com/a", "tel:0201234567", "geo:52.3,4.9", "mailto:a@b.nl")
            .forEach { assertTrue(it, PortalPolicy.externalAllowed(it)) }
        listOf("https://u@example.com/", "http:///x", "javascript:alert(1)", "tel:")
            .forEach { assertFalse(it, PortalPolicy.externalAllowed(it)) }
    }

    @Test fun resolvesRedirectsOnlyToTrustedUrls() {
        assertEquals("$site/login?x=1", PortalPolicy.redirect(START_URL, "/login?x=1"))
        // A scheme-relative location points at another host, so it must resolve to null.
        assertNull(PortalPolicy.redirect(START_URL, "//evil.nl/"))
        assertNull(PortalPolicy.redirect(START_URL, "a b"))
    }

    @Test fun acceptsOnlyTheVersionedAppUpdate() {
        val apk = "https://business.sani-easy.nl/Sani-Easy-Business-1.2.3.apk"
        assertTrue(PortalPolicy.publicApk(apk))
        assertTrue(PortalPolicy.publicApk("https://ZAKENRELATIE.sani-easy.nl/Sani-Easy-Zakenrelatie-4.apk"))
        // Any query, fragment, subfolder, missing subdomain, http, unversioned name or other port
        // makes the update link fail.
        listOf("$apk?v=1", "$apk#x", apk.replace(".nl/", ".nl/dl/"), apk.replace("business.", ""),
            apk.replace("https", "http"), apk.replace("1.2.3", "x"), apk.replace(".nl/", ".nl:8443/"))
            .forEach { assertFalse(it, PortalPolicy.publicApk(it)) }
    }

    @Test fun cleansFileNames() {
        assertEquals("Factuur 2024_01.pdf", PortalPolicy.fileName("../docs/Factuur 2024:01.pdf"))
        assertEquals("a.pdf", PortalPolicy.fileName("C:\\x\\ a.pdf."))
        // Overlong names are cut to exactly 150 characters.
        assertEquals(150, PortalPolicy.fileName("a".repeat(200)).length)
        // A name that cleans to nothing falls back to this default.
        assertEquals("sani-easy-bestand", PortalPolicy.fileName(" .. "))
    }

    @Test fun keepsOnlyListedDocumentTypes() {
        // Parameters after ";" are dropped and case is ignored.
        assertEquals("application/pdf", PortalPolicy.documentMime("Application/PDF; charset=x"))
        assertNull(PortalPolicy.documentMime("text/html"))
    }
}
