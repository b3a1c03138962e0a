package com.belrero.lib.data;

/**
 * 应用启动时设置的全局常量。
 */
public class Constant {
    /** 服务端地址，请求路径拼在其后 */
    public static String BASE_URL;
    /** 本地数据加密用的键 */
    public static String DB_ENCRYPT;
}
