// Stand-in for the MSA OAID SDK's listener interface (com.bun.supplier).
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
