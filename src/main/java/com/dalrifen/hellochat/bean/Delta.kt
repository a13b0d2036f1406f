/*
 * Text fragment of one streamed choice; content is nullable, so callers handle empty chunks.
 */
package com.dalrifen.hellochat.bean

data class Delta(
    val content: String?
)
