/*
 * Wraps a Firefox Accounts manager and the history, bookmarks, remote-tabs and logins stores so
 * the app can sign in, sync, send tabs and edit synced data. The stores and the account manager
 * are built lazily on first use. initObserver registers the account, sync and account-event
 * observers and hands each store to GlobalSyncableStoreProvider before starting the manager, so
 * events raised during start-up already have listeners. Sign-in takes two steps: goLogin produces
 * an auth URL, and finishLogin completes it with the code, state and action from the redirect.
 * Account events are forwarded as text to the callbacks in one shared list, and bookmark and
 * password edits run in fire-and-forget coroutines that catch and drop their exceptions.
 */
package com.norvanex.modulecommon.utils

import android.content.Context
import android.os.Build
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.example.moduledatabase.sp.UserPrefConstant
import com.example.moduledatabase.sp.UserPreference
import com.norvanex.modulebase.utils.ToastUtil
import com.norvanex.modulebase.utils.UrlUtils
import com.norvanex.modulecommon.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mozilla.appservices.places.BookmarkRoot
import mozilla.components.browser.storage.sync.PlacesBookmarksStorage
import mozilla.components.browser.storage.sync.PlacesHistoryStorage
import mozilla.components.browser.storage.sync.RemoteTabsStorage
import mozilla.components.browser.storage.sync.Tab
import mozilla.components.concept.storage.BookmarkInfo
import mozilla.components.concept.storage.BookmarkNode
import mozilla.components.concept.storage.LoginEntry
import mozilla.components.concept.storage.PageVisit
import mozilla.components.concept.storage.VisitType
import mozilla.components.concept.sync.AccountEvent
import mozilla.components.concept.sync.AccountEventsObserver
import mozilla.components.concept.sync.AccountObserver
import mozilla.components.concept.sync.AuthFlowError
import mozilla.components.concept.sync.AuthType
import mozilla.components.concept.sync.ConstellationState
import mozilla.components.concept.sync.DeviceCapability
import mozilla.components.concept.sync.DeviceCommandIncoming
import mozilla.components.concept.sync.DeviceCommandOutgoing
import mozilla.components.concept.sync.DeviceConstellationObserver
import mozilla.components.concept.sync.DeviceType
import mozilla.components.concept.sync.OAuthAccount
import mozilla.components.concept.sync.Profile
import mozilla.components.lib.dataprotect.SecureAbove22Preferences
import mozilla.components.service.fxa.DeviceConfig
import mozilla.components.service.fxa.FxaAuthData
import mozilla.components.service.fxa.FxaDeviceSettingsCache
import mozilla.components.service.fxa.ServerConfig
import mozilla.components.service.fxa.SyncConfig
import mozilla.components.service.fxa.SyncEngine
import mozilla.components.service.fxa.manager.FxaAccountManager
import mozilla.components.service.fxa.sync.GlobalSyncableStoreProvider
import mozilla.components.service.fxa.sync.SyncReason
import mozilla.components.service.fxa.sync.SyncStatusObserver
import mozilla.components.service.fxa.toAuthType
import mozilla.components.service.sync.logins.LoginsCrypto
import mozilla.components.service.sync.logins.SyncableLoginsStorage
import mozilla.components.support.rusthttp.RustHttpConfig
import mozilla.components.support.rustlog.RustLog

/**
 * Each instance owns its own account manager and storage objects; context opens the storages and
 * the device-name cache and supplies string resources for toasts.
 */
class AccountManagerUtil(internal val context: Context) {

    /**
     * Keystore-backed preferences named "key_store", passed as a Lazy so they are not opened until
     * the logins storage first needs them.
     */
    private val securePreferences by lazy {
        SecureAbove22Preferences(context, "key_store")
    }


    companion object

