package pico.utils;

/**
 * getRelationTo treats both start and stop as included, so [1,5] against [5,9] is
 * overlappingLower, not lower. getSize of [1,5] is still 4.
 */
public class Range {
    private int start, stop;
    
    public enum RangeRelation {
        /** 
         * This range is equal to other range
         */
        equal,
        
        /** 
         * This range is inside the other range
         */
        inside,
        
        /**
         * This range is higher than the other range
         */
        higher,
        
        /**
         * This range is lower than the other range
         */
        lower,
        
        /**
         * This range is overlapping the other range in both 
         * directions
         */
        overlappingAll,
        
        /**
         * This range is overlapping the other range to a lower value
         */
        overlappingLower,
        
        /**
         * This range is overlapping the other range to a higher value
         */
        overlappingHigher}
    
    public Range (int start, int stop) {
        this.start = start;
        this.stop = stop;        
    }

    public int getStart() {
        return start;
    }

    public int getStop() {
        return stop;
    }
    
    /**
     * Length of the range
     * 
     * @return stop minus start
     */
    public int getSize() {
        return stop - start;
    }

    public void setStart(int value) {
        start = value;
    }

    public void setStop(int value) {
        stop = value;
    }
            
    /**
     * Tests run in order, so equal wins over inside. inside also covers ranges that share an
     * endpoint, such as [3,5] in [3,9].
     */
    public RangeRelation getRelationTo(Range range) {
        if (this.start == range.start && this.stop == range.stop) {
            return RangeRelation.equal;
        }
        else if (this.start < range.start && this.stop < range.start) {
            return RangeRelation.lower;
        }                   
        else if (this.start > range.stop && this.stop > range.stop) {
            return RangeRelation.higher;
        }                        
        else if (this.start >= range.start && this.stop <= range.stop) {
            return RangeRelation.inside;
        }                        
        else if (this.start < range.start && this.stop > range.stop) {
            return RangeRelation.overlappingAll;
        }                        
        else if (this.start < range.start && this.stop >= range.start && this.stop <= range.stop) {
            return RangeRelation.overlappingLower;
        }
        else if (this.start >= range.start && this.start <= range.stop && this.stop > range.stop) {
            return RangeRelation.overlappingHigher;
        } 
        
        // When both ranges have start <= stop, one of the cases above always applies, so this is
        // reached only with a reversed range.
        throw new java.lang.IllegalArgumentException();                
    }
}
