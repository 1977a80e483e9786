/*
 * Classifies an IB error code as retryable by membership in a fixed set drawn from the ranges 100
 * to 161, 200 to 203, 300 to 343 and 367 to 375. Any other code, zero and negatives included,
 * returns false.
 */
package com.garverel.axialfinance.trading.interactivebrokers;

public class IbErrorCodes {

	public static boolean isRetryableError(int c) {
		// Membership is exact, with gaps inside each range: 108, 130 and 202 return false while
		// their neighbours return true.
		return c == 100 || c == 101 || c == 102 || c == 103 || c == 104 || c == 105 || c == 106 || c == 107 || c == 109 || c == 110
				|| c == 111 || c == 112 || c == 113 || c == 114 || c == 115 || c == 116 || c == 117 || c == 118 || c == 119 || c == 120
				|| c == 121 || c == 122 || c == 123 || c == 124 || c == 125 || c == 126 || c == 127 || c == 128 || c == 129 || c == 132
				|| c == 133 || c == 134 || c == 135 || c == 136 || c == 137 || c == 139 || c == 140 || c == 141 || c == 143 || c == 144
				|| c == 145 || c == 146 || c == 147 || c == 148 || c == 151 || c == 152 || c == 153 || c == 154 || c == 155 || c == 156
				|| c == 157 || c == 158 || c == 159 || c == 160 || c == 161
				|| c == 200 || c == 201 || c == 203
				|| c == 300 || c == 301 || c == 302 || c == 303 || c == 304 || c == 305 || c == 307 || c == 310 || c == 311 || c == 312
				|| c == 313 || c == 314 || c == 315 || c == 316 || c == 317 || c == 318 || c == 319 || c == 320 || c == 321 || c == 322
				|| c == 325 || c == 326 || c == 327 || c == 328 || c == 329 || c == 332 || c == 333 || c == 334 || c == 335 || c == 336
				|| c == 337 || c == 341 || c == 342 || c == 343
				|| c == 367 || c == 368 || c == 369 || c == 370 || c == 371 || c == 372 || c == 373 || c == 374 || c == 375;
	}

}
