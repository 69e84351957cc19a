/*
 * Static helpers: bit reversal, simple output, integer abs, sign, min and max, a failing check,
 * and random numbers from one generator seeded from the clock when the class loads.
 */
package unnamed;

import java.util.Random;

public final class MathUtil
{

private static final Random random
    = new Random(System.currentTimeMillis());


private MathUtil()
{}


/**
 * Returns the low num bits reversed and drops the rest: bits 6 (110) with num 3 gives 3 (011).
 */
public static final int reverseBits(int bits, int num)
{
	int reverse = 0;
	for (int i = 0; i < num; ++i)
	{
		reverse = (reverse << 1) + (bits & 1);
		bits >>>= 1;
	}

	return reverse;
}

public static final void printError(Throwable e)
{
	e.printStackTrace();
}

public static final void printCode(int code)
{
	System.out.println("code: " + Integer.toString(code));
}

public static final int abs(int a)
{
	return a >= 0 ? a : -a;
}

public static final int randomBelow(int max)
{
	// max must be positive, since 0 divides by zero.
	// The sign bit is cleared, since abs(Integer.MIN_VALUE) stays negative.
	return (random.nextInt() & 0x7fffffff) % max;
}

public static final void shuffle(int[] list)
{
	// An empty array never reaches randomBelow, so its zero divisor is not hit.
	for (int i = 0; i < list.length; ++i)
	{
		int rn = randomBelow(list.length);
		int temp = list[i];
		list[i] = list[rn];
		list[rn] = temp;
	}
}


public static final int signum(int v)
{
	if (v == 0)
		return 0;
	else if (v > 0)
		return 1;
	else
		return -1;
}


public static final int max(int a, int b)
{
	return a >= b ? a : b;
}

public static final int min(int a, int b)
{
	return a < b ? a : b;
}


public static final void requireTrue(boolean val)
{
	if (!val)
		throw new RuntimeException();
}

}
