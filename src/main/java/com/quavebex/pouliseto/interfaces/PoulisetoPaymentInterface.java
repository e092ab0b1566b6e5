package com.quavebex.pouliseto.interfaces;

/**
 * Implemented by an owner that can be told to redraw its list adapter.
 */
public interface PoulisetoPaymentInterface {

    /**
     * Αποστολή refresh του adapter
     */
    public void refreshAdapter();
}
