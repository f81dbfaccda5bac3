/*
 * Answers a React Native call with a JSON string telling which candidate packages are installed.
 * getInstalledApps runs collect on an IO coroutine, which gathers packages whose activities accept
 * ACTION_SEND for the share MIME types, adds the caller's named packages, and normalises them
 * through InstalledAppsList. Each candidate is then looked up with PackageManager and skipped if
 * not found. The rest become InstalledApp entries, serialised next to a hash of their package
 * names. Any failure yields EMPTY_RESULT, and the promise is resolved on the main thread in both
 * cases.
 */
package com.dordetix.installedapps

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.util.Log

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.module.annotations.ReactModule

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reports which of the named packages and share-target packages are installed, as a JSON
 * string holding the apps and a hash of their package names.
 */
@ReactModule(name = InstalledAppsModule.NAME)
class InstalledAppsModule(reactContext: ReactApplicationContext) :
    NativeInstalledAppsSpec(reactContext) {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later calls can still
     * run on it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun getName(): String = NAME

    override fun getInstalledApps(namedPackages: ReadableArray, promise: Promise) {
        scope.launch {
            // Catching Throwable, not just Exception, means any failure while reading or querying
            // still resolves the promise instead of leaving it unsettled.
            val json = try {
                collect(namedPackages.readStrings())
            } catch (error: Throwable) {
                // Only the error's class name is logged, not its message.
                Log.i(TAG, "collect failed (${error::class.java.simpleName})")
                EMPTY_RESULT
            }
            withContext(Dispatchers.Main) { promise.resolve(json) }
        }
    }

    /**
     * Null entries are dropped, so ["a", null, "b"] reads as ["a", "b"].
     */
    private fun ReadableArray.readStrings(): List<String> =
        (0 until size()).mapNotNull { getString(it) }

    private fun collect(namedPackages: List<String>): String {
        val pm = reactApplicationContext.packageManager
        // The order of the two sources does not matter, since candidatePackages de-duplicates and
        // sorts; a package that is both a share target and named is checked once.
        val candidates =
            InstalledAppsList.candidatePackages(
                shareTargetPackages(pm) + namedPackages,
                reactApplicationContext.packageName
            )

        // Candidates that packageInfoOf cannot find are dropped, so the hash covers only packages
        // that were found.
        val apps = candidates.mapNotNull { describe(pm, it) }
        val hash = InstalledAppsList.hashOf(apps.map { it.packageName })
        return JSONObject()
            .put("hash", hash)
            .put("apps", apps.toJson())
            .toString()
    }

    /** Packages with an activity accepting ACTION_SEND for one of [SHARE_MIME_TYPES]. */
    private fun shareTargetPackages(pm: PackageManager): List<String> =
        SHARE_MIME_TYPES.flatMap { mime ->
            queryActivities(pm, Intent(Intent.ACTION_SEND).setType(mime))
                .mapNotNull { it.activityInfo?.packageName }
        }

    /**
     * Flags 0 ask for no extra resolve data; API 33 and later take the Long-based flags object,
     * while older versions use the deprecated int overload.
     */
    @Suppress("DEPRECATION")
    private fun queryActivities(pm: PackageManager, intent: Intent): List<ResolveInfo> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pm.queryIntentActivities(
                intent,
                PackageManager.ResolveInfoFlags.of(0L)
            )
        } else {
            pm.queryIntentActivities(intent, 0)
        }

    private fun describe(pm: PackageManager, packageName: String): InstalledApp? {
        val info = packageInfoOf(pm, packageName) ?: return null
        // A missing applicationInfo counts as flags 0, so that app is reported as not
        // preinstalled.
        val flags = info.applicationInfo?.flags ?: 0
        return InstalledApp(
            packageName = packageName,
            firstInstallTime = info.firstInstallTime,
            installer = installerOf(pm, packageName),
            isPreinstalled = (flags and ApplicationInfo.FLAG_SYSTEM) != 0
        )
    }

    @Suppress("DEPRECATION")
    private fun packageInfoOf(pm: PackageManager, packageName: String): PackageInfo? =
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0L))
            } else {
                pm.getPackageInfo(packageName, 0)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }

    @Suppress("DEPRECATION")
    private fun installerOf(pm: PackageManager, packageName: String): String? =
        try {
            // On API 30 and later the installer comes from install source info; any exception on
            // either path, such as the package being removed between calls, gives a null
            // installer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pm.getInstallSourceInfo(packageName).installingPackageName
            } else {
                pm.getInstallerPackageName(packageName)
            }
        } catch (e: Exception) {
            null
        }

    private fun List<InstalledApp>.toJson(): JSONArray {
        val array = JSONArray()
        for (app in this) {
            val entry = JSONObject()
                .put("packageName", app.packageName)
                .put("firstInstallTime", app.firstInstallTime)
                .put("installer", app.installer ?: JSONObject.NULL)
                .put("isPreinstalled", app.isPreinstalled)
            array.put(entry)
        }
        return array
    }

    private data class InstalledApp(
        val packageName: String,
        val firstInstallTime: Long,
        val installer: String?,
        val isPreinstalled: Boolean
    )

    companion object {
        const val NAME = "InstalledApps"

        private const val TAG = "NGL_INSTALLED_APPS"
        /**
         * Holds the same two keys as collect's output, with no apps.
         */
        private const val EMPTY_RESULT = "{\"hash\":\"\",\"apps\":[]}"
        /**
         * Each type is queried separately, so a package answering both is listed twice until
         * candidatePackages removes the duplicate.
         */
        private val SHARE_MIME_TYPES = listOf("text/plain", "image/*")
    }
}
