/*
 * Plain mutable record of a points value, a 16-by-16 default size and eight flag bytes.
 */
package com.torvatra.doudizhu;

public final class Cell {
    public int points;
    public int width = 16, height = 16;
    public byte[] flags = new byte[8];
}
