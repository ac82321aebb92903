/*
 * Holds the app's typed preference entries, each built from a key and a default value, for callers
 * to read and write through. Keys are assigned in init, the preference objects are built from
 * them, and each getter returns the same instance.
 */
package com.norvano.czyp.prefs

import com.norvano.czyp.util.preference.BooleanPreference
import com.norvano.czyp.util.preference.IntPreference
import com.norvano.czyp.util.preference.StringPreference

object PrefKeys {
    private var inviteCodeKey = ""
    private var shopNameKey = ""
    private var shopIdKey = ""
    private var shopLogoKey = ""
    private var isLoginKey = ""
    private var isFirstRunKey = ""
    private var fakeLoginKey = ""

    /**
     * This block must stay above the vals below, because Kotlin runs initializers and init blocks
     * in source order, and moving it later would build every preference with an empty key.
     */
    init {
        inviteCodeKey = "invite_code"
        shopNameKey = "shop_name"
        shopIdKey = "shop_id"
        shopLogoKey = "shop_logo"
        isLoginKey = "is_login"
        isFirstRunKey = "is_first_run"
        fakeLoginKey = "FAKE_LOGIN"
    }

    @JvmField val inviteCodePref = StringPreference(inviteCodeKey, "")
    @JvmField val shopNamePref = StringPreference(shopNameKey, "")
    @JvmField val shopIdPref = IntPreference(shopIdKey, 0)
    @JvmField val shopLogoPref = StringPreference(shopLogoKey, "")
    @JvmField val isLoginPref = BooleanPreference(isLoginKey, false)
    /**
     * Unlike the other flags, this one defaults to true, so a missing value reads as a first run.
     */
    @JvmField val isFirstRunPref = BooleanPreference(isFirstRunKey, true)
    @JvmField val fakeLoginPref = BooleanPreference(fakeLoginKey, false)

    fun getInviteCodePref(): StringPreference {
        return inviteCodePref
    }

    fun getShopNamePref(): StringPreference {
        return shopNamePref
    }

    /**
     * Only this getter is static for Java callers, and the others are reached through
     * PrefKeys.INSTANCE.
     */
    @JvmStatic
    fun getShopIdPref(): IntPreference {
        return shopIdPref
    }

    fun getShopLogoPref(): StringPreference {
        return shopLogoPref
    }

    fun getIsLoginPref(): BooleanPreference {
        return isLoginPref
    }

    fun getIsFirstRunPref(): BooleanPreference {
        return isFirstRunPref
    }

    fun getFakeLoginPref(): BooleanPreference {
        return fakeLoginPref
    }
}
