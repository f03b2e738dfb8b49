package pico.db;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.comm.SystemContext;

/**
 * Caches one metrics object per system, clevel and DBOMetrics subclass. Each object is created
 * reflectively through the subclass's public constructor that takes a SystemContext.
 */
public class DBOMetrics {

    private static final HashMap<DBOMetricsContext, DBOMetrics> dboMetricsMap = new HashMap<>();

    private SystemContext systemContext = null;

    public DBOMetrics(SystemContext c) {
        systemContext = c;
    }

    protected static DBOMetrics getByContext(SystemContext c, final Class<?> metricsclass) {
        // Classes outside the DBOMetrics hierarchy are rejected with IllegalArgumentException
        // before any lookup.
        if (!DBOMetrics.class.isAssignableFrom(metricsclass)) {
            throw new IllegalArgumentException();
        }

        DBOMetricsContext context = new DBOMetricsContext(c, metricsclass);

        DBOMetrics result = dboMetricsMap.get(context);
        if (result == null) {
            try {
                Constructor constr = metricsclass.getConstructor(SystemContext.class);
                result = (DBOMetrics) constr.newInstance(c);
                dboMetricsMap.put(context, result);
            } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException ex) {

                // If construction fails, the error is logged, nothing is cached and null is
                // returned, so a later call tries again.
                Logger.getLogger(DBOMetrics.class.getName()).log(Level.SEVERE,
                        null, ex);
            }
        }
        return result;
    }

    public final SystemContext getSystemContext() {
        return systemContext;
    }

}
