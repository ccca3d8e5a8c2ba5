package com.bun.supplier;

/**
 * Stand-in for the MSA OAID SDK 1.0.22 listener (no registry serves the SDK). The stand-in
 * MdidSdkHelper answers as a device without an OAID and never calls it.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
