package com.game;

/**
 * Array sizes are fixed at creation; indexing past them throws.
 */
public final class GameState
{
	public short[] cardTable = new short[91];
	public byte mode;                 /**< game flags 游戏属性*/
	public boolean started = false;		  /**< is started? 已开始标志*/
	public boolean finished = false;		  /**< is over?  结束标志*/

	public long startTime;            /**< start time of game 游戏开始时间*/
	public long roundScore;              /**< end time of the game 游戏结束时间*/
	public long elapsed;              /**< time used for the play 游戏已用时间*/
	public long startMoney;
	public short[] teamScores = new short[18];
	public short scoreA;
	public short gangFan;
	public short roundA;
	public short roundB;
	public short bidA;
	public short bidB;

	public String playerName;
	public byte[] handCounts = new byte[14];
	public long score;
	public byte phase;      /**< 当前阶段*/
	/**
	 * turn, dealer and lastPlayer all start at 0.
	 */
	public byte turn = 0;            /**< 当前出牌位置*/
	public byte dealer = 0;          /**< 庄家*/
	public byte lastPlayer = 0;      /**< 上轮最后出牌位置*/
	/**
	 * Four entries, one score per position.
	 */
	public short[] seatScores = new short[4];
	
	public short[] scoreBoard = new short[27];            /**< 垃圾牌*/
	
}
