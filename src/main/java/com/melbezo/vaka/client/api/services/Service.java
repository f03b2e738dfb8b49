/*
 * Lists each backend service kind together with the fully qualified class name of its
 * implementation, held as a plain string.
 */
package com.melbezo.vaka.client.api.services;

public interface Service {

    public static enum AvailableServices {

        /**
         * The compiler does not check these strings, so renaming or moving an implementation class
         * must be mirrored here.
         */
        ACCESS_CONTROL("com.melbezo.vaka.client.backend.services.AccessControllerServiceImpl"),
        EVENT("com.melbezo.vaka.client.backend.services.event.EventServiceImpl"),
        SYSTEM("com.melbezo.vaka.client.backend.services.SystemServiceImpl"),
        UPLOAD("com.melbezo.vaka.client.backend.services.UploadServiceImpl"),
        LOCATION("com.melbezo.vaka.client.backend.services.LocationServiceImpl"),
        VAKA_URI("com.melbezo.vaka.client.backend.services.VakaUriServiceImpl"),
        INFORMATION_TERMINAL("com.melbezo.vaka.client.backend.services.InfoTermServiceImpl");

        /**
         * Not final, so code in this package can reassign it.
         */
        String classPath;
        
        private AvailableServices(String classPath){
            this.classPath = classPath;
        }

        public String getClassPath() {
            return classPath;
        }
        
    }
}
