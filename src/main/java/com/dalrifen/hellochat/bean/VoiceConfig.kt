/*
 * Holds voice settings as strings and builds an SSML document for speech synthesis. generateSSML
 * turns pitch into a percent offset, wraps the text in prosody with that pitch and the speed as
 * rate, and adds an express-as wrapper for style or role.
 */
package com.dalrifen.hellochat.bean

import android.util.Log
import java.io.Serializable

data class VoiceConfig(
    val full_name: String= "",
    val pitch: String="1.0",
    val role: String="",
    val speed: String="1.0",
    val style: String="",
    val style_degree: String=""
) : Serializable {
    fun decimalStringToPercentage(decimalStr: String): String {
        return try {
            val d = decimalStr.toDouble()
            // Worked example: "1.5" gives 150.0 - 100.0 = 50.0, so "50.0%"; the default "1.0"
            // gives "0.0%".
            val percent = d * 100.0 - 100.0
            "${percent}%"
        } catch (e: NumberFormatException) {
            "Invalid Number"
        }
    }
    fun generateSSML(speechText:String):String{
        val pitchPercent = decimalStringToPercentage(pitch)

        var roleStr = ""

        var styleStr = ""
        if (style!=""){
            // style_degree is written alongside style even when it is empty.
            styleStr=" style=\"${style}\" styledegree=\"${style_degree}\""
        }
        if (role!=""){
            roleStr=" role=\"${role}\""
        }
        var startStr = ""
        var endStr = ""
        // The express-as element is added only when a style or a role is set; otherwise startStr
        // and endStr stay empty.
        if (styleStr!=""||roleStr!="")
        {
            startStr = "<mstts:express-as "+styleStr+" "+roleStr+">"
            endStr = "</mstts:express-as>"
        }
        val ssml = """<speak version="1.0" xmlns="http://www.w3.org/2001/10/synthesis" xmlns:mstts="https://www.w3.org/2001/mstts" xml:lang="zh-CN">
        <voice name="${full_name}">
        ${startStr}
        <prosody pitch="${pitchPercent}" rate="${speed}">
        ${speechText}
        </prosody>
        ${endStr}
    </voice>
</speak>
    """.trimIndent()
        Log.d("azure", "ssml=$ssml")
        return ssml
    }
}
