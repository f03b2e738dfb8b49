/*
 * Fetches generated reports from the connected controller as temporary PDF files, and tells
 * whether reports apply to the current system. Each request sends one report message and waits for
 * a StartFileDownloadMessage announcing the file size. It then pulls the file in blocks of at most
 * 65535 bytes until the announced size is covered.
 */
package pico.services;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.comm.dap.Message;
import pico.comm.dap.messages.FileBlockDownloadMessage;
import pico.comm.dap.messages.RequestNextFileBlockDownloadMessage;
import pico.comm.dap.messages.RequestTagReceiptMessage;
import pico.comm.dap.messages.RequestZoneReportMessage;
import pico.comm.dap.messages.ResultMessage;
import pico.comm.dap.messages.StartFileDownloadMessage;
import pico.db.DBException;
import pico.utils.PicoException;

public class ReportManager 
{
    public static File requestZoneReport(int zone, int language, ServiceProvider sp) throws PicoException, IOException
    {
        RequestZoneReportMessage m = new RequestZoneReportMessage(zone, language);
        return requestReport(m, sp);
    }
    
    public static File requestPersonInvoice(int person, int language, int textid, ServiceProvider sp) throws PicoException, IOException
    {
        RequestTagReceiptMessage m = new RequestTagReceiptMessage(person, language, textid);
        return requestReport(m, sp);
    }
    
    private static File requestReport(Message m, ServiceProvider sp) throws PicoException, IOException
    {
        // A ResultMessage in place of a download start, or no reply at all, is turned into
        // DBException 257.
        Message resp = sp.requestResponse(m, new Class[] {StartFileDownloadMessage.class, ResultMessage.class});
        
        if(resp == null || resp instanceof ResultMessage)
            throw new DBException(257, null, null);
            
        StartFileDownloadMessage dm = (StartFileDownloadMessage)resp;
                        
        long total = dm.size;
        
        // The caller owns the returned temporary file and must delete it. On any failure during
        // the download the file is deleted here before the exception is rethrown.
        File tmpfile = File.createTempFile("rep", ".pdf");
        try
        {
        
        long remaining = total;
        while(remaining > 0)
        {
            // For example, a 150000-byte report is requested as 65535, 65535 and 18930 bytes. The
            // remaining count drops by the size each reply reports, not by the size requested.
            long blocksize = 65535L;
            if(remaining <= 65535L)
                blocksize = remaining;
            
            RequestNextFileBlockDownloadMessage bm = new RequestNextFileBlockDownloadMessage(0L, blocksize, 0);
            resp = sp.requestResponse(bm, new Class[] {FileBlockDownloadMessage.class});
            
            FileBlockDownloadMessage fbm = (FileBlockDownloadMessage)resp;
            Files.write(tmpfile.toPath(), fbm.data, StandardOpenOption.APPEND);
            
            remaining -= fbm.dataSize;
        }
        }
        catch (Throwable t)
        {
            tmpfile.delete();
            throw t;
        }
        
        return tmpfile;
    }
    
    public static boolean areReportsApplicable(DataServices ds)
    {
        // Never applicable on Pico systems. Otherwise the result is true when any zone is a
        // rollcall or APB zone, and false when the zones cannot be read.
        if(ds.getSystemContext().isPico())
            return false;
        
        try
        {
            return ds.zoneRecordList().stream().anyMatch((z) ->
            {
                return z.getIsRollcallZone() || z.getIsAPBZone();
            });
        }
        catch (DBException ex)
        {
            Logger.getLogger(ReportManager.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
}
