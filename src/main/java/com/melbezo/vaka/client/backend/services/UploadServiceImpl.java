/*
 * Sends firmware and data packages to devices, reads packages from a file, picks the packages that
 * fit a device, and commits firmware. Each device method casts the API objects to the backend
 * FilePackageImpl and VakaDeviceNodeImpl types, builds a ServiceProvider on the session connection
 * and calls FilePackageManager with the node address. An IOException reaches the caller as a
 * FilePackageException, and a PicoException as a DeviceCommunicationException carrying only the
 * message. init must run before close, because close writes to the logger that init creates.
 */
package com.melbezo.vaka.client.backend.services;

import com.melbezo.vaka.client.api.data.FilePackage;
import com.melbezo.vaka.client.api.data.VakaDeviceNode;
import com.melbezo.vaka.client.api.exceptions.DeviceCommunicationException;
import com.melbezo.vaka.client.api.global.LoggingConstants;
import com.melbezo.vaka.client.api.services.UploadService;
import com.melbezo.vaka.client.backend.data.VakaDeviceNodeImpl;
import com.melbezo.vaka.client.backend.logger.VakaLogger;
import com.melbezo.vaka.client.backend.types.FilePackageImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.services.ServiceProvider;
import pico.services.hardware.DeviceNode;
import pico.utils.PicoException;

public class UploadServiceImpl extends ServiceBackend implements UploadService {
    
    /**
     * Null until init runs, so calling close first throws a NullPointerException.
     */
    VakaLogger logger;
    
    @Override
    public void init() {
        
        logger = new VakaLogger(this, LoggingConstants.Logging.AccessControllerService);
    }

    @Override
    public void close() {

        logger.log("Shut down complete.", LoggingConstants.LogLevel.INFO);
    }

