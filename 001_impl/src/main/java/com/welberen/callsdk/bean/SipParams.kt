package com.welberen.callsdk.bean

/**
 * SIP 账号参数：用户名、密码、服务器地址与端口（端口 0 或以下时不带端口）。
 */
data class SipParams(
    var sipName: String? = null,
    var sipScret: String? = null,
    var addr: String? = null,
    var port: Int = 0,
)
