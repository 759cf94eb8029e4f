/*
 * Estimates distance from RSSI as 10^((|rssi| - 50) / 25); for example, -75 gives 10 and -50 gives
 * 1.
 */
package yang.edward.bluetoothleex.utils;

public class RssiUtils {
    private static final double n_Value = 2.5;  // 环境衰减因子
    private static final double A_Value = 50;    // 信号强度标准值


    public static double getDistance(int rssi) {
        return Math.pow(
                10.0,
                (Math.abs(rssi) - A_Value) / (10.0 * n_Value)
        );
    }
}
