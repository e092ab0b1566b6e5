/*
 * Keeps objects in one shared String-keyed map so they can be passed around by id: put stores an
 * object and returns its id, and get or delete later fetches or drops it, with get optionally
 * removing it as it reads. The static lock guards these methods, and ids are derived from the
 * object's hashCode.
 */
package com.quavebex.pouliseto.library;

import com.google.gson.internal.Primitives;

import java.util.HashMap;

public class MapData extends HashMap<String, Object>{

    private static final String TAG = "MapData";

    private static final Object lock = new Object();

    private static MapData mData;

    private MapData() {
    }

    public static synchronized MapData getInstance(){
        if (mData ==null){
            mData = new MapData();
        }
        return mData;
    }

    /**
     * Ids are decimal strings of the hash; on a clash it probes upward one at a time. For example,
     * hashCode 42 with "42" and "43" already taken yields 44.
     */
    private long generateUniqueId(int hashCode){

        if(!super.containsKey(String.valueOf(hashCode))){
            return hashCode;
        }

        long startHash=hashCode;
        long hash=hashCode+1;

        for(;;){
            if(!super.containsKey(String.valueOf(hash))){
                return hash;
            }

            hash=(hash+1)%Long.MAX_VALUE;
            if(hash==startHash){
                throw new IndexOutOfBoundsException("No available position");
            }
        }
    }

    private String generateUniqueId(final Object object){
        return String.valueOf(generateUniqueId(object.hashCode()));
    }

    public String put(Object serializedObject){

        synchronized (lock) {
            String id = generateUniqueId(serializedObject);

            super.put(String.valueOf(id), serializedObject);
            return String.valueOf(id);
        }
    }

    public Object get(String id, boolean delete){
        synchronized (lock) {
            if(delete) {
                return super.remove(id);
            }
            return super.get(id);
        }
    }

    /**
     * Primitives.wrap turns a primitive class such as int.class into Integer.class so the cast can
     * succeed; a value of another type throws ClassCastException, and a missing id gives null.
     */
    public <T> T get(String id, Class<T> type, boolean delete) throws ClassCastException{
        synchronized (lock) {
            if(delete) {
                return Primitives.wrap(type).cast(super.remove(id));
            }
            return Primitives.wrap(type).cast(super.get(id));
        }
    }

    public void delete(String id){
        synchronized (lock) {
            super.remove(id);
        }
    }

    @Override
    public void clear(){
        synchronized (lock) {
            super.clear();
        }
    }
}
