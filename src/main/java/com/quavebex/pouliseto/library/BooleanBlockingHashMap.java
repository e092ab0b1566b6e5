/*
 * Boolean map whose retrieve overload returns dft when the key is absent or holds null.
 */
package com.quavebex.pouliseto.library;

public class BooleanBlockingHashMap<K> extends BlockingHashMap<K, Boolean> {

    public Boolean retrieve(K key, Boolean dft){

        return this.retrieve(key)!=null? this.retrieve(key):dft;
    }
}
