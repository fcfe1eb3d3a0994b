package com.calnovan.im;

import android.util.Log;

import com.calnovan.im.xmppstack.ConnectionConfiguration;

/**
 * 引擎配置文件
 *
 */
public class EngineConfiguration implements Cloneable {
    ///////////// XMPP STACK 相关配置///////////////////

    /**
     * XMPP STACK 调试开关
     */
    public static final boolean SMACK_DEBUG = true;

    /**
     * defaultConf takes this value when the class is initialised. Reassigning serviceName later
     * does not rebuild defaultConf.
     */
    public static String serviceName = "im.example";

    public static int UUID_LEN = 36;
    /**
     * Same value as GROUP_ID_MAX_LEN. Keep both in step.
     */
    public static int GROUPID_LEN = 13;

    /**
     * Declared before defaultConf, which reads it. Final and set to release, so both URL switches
     * below always pick ReleaseConfig. Changing it is the only way to select DebugConfig.
     */
    public static final Environment environment = Environment.release;

    /**
     * Connects to the IM server's host and port (getIMServerURL, getIMServerPort) as the XMPP
     * domain serviceName.
     */
    public static ConnectionConfiguration defaultConf = new ConnectionConfiguration(getIMServerURL(),
            getIMServerPort(), serviceName);

    public static final int INVITE_MESSAGE_MAX_LEN = 1000;
    public static final int REMARK_MAX_LEN = 1000;
    public static final int REJECT_REASON_MAX_LEN = 1000;

    //////////// 群组相关参数///////////
    public static final int GROUP_ID_MAX_LEN = 13;
    public static final int GROUP_NAME_MAX_LEN = 1000;
    public static final int GROUP_DESC_MAX_LEN = 1000;
    public static final int GROUP_DEFAULT_MEMBER_LIMIT = 100;
    public static final int GROUP_MAX_MEMBER_LIMIT = 500;
    //////////////消息相关参数/////////////
    public static final int MESSAGE_ID_MAX_LEN = 50;
    /**
     * 5 * 1024 = 5120.
     */
    public static final int MESSAGE_TEXT_MEG_MAX_LEN = 5 * 1024;

    /**
     * App ID
     */
    private static String appid = "";
    /**
     * 服务器验证
     */
    private static String appsecurity = "";

    /**
     * Uses the same "IMSDK" tag as the BroadCastManager debug logs.
     */
    public static void log(String info) {
        Log.d("IMSDK", info);
    }

    public static String getAppid() {
        return appid;
    }

    /**
     * @param appid
     * @Description: 设置appid
     */
    public static void setAppid(String appid) {
        Log.e("zbl", "setAppid  = " + appid);
        EngineConfiguration.appid = appid;
    }

    public static String getAppsecurity() {
        return appsecurity;
    }

    public static void setAppsecurity(String appsecurity) {
        EngineConfiguration.appsecurity = appsecurity;
    }

    //多环境配置
    public enum Environment {
        debug, // 测试环境
        release, // 线上环境
        /**
         * develop and demo have no config of their own and resolve to DebugConfig.
         */
        develop,
        demo
    }

    interface IConfig {
        String getIMServerURL();

        String getFileServerURL();
    }

    static class DebugConfig implements IConfig {

        @Override
        public String getIMServerURL() {
            // Host only, with no scheme; the port comes from getIMServerPort().
            return "192.168.3.43";
        }

        @Override
        public String getFileServerURL() {
            // File URLs include the scheme, unlike the IM host; the port comes from
            // getFileServerPort().
            return "http://192.168.3.43";
        }

    }

    static class ReleaseConfig implements IConfig {

        // The servers' addresses are a setting, the Java system properties im.server.host and
        // im.fileserver.url, by default this machine.
        @Override
        public String getIMServerURL() {
            return System.getProperty("im.server.host", "127.0.0.1");
        }

        @Override
        public String getFileServerURL() {
            return System.getProperty("im.fileserver.url", "http://127.0.0.1");
        }

    }

    public static String getIMServerURL() {
        IConfig config = null;
        switch (environment) {
            case debug:
                config = new DebugConfig();
                break;
            case release:
                config = new ReleaseConfig();
                break;
            case develop:
                config = new DebugConfig();
                break;
            case demo:
                config = new DebugConfig();
                break;
            default:
                config = new DebugConfig();
        }
        return config.getIMServerURL();
    }

    public static int getIMServerPort() {
        // 5222 is the standard XMPP client port, used for every environment unless the setting
        // im.server.port names another.
        return Integer.getInteger("im.server.port", 5222);
    }

    public static String getFileServerURL() {
        IConfig config = null;
        switch (environment) {
            case debug:
                config = new DebugConfig();
                break;
            case release:
                config = new ReleaseConfig();
                break;
            case develop:
                config = new DebugConfig();
                break;
            case demo:
                config = new DebugConfig();
                break;
            default:
                config = new DebugConfig();
        }
        return config.getFileServerURL();
    }

    public static int getFileServerPort() {
        return Integer.getInteger("im.fileserver.port", 8080);
    }
}
