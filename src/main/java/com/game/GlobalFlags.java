/*
 * Process-wide static switches for music and sound effects.
 */
package com.game;

public final class GlobalFlags
{
	public static boolean musicOn; /**< 音乐开关flag*/
	public static boolean effectsOn; /**< 声音开关flag*/
}
