/*
 * Stand-in for the MSA device id SDK's listener (outside code, not available here).
 */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean supported, IdSupplier idSupplier);
}
