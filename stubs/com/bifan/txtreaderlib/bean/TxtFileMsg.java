// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): the file a text came from.
package com.bifan.txtreaderlib.bean;

public class TxtFileMsg {
    public String fileName;
    public String filePath;
}
