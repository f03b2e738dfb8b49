package pico.types;

import java.util.StringTokenizer;

/**
 * Class containing a objects used for handling version information in configurations or command messages.
 */
public class Version implements Comparable<Version>
{
	private final int major;
	private final int minor;
	private final int build;

	/**
	 * Creates the version object and assigns the three arguments
	 * to major, minor, and build.
	 *
	 * @param major Major version.
	 * @param minor Minor version.
	 * @param build Build version.
	 */
	public Version(int major, int minor, int build)
	{
		this.major = major;
		this.minor = minor;
		this.build = build;
	}

	/**
	 * Creates the version object from the given number
	 *
	 * @param version Decimal version number
	 */
	public Version(long version)
	{
		// check the version number whether it is as 1.2.3 or 1.02.0003
		// For example 3.3.x is 30303 or 3030000 depend on release
		if (version >= 3333333L)
		{
			// Values from 3333333 up take this layout. Example: 3400012 gives major 3, minor
			// (3400012 - 3000000) / 10000 = 40 and build 12, that is 3.40.0012.
			major = (int)(version / 1000000L); // 1.02.0003 type
			minor = (int)(version - major * 1000000) / 10000;
			build = (int)(version - major * 10000) % 10000;
		}
		else
		{
			// Example: 30303 gives major 3, minor 303 / 100 = 3 and build 3, that is 3.3.3.
			major = (int)(version / 10000L); // 1.2.3 type
			minor = (int)(version - major * 10000) / 100;
			build = (int)(version - major * 10000) % 100;
		}
	}

	/**
	 * Get the build part
	 * @return Build part of version number
	 */
	public int getBuild()
	{
		return build;
	}

	/**
	 * Get the major part.
	 * @return Major part of the version number
	 */
	public int getMajor()
	{
		return major;
	}

	/**
	 * Get the minor part of the version number
	 * @return Minor part of the version number.
	 */
	public int getMinor()
	{
		return minor;
	}

	/**
	 * Gets the as numerical value e.g. 3.3.3 will as return 30303 or 3030000.
	 * Calculation option is depend on version number.
	 * @return The format 30303 or 3030000 depending on version number.
	 */
	public long getAsLong()
	{
		// Inverse of the long constructor: 3.40.12 gives 3400012, and 3.3.3 gives 30303.
		return isNewVersionFormat() ? ((long)((major * 1000000) + (minor * 10000) + build)) : ((long)((major * 10000) + (minor * 100) + build));
	}

	/**
	 * Parses a string and interpret the string as containing the correct
	 * information to build a Version object.
	 *
	 * @param str Version string.
	 * @return The version object as described by the string.
	 */
	public static Version parse(String str)
	{
		StringTokenizer st = new StringTokenizer(str, ".", false);

		int[] values =
		{
			0, 0, 0
		};
		int k = 0;

		while (st.hasMoreTokens())
		{
			// More than three parts throw ArrayIndexOutOfBoundsException, and a non-numeric part
			// throws NumberFormatException. Missing parts stay 0, so "3.3" gives 3.3.0.
			values[k] = Integer.parseInt(st.nextToken());
			k++;
		}
		return new Version(values[0], values[1], values[2]);
	}

	/**
	 * Converts to string format with zero padded minor and build parts.
	 * The build part is padded to four digits in the new format and
	 * to two digits otherwise.
	 * @return Version number in string format with domains splitted by '.' character.
	 */
	@Override
	public String toString()
	{
		// Example: 3.3.3 prints as 3.03.03, and 3.40.12 prints as 3.40.0012.
		return String.format(isNewVersionFormat() ? "%d.%02d.%04d" : "%d.%02d.%02d", major, minor, build);
	}

	/**
	 * Compares the argument object with this object. Will use the
	 * decimal numerical presentation of the version and compare the result.
	 * The difference -- which would not work if the individual objects
	 * where representing different version standards and values --
	 * will determine sort order.
	 *
	 * @param obj the right operand against which this object is compared
	 * @return 0 if equal, otherwise the difference of the numerical presentations.
	 */
	@Override
	public int compareTo(Version obj)
	{
		// The sign of the numeric difference, cast to int, decides the order.
		return equals(obj) ? 0 : (int)(getAsLong() - obj.getAsLong());
	}

	/**
	 * Compares two objects in terms of equality. if the decimal numerical presentation
	 * of the version is the same the versions are considered to be equal and the function
	 * will return true.
	 *
	 * @param o the right operand against which this object is compared
	 * @return true if operands are the same, false if not.
	 */
	@Override
	public boolean equals(Object o)
	{
		// Equality is by numeric value, so new Version(30303) equals new Version(3, 3, 3).
		return o instanceof Version && (int)(this.getAsLong() - ((Version)o).getAsLong()) == 0;
	}

	/**
	 * gets the hash object for this object allowing the insertion into a hashmap
	 * @return a integer hash object
	 */
	@Override
	public int hashCode()
	{
		int hash = 3;
		hash = 43 * hash + this.major;
		hash = 43 * hash + this.minor;
		hash = 43 * hash + this.build;
		return hash;
	}

	/**
	 * Check whether the version number uses the new format, i.e. is
	 * 3.33.3333 or later, such as 3.40.0012.
	 * @return True if the version format is the new e.g. 3.33.3333, otherwise false
	 */
	public boolean isNewVersionFormat()
	{
		if (major < 3)
		{
			return false;
		}
		else if (major > 3)
		{
			return true;
		}
		else if (minor < 33)
		{
			return false;
		}
		else if (minor > 33)
		{
			return true;
		}
		// 3.33.3333 itself counts as the new format.
		return build >= 3333;
	}
}
