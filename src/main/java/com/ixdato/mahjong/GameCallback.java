package com.ixdato.mahjong;

/**
 * 游戏回调接口
 */
public interface GameCallback {
	/**
	 * 游戏启动
	 */
	public void onStart();

	/**
	 * 游戏停止
	 */
	public void onStop();

	/**
	 * 游戏重置
	 */
	public void onReset();

	/**
	 * 游戏出错
	 */
	public void onError(String msg);

	/**
	 * 游戏超时
	 */
	public void onTimeout(long timeout);

	/**
	 * 游戏停止
	 */
	public void onClose();

	/**
	 * 接受到服务器的二进制数据后的回调
	 * 
	 * @param data
	 *            二进制数据
	 */
	public void onData(byte[] data);

	/**
	 * 接受到服务器返回的数据后的回调
	 */
	public void onCode(short good);

	/**
	 * Text payloads, alongside onData for bytes and onCode for short codes.
	 */
	public void onMessage(String message);
}
