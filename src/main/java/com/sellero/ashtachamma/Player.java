/*
 * The four piece colours, one for each side of the board.
 */
package com.sellero.ashtachamma;

public enum Player {
	BLUE,
	GREEN,
	RED,
	YELLOW;
};
