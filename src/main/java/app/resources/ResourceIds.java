/*
 * Holds two raw integer resource IDs as fixed constants.
 */
package app.resources;

/** Raw resource IDs. */
public final class ResourceIds
{
	public static final int firstResId  = 0x7f08016c;
	public static final int secondResId = 0x7f080370;
}
