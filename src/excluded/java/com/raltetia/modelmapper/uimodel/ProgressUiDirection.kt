/*
 * Two directions in which progress can move: forward or backward.
 */
package com.raltetia.modelmapper.uimodel

enum class ProgressUiDirection {
    Forward,
    Backward
}
