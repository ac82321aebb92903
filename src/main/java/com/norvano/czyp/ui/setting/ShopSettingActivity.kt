/*
 * Shows the shop's profile and lets the owner edit its name, intro and logo, copy its invite code
 * and save the result to the server. The screen loads the shop through ApiRepository and keeps two
 * ShopInfo values: a baseline (originalShop) and a working copy (editingShop). Text listeners and
 * the logo upload write into the working copy, and updateSaveButton compares the two after each
 * change. Changing the logo runs a permission check, then the image picker, then onActivityResult,
 * then the upload. Keyboard callbacks and focus changes reposition the form, using the container
 * bottom that onGlobalLayout records once.
 */
package com.norvano.czyp.ui.setting

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.norvano.czyp.R
import com.norvano.czyp.engine.imageloader.ImageLoader
import com.norvano.czyp.entity.ShopInfo
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.prefs.AppConfig
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.ui.about.AboutActivity
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.ui.base.widget.CircleImageView
import com.norvano.czyp.ui.common.ImagePickerActivity
import com.norvano.czyp.ui.common.PickImageDialogFragment
import com.norvano.czyp.util.DateTimeUtils
import com.norvano.czyp.util.FileUtils
import com.norvano.czyp.util.ScreenUtils
import com.norvano.czyp.util.ViewLayoutUtils
import com.norvano.czyp.util.bindUntilDestroy
import com.norvano.czyp.util.preference.readPreference
import com.jakewharton.rxbinding2.view.focusChanges
import com.jakewharton.rxbinding2.widget.afterTextChangeEvents
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class ShopSettingActivity : BaseActivity(), ViewTreeObserver.OnGlobalLayoutListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * originalShop is the last loaded or saved state, and editingShop collects edits. Because
     * ShopInfo is a data class, updateSaveButton compares them field by field.
     */
    var originalShop: ShopInfo = ShopInfo()
    var editingShop: ShopInfo = ShopInfo()

    /**
     * Screen y of the container's bottom edge, set once by onGlobalLayout. While it is still 0,
     * updateContainerTranslation never lifts the form.
     */
    private var containerBottom: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_setting)

        initViews()
    }

    private fun initViews() {
        setTitle(R.string.shop_setting)
        addTitleAction(R.mipmap.ic_more, View.OnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        })
        bindListeners()

        // Shows the logo cached in preferences right away. showShopInfo later uses this drawable
        // as its placeholder, so the avatar does not flash empty while the server logo loads.
        findViewById<CircleImageView>(R.id.shopAvatar)!!.let {
            ImageLoader(this)
                    .load(preferences.readPreference(PrefKeys.shopLogoPref))
                    .placeholder(R.mipmap.default_shop_logo)
                    .into(it)
        }

        // The load is asynchronous, so this first updateSaveButton sees two empty ShopInfo
        // objects. They are equal, so the button starts disabled.
        loadShopInfo()
        updateSaveButton()
    }

    private fun loadShopInfo() {
        // The subscription is disposed on destroy, and load errors go to ErrorHandler.
        ApiRepository.loadShopInfo().bindUntilDestroy(this)
                .subscribe({
                    showShopInfo(it)
                }, {
                    ErrorHandler.handle(this, it, true)
                })
    }

    private fun saveShopInfo(shopInfo: ShopInfo) {
        ApiRepository.saveShopInfo(shopInfo).bindUntilDestroy(this)
                .subscribe({
                    Toast.makeText(this, getString(R.string.save_success), Toast.LENGTH_SHORT).show()
                    // Copying makes the just-saved state the new baseline, so the button disables
                    // again. It also keeps later edits to editingShop's mutable fields from
                    // changing the baseline.
                    originalShop = editingShop.copy()

                    updateSaveButton()
                }, {
                    ErrorHandler.handle(this, it, true)
                })
    }

    private fun bindListeners() {
        // The dialog reports the chosen source through its callback, which starts the matching
        // permission check and picker.
        findViewById<CircleImageView>(R.id.shopAvatar)!!.setOnClickListener {
            PickImageDialogFragment()
                    .apply {
                        callback = {
                            when (it) {
                                PickImageDialogFragment.Method.CAMERA -> takePhoto()
                                PickImageDialogFragment.Method.GALLERY -> pickFromGallery()
                                else -> {
                                }
                            }
                        }
                    }
                    .show(supportFragmentManager, "pick_image")
        }
        findViewById<TextView>(R.id.shopInviteCode)!!.setOnClickListener {
            // Copies only when there is a non-blank code, so the toast never appears with nothing
            // copied.
            if (editingShop.invite_code.isNullOrBlank().not()) {
                (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                        .setPrimaryClip(ClipData.newPlainText(null, editingShop.invite_code))
                Toast.makeText(this, getString(R.string.copy_success), Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<Button>(R.id.save)!!.setOnClickListener {
            saveShopInfo(editingShop)
        }

        // A null editable is written as "", matching how showShopInfo turns a null name into "". A
        // shop loaded with no name therefore still equals its baseline.
        findViewById<EditText>(R.id.shopName)!!.afterTextChangeEvents()
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .subscribe({ event ->
                    editingShop.name = event.editable()?.toString() ?: ""
                    updateSaveButton()
                }, {
                })

        // Intro edits also refresh the remaining-character counter before the save button is
        // rechecked.
        findViewById<EditText>(R.id.shopIntro)!!.afterTextChangeEvents()
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .subscribe({ event ->
                    editingShop.notice = event.editable()?.toString() ?: ""
                    updateIntroCount()
                    updateSaveButton()
                }, {
                })

        // onGlobalLayout removes itself after its first call, so this measures the container once.
        findViewById<LinearLayout>(R.id.container)!!.viewTreeObserver
                .addOnGlobalLayoutListener(this)

        // Re-position the form whenever either input gains or loses focus
        Observable.just(
                findViewById<EditText>(R.id.shopName)!!,
                findViewById<EditText>(R.id.shopIntro)!!
        ).subscribe { view ->
            view.focusChanges()
                    .bindUntilEvent(this, ActivityEvent.DESTROY)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        updateContainerTranslation()
                    }
        }
    }

    private fun showShopInfo(shopInfo: ShopInfo) {
        // Assigned before the fields are filled below. The setText calls fire the text-change
        // listeners, which write into this new editingShop and call updateSaveButton. The fields
        // show a null name or intro as "", which is what the listeners write back.
        originalShop = shopInfo.copy(name = shopInfo.name ?: "", notice = shopInfo.notice ?: "")
        // A separate copy, so writes from the text listeners never touch the baseline.
        editingShop = originalShop.copy()

        ImageLoader(this).load(shopInfo.logo)
                .placeholder(findViewById<CircleImageView>(R.id.shopAvatar)!!.drawable)
                .into(findViewById<CircleImageView>(R.id.shopAvatar)!!)
        // The open time (ot) is formatted by DateTimeUtils and inserted into a string resource.
        findViewById<TextView>(R.id.shopOpenTime)!!
                .text = getString(R.string.open_shop_time, DateTimeUtils.formatDate(shopInfo.ot))
        findViewById<EditText>(R.id.shopName)!!
                .apply {
                    setText(shopInfo.name)
                    // Puts the cursor after the last character of the loaded name.
                    setSelection(editableText?.length ?: 0)
                }
        findViewById<EditText>(R.id.shopIntro)!!.setText(shopInfo.notice)
        findViewById<TextView>(R.id.shopInviteCode)!!
                .text = getString(R.string.open_shop_invite_code, shopInfo.invite_code)

        updateIntroCount()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both pickers use request code 1002, and the picked image's Uri is passed on for upload.
        if (requestCode == 1002
                && resultCode == Activity.RESULT_OK
                && data != null) {
            val path = data.data!!
            uploadLogo(path)
        }
    }

    private fun takePhoto() {
        // If camera permission is missing, it is requested with code 1004. onPermissionsGranted
        // then calls takePhoto again, which now passes this check.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            startCameraPicker()
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.request_camera_permission),
                    1004,
                    Manifest.permission.CAMERA
            )
        }
    }

    private fun pickFromGallery() {
        // WRITE_EXTERNAL_STORAGE is always requested, and READ_EXTERNAL_STORAGE is added on API 16
        // and up. Missing permissions are requested with code 1001, and onPermissionsGranted
        // retries this method.
        var permission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permission += Manifest.permission.READ_EXTERNAL_STORAGE
        }

        if (EasyPermissions.hasPermissions(this, *permission)) {
            startGalleryPicker()
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.request_storage_permission),
                    1001,
                    *permission
            )
        }
    }

    private fun startCameraPicker() {
        // Asks the picker for a square 1:1 image for the round avatar.
        startActivityForResult(
                ImagePickerActivity.IntentBuilder(this)
                        .takePhoto()
                        .aspect(1, 1)
                        .build(),
                1002
        )
    }

    private fun startGalleryPicker() {
        startActivityForResult(
                ImagePickerActivity.IntentBuilder(this)
                        .pickImage()
                        .aspect(1, 1)
                        .build(),
                1002
        )
    }

    private fun uploadLogo(path: Uri) {
        // Turns the content Uri into a file path for the upload. The value returned on success
        // becomes editingShop.logo, which makes the shop differ from the baseline and can enable
        // saving.
        val filePath = FileUtils.getFilePathFromUri(this, path)
        ApiRepository.uploadImage(this, filePath).bindUntilDestroy(this)
                .subscribe({
                    editingShop.logo = it
                    ImageLoader(this).load(it)
                            .placeholder(findViewById<CircleImageView>(R.id.shopAvatar)!!.drawable)
                            .into(findViewById<CircleImageView>(R.id.shopAvatar)!!)
                    updateSaveButton()
                }, {
                    ErrorHandler.handle(this, it, true)
                })
    }

    /**
     * Shows how many characters are left. With a limit of 100 and 30 characters typed, the counter
     * reads "70".
     */
    private fun updateIntroCount() {
        findViewById<TextView>(R.id.shopIntroCount)!!.text =
                (resources.getInteger(R.integer.shop_intro_max_length)
                        - findViewById<EditText>(R.id.shopIntro)!!.length()).toString()
    }

    private fun updateSaveButton() {
        // With no change, the button is disabled. With changes, it is enabled only if
        // isCompleted() accepts the edited shop.
        if (originalShop == editingShop) {
            findViewById<Button>(R.id.save)!!.isEnabled = false
        } else {
            findViewById<Button>(R.id.save)!!.isEnabled = editingShop.isCompleted()
        }
    }

    /**
     * Re-enters the method that asked for the permission. Its hasPermissions check now succeeds
     * and it opens the picker.
     */
    override fun onPermissionsGranted(requestCode: Int, list: MutableList<String>) {
        when (requestCode) {
            1001 -> pickFromGallery()
            1004 -> takePhoto()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, list: MutableList<String>) {
        // Only a permanent denial opens the settings dialog. The request code chooses the storage
        // or camera title and rationale, and a plain denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            AppSettingsDialog.Builder(this)
                    .setNegativeButton(R.string.cancel)
                    .setPositiveButton(R.string.go_to_setting)
                    .also {
                        when (requestCode) {
                            1001 -> {
                                it.setTitle(R.string.request_storage_permission_denied_title)
                                it.setRationale(R.string.request_storage_permission_denied_rationale_ask_again)
                            }
                            1004 -> {
                                it.setTitle(R.string.request_camera_permission_denied_title)
                                it.setRationale(R.string.request_camera_permission_denied_rationale_ask_again)
                            }
                        }
                    }
                    .build()
                    .show()
        }
    }

    /**
     * Hands the raw result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * The intro counter is visible only while the keyboard is up and the intro field has focus.
     */
    override fun onKeyboardVisibilityChanged(showing: Boolean) {
        super.onKeyboardVisibilityChanged(showing)
        updateContainerTranslation()

        if (showing) {
            if (findViewById<EditText>(R.id.shopIntro)!!.isFocused) {
                findViewById<TextView>(R.id.shopIntroCount)!!.visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.shopIntroCount)!!.visibility = View.GONE
            }
        } else {
            findViewById<TextView>(R.id.shopIntroCount)!!.visibility = View.GONE
        }
    }


    override fun onKeyboardHeightChanged(height: Int) {
        super.onKeyboardHeightChanged(height)
        // A new keyboard height moves the window bottom, so the lift is recalculated.
        updateContainerTranslation()
    }

    // Lifts the container so its bottom stays above the keyboard while the intro field is focused
    private fun updateContainerTranslation() {
        var offset = 0
        // The visible bottom is the screen height minus the keyboard height, which is 0 while the
        // keyboard is hidden.
        val windowBottom = ScreenUtils.getScreenHeight(this) - keyboardHeight
        if (keyboardShowing
                && windowBottom < containerBottom
                && findViewById<EditText>(R.id.shopIntro)!!.hasFocus()) {
            // With a 1920 px screen and an 800 px keyboard, windowBottom is 1120. If
            // containerBottom is 1500, the offset is -380 and the form slides up 380 px. In every
            // other case the offset stays 0, which animates the form back into place.
            offset = windowBottom - containerBottom
        }

        findViewById<LinearLayout>(R.id.container)!!.animate()
                .translationY(offset.toFloat())
                .setDuration(AppConfig.animationDuration)
                .start()
    }

    /**
     * getLocationOnScreen fills the array with [x, y], so the bottom is y plus the height. Only
     * the first layout pass is measured, because the listener removes itself.
     */
    override fun onGlobalLayout() {
        val location = IntArray(2)
        findViewById<LinearLayout>(R.id.container)!!.getLocationOnScreen(location)
        val top = location[1]
        containerBottom = top + findViewById<LinearLayout>(R.id.container)!!.height
        ViewLayoutUtils.removeGlobalLayoutListener(findViewById<LinearLayout>(R.id.container)!!, this)
    }
}
