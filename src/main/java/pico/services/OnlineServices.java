/*
 * Downloads firmware packages and update manifests over HTTP(S) and posts customer registrations
 * as JSON. The constructor picks the update repository base URL, either from a beta file in the
 * root folder or a built-in default, and downloadUpdateManifest builds manifest URLs from it.
 * Every download goes through internalDownload, which checks the connection type and response code
 * and streams the body into a caller-supplied OutputStream. downloadMigrationFirmwareBundle
 * downloads a zip from a device host and opens the nested .vfp entries as separate ZipFiles, which
 * the caller must close. uploadRegistration is self-contained and reports success only when the
 * server answers with status 0.
 */
package pico.services;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.HttpsURLConnection;

import pico.comm.SystemContext;
import pico.db.Registration;
import pico.types.ProgressListener;
import pico.utils.PicoAppException;
import pico.utils.PicoException;

/**
 * Class used to download firmware packages and update manifests
 * from the update server and to upload customer registrations.
 * 
 */
public class  OnlineServices {

    /**
     * Passed as maxsize to internalDownload for package downloads, where it is compared with the
     * reported content length.
     */
    private final static int MAX_ALLOWED_PACKAGE_SIZE = 1024 * 1024 * 1024; //1 GB;
    /**
     * Limit passed to internalDownload for manifest downloads.
     */
    private final static int MAX_ALLOWED_FILE_SIZE = 500 * 1024 * 1024;

    private final static Logger LOG = Logger.getLogger(OnlineServices.class.getName());
    
    private final static String URL_VAKA_CUSTOMER_REGISTRATION = "https://updates.example/CustomerRegistration/";

    
    /**
     * Set once by the constructor; downloadUpdateManifest appends to its string form, so it needs
     * a trailing slash.
     */
    private URL URL_UPDATE_REPOSITORY_BASE;
    private final String BETA_FILE_NAME = "betaTestUrl.txt";
    private final static String RESOURCE_NAME = "updates.xml";
    /**
     * Compared with the lowercased beta file content, so only the prefix's case is ignored; the
     * URL itself keeps the file's original text.
     */
    private final static String URL_PATTERN_CHECK = "https://updates.example/services/updates/";
    private final SystemContext systemContext;
            
