package unnamed;

public final class RangeCheck
{

private RangeCheck()
{}


/**
 * Inclusive bounds: codes 1 to 22, levels 0 to 7.
 */
public static final boolean isValidCode(int code)
{
	return (code >= 1 && code <= 22);
}

public static final boolean isValidLevel(int level)
{
	return (level >= 0 && level <= 7);
}

}
