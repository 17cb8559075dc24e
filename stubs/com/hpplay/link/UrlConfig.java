/*
 * Stub (not the cast SDK): plain stand-in of com.hpplay.link.UrlConfig from the hpplay cast/mirror SDK, written from
 * the program's calls. The "TV" it casts to is a stand-in: nothing is encoded or sent.
 */
package com.hpplay.link;

/** Pages the SDK's screens open in the browser; a system property can point them elsewhere. */
public class UrlConfig {
    public static String getHelpUrl() {
        return System.getProperty("tvhelper.hpplay.helpurl", "https://example.com/hpplay/help.html");
    }

    public static String getGameUrl() {
        return System.getProperty("tvhelper.hpplay.gameurl", "https://example.com/hpplay/game.html");
    }
}
