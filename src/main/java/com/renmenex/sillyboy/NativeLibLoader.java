package com.renmenex.sillyboy;

import android.content.Context;

import parser.CursorWindowFactory;

import reflect.DexReflector;

import java.io.File;
import java.io.IOException;
import java.util.List;

class NativeLibLoader extends Object {
  public static void installDex(Context context, File dexFile){
    try {
      DexReflector.addDexPath(context.getClassLoader(), dexFile);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }
  
  public static void loadLibraries(File library, String libPath){
    try {
      List<String> entries = null;
      CursorWindowFactory zipFile = null;
      try {
        zipFile = new CursorWindowFactory(library);
        entries = zipFile.listEntries();
      } catch (Exception e) {
          e.printStackTrace();
      } finally {
        if(zipFile != null)
          zipFile.close();
      }
      // An entry that exists as a file under libPath is loaded recursively before the library
      // itself, so its own entries load first.
      for (String s: entries) {
        try {
          File file = new File(libPath + s);
          if(file.exists())
            loadLibraries(file, libPath);
          else
            // strip the "lib" prefix and the 3-character extension
            System.loadLibrary(s.substring(3,s.length()-3));
        } catch (Exception e) {
            e.printStackTrace();
        }
      }
      // The name is trimmed like the entries, e.g. "libfoo.so" becomes "foo".
      System.loadLibrary(library.getName().substring(3,library.getName().length()-3));
    } catch (IOException ioException) {
      // If an IOException escapes, the library itself is still loaded without its entries.
      System.loadLibrary(library.getName().substring(3,library.getName().length()-3));
    }
  }
}
