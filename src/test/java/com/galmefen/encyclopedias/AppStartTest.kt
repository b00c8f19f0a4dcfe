/*
 * Checks the launch path AppHost drives: StartPageActivity comes first, starts MainActivity and is
 * finishing afterwards.
 */
package com.galmefen.encyclopedias

import org.junit.Assert.assertTrue
import org.junit.Test

class AppStartTest : AppTest() {

    @Test
    fun launcherIntentOpensSplashThenMain() {
        val splash = AppHost.launch()
        assertTrue(splash is StartPageActivity)
        val main = AppHost.waitForNext(splash)
        assertTrue(main is MainActivity)
        assertTrue(splash.isFinishing)
    }
}
