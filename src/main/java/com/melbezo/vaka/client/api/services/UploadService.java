package com.melbezo.vaka.client.api.services;

import com.melbezo.vaka.client.api.data.FilePackage;
import com.melbezo.vaka.client.api.data.VakaDeviceNode;
import com.melbezo.vaka.client.api.exceptions.DeviceCommunicationException;

import java.util.List;

/**
 * Upload Services provides methods to inventory Vaka Controllers and Clients
 * and does necessary operations to keep their firmware up-to-date and their
 * data synched.
 * 
 *
 */
public interface UploadService {

    /**
     * Inventories all Vaka hardware.
     * @return List of VakaDevices.
     */
    public List<VakaDeviceNode> inventoryVakaDevices();

    /**
     * Read FilePackage(s) from file that implements the package interface.
     * @param packagePath Path for package.
     * @return List of file packages.
     * @throws FilePackage.FilePackageException if exceptions happening while processing file package.
     */
    public List<FilePackage> readPackageFile(String packagePath) throws FilePackage.FilePackageException;

    /**
     * Checks which file from list will be applicable for selected node
     * @param node Node to check for
     * @param filePackageList list of file packages
     * @return List of packages that are applicable for node
     */
    List<FilePackage> getApplicablePackages(VakaDeviceNode node, List<FilePackage> filePackageList);

    /**
     * Uploads a data package supplied as parameter to the selected VakaDeviceNode.
     * @param node Node that acts as connection to event client
     * @param filePackage package to be uploaded
     * @throws FilePackage.FilePackageException when exception happens in connection to selected package.
     */
    void uploadDataPackage(VakaDeviceNode node, FilePackage filePackage) throws FilePackage.FilePackageException, DeviceCommunicationException;
    
    /**
     * Uploads controller packages supplied as parameter through the selected VakaDeviceNode.
     * @param node Node that acts as gate to controllers
     * @param DCPackage packages to be uploaded
     * @throws FilePackage.FilePackageException when exceptions happen during uploading process
     */
    void uploadControllerPackages(VakaDeviceNode node, List<FilePackage> DCPackage) throws FilePackage.FilePackageException, DeviceCommunicationException;
    
    
    /**
     * Uploads a firmware package into selected VakaDeviceNode.
     * The uploaded firmware is activated with
     * {@link #commitFirmware(VakaDeviceNode, FilePackage)}.
     * 
     * @param targetNode Node that firmware will be updated to
     * @param firmwareToKnw known good firmware package
     * @throws FilePackage.FilePackageException if file supplied is malformed in any way
     */
    void uploadFirmwarePackage(VakaDeviceNode targetNode, FilePackage firmwareToKnw)throws FilePackage.FilePackageException, DeviceCommunicationException;
    
    /**
     * Activates uploaded firmware on the node.
     * @param targetNode Node whose firmware is activated
     * @param firmwarePackage firmware package to activate
     */
    void commitFirmware(VakaDeviceNode targetNode, FilePackage firmwarePackage) throws DeviceCommunicationException;
}
