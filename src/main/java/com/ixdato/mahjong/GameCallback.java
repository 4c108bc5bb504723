package com.ixdato.mahjong;

/**
 * 游戏回调接口
 */
public interface GameCallback {
	/**
	 * 游戏启动
	 */
	public void leaveTable();

	/**
	 * 游戏停止
	 */
	public void onZhanJiNext();

	/**
	 * 游戏重置
	 */
	public void resetRound();

	/**
	 * 游戏出错
	 */
	public void speak(String msg);

	/**
	 * 游戏超时
	 */
	public void updateCoin(long timeout);

	/**
	 * 游戏停止
	 */
	public void exitRoom();

	/**
	 * 接受到服务器的二进制数据后的回调
	 * 
	 * @param data
	 *            二进制数据
	 */
	public void send(byte[] data);

	/**
	 * 接受到服务器返回的数据后的回调
	 */
	public void playSound(short good);

	/**
	 * Text payloads, alongside send for bytes and playSound for short codes.
	 */
	public void showChat(String message);
}
