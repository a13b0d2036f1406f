/*
 * Mutable app settings record; every field has a default, so an empty App() can be built and
 * filled later.
 */
package com.dalrifen.hellochat.bean

import java.io.Serializable

/**
 * VoiceConfig is also Serializable, so nested voice settings serialize with the app.
 */
data class App(
    var app_id: String = "",
    var desc: String = "",
    var temperature: Float = 0.7f,
    var is_public: Int = 0,
    var mem_len: String = "3",
    var name: String = "",
    var postfix: String = "",
    var prefix: String = "",
    var status: Int = 0,
    var user_id: String = "",
    var voice_name: String = "",
    var voice_config: VoiceConfig? = null
) : Serializable
