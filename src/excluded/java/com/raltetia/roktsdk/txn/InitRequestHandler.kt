/*
 * Applies the repository's init result to the shared SDK config and starts font setup. On failure
 * the catch step marks init as failed, reports diagnostics when Utils allows it, and rethrows. On
 * each emitted response the map step marks init as done and copies the timeouts and feature flags
 * into the config. It then launches loadFonts on the application scope with the IO dispatcher, so
 * the returned flow does not wait for fonts. loadFonts downloads the fonts the partner has not
 * supplied, registers the partner's file and typeface fonts, and then sets up icons.
 */
package com.raltetia.roktsdk.txn

import com.raltetia.core.model.diagnostic.DiagnosticErrorTypeModel
import com.raltetia.core.model.init.FontItemModel
import com.raltetia.core.model.init.InitResponseModel
import com.raltetia.core.models.InitState
import com.raltetia.core.models.RoktSdkConfig
import com.raltetia.core.utilities.Utils
import com.raltetia.data.api.RoktDiagnosticRepository
import com.raltetia.data.api.RoktInitRepository
import com.raltetia.roktsdk.FontManager
import com.raltetia.roktsdk.InitHandler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class InitRequestHandler(
    private val roktInitRepository: RoktInitRepository,
    private val diagnosticRepository: RoktDiagnosticRepository,
    private val fontManager: FontManager,
    private val roktSdkConfig: RoktSdkConfig,
    private val applicationScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
) : InitHandler {
    /**
     * The returned flow is cold, so nothing runs until it is collected, and the config updates
     * happen once for each emitted response.
     */
    override suspend fun init(
        fontPostScriptNames: Set<String>,
        fontFilePathMap: Map<String, String>,
    ): Flow<Unit> =
        roktInitRepository
            .init()
            .catch { exception ->
                roktSdkConfig.initState = InitState.INIT_FAILED
                if (Utils.shouldReportToDiagnostics(exception)) {
                    diagnosticRepository.postDiagnostics(DiagnosticErrorTypeModel.INIT, exception.stackTraceToString())
                }
                // Rethrowing passes the failure on to the collector. This catch only sees upstream
                // errors, so an exception thrown in the map below is not handled here.
                throw exception
            }.map { initResponseModel ->
                roktSdkConfig.initState = InitState.INITIALZED
                roktSdkConfig.clientTimeoutMilliseconds = initResponseModel.clientTimeoutMilliseconds
                // The session timeout is only overwritten when the response has one; a null keeps
                // the current config value.
                initResponseModel.clientSessionTimeoutMilliseconds?.let {
                    roktSdkConfig.clientSessionTimeoutMilliseconds = it.toInt()
                }
                // Flags with the same key are replaced and other existing flags stay.
                roktSdkConfig.remoteFeatureFlags.putAll(initResponseModel.featureFlags)

                // Load fonts from init response in background without blocking initialization.
                applicationScope.launch(ioDispatcher) {
                    try {
                        loadFonts(
                            initModel = initResponseModel,
                            fontPostScriptNames = fontPostScriptNames,
                            fontFilePathMap = fontFilePathMap,
                        )
                    } catch (exception: CancellationException) {
                        // Cancellation is rethrown so that cancelling the application scope still
                        // stops the job instead of being reported as a font error.
                        throw exception
                    } catch (exception: Throwable) {
                        if (Utils.shouldReportToDiagnostics(exception)) {
                            diagnosticRepository.postDiagnostics(
                                DiagnosticErrorTypeModel.FONT,
                                exception.stackTraceToString(),
                            )
                        }
                    }
                }
            }

    private suspend fun loadFonts(
        initModel: InitResponseModel,
        fontPostScriptNames: Set<String>,
        fontFilePathMap: Map<String, String>,
    ) {
        // For example, names {"A"} and file map keys {"B"} give {"A", "B"}, so a response font
        // with PostScript name "B" is not downloaded.
        val partnerLoadedFontKeys = fontPostScriptNames + fontFilePathMap.keys

        initModel.fonts?.let { allFonts ->
            val filteredFonts =
                allFonts.filterNot { font ->
                    partnerLoadedFontKeys.contains(font.fontPostScriptName)
                }
            fontManager.downloadFonts(filteredFonts)
        }

        if (fontFilePathMap.isNotEmpty()) {
            // A font qualifies if either its PostScript name or its font name is a key in the map.
            // Null fonts give an empty list, and nothing is registered.
            val fontsToRegister: List<FontItemModel> =
                initModel.fonts?.filter { font ->
                    fontFilePathMap.containsKey(font.fontPostScriptName) ||
                        fontFilePathMap.containsKey(font.fontName)
                } ?: emptyList()
            if (fontsToRegister.isNotEmpty()) {
                fontManager.registerPartnerFonts(fontsToRegister, fontFilePathMap)
            }
        }

        if (fontPostScriptNames.isNotEmpty()) {
            val fontsToRegister: List<FontItemModel> =
                initModel.fonts?.filter { font ->
                    fontPostScriptNames.contains(font.fontPostScriptName) ||
                        fontPostScriptNames.contains(font.fontName)
                } ?: emptyList()
            if (fontsToRegister.isNotEmpty()) {
                fontManager.registerPartnerTypefaceFonts(fontsToRegister)
            }
        }

        // Runs last, even when the response has no fonts. An exception in an earlier step skips it
        // and ends in the FONT diagnostic path.
        fontManager.setUpRoktIcons()
    }
}
