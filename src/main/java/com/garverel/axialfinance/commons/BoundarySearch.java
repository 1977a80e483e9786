/*
 * Binary-searches an int range [a, b] for where a predicate, false then true along it, flips.
 * lowerBound returns the last false value and upperBound the first true one.
 */
package com.garverel.axialfinance.commons;

import java.util.function.Function;

public class BoundarySearch {

	public static int lowerBound(Function<Integer, Boolean> predicate, int a, int b) {
		if (b == a) {
			return b;
		}
		if (predicate.apply(a)) {
			return a;
		}	
		if (!predicate.apply(b)) {
			return b;
		}

		int left = a, right = b;

		// The loop keeps predicate(left) false and predicate(right) true. With x >= 5 on [0, 10]
		// it ends at left 4 and right 5.
		while (left + 1 != right) {
			int mid = (right + left) / 2;
			if (predicate.apply(mid)) {
				right = mid;
			}
			else {
				left = mid;
			}
		}
		return left; 
	}

	public static int upperBound(Function<Integer, Boolean> predicate, int a, int b) {
		if (b == a) {
			return b;
		}
		if (predicate.apply(a)) {
			return a;
		}
		if (!predicate.apply(b)) {
			return b;
		}

	    int left = a, right = b;
	    while (left + 1 != right) {
	        int m = (right + left) / 2;
	        if (predicate.apply(m)) {
	            right = m;
	        } else {
	            left = m;
	        }
	    }
	    return right;
	}

}
