/*
 * Returns the F100 checker when the flag is true, otherwise the Pico checker.
 */
package pico.validators;

public class FilePackageDependencyCheckerFactory {
	public static FilePackageDependecyChecker create(boolean isfactor100) {
		if (isfactor100)
			return new FilePackageDependencyCheckerF100();
		return new FilePackageDependencyCheckerPico();
	}
}
