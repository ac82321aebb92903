/*
 * Exercises the API repository against the test server started before each test. A password login
 * returns a user with status 2 and sets the fake-login preference. A wrong password fails with an
 * HttpException whose code and body carry the server's reply, and the flag stays unset. After
 * signing in, the categories arrive with four names in order, each holding subcategories.
 * blockingFirst makes every call synchronous, so each assertion sees a finished result.
 */
package com.norvano.czyp.net

import com.norvano.czyp.App
import com.norvano.czyp.TestServer
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.util.preference.readPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class ApiRepositoryTest {
    @Before
    fun startServer() {
        TestServer.start()
    }

    @Test
    fun passwordLoginGivesTheUserAndRecordsThePasswordPath() {
        val user = ApiRepository.loginWithPassword(TestServer.MOBILE, TestServer.PASSWORD).blockingFirst()
        assertEquals(2, user.status)
        assertTrue(App.preferences.readPreference(PrefKeys.fakeLoginPref))
    }

    @Test
    fun wrongPasswordFailsWithTheServersMessage() {
        try {
            ApiRepository.loginWithPassword(TestServer.MOBILE, "wrong").blockingFirst()
            // Reached only if the wrong password still emits a user, so an accepted login fails
            // the test instead of passing silently.
            throw AssertionError("login passed")
        } catch (e: HttpException) {
            assertEquals(400, e.code())
            assertEquals("手机号或密码错误", e.response()?.errorBody()?.string())
        }
        assertFalse(App.preferences.readPreference(PrefKeys.fakeLoginPref))
    }

    @Test
    fun categoriesComeFromTheServerOnceSignedIn() {
        ApiRepository.loginWithPassword(TestServer.MOBILE, TestServer.PASSWORD).blockingFirst()
        val categories = ApiRepository.loadCategories().blockingFirst()
        assertEquals(listOf("美妆个护", "食品生鲜", "家居日用", "母婴用品"), categories.map { it.name })
        assertTrue(categories.all { it.categories.isNotEmpty() })
    }
}
