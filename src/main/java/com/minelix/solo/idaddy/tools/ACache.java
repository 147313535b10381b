/*
 * Stores each Serializable value in its own file under an "ACache" folder in the app cache
 * directory, using Java object serialization. get returns one shared instance, built once from the
 * application context so no Activity is held. put, getAsObject and remove each find the file
 * through fileOf and are synchronized on that instance, so their file operations on it do not
 * interleave.
 */
package com.minelix.solo.idaddy.tools;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 简单的文件缓存：每个key一个文件，存放序列化的对象
 */
public class ACache {
    private static ACache mInstance;
    private final File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
        mCacheDir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        if (mInstance == null) {
            mInstance = new ACache(new File(context.getApplicationContext().getCacheDir(), "ACache"));
        }
        return mInstance;
    }

    private File fileOf(String key) {
        // The file name is the key's hashCode, so keys with equal hash codes map to the same file;
        // a null key throws NullPointerException.
        return new File(mCacheDir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, Serializable value) {
        File file = fileOf(key);
        ObjectOutputStream out = null;
        try {
            // Created again in case the folder was removed after the constructor ran.
            mCacheDir.mkdirs();
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
            // A write that failed part way is deleted, so a later read cannot return a partial
            // object.
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 无缓存或读取失败时返回null
     */
    public synchronized Object getAsObject(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            // An unreadable or incompatible file is deleted, so later reads return null at the
            // exists check without reopening it.
            file.delete();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public synchronized boolean remove(String key) {
        // Returns false when no file existed for the key or the delete failed.
        return fileOf(key).delete();
    }
}
