/*
 * Holds one voice's settings, with empty-string defaults for text fields and null defaults for the
 * role and style maps.
 */
package com.dalrifen.hellochat.bean

import java.io.Serializable

data class VoiceConfigJson(
    val full_name:String = "",
    val name:String = "",
    val lang:String = "",
    val code:String = "",
    val pitch:String = "",
    val roles:Map<String,String>? = null,
    val speed:String = "",
    val styles:Map<String,String>?=null,
    val style_degree:String = "",
    val try_text:String = ""
):Serializable
