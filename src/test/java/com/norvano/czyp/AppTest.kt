/*
 * Checks under Robolectric that the manifest's application class is App, and that its start-up
 * sets appContext and wxApi and stores preferences in the file DEFAULT_PREFERENCE.
 */
package com.norvano.czyp

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun appNamedByTheManifestStartsAndSetsItsSharedState() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        assertSame(app, App.appContext)
        assertNotNull(App.wxApi)
        // commit writes synchronously, so the read below sees the probe value.
        App.preferences.edit().putBoolean("probe", true).commit()
        assertTrue(app.getSharedPreferences("DEFAULT_PREFERENCE", 0).getBoolean("probe", false))
    }
}