    /**
     * Returns a factory rather than a manager so it can feed lazy at the accountManager field, and
     * nothing is built until first access. The config syncs four engines, runs periodic sync every
     * 15 minutes, and advertises only SEND_TAB, so other devices may send tabs here. The device
     * name comes from the hardware name and SDK level: a device "sunfish" on SDK 33 registers as
     * "android-sunfish-33".
     */
    private fun AccountManagerInit(instance: AccountManagerUtil): () -> FxaAccountManager {
        return {
            FxaAccountManager(
                context = instance.context,
                config = ServerConfig.firefoxAccounts("YOUR_ACCOUNT_ID", FIREFOX_CODE),
                redirectUrl = REDIRECT_URL,
                syncConfig = SyncConfig(setOf(SyncEngine.History,SyncEngine.Tabs, SyncEngine.Bookmarks, SyncEngine.Passwords), syncPeriodInMinutes = 15L),
                deviceConfig = DeviceConfig(
                    name = "android-${Build.DEVICE}-${Build.VERSION.SDK_INT}",
                    type = DeviceType.MOBILE,
                    capabilities = setOf(DeviceCapability.SEND_TAB)
                ),
                deviceSettingsCache = FxaDeviceSettingsCache(context)
            )
        }
    }

    /**
     * Kept as Lazy objects rather than delegated properties because configureStore takes the Lazy
     * itself; local calls reach the store through .value.
     */
    private val historyStorage = lazy { PlacesHistoryStorage(context) }
    private val bookmarksStorage = lazy { PlacesBookmarksStorage(context) }

    /**
     * Logins storage gets the secure preferences lazily as well, so creating it does not open the
     * keystore preferences early.
     */
    private val passwordsStorage = lazy {
        SyncableLoginsStorage(context, lazy { securePreferences })
    }
    private val remoteTabsStorage = lazy { RemoteTabsStorage(context) }

    /**
     * Reading this forces passwordsStorage to be created, because the crypto object belongs to
     * that storage.
     */
    private val passwordsKeyProvider: LoginsCrypto by lazy { passwordsStorage.value.crypto }


    /**
     * Built from AccountManagerInit on first access; after close() the same closed instance is
     * returned, since lazy never rebuilds.
     */
    private val accountManager: FxaAccountManager by lazy(AccountManagerInit(this))

    private val deviceConstellationObserver = object : DeviceConstellationObserver {
        override fun onDevicesUpdate(constellation: ConstellationState) {
        }
    }


    /**
     * Registrations are tied to the activity's lifecycle with auto-pause on. Observers and stores
     * must be in place before start(), because start may restore an account and trigger sync or
     * account events at once.
     */
    fun initObserver(context: AppCompatActivity) {
        accountManager.register(accountObserver, context, true)
        accountManager.registerForSyncEvents(syncObserver, context, true)
        accountManager.registerForAccountEvents(accountEventsObserver, context, true)

        GlobalSyncableStoreProvider.configureStore(SyncEngine.History to historyStorage)
        GlobalSyncableStoreProvider.configureStore(SyncEngine.Bookmarks to bookmarksStorage)
        GlobalSyncableStoreProvider.configureStore(SyncEngine.Tabs to remoteTabsStorage)
        // Passwords also need the key provider; wrapping it in lazy keeps the logins storage
        // unopened until sync asks for it.
        GlobalSyncableStoreProvider.configureStore(SyncEngine.Passwords to passwordsStorage, lazy { passwordsKeyProvider })


        // start() runs asynchronously, so initObserver returns before any saved account is
        // restored; its exceptions are swallowed.
        CoroutineScope(Dispatchers.Main).launch {

            launch {
                try {
                    withContext(Dispatchers.Main) {
                        accountManager.start()
                    }

                } catch (e: Exception) {
                }
            }
        }


    }

    /**
     * Installs the HTTP client the Rust-backed components use for network requests, created
     * lazily, and turns on forwarding of their logs.
     */
    fun initNet() {
        RustLog.enable()
        RustHttpConfig.setClient(lazy { HyperNet() })
    }


    /**
     * beginAuthentication yields null when a flow cannot begin. The URL goes to cb.onSuccess and a
     * null gives cb.onFunction(""). This callback is called directly, not through the shared list.
     */
    fun goLogin(cb: MyCallback) {
        CoroutineScope(Dispatchers.Main).launch {
            val url = accountManager.beginAuthentication(entrypoint = SampleFxAEntryPoint.HomeMenu)
            if (url != null) {
                cb.onSuccess(url)
            } else {
                cb.onFunction("")
            }

        }

    }