    @Override
    public void uploadFirmwarePackage(VakaDeviceNode vakaDevice, FilePackage filePackage) throws FilePackage.FilePackageException, DeviceCommunicationException {
        
        // Both casts assume the arguments come from this backend; any other implementation fails
        // with a ClassCastException before any upload starts.
        FilePackageImpl p = (FilePackageImpl) filePackage;
        DeviceNode deviceNode = ((VakaDeviceNodeImpl)vakaDevice).getDeviceNode();
        
        // A new ServiceProvider is built on every call, so each upload works over the session
        // connection as it is at that moment.
        ServiceProvider sp = new ServiceProvider(getSession().getConnection());
        
            try {
                    
                FilePackageManager.uploadPackageToTerminal(sp,deviceNode.nodeAddress,p,FilePackageManager.UploadMode.FirmwareImage,null,false);

            } catch(IOException ex) {
            
                Logger.getLogger(UploadServiceImpl.class.getName()).log(Level.SEVERE, null, ex);

                // A FilePackageException is rethrown as is so that it is not wrapped a second
                // time; any other IOException is wrapped with its message and cause.
                if (ex instanceof FilePackage.FilePackageException) {
                    throw (FilePackage.FilePackageException)ex;
                }

                throw new FilePackage.FilePackageException(ex.getMessage(),ex);
            
            } catch(PicoException ex) {

                Logger.getLogger(UploadServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
                throw new DeviceCommunicationException(ex.getMessage());
            }
    }

    @Override
    public void uploadDataPackage(VakaDeviceNode vakaDevice, FilePackage filePackage) throws FilePackage.FilePackageException, DeviceCommunicationException {
        
        FilePackageImpl p = (FilePackageImpl) filePackage;
        DeviceNode deviceNode = ((VakaDeviceNodeImpl)vakaDevice).getDeviceNode();
        
        ServiceProvider sp = new ServiceProvider(getSession().getConnection());

        // The upload runs only when the package maps more than one file type. With zero or one
        // entry the method returns without uploading and without any error.
        if (p.getFileTypeMap().size() > 1) {
        
            try {

                FilePackageManager.uploadPackageToTerminal(sp,deviceNode.nodeAddress,p,FilePackageManager.UploadMode.FirmwareData,null,false);

            } catch(IOException ex) {

                Logger.getLogger(UploadServiceImpl.class.getName()).log(Level.SEVERE, null, ex);

                if (ex instanceof FilePackage.FilePackageException) {
                    throw (FilePackage.FilePackageException)ex;
                }

                throw new FilePackage.FilePackageException(ex.getMessage(),ex);

            } catch(PicoException ex) {

                Logger.getLogger(UploadServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
                throw new DeviceCommunicationException(ex.getMessage());
            }

        }
    }
    
    @Override
    public void uploadControllerPackages(VakaDeviceNode vakaDevice, List<FilePackage> filePackages) throws FilePackage.FilePackageException, DeviceCommunicationException {
        
        DeviceNode deviceNode = ((VakaDeviceNodeImpl)vakaDevice).getDeviceNode();
        
        ServiceProvider sp = new ServiceProvider(getSession().getConnection());
        
        FilePackageImpl extensionPackage = null;
        // Removes extension packages from the caller's list through the iterator, so the caller
        // sees the list shortened, and an unmodifiable list throws UnsupportedOperationException.
        // If several are present, only the last is kept: with [A, Ext1, B, Ext2], ps becomes [A,
        // B], Ext2 is uploaded afterwards and Ext1 is not uploaded.
        Iterator<FilePackage> it = filePackages.iterator();
        
        while (it.hasNext()) {
            FilePackage p = it.next();
            if (p.getPackageType() == FilePackage.PackageType.ExtensionPackage) {
                    extensionPackage = (FilePackageImpl)p;
                    it.remove();
                }
        }
        
        // Holds only the packages that are not extensions; each element must be a FilePackageImpl
        // or the cast fails.
        FilePackageImpl[] ps = new FilePackageImpl[filePackages.size()];
        for (int i = 0; i < filePackages.size(); i++) {
            ps[i] = (FilePackageImpl)filePackages.get(i);
        }
        
        try {
                
                if (ps.length > 0) {
                    // The checksum is computed over the same array that is uploaded. When only an
                    // extension package was given, this first upload is skipped.
                    FilePackageManager.uploadPackageToController(sp, deviceNode.nodeAddress, ps, null, false , FilePackageManager.getPackagesChecksum(ps));
                }
                // The extension package goes in a second upload, and only after the first one, if
                // any, succeeds.
                if(extensionPackage!=null) {
                    FilePackageImpl[] extensionPackageList = new FilePackageImpl[1];
                    extensionPackageList[0] = extensionPackage;
                    FilePackageManager.uploadPackageToController(sp, deviceNode.nodeAddress, extensionPackageList, null, false , FilePackageManager.getPackagesChecksum(extensionPackageList) );
                }
            } catch(IOException ex) {
                
                Logger.getLogger(UploadServiceImpl.class.getName()).log(Level.SEVERE, null, ex);

                if (ex instanceof FilePackage.FilePackageException) {
                    throw (FilePackage.FilePackageException)ex;
                }

                throw new FilePackage.FilePackageException(ex.getMessage(),ex);

            } catch(PicoException ex) {

                Logger.getLogger(UploadServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
                throw new DeviceCommunicationException(ex.getMessage());
            }
    }

    @Override
    public List<VakaDeviceNode> inventoryVakaDevices() {
        
        // Each hardware node returned by the inventory is wrapped one to one, in the same order.
        List<DeviceNode> deviceNodes = getSession().getServiceManager().getHardwareManager().inventorySystem(1, 0, false);
        List<VakaDeviceNode> vakaDoorControllerDevices = new ArrayList<>();
        for (DeviceNode deviceNode : deviceNodes) {
            vakaDoorControllerDevices.add(new VakaDeviceNodeImpl(deviceNode));
        }
        return vakaDoorControllerDevices;
    }

    @Override
    public List<FilePackage> readPackageFile(String filename) throws FilePackage.FilePackageException {
        
        FilePackageImpl filePackageBackend;
        
        try {
            // The packages in the file come back in a new ArrayList, which can be changed, so the
            // result can be passed straight to uploadControllerPackages, which removes items from
            // it.
            filePackageBackend = FilePackageImpl.openPackage(new File(filename), false);
            return new ArrayList<>(Arrays.asList(filePackageBackend.packages()));
        } catch (FilePackage.FilePackageException e) {
            // Rethrown before the IOException branch, so package errors are not logged here and
            // keep their own message.
            throw e;
        } catch (IOException e) {
            Logger.getLogger(UploadServiceImpl.class.getName()).log(Level.SEVERE, null, e);
            throw new FilePackage.FilePackageException( e.getMessage(),e);
        }
    }

    @Override
    public List<FilePackage> getApplicablePackages(VakaDeviceNode device, List<FilePackage> filePackages) {
        
        List<FilePackage> ps = new ArrayList<>();
        
        for (FilePackage p:filePackages) {

            // A package is kept when it applies to the device's address and type name and is not a
            // PC software package. A PC software package is kept only if, in addition, the device
            // is a DCU whose controller address equals the connection's end point address. For
            // example, a PC software package offered for a DCU reached through another controller
            // is left out.
            if (
                    FilePackageImpl.isApplicableOnDeviceNode((FilePackageImpl)p, 
                        ((VakaDeviceNodeImpl)device).getDeviceNode().nodeAddress,
                        ((VakaDeviceNodeImpl)device).getDeviceNode().typeName)
                     && (
                            ((((FilePackageImpl)p).getPackageType() == FilePackage.PackageType.PCSoftwarePackage) 
                            && (((VakaDeviceNodeImpl)device).getDeviceNode().nodeAddress.asControllerAddress()).equals(getSession().getConnection().getConnectionEndPointAddress())
                            && ((VakaDeviceNodeImpl)device).getDeviceNode().isDcu()
                        )
                        || ((FilePackageImpl)p).getPackageType() != FilePackage.PackageType.PCSoftwarePackage)
                        
                        ) {
                ps.add(p);
            }
            
        }
        
        return ps;

    }
    
    @Override
    public void commitFirmware(VakaDeviceNode vakaDevice, FilePackage filePackage) throws DeviceCommunicationException {
        
        ServiceProvider sp = new ServiceProvider(getSession().getConnection());
        DeviceNode deviceNode = ((VakaDeviceNodeImpl) vakaDevice).getDeviceNode();

        FilePackageImpl p = (FilePackageImpl) filePackage;
        
            try {
                
                // The only argument that differs between the two branches is the fourth: false for
                // DCU controllers and true for peripherals. The other arguments are the same in
                // both calls.
                if (deviceNode.isDcu()) { //for controllers
                    FilePackageManager.commitFirmwareImage(sp,deviceNode.nodeAddress,p,false,0,false);
                } else { //for peripherals
                    FilePackageManager.commitFirmwareImage(sp,deviceNode.nodeAddress,p,true,0,false);

                }
        
            } catch (PicoException ex) {
                // Logs under the name of the UploadService interface, not this class, so these
                // entries appear under a different logger name than the upload errors.
                Logger.getLogger(UploadService.class.getName()).log(Level.SEVERE, null,ex);
                throw new DeviceCommunicationException(ex.getMessage());
            }
    }

}
