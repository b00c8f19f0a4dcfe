/*
 * A single test that walks a first start on screen. It launches GalvarelActivity, brings up each
 * activity the game starts, runs the clock through the splash ad, then opens the policy page,
 * saving a snap of each screen by name. Native graphics mode makes Robolectric draw real pixels
 * for the images.
 */
package com.galvarel.common

import com.galmefen.encyclopedias.AppHost.Companion.snap
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The game SDK's host on this machine: with its servers' stand-in started first (see [GameTest]),
 * Robolectric sends GalvarelActivity the launcher intent, lets the splash ad run and close, opens
 * the policy page, and writes a PNG and the view tree of each screen to target/screens/.
 * Started by the README's command (`mvn -q test -Dtest=GameHost`); not part of `mvn test`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameHost : GameTest() {

    @Test
    fun start() {
        val game = launch()
        snap(game, "game-1-start")
        val splash = next(game)!!
        runFor(1)
        snap(splash, "game-2-splash")
        runFor(6) // the ad runs out and the permission request follows
        // A non-zero reUserId shows the sign-in after the splash has come back from the server.
        await { sdk.reporting.LocalConfigManager.getInstance().reUserId != 0 }
        // Drains every start so far, so next(game) below returns the policy page.
        while (shadowOf(game).nextStartedActivity != null) Unit
        GalnovioGamingSDKBridge.getInstance().showPolicyPage()
        runFor(0)
        snap(next(game)!!, "game-3-policy")
    }
}
