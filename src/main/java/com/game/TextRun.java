package com.game;

/**
 * One line of text: startIndex and endIndex are offsets into the text buffer.
 */
public final class TextRun
{
	public String text;      /**< 字符串*/
	public int startIndex;   /**< offset to textbuffer 在文本缓冲区中的起始偏移位置*/
	public int endIndex;     /**< offset to textbuffer 一行字符串的结尾的文本偏移位置*/
	public int color;        /**< color to render 颜色*/
}
