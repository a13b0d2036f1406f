/*
 * One streamed chat chunk; `object` needs backticks because it is a Kotlin keyword.
 */
package com.dalrifen.hellochat.bean

data class StreamChatData(
    val choices: List<Choice>,
    val created: Int,
    val id: String,
    val model: String,
    val `object`: String
)
