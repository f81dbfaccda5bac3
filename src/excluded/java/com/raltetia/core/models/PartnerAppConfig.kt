/*
 * Holds identifying strings for the host app, device and SDK versions, two of which may be null.
 * It is a plain class rather than a data class, so it defines value equality, hashing and its text
 * form by hand. All three methods cover the ten properties in the same order. Any property added
 * must be handled in each of them, or equal objects could hash differently.
 */
package com.raltetia.core.models

class PartnerAppConfig(
    val clientPackageName: String,
    val appVersion: String,
    val roktTagId: String,
    val frameworkType: String,
    val mParticleSdkVersion: String?,
    val mParticleKitVersion: String?,
    val osVersion: String,
    val roktSdkVersion: String,
    val dcuiVersion: String,
    val deviceName: String
) {
    /**
     * Compares every property pairwise and returns false at the first mismatch; the two nullable
     * version fields count as equal when both are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PartnerAppConfig) return false

        if (clientPackageName != other.clientPackageName) return false
        if (appVersion != other.appVersion) return false
        if (roktTagId != other.roktTagId) return false
        if (frameworkType != other.frameworkType) return false
        if (mParticleSdkVersion != other.mParticleSdkVersion) return false
        if (mParticleKitVersion != other.mParticleKitVersion) return false
        if (osVersion != other.osVersion) return false
        if (roktSdkVersion != other.roktSdkVersion) return false
        if (dcuiVersion != other.dcuiVersion) return false
        if (deviceName != other.deviceName) return false

        return true
    }

    /**
     * Folds each property's hash into a running value with multiplier 31, using 0 for a null
     * version, so property order matters: with hashes a and b, the first two steps give 31*a+b.
     */
    override fun hashCode(): Int {
        var result = clientPackageName.hashCode()
        result = 31 * result + appVersion.hashCode()
        result = 31 * result + roktTagId.hashCode()
        result = 31 * result + frameworkType.hashCode()
        result = 31 * result + (mParticleSdkVersion?.hashCode() ?: 0)
        result = 31 * result + (mParticleKitVersion?.hashCode() ?: 0)
        result = 31 * result + osVersion.hashCode()
        result = 31 * result + roktSdkVersion.hashCode()
        result = 31 * result + dcuiVersion.hashCode()
        result = 31 * result + deviceName.hashCode()
        return result
    }

    override fun toString(): String {
        return "PartnerAppConfig(" +
                "clientPackageName=$clientPackageName, " +
                "appVersion=$appVersion, " +
                "roktTagId=$roktTagId, " +
                "frameworkType=$frameworkType, " +
                "mParticleSdkVersion=$mParticleSdkVersion, " +
                "mParticleKitVersion=$mParticleKitVersion, " +
                "osVersion=$osVersion, " +
                "roktSdkVersion=$roktSdkVersion, " +
                "dcuiVersion=$dcuiVersion, " +
                "deviceName=$deviceName" +
                ")"
    }
}
