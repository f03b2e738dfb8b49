/*
 * Checks a package selection for a missing dependency. In languageOnly mode at least one Extension
 * package is needed and nothing else is checked, so an empty list yields Extension. In any other
 * mode, null included, controller firmware without a PCSoftware package yields PCSoftware.
 */
package pico.validators;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import pico.types.FilePackage;
import pico.types.FilePackage.PackageDeviceType;
import pico.types.FilePackage.PackageType;
import pico.types.UpdateMode;

public class FilePackageDependencyCheckerPico implements
        FilePackageDependecyChecker {
	@Override
	public Optional<PackageType> checkDependency(UpdateMode mode,
	        List<FilePackage> ps) {
		if (mode != null && mode == UpdateMode.languageOnly) {
			List<FilePackage> ps2 = getFilePackages(ps, PackageType.Extension);
			if (ps2.isEmpty())
				return Optional.of(PackageType.Extension);
			 
			return Optional.empty();
		}

		List<FilePackage> controllerfws = getFilePackages(ps,
		        PackageType.Firmware, PackageDeviceType.Controller);
		List<FilePackage> pcclients = getFilePackages(ps, PackageType.PCSoftware);
		// there is a controller firmware but no pc client -> return error
		if (!controllerfws.isEmpty() && pcclients.isEmpty())
			return Optional.of(PackageType.PCSoftware);

		return Optional.empty();
	}

	/**
	 * Keeps packages of ptype; device type is compared only for types other than PCSoftware.
	 */
	private List<FilePackage> getFilePackages(List<FilePackage> ps,
	        PackageType ptype, PackageDeviceType dtype) {
		return ps.stream()
		        .filter((p) -> p.packageType == ptype
		                && (p.packageType == PackageType.PCSoftware || p.deviceType == dtype))
		        .collect(Collectors.toList());
	}

	private List<FilePackage> getFilePackages(List<FilePackage> ps,
	        PackageType t) {
		return ps.stream().filter((p) -> p.packageType == t)
		        .collect(Collectors.toList());
	}
}
