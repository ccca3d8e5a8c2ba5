package com.bun.supplier;

/**
 * Stand-in for the MSA OAID SDK 1.0.22 id supplier (no registry serves the SDK); only the getter
 * the app calls.
 */
public interface IdSupplier {
    String getOAID();
}
