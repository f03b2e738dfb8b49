/*
 * Immutable holder of two values of independent types, read through its public fields.
 */
package pico.utils;

public class Pair<F, S> {

    public final F fst;
    public final S snd;

    public Pair(F fst, S snd) {
        this.fst = fst;
        this.snd = snd;
    }
}
