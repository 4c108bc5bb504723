/*
 * NetworkClient.reconnect calls onDisconnected after dropping the socket, then onConnectionChanged
 * with the outcome.
 */
package com.network;

/**
 * 连接状态监听接口。
 * 监听网络连接状态变化和断开事件。
 */
public interface ConnectionListener {

    void onConnectionChanged(boolean connected);

    void onDisconnected();
}
