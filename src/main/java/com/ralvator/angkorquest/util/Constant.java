/*
 * Shared constants for the puzzle board and game flow: grid size and pixel offsets, draw layers,
 * state codes, move directions and sound indices.
 */
package com.ralvator.angkorquest.util;

public interface Constant {
	String TAG_ENTITY = "entity";
	String TAG_LEVEL = "level";
	String TAG_DATA = "data";
	
	int LEVELS = 100;

	int LAYER_COUNT = 4;
	int LAYER_BACKGROUND = 0;
	int LAYER_BLOCK = 1;
	int LAYER_JEWEL = 2;
	int LAYER_TOP = 3;
	
	/**
	 * COLUMNS times ROWS gives a board of 63 cells.
	 */
	int COLUMNS = 7;
	int ROWS = 9;
	
	int OFFSET_X = 0;
	int OFFSET_Y = 90;
	
	int JEWEL_SIZE = 60;
	int BLOCK_SIZE = 64;
	
	int JEWEL_RAY = 8;
	
	int TIP_H = 0;
	int TIP_V = 1;
	int TIP_NONE = -1;
	
	int JEWEL_H = 6;
	int JEWEL_V = 7;
	
	int TOTAL_TIME = 100;
	
	int STATE_CHECK = 1;
	int STATE_TOUCH = 2;
	int STATE_FALL = 3;
	int STATE_SWAP = 4;
	int STATE_CHECKSWAP = 5;
	int STATE_SWAPBACK = 6;
	int STATE_RAY = 7;
	int STATE_TEST = 8;
	int STATE_OVER = 9;
	int STATE_NOSWAP = 10;
	
	int DOWNSPEED = 16;

	int MOVE_LEFT = 0;
	int MOVE_RIGHT = 1;
	int MOVE_UP = 2;
	int MOVE_DOWN = 3;
	
	/**
	 * Sound indices do not follow declaration order, for example SOUND_BUTTON is 4 and SOUND_FALL
	 * is 9, so look each one up rather than assuming a sequence.
	 */
	int SOUND_SWAP = 0;
	int SOUND_REMOVE = 1;
	int SOUND_BOMB = 2;
	int SOUND_FALL = 9;
	int SOUND_RAY = 5;
	int SOUND_WIN = 6;
	int SOUND_LOSE = 7;
	int SOUND_NOMOVE = 8;
	int SOUND_BUTTON = 4;
}
