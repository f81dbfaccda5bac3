/*
 * Downloads font data through the network data source. Custom fonts are fetched inside retrying
 * with times = 2. The icon font is fetched only when the server's etag differs from the cached tag
 * the caller passes in.
 */
package com.raltetia.data.impl.repository

import com.raltetia.core.model.init.IconItemModel
import com.raltetia.core.model.init.UpdateStatusModel
import com.raltetia.data.api.RoktFontRepository
import com.raltetia.network.RoktNetworkDataSource
import com.raltetia.network.retrying
import okhttp3.ResponseBody

internal class RoktFontRepositoryImpl(private val datasource: RoktNetworkDataSource) : RoktFontRepository {
    override suspend fun getCustomFont(customFontUrl: String?): ResponseBody {
        return retrying(times = 2) { datasource.getCustomFont(customFontUrl) }
    }

    override suspend fun getRoktIcons(iconUrl: String?, cachedETag: String?): IconItemModel {
        val response = datasource.getRoktIcons(iconUrl)
        // requireNotNull throws IllegalArgumentException when the response has no etag header, and
        // removing the surrounding quotes lets a header value like "\"abc\"" match a cached abc.
        val newETag = requireNotNull(response.headers()["etag"]).removeSurrounding("\"")
        return if (newETag == cachedETag) {
            IconItemModel(
                updatedStatus = UpdateStatusModel.NotUpdated,
            )
        } else {
            // On a changed tag the font body comes from a second request through getCustomFont for
            // the same URL, and the new tag is returned with it.
            IconItemModel(
                updatedStatus = UpdateStatusModel.Updated,
                fontInputStream = datasource.getCustomFont(iconUrl).byteStream(),
                eTag = newETag,
            )
        }
    }
}
