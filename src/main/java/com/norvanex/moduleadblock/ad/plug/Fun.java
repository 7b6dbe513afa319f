/*
 * Deep-copies an object by serializing it into an in-memory byte stream and deserializing it back,
 * which needs every non-transient object it reaches to be Serializable.
 */
package com.norvanex.moduleadblock.ad.plug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Fun {
    private static final String NAVIGATION = "navigationBarBackground";

    public static Object deepCopySafely(Object obj) {
        if (obj == null)
            return null;
        try {
            return deepCopy(obj);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures only print a stack trace, so callers cannot tell a failed copy from a null
            // input.
            return null;
        }
    }

    public static Object deepCopy(Object obj) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();//输出到内存
        ObjectOutputStream oos = new ObjectOutputStream(baos);//输出为对象流
        oos.writeObject(obj);//将对象写入字节数组输出流
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bais);//从内存输入为对象流
        return ois.readObject();//得到复制出的对象

    }
}
