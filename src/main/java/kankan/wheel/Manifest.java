/*
 * Exposes a permission name as a compile-time string constant inside a nested permission class.
 */
package kankan.wheel;

public final class Manifest
{
	public static final class permission
	{
		
		public static final String C2D_MESSAGE = "com.sampleapp.android.permission.C2D_MESSAGE";
	}
}
