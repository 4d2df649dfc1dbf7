/*
 * Generic result callback: success carries the typed device and failure carries the exception.
 */
package com.calsalio.library.bind.ui.inter;

/**
 * Result of a bind flow started through IBindUIService: the bound device, or the failure.
 */
public interface OnDevBindListener<T> {

    void onDevBindSucess(T t);

    void onDevBindFailed(Exception e);
}