    /**
     * action is mapped to an AuthType by toAuthType. The result is not returned here; it arrives
     * later through accountObserver as onAuthenticated or onFlowError.
     */
    fun finishLogin(code: String, state: String, action: String) {

        CoroutineScope(Dispatchers.Main).launch {
            try {
                accountManager.finishAuthentication(FxaAuthData(action.toAuthType(), code, state))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * contains uses equals, so registering the same callback twice keeps a single entry.
     */
    fun addStatusCallBack(mcb: MyCallback) {
        try {
            if (!mCbListens.contains(mcb)) {
                mCbListens.add(mcb)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The try wraps the whole loop, so a listener that throws ends dispatch and listeners after it
     * miss the event.
     */
    internal fun callBackonProfileUpdated(uid: String, email: String, displayName: String) {
        try {
            mCbListens?.forEach {
                it.onProfileUpdated(uid, email, displayName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Used for every account status text (sign-in, logout, auth problems, flow errors,
     * disconnects), so onSuccess also receives failure messages.
     */
    internal fun callBackOnsuccess(str: String) {
        try {
            mCbListens?.forEach {
                it.onSuccess(str)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    internal fun callBackonFunction(str: String) {
        try {
            mCbListens?.forEach {
                it.onFunction(str)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * getMCbListens and cbListen return this same list, so callers that change it change who
     * receives events.
     */
    private var mCbListens: ArrayList<MyCallback> = ArrayList()

    fun getMCbListens(): ArrayList<MyCallback> {
        return mCbListens
    }


    val cbListen: ArrayList<MyCallback>
        get() = mCbListens

    /**
     * After syncing, pending device commands are polled; any received tabs then arrive through
     * accountEventsObserver. Without a signed-in account the poll is skipped.
     */
    fun syncNow() {
        CoroutineScope(Dispatchers.Main).launch{

            accountManager.syncNow(SyncReason.User)

            accountManager.authenticatedAccount()?.deviceConstellation()?.pollForCommands()
            Unit
        }

    }


    /**
     * Does nothing unless an account is authenticated.
     */
    fun refreshDevices() {
        CoroutineScope(Dispatchers.Main).launch{
            accountManager.authenticatedAccount()?.deviceConstellation()?.refreshDevices()
            Unit
        }
    }

    /**
     * Gated by the FIRESETTLE_HISTORY preference, which defaults to true. Only the URL is
     * recorded, as a LINK visit; title is not stored.
     */
    fun addHistory(title: String, url: String) {
        if (UserPreference.read("FIRESETTLE_HISTORY", true)) {
            CoroutineScope(Dispatchers.IO).launch {
                historyStorage.value.recordVisit(url, PageVisit(VisitType.LINK))
            }
        }

    }

    /**
     * Stores the local tab list that remote-tabs sync publishes; gated by FIRESETTLE_TAB, which
     * defaults to true.
     */
    fun saveTab(tabs: ArrayList<Tab>) {
        if (UserPreference.read("FIRESETTLE_TAB", true)) {
            CoroutineScope(Dispatchers.IO).launch {
                remoteTabsStorage.value.store(tabs)
            }
        }

    }


    /**
     * A successful logout fires accountObserver.onLoggedOut, which clears the stored login
     * preferences and notifies listeners.
     */
    fun loginOut() {
        CoroutineScope(Dispatchers.Main).launch {
            accountManager.logout()
        }

    }

    /**
     * position is converted with toUInt, so a negative value wraps: -1 becomes 4294967295.
     */
    fun addItem(parentGuid: String, url: String, title: String, position: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                bookmarksStorage.value.addItem(parentGuid, url, title, position.toUInt())
            } catch (e: Exception) {
            }
        }
    }

    /**
     * On success the callback gets the new folder's GUID on an IO thread; if the insert fails the
     * callback is never called.
     */
    fun addFolder(parentGuid: String, title: String, position: Int, cb: MyCallback2) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val r = bookmarksStorage.value.addFolder(parentGuid, title, position.toUInt())
                try {
                    cb.onSuccess(r)
                } catch (e: Exception) {
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Only the title changes; parent, position and URL are copied from the existing node, and a
     * folder's URL stays null.
     */
    fun update(Guid: String, itemSub: BookmarkNode, Title: String) {
        val bookmarkInfo = BookmarkInfo(
            itemSub.parentGuid, itemSub.position, Title, itemSub.url
        )
        CoroutineScope(Dispatchers.IO).launch {
            try {
                bookmarksStorage.value.updateNode(Guid, bookmarkInfo)
            } catch (e: Exception) {
            }
        }

    }

    fun removeListen(myCallback: MyCallback) {
        try {
            if (mCbListens.contains(myCallback)) {
                mCbListens.remove(myCallback)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * onSuccess receives account status texts from the shared list; onFunction receives "" when
     * goLogin gets no URL.
     */
    interface MyCallback {
        fun onSuccess(text: String)
        fun onFunction(text: String)
        val context: AppCompatActivity?

        fun onProfileUpdated(uid: String, email: String, displayName: String)
    }

    /**
     * Receives the GUID created by addFolder.
     */
    interface MyCallback2 {
        fun onSuccess(text: String)
    }


    /**
     * For each received tab, its URL is passed to FireFoxAccountHelper's ReceivedTab. Disconnect
     * events become a status text that tells the local device apart from a remote one by its id.
     */
    private val accountEventsObserver = object : AccountEventsObserver {
        override fun onEvents(events: List<AccountEvent>) {
            events.forEach { event ->
                when (event) {
                    is AccountEvent.DeviceCommandIncoming -> {
                        when (event.command) {
                            is DeviceCommandIncoming.TabReceived -> {
                                (event.command as DeviceCommandIncoming.TabReceived).let { cmd ->
                                    var tabsStringified =
                                        "Tab(s) from: ${cmd.from?.displayName}\n"
                                    cmd.entries.forEach { tab ->
                                        tabsStringified += "${tab.title}: ${tab.url}\n"
                                        FireFoxAccountHelper.getInstance(null).ReceivedTab(tab.url)
                                    }
                                }
                            }
                            else -> {
                            }
                        }
                    }

                    is AccountEvent.DeviceDisconnected -> {
                        if (event.isLocalDevice) {
                            callBackOnsuccess("This device disconnected")
                        } else {
                            callBackOnsuccess("The device ${event.deviceId} disconnected")
                        }
                    }
                }
            }
        }
    }
    /**
     * Logout and authentication problems both blank FIREFOXCODE, FIREFOXSTATUS and FIREFOXACTION.
     * Only logout shows the error toast.
     */
    private val accountObserver = object : AccountObserver {
        override fun onLoggedOut() {
            UserPreference.save("FIREFOXCODE", "")
            UserPreference.save("FIREFOXSTATUS", "")
            UserPreference.save("FIREFOXACTION", "")
            ToastUtil.showEventBus(context.getString(R.string.firefox_msg_error))
            CoroutineScope(Dispatchers.Main).launch {

                try {
                    callBackOnsuccess("Logged out!")
                } catch (e: Exception) {
                }
            }
        }

        override fun onAuthenticationProblems() {
            UserPreference.save("FIREFOXCODE", "")
            UserPreference.save("FIREFOXSTATUS", "")
            UserPreference.save("FIREFOXACTION", "")
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    callBackOnsuccess("onAuthenticationProblems!")
                } catch (e: Exception) {
                }
            }
        }

        // authType tells a new sign-in from a recovered session, and it is appended to the
        // message.
        override fun onAuthenticated(account: OAuthAccount, authType: AuthType) {
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    callBackOnsuccess("Signed in!" + " Auth type: $authType")
                } catch (e: Exception) {
                }
            }

        }

        // email and displayName may be null; toString then passes the literal text "null" to
        // listeners.
        override fun onProfileUpdated(profile: Profile) {
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    callBackonProfileUpdated(
                        profile.uid,
                        profile.email.toString(),
                        profile.displayName.toString()
                    )
                } catch (e: Exception) {
                }
            }

        }

        // The error's toString is sent through onSuccess, because no separate failure channel is
        // used here.
        override fun onFlowError(error: AuthFlowError) {
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    callBackOnsuccess(error.toString())
                } catch (e: Exception) {
                }
            }

        }
    }

    private val syncObserver = object : SyncStatusObserver {

        override fun onStarted() {
            CoroutineScope(Dispatchers.Main).launch {
            }

        }

        override fun onIdle() {
            // Stores the wall-clock time in milliseconds each time sync goes idle, so the value
            // marks the latest finished sync.
            UserPreference.save("FIREFOXSYNCTIME",System.currentTimeMillis())
            if (UserPreference.read("FIRESETTLE_HISTORY", true)) {
                CoroutineScope(Dispatchers.IO).launch{
                }
            }
            if (UserPreference.read(UserPrefConstant.FIRESETTLE_BOOKS, true)) {
                CoroutineScope(Dispatchers.IO).launch{
                }
            }
            if (UserPreference.read("FIRESETTLE_PW", true)) {

                CoroutineScope(Dispatchers.IO).launch{
                }
            }
            if (UserPreference.read("FIRESETTLE_TAB", true)) {

                CoroutineScope(Dispatchers.IO).launch{
                }
            }
        }
    }

    /**
     * The lazy manager is not rebuilt after this, so later calls on this instance use a closed
     * manager.
     */
    fun close() {
        accountManager.close()

    }

    /**
     * Sends the URL to every other device that advertises SEND_TAB. With no account it returns
     * before any toast. If state() is null the toast shows a count of 0; with two capable devices
     * it shows the device_count text followed by "2". A send that throws skips the remaining
     * devices and the toast.
     */
    fun sendTab(currenturl: String) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val constellation = accountManager.authenticatedAccount()?.deviceConstellation()
                    ?: return@launch
                val devices= constellation
                .state()?.otherDevices?.filter {
                    it.capabilities.contains(DeviceCapability.SEND_TAB)
                }
                devices?.forEach {
                    constellation
                        .sendCommandToDevice(
                            it.id,
                            DeviceCommandOutgoing.SendTab("fromVellanex", currenturl)
                        )
                }
                try {
                    ToastUtil.showEventBus(context.getString(R.string.device_count)+(devices?.size?:0))
                } catch (e: Exception) {
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The server-side rename runs first; if it throws, the local cache keeps the old name. With no
     * account the call is skipped, but the cache is still updated.
     */
    fun deviceDisplayName(inputStr: String,content: Context) {

        CoroutineScope(Dispatchers.Main).launch {
            try {
                accountManager.authenticatedAccount()?.deviceConstellation()?.setDeviceName(
                    inputStr,
                   content
                )
            } catch (e: Exception) {
                return@launch
            }
            try {
                FxaDeviceSettingsCache(context).updateCachedName(
                    inputStr
                )
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Removes only the first bookmark found for the URL; any other bookmarks with that URL stay.
     */
    fun deleteStockBookmarkByUrl(url:String) {
        CoroutineScope(Dispatchers.Main).launch {

            try {
                val resultlist=bookmarksStorage.value.getBookmarksWithUrl(url)
                try {
                    if(!resultlist.isEmpty()){
                        bookmarksStorage.value.deleteNode(resultlist[0].guid)
                    }
                }catch (e:Exception) {
                }

            }catch (e:Exception) {
            }

        }
    }

    /**
     * Same lookup and single delete as deleteStockBookmarkByUrl, but run on the IO dispatcher.
     */
    fun deleteStockBookmark(msg: String,url:String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val resultlist=bookmarksStorage.value.getBookmarksWithUrl(url)
                try {
                    if(!resultlist.isEmpty()){
                        bookmarksStorage.value.deleteNode(resultlist[0].guid)
                    }
                }catch (e:Exception) {
                }

            }catch (e:Exception) {
            }
        }

    }


    /**
     * Loads the whole mobile bookmark tree recursively and passes it with msg to
     * FireFoxAccountHelper.deleteDoc. If loading fails, nothing else runs.
     */
    fun deleteDoc(msg: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val s = try {
                bookmarksStorage.value.getTree(BookmarkRoot.Mobile.id, true)
            } catch (e: Exception) {
                return@launch
            }
            try {
                FireFoxAccountHelper.getInstance(null).deleteDoc(msg, s)
            } catch (e: Exception) {
            }

        }
    }


    /**
     * Searches by the base domain of origin's host, then deletes every login whose username and
     * password both equal the arguments. TextUtils.equals treats two nulls as equal.
     */
    fun deletePw(origin: String, name: String, pw: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val s = passwordsStorage.value.getByBaseDomain(UrlUtils.getHost(origin))
                for (item in s) {
                    if (TextUtils.equals(item.password, pw)
                        && TextUtils.equals(item.username, name))
                        passwordsStorage.value.delete(item.guid)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Each entry has its own try, so one rejected login does not stop the rest.
     */
    fun addPw(entry:ArrayList<LoginEntry>) {
        CoroutineScope(Dispatchers.IO).launch {
            for (item in entry) {
                try {
                    passwordsStorage.value.add(item)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Deletes the node with this GUID; a failure is dropped.
     */
    fun deleteBookmarkById(Guid: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                bookmarksStorage.value.deleteNode(Guid)
            }catch (e:Exception) {
            }

        }
    }
}
