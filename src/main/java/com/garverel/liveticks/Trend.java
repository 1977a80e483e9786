/*
 * Direction of a trade's price compared with the previous trade of its stock.
 */
package com.garverel.liveticks;

enum Trend {
	UP,
	DOWN
}
