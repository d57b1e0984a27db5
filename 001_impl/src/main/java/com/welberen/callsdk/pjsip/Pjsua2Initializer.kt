package com.welberen.callsdk.pjsip

import org.pjsip.pjsua2.Endpoint
import org.pjsip.pjsua2.EpConfig
import org.pjsip.pjsua2.TransportConfig
import org.pjsip.pjsua2.pjsip_transport_type_e

/**
 * PJSIP 库的启动与停止：先 [init] 创建并初始化 Endpoint，再 [startUdpTransport] 创建 UDP 传输并启动库，
 * 最后 [destroy] 销毁。
 */
class Pjsua2Initializer {
    private var endpoint: Endpoint? = null

    /** 创建 Endpoint 并以给定日志级别初始化库。 */
    fun init(logLevel: Int, consoleLevel: Int) {
        val ep = Endpoint()
        ep.libCreate()
        val epConfig = EpConfig()
        epConfig.logConfig.level = logLevel.toLong()
        epConfig.logConfig.consoleLevel = consoleLevel.toLong()
        ep.libInit(epConfig)
        endpoint = ep
    }

    /** init 之前或 destroy 之后为 null。 */
    fun endpoint(): Endpoint? = endpoint

    /** 创建 UDP 传输（端口 0 为任意空闲端口）并启动库。 */
    fun startUdpTransport(port: Int) {
        val ep = endpoint ?: throw IllegalStateException("Endpoint not initialized")
        val transportConfig = TransportConfig()
        transportConfig.port = port.toLong()
        ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, transportConfig)
        ep.libStart()
    }

    /** 销毁库并释放 Endpoint。 */
    fun destroy() {
        val ep = endpoint ?: return
        endpoint = null
        try {
            ep.libDestroy()
        } finally {
            ep.delete()
        }
    }
}