    /**
     * Initializes the online service using the context
     * of the systemContext
     * @param context
     */
    public OnlineServices(String rootfolderpath, SystemContext context){
        // A missing or unreadable beta file raises an IOException and falls back to the default
        // base URL.
        this.systemContext = context;
        try {
            String content = new String(Files.readAllBytes(Paths.get(rootfolderpath, BETA_FILE_NAME)));
            if (content.toLowerCase().startsWith(URL_PATTERN_CHECK) ){
                //must check if content is a valid url
                URL url = new URL(content);
                // toURI rejects strings that URL accepts but that are not valid URI syntax; its
                // URISyntaxException also leads to the default.
                url.toURI();
                this.URL_UPDATE_REPOSITORY_BASE = url;
            }else{
                // Wrong url, throw an exception so the default url will be used.
                throw new IllegalAccessException("Error in url: " + content);
            }
        } catch (IOException | URISyntaxException | IllegalAccessException ex) {
            try {
                // Any failure in reading or validating the beta URL ends here, so the base is
                // either the accepted beta URL or this default.
                URL_UPDATE_REPOSITORY_BASE =new URL("https://updates.example/services/updates/repo/v2/");
            } catch (MalformedURLException ex1) {
                Logger.getLogger(OnlineServices.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }
    }
    
    /**
     * Returns the base chosen by the constructor.
     */
    public URL getUpdateRepositoryURL(){
        return this.URL_UPDATE_REPOSITORY_BASE;
    }
    
    /**
     * Downloads a package in the form of a zip (or ziplike) file and saves it
     * to destfile
     * 
     * @param url url to the package
     * @param destfile file to save to, original File name is not used.
     * @param l a listener to receive progress updates
     * @param allowUnsecureConnetion Set to true if an unencrypted non https connection is acceptable
     * @throws PicoException
     * @throws IOException 
     */
    public static void downloadPackage(URL url, File destfile, ProgressListener l, boolean allowUnsecureConnetion) throws PicoException, IOException {
        FileOutputStream fos = new FileOutputStream(destfile.getPath());
        try (BufferedOutputStream os = new BufferedOutputStream(fos);){
            // A null result means the connection failed or the server did not answer 200; this
            // becomes an IOException, while an unsecured-URL refusal or a cancellation propagates
            // from internalDownload as a PicoException.
            if (internalDownload(url, os, MAX_ALLOWED_PACKAGE_SIZE, l, allowUnsecureConnetion) == null) {
                throw new IOException("Unable to download " + url);
            }
        }
    }
    /**
    * 
    * @param host ip-number / name of the pico
    * @return 
    */
    public List<ZipFile> downloadMigrationFirmwareBundle(String host) throws IOException, PicoException{
        // The outer bundle goes to a temp file deleted on JVM exit.
        File tempzipfile = File.createTempFile("firmware23", ".tmp");
        tempzipfile.deleteOnExit();
        URL src = new URL("http://"+ host +"/2/firmware-c3.vfp");
        // Plain http to the device is accepted here because allowUnsecureConnetion is true.
        downloadPackage(src, tempzipfile, null, true);
        List<ZipFile> zs = new ArrayList<>();
        ZipFile zipFile = new ZipFile(tempzipfile);
        try {
        Logger.getLogger(OnlineServices.class.getName()).log(Level.INFO, "downloaded zip-bundle: " + zipFile.getName());
        System.out.println(this.getClass().getSimpleName() + " " + zipFile.getName());
            Enumeration<? extends ZipEntry> entries  = zipFile.entries();
            while (entries.hasMoreElements()) {
            ZipEntry entry =  entries.nextElement(); 
            // At the first entry without ".vfp" in its name, the outer zip itself is added and
            // iteration stops. Example: entries a.vfp, b.vfp, notes.txt give [zip of a, zip of b,
            // outer zip]; entries after notes.txt are never read.
            if(!entry.getName().contains(".vfp")){
                zs.add(zipFile);
                break;
            }
            // Each .vfp entry is copied to its own temp file and reopened as a ZipFile, so the
            // caller gets one ZipFile per extracted entry.
            File destfile = File.createTempFile(entry.getName() + "_", ".tmp");
            try (InputStream in = zipFile.getInputStream(entry)) {
                this.extractFile(in, destfile.getPath());
                zs.add(new ZipFile(destfile));
            }
            System.out.print(this.getClass().getSimpleName() + " extracted to file: " +destfile.getName());  
        }
        } finally {
            // The outer zip stays open only when it was handed to the caller in the list;
            // otherwise it is closed here.
            if (!zs.contains(zipFile)) zipFile.close();
        }
        System.out.println("\nDone");  
        return zs;
    }
    
    /**
     * Copies the stream to filepath in 4 KiB chunks; only the output file is closed, so the caller
     * closes zipin.
     */
    private void extractFile(InputStream zipin, String filepath) throws IOException {
        int BUFFER_SIZE = 4096;
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filepath))) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read = 0;
            while ((read = zipin.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
        }
    }
    
