package com.norvano.czyp.prefs

import com.norvano.czyp.preference.BooleanPreference
import com.norvano.czyp.preference.IntPreference
import com.norvano.czyp.preference.StringPreference

object PrefKeys {
    private var inviteCodeKey = ""
    private var shopNameKey = ""
    private var shopIdKey = ""
    private var shopLogoKey = ""
    private var isLoginKey = ""
    private var isFirstRunKey = ""
    private var fakeLoginKey = ""

    /**
     * Object initializers run in declaration order; this block must stay above the Pref fields, or
     * they would capture the empty keys.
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

    /**
     * Each preference reads its default when unset: empty strings, shop id 0, not logged in, first
     * run true.
     */
    private val inviteCodePref = StringPreference(inviteCodeKey, "")
    private val shopNamePref = StringPreference(shopNameKey, "")
    private val shopIdPref = IntPreference(shopIdKey, 0)
    private val shopLogoPref = StringPreference(shopLogoKey, "")
    private val isLoginPref = BooleanPreference(isLoginKey, false)
    private val isFirstRunPref = BooleanPreference(isFirstRunKey, true)
    private val fakeLoginPref = BooleanPreference(fakeLoginKey, false)

    /**
     * Getters hand out the same instance on every call.
     */
    fun getInviteCodePref(): StringPreference {
        return inviteCodePref
    }

    fun getShopNamePref(): StringPreference {
        return shopNamePref
    }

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
