/*
 * Returns the package type missing from a selection for the given update mode, or empty.
 */
package pico.validators;

import java.util.List;
import java.util.Optional;

import pico.types.FilePackage;
import pico.types.UpdateMode;

public interface FilePackageDependecyChecker {
	public Optional<FilePackage.PackageType> checkDependency(UpdateMode mode, List<FilePackage> ps);
}
