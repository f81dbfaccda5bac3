/*
 * Three severity levels; enum comparison follows declaration order, so ERROR ranks above INFO.
 */
package com.raltetia.core.model.diagnostic

public enum class SeverityModel {
    INFO, WARNING, ERROR
}
