package pico.db;

import pico.comm.SystemContext;

/**
 * Cache key for DBOMetrics: two keys match when their system, clevel and metrics class are equal,
 * and blevel is ignored. hashCode mixes the same three values, so equal keys hash alike.
 */
final class DBOMetricsContext extends SystemContext {

    private final short system;
    private final int cLevel;
    private final Class metricsClass;

    public DBOMetricsContext(SystemContext c, final Class metricsclass) {
        super(c.getSystem(), c.getBlevel(), c.getClevel());
        system = c.getSystem();
        cLevel = c.getClevel();
        metricsClass = metricsclass;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DBOMetricsContext) {
            return this.getSystem() == ((DBOMetricsContext) obj).getSystem()
                    && this.getClevel() == ((DBOMetricsContext) obj).getClevel()
                    && this.metricsClass == ((DBOMetricsContext) obj).metricsClass;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Example: system 2, clevel 30 and class hash h give 97 * (97 * (97 * 7 + 2) + 30) + h =
        // 6410439 + h.
        hash = 97 * hash + this.system;
        hash = 97 * hash + this.cLevel;
        hash = 97 * hash + (this.metricsClass != null ? this.metricsClass.hashCode() : 0);
        return hash;
    }

}
