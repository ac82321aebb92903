/*
 * Drives the shop screens in Robolectric against the local TestServer, which each test's setup
 * starts and signs in to first. A test builds an activity, clicks its views and waits with
 * TestServer.waitFor for background results. It then checks views, preferences, toasts, the
 * clipboard or started intents, and reads the server back through ApiRepository. Tests that edit
 * the shop write the info they loaded back with saveShopInfo, so later tests start from it. The
 * started and setting helpers hide the waiting for an activity start and for the settings screen
 * to fill.
 */
package com.norvano.czyp.shop

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.norvano.czyp.App
import com.norvano.czyp.R
import com.norvano.czyp.TestServer
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.net.http.client.HttpClientManager
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.ui.about.AboutActivity
import com.norvano.czyp.ui.common.ImagePickerActivity
import com.norvano.czyp.ui.common.PickImageDialogFragment
import com.norvano.czyp.ui.home.HomeActivity
import com.norvano.czyp.ui.setting.ShopSettingActivity
import com.norvano.czyp.ui.shop.ShopFragment
import com.norvano.czyp.ui.shop.widget.EntranceTile
import com.norvano.czyp.util.FileUtils
import com.norvano.czyp.util.preference.putPreference
import com.norvano.czyp.util.preference.readPreference
import io.reactivex.Observable
import okhttp3.HttpUrl
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import java.io.File
import java.io.RandomAccessFile
import java.net.URL
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ShopTest {
    /**
     * A getter rather than a stored value, so every use reads the application of the test now
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        TestServer.start()
        // blockingFirst holds setup until the login answer arrives, so the session exists before
        // any screen asks the server for data.
        ApiRepository.loginWithPassword(TestServer.MOBILE, TestServer.PASSWORD).blockingFirst()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // FileProvider keeps the folders of its first use, which were another test's
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Runs every task already queued on the main looper, so posted UI work such as fragment
     * commits and text-change handling lands before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The next activity any context started, skipping others (the update prompt). */
    private fun started(target: Class<*>): Intent {
        // Assigned inside the waitFor predicate, so it keeps the match from the pass that ended
        // the wait.
        var found: Intent? = null
        TestServer.waitFor {
            // Each pass pulls intents off the application's queue until the first match;
            // nonmatching intents before it are dropped, and those after it stay queued for later
            // calls.
            found = generateSequence { shadowOf(app).nextStartedActivity }
                    .firstOrNull { it.component?.className == target.name }
            found != null
        }
        // Non-null here whenever waitFor returned because its predicate held.
        return found!!
    }

    /**
     * Builds the settings screen and returns it only once the invite code view shows text, so the
     * fields are filled from the server before a test reads or edits them.
     */
    private fun setting() = Robolectric.buildActivity(ShopSettingActivity::class.java).setup().get().also { a ->
        TestServer.waitFor { a.findViewById<TextView>(R.id.shopInviteCode).text.isNotEmpty() }
    }

    @Test
    fun shopTabShowsTheShopAndEachEntranceOpensItsScreen() {
        // Loaded directly from the server as the expected values for the tab.
        val home = ApiRepository.loadHome().blockingFirst()
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val shop = activity.supportFragmentManager.fragments.filterIsInstance<ShopFragment>().single()
        val view = shop.view!!
        // Waits on the name alone; the notice, badge and preferences checked next are expected to
        // come from the same load.
        TestServer.waitFor { view.findViewById<TextView>(R.id.shopName).text == home.info.name }
        assertEquals(home.info.notice, view.findViewById<TextView>(R.id.shopNotice).text.toString())
        assertEquals(home.pendingOrderCount, view.findViewById<EntranceTile>(R.id.entranceOrders).badge)
        // Loading the shop tab also stores the invite code and shop id in preferences.
        assertEquals(home.info.invite_code, App.preferences.readPreference(PrefKeys.inviteCodePref))
        assertEquals(home.info.id, App.preferences.readPreference(PrefKeys.shopIdPref))

        // Each tile id maps to a class name below com.norvano.czyp.ui, e.g. entranceOrders to
        // com.norvano.czyp.ui.order.activity.OrderListActivity; Class.forName fails the test if
        // that class does not exist.
        mapOf(R.id.entranceOrders to "order.activity.OrderListActivity",
                R.id.entranceCustomers to "customer.activity.CustomerListActivity",
                R.id.entranceIncome to "income.activity.IncomeActivity",
                R.id.entranceShopSetting to "setting.ShopSettingActivity",
                R.id.entranceCustomerService to "customer.CustomerServiceActivity").forEach { (id, screen) ->
            view.findViewById<View>(id).performClick()
            started(Class.forName("com.norvano.czyp.ui.$screen"))
        }
        // The invite tile starts no activity; it adds a fragment tagged "share", which appears
        // once idle runs the commit.
        view.findViewById<View>(R.id.entranceInvite).performClick()
        idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("share"))
    }

    @Test
    fun shopSettingShowsTheShopSavesAnEditAndCopiesTheInviteCode() {
        // Read before the screen opens, both as the expected values and as the state to restore at
        // the end.
        val original = ApiRepository.loadShopInfo().blockingFirst()
        val activity = setting()
        assertEquals(original.name, activity.findViewById<EditText>(R.id.shopName).text.toString())
        // Remaining count is the limit less the notice length, with a null notice counted as
        // empty; a limit of 100 and a 30-character notice would show "70".
        val left = activity.resources.getInteger(R.integer.shop_intro_max_length) - (original.notice ?: "").length
        assertEquals(left.toString(), activity.findViewById<TextView>(R.id.shopIntroCount).text)

        // Appending one character makes the name differ from what was loaded, which enables save.
        activity.findViewById<EditText>(R.id.shopName).setText(original.name + "新")
        idle()
        activity.findViewById<Button>(R.id.save).performClick()
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.save_success) }
        // Once saved, the screen has no unsaved change left, so save turns off again.
        assertFalse(activity.findViewById<Button>(R.id.save).isEnabled)
        assertEquals(original.name + "新", ApiRepository.loadShopInfo().blockingFirst().name)
        // Puts the original info back on the server so other tests see it unchanged.
        ApiRepository.saveShopInfo(original).blockingFirst()

        // Clicking the invite code copies it; the first clip item must hold exactly the code from
        // the server.
        activity.findViewById<View>(R.id.shopInviteCode).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(original.invite_code, clip.getItemAt(0).text.toString())
    }

    @Test
    fun saveIsEnabledOnlyByAnUnsavedChangeThatKeepsAName() {
        val activity = setting()
        val save = activity.findViewById<Button>(R.id.save)
        val name = activity.findViewById<EditText>(R.id.shopName)
        val loaded = name.text.toString()
        // Applies one edit, drains the main looper so the screen reacts, then reports whether save
        // is enabled.
        fun after(edit: () -> Unit): Boolean = edit().let { idle(); save.isEnabled }

        assertFalse(save.isEnabled)
        assertTrue(after { name.setText(loaded + "A") })
        // Restoring the loaded name turns save off again, so the screen compares against loaded
        // values, not whether anything was ever typed.
        assertFalse(after { name.setText(loaded) })
        assertTrue(after { activity.findViewById<EditText>(R.id.shopIntro).append("!") })
        // The intro still differs from what was loaded here, so clearing the name alone is enough
        // to disable save.
        assertFalse(after { name.setText("") })
    }

    @Test
    fun logoPickedFromTheGalleryIsCroppedUploadedToOssAndSaved() {
        val original = ApiRepository.loadShopInfo().blockingFirst()
        // These bytes serve as the picked file and as the crop result, and the test expects the
        // same bytes back from the saved logo URL.
        val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0)
        val activity = setting()
        activity.findViewById<View>(R.id.shopAvatar).performClick()
        idle()
        // The avatar click shows the image source sheet under the tag "pick_image".
        val sheet = activity.supportFragmentManager.findFragmentByTag("pick_image") as PickImageDialogFragment
        sheet.dialog!!.findViewById<View>(R.id.gallery).performClick()

        // EasyPermissions asks the system; once granted, the gallery picker starts.
        val ask = shadowOf(activity).lastRequestedPermission
        // The permission request is checked by its code, and the same code is passed back in
        // onRequestPermissionsResult below.
        assertEquals(1001, ask.requestCode)
        // Grants in the shadow application too, so a fresh permission check after the callback
        // also passes.
        shadowOf(app).grantPermissions(*ask.requestedPermissions)
        // Robolectric does not answer permission requests itself, so the grant result is delivered
        // by hand.
        activity.onRequestPermissionsResult(1001, ask.requestedPermissions,
                IntArray(ask.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1002, pick.requestCode)

        // ImagePickerActivity: Matisse opens the system picker, then the picked image goes to crop.
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, pick.intent).setup().get()
        val gallery = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.action)
        val source = File(app.cacheDir, "picked.png").apply { writeBytes(png) }
        // Answers the gallery request with a file URI to the bytes written just above.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(source)))
        val crop = shadowOf(picker).nextStartedActivityForResult.intent
        // The picker names where the crop must write; the URI's authority shows it comes from the
        // picker's own FileProvider.
        val cropOutput = crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.norvano.czyp.pickimagefileprovider", cropOutput.authority)
        // Writes the bytes to that URI as the crop app would, so the picker finds output when the
        // crop result arrives.
        app.contentResolver.openOutputStream(cropOutput)!!.use { it.write(png) }
        // The crop result carries no data; the picker relies on the output URI it chose itself.
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, Intent())
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)

        // Hands the picker's result back to the settings screen as the answer to its request with
        // code 1002.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // Waits until the new logo counts as an unsaved change.
        TestServer.waitFor { activity.findViewById<Button>(R.id.save).isEnabled }
        activity.findViewById<Button>(R.id.save).performClick()
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.save_success) }
        val logo = ApiRepository.loadShopInfo().blockingFirst().logo!!
        assertTrue(logo != original.logo)
        // Downloading the saved logo address must return exactly the bytes that were picked.
        assertArrayEquals(png, URL(logo).readBytes())
        ApiRepository.saveShopInfo(original).blockingFirst()
        // an upload ends once its address is given, so uploads can be collected
        val two = Observable.concat(ApiRepository.uploadImage(app, source.path), ApiRepository.uploadImage(app, source.path))
        // concat subscribes to the second upload only after the first completes, so an upload that
        // emitted its address without completing would leave the list empty until the 30-second
        // timeout fails the test.
        assertEquals(2, two.toList().timeout(30, TimeUnit.SECONDS).blockingGet().size)
    }

    @Test
    fun aPhotoTakenWhileThePickerWasRecreatedGoesOnToTheCrop() {
        val controller = Robolectric.buildActivity(ImagePickerActivity::class.java,
                ImagePickerActivity.IntentBuilder(app).takePhoto().aspect(1, 1).build()).setup()
        val camera = shadowOf(controller.get()).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera writes to this URI, and the crop must later read from the same one.
        val photo = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Destroys and rebuilds the picker, as the system does when it recreates an activity.
        controller.recreate()
        val picker = controller.get()
        // The rebuilt picker must not open the camera a second time.
        assertNull(shadowOf(picker).nextStartedActivityForResult)
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, Intent())
        val crop = shadowOf(picker).nextStartedActivityForResult.intent
        // The crop reads the URI chosen before the recreate, so the new instance still knows it.
        assertEquals(photo, crop.data)
    }

    @Test
    fun aboutShowsTheVersionAndLogOutEndsTheSession() {
        // Set to true first, so the check after logout shows that logout cleared it.
        App.preferences.putPreference(PrefKeys.isLoginPref, true)
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertTrue(activity.findViewById<TextView>(R.id.tvVersionName).text.contains("1.0.0"))

        activity.findViewById<View>(R.id.llLogout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        started(Class.forName("com.norvano.czyp.ui.auth.SignInActivity"))
        assertTrue(activity.isFinishing)
        assertFalse(App.preferences.readPreference(PrefKeys.isLoginPref))
        // start() is called again here to get the server's base URL, which is parsed to ask the
        // cookie store what it would send.
        val url = HttpUrl.parse(TestServer.start())!!
        // Logout leaves no cookies for the server, so no session can be sent.
        assertTrue(HttpClientManager.getInstance().cookieStore.loadForRequest(url).isEmpty())
        try {
            ApiRepository.loadShopInfo().blockingFirst()
            // AssertionError is not an HttpException, so it escapes the catch and fails the test
            // when the call succeeds.
            throw AssertionError("a call after logout passed")
        } catch (e: HttpException) {
            assertEquals(401, e.code())
        }
    }

    @Test
    fun leavingHomeClearsTheCacheOverItsSize() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val big = File(controller.get().cacheDir, "big.bin")
        // setLength makes a file of 51 MiB (53,477,376 bytes) without writing its contents.
        RandomAccessFile(big, "rw").use { it.setLength(51L * 1024 * 1024) }
        controller.get().finish()
        // Runs home through pause, stop and destroy after finish, the way a leaving activity ends;
        // the cache clearing must have happened by the end.
        controller.pause().stop().destroy()
        assertFalse(big.exists())
        val single = File(app.filesDir, "single.bin").apply { writeBytes(ByteArray(1)) }
        // deleteFile must also remove a single plain file, not only a folder.
        FileUtils.deleteFile(single.path)
        assertFalse(single.exists())
    }
}
