package nl.valrero.zakenrelatie

// An example caller, not a test: plays the portal app's part with values from the command line.
fun main(args: Array<String>) = println(when {
    args.size == 2 && args[0] == "link" -> when {
        PortalPolicy.trusted(args[1]) -> "open in the portal"
        PortalPolicy.publicApk(args[1]) -> "download the app update"
        PortalPolicy.externalAllowed(args[1]) -> "hand to another app"
        else -> "blocked"
    }
    args.size == 3 && args[0] == "redirect" -> PortalPolicy.redirect(args[1], args[2]) ?: "blocked"
    args.size == 3 && args[0] == "download" -> PortalPolicy.documentMime(args[2])?.let {
        "${PortalPolicy.fileName(args[1])} ($it, at most ${PortalPolicy.MAX_DOWNLOAD_BYTES} bytes)"
    } ?: "refused"
    else -> "${PortalPolicy.START_URL}\nusage: link URL | redirect CURRENT LOCATION | download NAME MIME"
})
