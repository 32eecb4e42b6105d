/*
 * Answers questions about the device's current connection through the ConnectivityManager,
 * WifiManager and TelephonyManager system services, each call fetching the service it needs from
 * the given Context. Most checks read the active NetworkInfo, require its type name to be MOBILE
 * (case-insensitive) and compare its extra info, the access point name, to one of the constants
 * below. isSupportNetWork combines four of those checks, and getNetWorkName reports the same extra
 * info directly. No state is kept between calls.
 */
package com.fenvatia.imdemo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetWorkUtil {

    /**
     * The APN constants are compared with case-sensitive equals, so only these exact lowercase
     * spellings match.
     */
    public static final String CMNET = "cmnet";

    public static final String CMWAP = "cmwap";

    public static final String GNET_3 = "3gnet";

    public static final String GWAP_3 = "3gwap";

    public static final String CTNET = "ctnet";
    public static final String CTWAP = "ctwap";
    public static final String UNINET = "uninet";
    public static final String UNIWAP = "uniwap";

    /**
     * isCTNet accepts this value as an alternative to CTNET.
     */
    public static final String CTC = "CTC";
    private static final String TAG = "NetWorkUtil";

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private NetWorkUtil() {
    }

    /**
     * Returns false when there is no active network. Otherwise it returns true if the Wi-Fi radio
     * is switched on, even if Wi-Fi is not connected, and falls back to the telephony data state
     * only when Wi-Fi is off.
     */
    public static boolean getNetworkConnectionStatus(Context context) {
        boolean netStatus = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                WifiManager mWm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (mWm != null && mWm.isWifiEnabled()) {
                    netStatus = true;
                } else {
                    TelephonyManager mTM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (mTM != null && mTM.getDataState() == TelephonyManager.DATA_CONNECTED) {
                        netStatus = true;
                    }
                }
            }
        }

        return netStatus;
    }

    /**
     * Unlike the method above, this requires the active network to report both connected and
     * available, and it does not check the ConnectivityManager for null.
     */
    public static boolean isNetworkConnectionActive(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();


        return info != null && info.isConnected() && info.isAvailable();
    }

    public static boolean isUNINet(Context context) {
        boolean isUninet = false;
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conManager.getActiveNetworkInfo();

        // The type name is compared ignoring case, but the extra info below must match exactly; a
        // null extra info always gives false.
        if (ni != null && ni.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
            String _ext = ni.getExtraInfo();
            if (_ext != null && _ext.equals(NetWorkUtil.UNINET)) {
                isUninet = true;
            }
        }
        return isUninet;
    }

    public static boolean isUNIWap(Context context) {
        boolean isUniwap = false;
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conManager.getActiveNetworkInfo();

        if (ni != null && ni.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
            String _ext = ni.getExtraInfo();
            if (_ext != null && _ext.equals(NetWorkUtil.UNIWAP)) {
                isUniwap = true;
            }
        }
        return isUniwap;
    }

    public static boolean isCMWap(Context context) {
        boolean isCMwap = false;
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conManager.getActiveNetworkInfo();

        if (ni != null && ni.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
            String _ext = ni.getExtraInfo();
            if (_ext != null && _ext.equals(NetWorkUtil.CMWAP)) {
                isCMwap = true;
            }
        }
        return isCMwap;
    }

    public static boolean is3GWAP(Context context) {
        boolean is3GWAP = false;
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conManager.getActiveNetworkInfo();

        if (ni != null && ni.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
            String _ext = ni.getExtraInfo();
            if (_ext != null && _ext.equals(NetWorkUtil.GWAP_3)) {
                is3GWAP = true;
            }
        }
        return is3GWAP;
    }

    public static boolean is3GNet(Context context) {
        boolean is3GNet = false;
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conManager.getActiveNetworkInfo();

        if (ni != null && ni.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
            String _ext = ni.getExtraInfo();
            if (_ext != null && _ext.equals(NetWorkUtil.GNET_3)) {
                is3GNet = true;
            }
        }
        return is3GNet;
    }

    public static boolean isCMNet(Context context) {
        boolean isCMnet = false;
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conManager.getActiveNetworkInfo();

        if (ni != null && ni.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
            String _ext = ni.getExtraInfo();
            if (_ext != null && _ext.equals(NetWorkUtil.CMNET)) {
                isCMnet = true;
            }
        }
        return isCMnet;
    }

    public static boolean isCTNet(Context context) {
        boolean isCTNet = false;
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conManager.getActiveNetworkInfo();

        if (ni != null && ni.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
            String _ext = ni.getExtraInfo();
            // Either "ctnet" or "CTC" counts; for example, extra info "ctnet" returns true and
            // "CTNET" returns false.
            if (_ext != null) {
                if (_ext.equals(NetWorkUtil.CTNET)) {
                    isCTNet = true;
                } else if (_ext.equals(NetWorkUtil.CTC)) {
                    isCTNet = true;
                }
            }
        }
        return isCTNet;
    }

    public static boolean isCTWap(Context context) {
        boolean isCTwap = false;
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conManager.getActiveNetworkInfo();

        if (ni != null && ni.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
            String _ext = ni.getExtraInfo();
            if (_ext != null && _ext.equals(NetWorkUtil.CTWAP)) {
                isCTwap = true;
            }
        }
        return isCTwap;
    }

    public static boolean isWifi(Context ctx) {
        boolean isWifi = false;
        ConnectivityManager conManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conManager.getActiveNetworkInfo();
        // Looks only at the type of the active network, so it returns false when nothing is
        // active.
        if (ni != null && ni.getTypeName().compareToIgnoreCase("WIFI") == 0) {
            isWifi = true;
        }
        return isWifi;
    }

    public static boolean isUmts(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Any network type constant numerically at or above NETWORK_TYPE_UMTS counts, so HSDPA (8)
        // and LTE (13) return true, while EDGE (2) and GPRS (1) return false.
        return tm.getNetworkType() >= TelephonyManager.NETWORK_TYPE_UMTS;
    }

    public static boolean isEdge(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE;
    }

    /**
     * Fails fast with a NullPointerException for a null Context and otherwise defers entirely to
     * getNetworkConnectionStatus.
     */
    public static boolean queryNetWork(Context ctx) {
        if (ctx == null) {
            throw new NullPointerException("Context == null");
        }
        return getNetworkConnectionStatus(ctx);
    }

    /**
     * Returns true unless the active mobile APN is one of the four WAP names, so Wi-Fi and no
     * network at all both count as supported. An exception from any check is swallowed and yields
     * false.
     */
    public static boolean isSupportNetWork(Context ctx) {
        boolean isSupport = false;
        try {
            boolean isCmWap = isCMWap(ctx);
            boolean is3gWap = is3GWAP(ctx);
            boolean isCtWap = isCTWap(ctx);
            boolean isUniWap = isUNIWap(ctx);
            if (!(is3gWap || isCmWap || isCtWap
                    || isUniWap)) {
                isSupport = true;
            }
        } catch (Exception ex) {
        }

        return isSupport;
    }

    /**
     * Returns "wifi" for a Wi-Fi connection, the raw extra info (possibly null) for any other
     * type, and null when there is no active network.
     */
    public static String getNetWorkName(Context context) {
        String type = null;
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conManager.getActiveNetworkInfo();
        if (ni != null) {
            if (ni.getTypeName().compareToIgnoreCase("WIFI") == 0) {
                type = "wifi";
            } else {
                type = ni.getExtraInfo();
            }

        }
        return type;
    }
}
