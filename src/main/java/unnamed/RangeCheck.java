/*
 * Static predicates that report whether a kind or a difficulty value lies within its fixed range.
 */
package unnamed;

public final class RangeCheck
{

private RangeCheck()
{}


/**
 * Inclusive bounds: kinds 1 to 22, difficulties 0 to 7.
 */
public static final boolean isValidKind(int kind)
{
	return (kind >= 1 && kind <= 22);
}

public static final boolean isValidDifficulty(int difficulty)
{
	return (difficulty >= 0 && difficulty <= 7);
}

}