    public UpdateManifest downloadUpdateManifest(int clevel) throws PicoException, IOException{
        // For example, the default base with clevel 3 gives .../repo/v2/3/updates.xml.
        String url = URL_UPDATE_REPOSITORY_BASE.toString() + String.valueOf(clevel) + "/" + RESOURCE_NAME; 
        ByteArrayOutputStream os = null;
        try {
            // allowUnsecureConnetion is false, so an http base URL makes internalDownload throw
            // PicoAppException 850 instead of connecting.
            os = (ByteArrayOutputStream)internalDownload(new URL(url), new ByteArrayOutputStream(), MAX_ALLOWED_FILE_SIZE, null, false);
            // A failed connection or non-200 response yields null rather than an exception.
            if (os==null) return null;
            return new UpdateManifest(new ByteArrayInputStream(os.toByteArray()), this.systemContext);
        } catch (MalformedURLException ex) {
            try {if (os!=null) os.close();} catch (IOException ex2) {Logger.getLogger(OnlineServices.class.getName()).log(Level.SEVERE, null, ex2);                }
            LOG.log(Level.SEVERE, "MalformedURLException: Unable to convert {0} to an url.",new Object[] {url});
            throw new RuntimeException(String.format("Internal error (reference: %d", 9823), ex); //unable to map URL.. Internal error
        } catch (PicoException | IOException ex) {
            throw ex;
        }
    }
    
    
    /**
     * Returns the same stream it was given, after writing the whole body into it, or null when
     * connecting fails or the response is not 200. Non-HTTPS connections are refused unless
     * allowUnsecureConnetion is set.
     */
    private static OutputStream internalDownload(URL url, OutputStream os, int maxsize, ProgressListener l, boolean allowUnsecureConnetion) throws IOException, PicoException{
        URLConnection urlConnection = url.openConnection();
        if (allowUnsecureConnetion || urlConnection instanceof HttpsURLConnection){
            // The cast assumes the URL uses http or https.
            HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;
            try {
                httpConnection.connect();
            }catch (IOException ex){
                LOG.log(Level.INFO,"Unable to connect to url = '" + (url!=null?url.toString():"null") + "'");
                return null;
            }
            if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LOG.log(Level.INFO,"Url not found (" + (url!=null?url.toString():"null") + ")");
                return null;
            }
            int downloadsize = 0;
            try {
                // getContentLength returns -1 when the server sends no length.
                downloadsize = httpConnection.getContentLength();
            } catch (Exception e) {
                throw new PicoAppException(851, new Object[]{url.toString()});
            }
            // This check only logs; the body is still read in full below.
            if ((downloadsize > maxsize) || (downloadsize <= 0)){
                if (LOG.isLoggable(Level.INFO))
                    LOG.log(Level.INFO,"Could not get content-length.");
            }
            try (BufferedInputStream in = new BufferedInputStream(httpConnection.getInputStream()); ) {
                byte data[] = new byte[65535];
                int count=0;
                int totalread = 0;
                while ((count = in.read(data)) != -1) {
                    os.write(data, 0, count);
                    if (l!=null){
                        // totalread is accumulated only when a listener is present, and the
                        // listener receives the possibly -1 content length as the total.
                        totalread += count;
                        // A listener returning false cancels the download with PicoException 7;
                        // bytes already written to os stay there.
                        if (!l.progressUpdate(downloadsize, totalread)){
                            throw new PicoException(7);
                        }
                    }
                }
                if (LOG.isLoggable(Level.INFO))
                    LOG.log(Level.INFO,String.format("Downloaded file %s", url.toString()));
                return os;
            } catch (IOException ex) {
                if (LOG.isLoggable(Level.INFO))
                    LOG.log(Level.INFO,"Unable to download from url = '" + (url!=null?url.toString():"null") + "'");
                throw ex;
            }
        }else{
            // Reached only for a non-HTTPS URL when unsecured connections are not allowed.
            LOG.log(Level.WARNING, "Unsecured connection to update server.");
            throw new PicoAppException(850, new Object[]{url.toString()});
        }        
    }
        

    public List<Registration> downloadRegistration(String installkey)
    {
        // Not supported yet; always returns an empty list.
        return new ArrayList<>();
    }
    
    public static boolean uploadRegistration(String installkey, Registration installer, Registration enduser, 
            long fwversion, boolean isf100, String vakaversion, int nofdoors){
         
        // Builds the JSON by hand; each string value passes through jsonEscape. A null string
        // becomes the text "null" inside quotes because %s formats null that way. installer must
        // be non-null, while a null enduser yields empty strings and allowUseEmail 0.
        String urlParameters = String.format(
                "{\"system_key\": \"%s\"," 
                + "\"install_companyName\": \"%s\","
                + "\"install_contactName\": \"%s\","
                + "\"install_phoneNumber\": \"%s\","
                + "\"install_email\": \"%s\","
                + "\"install_allowUseEmail\": %d,"
                + "\"enduser_companyName\": \"%s\","
                + "\"enduser_contactName\": \"%s\","
                + "\"enduser_phoneNumber\": \"%s\","
                + "\"enduser_email\": \"%s\","
                + "\"enduser_allowUseEmail\": %d,"
                + "\"client_version\": \"%s\","
                + "\"firmware_version\": \"%s\","
                + "\"num_doors\": %d,"                
                + "\"system_type\": %d}",
                jsonEscape(installkey), 
                jsonEscape(installer.getCompanyName()), jsonEscape(installer.getContactName()), jsonEscape(installer.getPhoneNumber()), jsonEscape(installer.getEmailAddress()), installer.getAllowUseEmail()?1:0,
                (enduser!=null?jsonEscape(enduser.getCompanyName()):""), (enduser!=null?jsonEscape(enduser.getContactName()):""), (enduser!=null?jsonEscape(enduser.getPhoneNumber()):""), (enduser!=null?jsonEscape(enduser.getEmailAddress()):""), (enduser!=null?enduser.getAllowUseEmail()?1:0:0),
                jsonEscape(vakaversion),
                String.format("%d.%02d.%02d", fwversion/10000, (fwversion%10000)/100, (fwversion%10000)%100 ), nofdoors, isf100?1:0
        );


        URL url;
        // Starts as a non-zero value so that any failure before a matching response leaves the
        // result false.
        int error = 1;
        try {
            url = new URL(URL_VAKA_CUSTOMER_REGISTRATION);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000); //Connection timeout 10s
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Redirects are not followed, so a redirect response does not reach the body parsing
            // and yields false.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",  "application/json");
            conn.setRequestProperty("charset", "utf-8");
            // The length is counted in UTF-8 bytes, matching the bytes written below, not in
            // characters.
            conn.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes(StandardCharsets.UTF_8).length));
            conn.setUseCaches(false);
            conn.setReadTimeout(10 * 1000); //Read timeout 10s

            try ( 
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream()); ){
              wr.write(urlParameters.getBytes(StandardCharsets.UTF_8));
              wr.flush();
            }
            
            try ( BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream())); ){
                // Only the first response line is parsed; an empty body gives null, and matcher
                // then throws a NullPointerException, which is caught as a RuntimeException.
                String resp = reader.readLine();
                LOG.info("Registration response:"+resp);
                // Accepts only a JSON object with a single one-digit "status" field, allowing
                // surrounding whitespace, such as {"status": 0}.
                Pattern regex = Pattern.compile("\\s*\\{\\s*\\\"status\\\":\\s*(\\d)\\s*\\}\\s*"); 
                Matcher matcher = regex.matcher( resp );
                if (matcher.matches()){
                    error = new Integer(matcher.group(1));
                }
            }
            conn.disconnect();
        } catch (MalformedURLException ex) {
            Logger.getLogger(OnlineServices.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
        } catch ( IOException | RuntimeException ex) {
            // Upload errors are logged, not propagated
            Logger.getLogger(OnlineServices.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
        }
        
        // True only when the server reported status 0.
        return error == 0;
    }

    // Escapes a value for use inside a JSON string literal
    private static String jsonEscape(String in){
        // Returning null lets the caller's format call print "null" instead of failing.
        if (in == null) return null;
        StringBuilder sb = new StringBuilder(in.length());
        for (char ch : in.toCharArray()){
            switch (ch){
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                default:
                    if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
            }
        }
        return sb.toString();
    }
}
