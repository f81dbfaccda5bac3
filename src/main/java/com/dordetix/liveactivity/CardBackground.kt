/*
 * Names three card backgrounds; the enum carries no colour or other data.
 */
package com.dordetix.liveactivity

enum class CardBackground { PINK, FIRE, GREY }
