/*
 * One choice in a streamed chat chunk; delta and finish_reason may be null.
 */
package com.dalrifen.hellochat.bean

data class Choice(
    val delta: Delta?,
    val finish_reason: String?,
    val index: Int
)
