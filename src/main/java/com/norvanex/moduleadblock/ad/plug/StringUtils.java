package com.norvanex.moduleadblock.ad.plug;

public class StringUtils {

    /**
     * 判断字符串是否==null或者==""
     * @param str 待判断的字符串
     * @return boolean
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * 判断字符串是否==null或者==""(空白字符也认为是空)
     * @param str 待判断的字符串
     * @return boolean
     */
    public static boolean isBlankIgnoreSpaces(String str) {
        // 首先，检查字符串是否为null或空字符串，如果是，则直接返回true
        if (str == null || str.isEmpty()) {
            return true;
        }
        // 替换所有空白字符，然后再次检查字符串是否为空
        return str.replaceAll("\\s", "").replaceAll(" ", "").isEmpty();
    }

}
