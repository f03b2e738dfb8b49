/*
 * Reports PCSoftware as missing when the selection holds clustercontroller firmware but no
 * PCSoftware package, and returns empty in every other case. The update mode is ignored. Both
 * helpers filter by package type, and the three-argument one also by device type.
 */
package pico.validators;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import pico.types.FilePackage;
import pico.types.FilePackage.PackageDeviceType;
import pico.types.FilePackage.PackageType;
import pico.types.UpdateMode;

public class FilePackageDependencyCheckerF100 implements
        FilePackageDependecyChecker {
	@Override
	public Optional<PackageType> checkDependency(UpdateMode mode,
	        List<FilePackage> ps) {
		// UpdateMode is not relevant here
		// we only require cmclients if firmware for clustercontroller is
		// selected

		List<FilePackage> pcclients = getFilePackages(ps, PackageType.PCSoftware);
		List<FilePackage> clustercontrollerfws = getFilePackages(ps,
		        PackageType.Firmware, PackageDeviceType.Clustercontroller);

		// there is a clustercontroller firmware but no pc client -> return
		// error
		if (!clustercontrollerfws.isEmpty() && pcclients.isEmpty())
			return Optional.of(PackageType.PCSoftware);

		return Optional.empty();
	}

	/**
	 * PCSoftware packages pass whatever their device type; other types must also match dtype. It
	 * is called only with Firmware here, so it yields clustercontroller firmware.
	 */
	private List<FilePackage> getFilePackages(List<FilePackage> ps,
	        PackageType ptype, PackageDeviceType dtype) {
		return ps
		        .stream()
		        .filter((p) -> p.packageType == ptype
		                && (p.packageType == PackageType.PCSoftware || (p.packageType != PackageType.PCSoftware && p.deviceType == dtype)))
		        .collect(Collectors.toList());
	}

	private List<FilePackage> getFilePackages(List<FilePackage> ps,
	        PackageType t) {
		return ps.stream().filter((p) -> p.packageType == t)
		        .collect(Collectors.toList());
	}
}
