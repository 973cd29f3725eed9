/*
 * Holds a coordinate pair and a translated key code, which stays -1 until set.
 */
package com.torbeRel.adapt.data;

public class TransedKeyInfo {
	public int coorX;
	public int coorY;
	public int transKey = -1;

	public String toString() {
		return ("coorX = " + coorX + ", coorY = " + coorY + ", transKey = " + transKey);
	}
}
