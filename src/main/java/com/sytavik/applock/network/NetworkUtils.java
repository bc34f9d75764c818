/*
 * Static helpers that read the device's network state from ConnectivityManager, TelephonyManager,
 * WifiManager and the network interfaces. openConnection picks a direct or a proxied
 * HttpURLConnection using getActiveNetworkType. getNetworkLevel and getNetworkLevelCode map the
 * active network to a coarse level. They first check getNetworkTypeName for Wi-Fi, then the
 * telephony network type. No state is kept between calls.
 */
package com.sytavik.applock.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

public class NetworkUtils {
    private static String LOOPBACK_HOST = "127.0.0.1";

    /**
     * 获取当前已连接网络的类型名称，非wifi时返回附加信息
     *
     * @param context
     * @return 网络类型名称，未连接或出错时为null
     */
    public static String getActiveNetworkType(Context context) {
        // For Wi-Fi the type name itself is returned; for any other connected network, the extra
        // info, which may be null. Any exception is swallowed and yields null, as does having no
        // connected network.
        String netType = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                netType = info.getTypeName();
                if (!netType.equalsIgnoreCase("wifi")) {
                    netType = info.getExtraInfo();
                }
            }
        } catch (Exception e) {
        }

        return netType;
    }

    /**
     * 打开URL连接
     *
     * @param stringUrl
     * @param context
     * @return 一个可用的HttpURLConnection连接
     * @throws IOException
     */
    public static HttpURLConnection openConnection(String stringUrl,
                                                   Context context) throws IOException {
        HttpURLConnection connection = null;
        String activeNetworkType = getActiveNetworkType(context);

        // When a system proxy host is set, Wi-Fi still connects directly and every other network
        // goes through that host as an HTTP proxy.
        if (Proxy.getHost(context) != null) { // wap network
            java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
                    Proxy.getHost(context), Proxy.getPort(context)));
            // getActiveNetworkType returns a type name only for Wi-Fi, so only that case matches;
            // a null type, meaning no connected network, takes the proxy.
            if ("wifi".equalsIgnoreCase(activeNetworkType))
                connection = (HttpURLConnection) new URL(stringUrl)
                        .openConnection();
            else
                connection = (HttpURLConnection) new URL(stringUrl)
                        .openConnection(proxy);
        } else { // net network
            connection = (HttpURLConnection) new URL(stringUrl).openConnection();
        }
        // Returned opened but not connected, so the caller can still set headers and timeouts.
        return connection;
    }

    /**
     * 获得本地IP地址
     *
     * @param context
     * @return 未找到时为null
     */
    public static String getLocalIp(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Returns the first non-loopback address of the first interface that has one, in
        // enumeration order, which may be an IPv6 address. It returns null with no connected
        // network, on SocketException, or when no such address exists.
        if ((activeNetInfo != null) && activeNetInfo.isConnected()) {
            try {

                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            if (inetAddress.getHostAddress() != null) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                }
            } catch (SocketException ex) {
                return null;
            }
        } else {
            return null;
        }
        return null;
    }

    public static String getWifiIp(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // 判断wifi是否开启
        if (!wifiManager.isWifiEnabled()) {
            // Wi-Fi is switched on as a side effect when it is off; the info read right after may
            // carry no address yet, which formats as 0.0.0.0.
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            return formatIp(wifiInfo.getIpAddress());
        }
        // An empty string, not null, when there is no connection info.
        return "";
    }

    /**
     * The int holds the address lowest byte first, so bytes are read from the low end; 0x0100A8C0
     * gives 192.168.0.1. Shift binds tighter than &, and each mask drops the sign bits that >>
     * copies in.
     */
    private static String formatIp(int ipAddress) {
        return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
    }

    /************************** 后台获取网络数据check ***********************/

    /**
     * 判断网络link是否打开
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // The state check must agree with isConnected, so only a connected active network
            // gives true.
            if (networkInfo != null && networkInfo.isConnected())
                return (networkInfo.getState() == NetworkInfo.State.CONNECTED);
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm;
        cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the type of the active network is checked, not whether it is connected; with no
        // active network the result is false.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI)
            return true;
        return false;
    }

    /**
     * 获取网络等级名称（wf/2g/3g/4g）
     */
    public static String getNetworkLevel(Context context) {
        // Wi-Fi, seen as "wi" from getNetworkTypeName, wins over any telephony type. Otherwise the
        // mobile type decides: LTE (13) gives "4g" and EDGE (2) gives "2g".
        String typeName = getNetworkTypeName(context);
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        try {
            networkType = getNetworkType(context);
        } catch (NumberFormatException e) {
        }
        String level;
        if (typeName != null && typeName.equals("wi"))
            level = "wf";
        else {
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS: // 1
                case TelephonyManager.NETWORK_TYPE_EDGE: // 2
                    level = "2g";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS: // 3
                case TelephonyManager.NETWORK_TYPE_CDMA: // 4
                case TelephonyManager.NETWORK_TYPE_EVDO_0: // 5
                case TelephonyManager.NETWORK_TYPE_EVDO_A: // 6
                case TelephonyManager.NETWORK_TYPE_1xRTT: // 7
                case TelephonyManager.NETWORK_TYPE_HSDPA: // 8
                case TelephonyManager.NETWORK_TYPE_HSUPA: // 9
                case TelephonyManager.NETWORK_TYPE_HSPA: // 10
                case TelephonyManager.NETWORK_TYPE_IDEN: // 11
                case TelephonyManager.NETWORK_TYPE_EVDO_B: // 12
                case TelephonyManager.NETWORK_TYPE_EHRPD: // 14
                    level = "3g";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE: // 13
                case TelephonyManager.NETWORK_TYPE_HSPAP: // 15
                    level = "4g";
                    break;
                default:
                    // Includes NETWORK_TYPE_UNKNOWN, so a missing telephony service or an unlisted
                    // type also reads as "wf".
                    level = "wf";
            }
        }
        return level;
    }

    /**
     * 获取网络等级对应的数值
     */
    public static int getNetworkLevelCode(Context context) {
        String typeName = getNetworkTypeName(context);
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        try {
            networkType = getNetworkType(context);
        } catch (NumberFormatException e) {
        }
        // 100 is returned for Wi-Fi and for every type the switch does not list, matching the "wf"
        // default of getNetworkLevel; mobile types give 2, 3 or 4.
        int level = 100;
        if (!(typeName != null && typeName.equals("wi"))) {
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS: // 1
                case TelephonyManager.NETWORK_TYPE_EDGE: // 2
                    level = 2;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS: // 3
                case TelephonyManager.NETWORK_TYPE_CDMA: // 4
                case TelephonyManager.NETWORK_TYPE_EVDO_0: // 5
                case TelephonyManager.NETWORK_TYPE_EVDO_A: // 6
                case TelephonyManager.NETWORK_TYPE_1xRTT: // 7
                case TelephonyManager.NETWORK_TYPE_HSDPA: // 8
                case TelephonyManager.NETWORK_TYPE_HSUPA: // 9
                case TelephonyManager.NETWORK_TYPE_HSPA: // 10
                case TelephonyManager.NETWORK_TYPE_IDEN: // 11
                case TelephonyManager.NETWORK_TYPE_EVDO_B: // 12
                case TelephonyManager.NETWORK_TYPE_EHRPD: // 14
                    level = 3;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE: // 13
                case TelephonyManager.NETWORK_TYPE_HSPAP: // 15
                    level = 4;
                    break;
            }
        }
        return level;
    }

    /**
     * 获取网络接入点的网络类型，需要获取系统权限；
     */
    public static int getNetworkType(Context context) {
        // Any failure, such as a missing service or a refused permission, yields
        // NETWORK_TYPE_UNKNOWN.
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            networkType = telephonyManager.getNetworkType();
        } catch (Exception e) {
        }
        return networkType;
    }

    /**
     * 获取网络接入点的名称，需要获取系统权限；
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo networkInfo = null;

        String typeName = null;
        try {
            networkInfo = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
        } catch (Exception e) {
        }
        // null both when there is no active network and when the lookup threw.
        if (networkInfo == null)
            return null;
        // Only mobile and Wi-Fi get their own codes; every other connection type gives "unknow".
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE: // 0
                typeName = "ed";
                break;
            case ConnectivityManager.TYPE_WIFI: // 1
                typeName = "wi";
                break;
            default:
                typeName = "unknow";
        }

        return typeName;
    }
}
