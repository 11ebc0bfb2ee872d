/*
 * Bit-twiddling helpers for byte, short, int and long values. MSB and LSB find the index of the
 * highest or lowest set bit. They first smear that bit across every position above or below it,
 * then count the set bits with the matching countBits overload. sqareBits rounds a value up to a
 * power of two by way of MSB.
 */
package com.wellenor.androidapp.Utility;

public class BitsHelper {
	//most significant bit
	public static int MSB(byte n) {
		if (n == 0) {
			return 0;
		}
		// Each OR copies the highest set bit into the bits below it, so 0b0100_1000 becomes
		// 0b0111_1111 and countBits gives 7, minus 1 = 6.
		n |= n >>> 1;
		n |= n >>> 2;
		n |= n >>> 4;

		return BitsHelper.countBits(n) - 1;
	}
	public static int MSB(short n) {
		if (n == 0) {
			return 0;
		}
		n |= n >>> 1;
		n |= n >>> 2;
		n |= n >>> 4;
		n |= n >>> 8;
		return BitsHelper.countBits(n) - 1;
	}
	public static int MSB(int n) {
		if (n == 0) {
			return 0;
		}
		// Five steps cover 1+2+4+8+16 = 31 positions, enough to fill every bit below bit 31 of an
		// int; the long overload adds a sixth step for 63.
		n |= n >>> 1;
		n |= n >>> 2;
		n |= n >>> 4;
		n |= n >>> 8;
		n |= n >>> 16;
		return BitsHelper.countBits(n) - 1;
	}
	public static int MSB(long n) {
		if (n == 0) {
			return 0;
		}
		n |= n >>> 1;
		n |= n >>> 2;
		n |= n >>> 4;
		n |= n >>> 8;
		n |= n >>> 16;
		n |= n >>> 32;
		return BitsHelper.countBits(n) - 1;
	}

	//least significant bit
	public static int LSB(byte n) {
		if (n == 0) {
			return 0;
		}
		// Left shifts fill every bit at and above the lowest set bit, so the count of zero bits
		// left is that bit's index: 12 (0b1100) fills bits 2..7, six bits, and 8 - 6 = 2.
		n |= n << 1;
        n |= n << 2;
        n |= n << 4;
        return 8 - BitsHelper.countBits(n);
	}
	public static int LSB(short n) {
		if (n == 0) {
			return 0;
		}
		n |= n << 1;
        n |= n << 2;
        n |= n << 4;
        n |= n << 8;
        return 16 - BitsHelper.countBits(n);
	}
	public static int LSB(int n) {
		if (n == 0) {
			return 0;
		}
		// For 12 every bit from 2 to 31 ends up set, which is 30 bits, and 32 - 30 = 2.
		n |= n << 1;
        n |= n << 2;
        n |= n << 4;
        n |= n << 8;
        n |= n << 16;
        return 32 - BitsHelper.countBits(n);
	}
	public static int LSB(long n) {
		if (n == 0) {
			return 0;
		}
		n |= n << 1;
        n |= n << 2;
        n |= n << 4;
        n |= n << 8;
        n |= n << 16;
        n |= n << 32;
        return 64 - BitsHelper.countBits(n);
	}

	public static int sqareBits(byte n) {
		if (n == 0) {
			return 0;
		} else {
			// Rounds up to a power of two by taking one past the top bit of n - 1: n = 5 gives
			// MSB(4) = 2, so 8; n = 8 gives MSB(7) = 2, so 8 too.
			return (1 << (MSB(n - 1) + 1));
		}
	}
	public static int sqareBits(short n) {
		if (n == 0) {
			return 0;
		} else {
			return (1 << (MSB(n - 1) + 1));
		}
	}
	public static int sqareBits(int n) {
		if (n == 0) {
			return 0;
		} else {
			return (1 << (MSB(n - 1) + 1));
		}
	}
	public static int sqareBits(long n) {
		if (n == 0) {
			return 0;
		} else {
			return (1 << (MSB(n - 1) + 1));
		}
	}

	//countBits
	public static int countBits(byte x) {
		// Adds neighbouring bits into 2-bit sums, then 4-bit sums, then 8-bit sums. The masks keep
		// only the low 8 bits even after the byte is sign-extended to int, which makes negative
		// bytes count correctly.
		x = (byte) ((x & 0x55) + ((x >>> 1) & 0x55));
		x = (byte) ((x & 0x33) + ((x >>> 2) & 0x33));
		x = (byte) ((x & 0x0f) + ((x >>> 4) & 0x0f));
		return x;
	}
	public static int countBits(int x) {
		// Parallel bit count: 0b1011 first becomes the pair sums 01|10, that is 1 and 2, and the
		// nibble step then adds them to 3; later steps widen the sums to 8, 16 and 32 bits.
		x = (x & 0x55555555) + ((x >>> 1) & 0x55555555);
		x = (x & 0x33333333) + ((x >>> 2) & 0x33333333);
		x = (x & 0x0f0f0f0f) + ((x >>> 4) & 0x0f0f0f0f);
		x = (x & 0x00ff00ff) + ((x >>> 8) & 0x00ff00ff);
		x = (x & 0x0000ffff) + ((x >>> 16) & 0x0000ffff);
		return x;
	}
	public static int countBits(long x) {
		x = (x & 0x5555555555555555L) + ((x >>> 1) & 0x5555555555555555L);
        x = (x & 0x3333333333333333L) + ((x >>> 2) & 0x3333333333333333L);
        x = (x & 0x0f0f0f0f0f0f0f0fL) + ((x >>> 4) & 0x0f0f0f0f0f0f0f0fL);
        x = (x & 0x00ff00ff00ff00ffL) + ((x >>> 8) & 0x00ff00ff00ff00ffL);
        x = (x & 0x0000ffff0000ffffL) + ((x >>> 16) & 0x0000ffff0000ffffL);
        // Adds the two 32-bit halves; a result of at most 64 fits the int.
        return (int) ((x & 0x00000000ffffffffL) + ((x >>> 32) & 0x00000000ffffffffL));
	}
	public static int countBits(short x) {
		x = (short) ((x & 0x5555) + ((x >>> 1) & 0x5555));
		x = (short) ((x & 0x3333) + ((x >>> 2) & 0x3333));
		x = (short) ((x & 0x0f0f) + ((x >>> 4) & 0x0f0f));
		x = (short) ((x & 0x00ff) + ((x >>> 8) & 0x00ff));
		return x;
	}
}
