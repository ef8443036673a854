/*
 * Public fields with no checks. fillMode chooses whether the colour, gradient or pattern fields
 * apply.
 */
package com.syteto.utils;

/** The style of one text sticker, kept under the sticker's tag so it can be edited again. */
public class TextStyle {
	public String tag;
	public String text;
	public int textColor;
	public int shadowColor;
	public float alpha;
	public float shadowOffset;
	public int fontIndex;
	/** "color", "gradient" or "pattern". */
	public String fillMode;
	public int gradientIndex;
	public int patternIndex;
	public int textSize;
}
