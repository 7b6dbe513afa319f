/*
 * Keeps one Bitmap in a single shared instance so one caller can store it and a later caller read
 * it; getBitmap returns null until something is set.
 */
package com.norvanex.modulefunc.utils;

import android.graphics.Bitmap;

// 单例类
public class BitmapHolder {

    private Bitmap bitmap;

    // 获取单例实例
    public static BitmapHolder getInstance() {
        return SingletonHolder.instance;
    }

    // 获取存储的 Bitmap
    public Bitmap getBitmap() {
        return bitmap;
    }

    // 存储 Bitmap
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // 静态内部类实现懒加载和线程安全
    private static class SingletonHolder {
        private static final BitmapHolder instance = new BitmapHolder();
    }

}
