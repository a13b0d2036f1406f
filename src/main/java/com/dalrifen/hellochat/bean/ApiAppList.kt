/*
 * One page of App entries plus a cursor string, extending ApiBase.
 */
package com.dalrifen.hellochat.bean

data class ApiAppList(
    val data: List<App>,
    val cursor: String
): ApiBase()
