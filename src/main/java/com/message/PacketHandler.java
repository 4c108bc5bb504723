/*
 * Declares three callbacks: an event with a byte parameter, an int code, and a reset.
 */
package com.message;

/**
 * 数据包处理回调接口。
 */
public interface PacketHandler {

    void handleEvent(byte event, byte param);

    void handleCode(int code);

    void handleReset();
}
