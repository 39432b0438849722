/*
 * Stand-in for the MSA device id SDK's id supplier (outside code, not available here).
 */
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
