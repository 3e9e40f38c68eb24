/*
 * A mutable pair of two values of independent types, with public fields and no equals or hashCode
 * of its own.
 */
package com.lorvelia.libbase.bean;

public class Port<F,S> {
    public F first;
    public S second;

    public Port() {
    }

    public Port(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
