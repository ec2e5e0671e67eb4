/*
 * Decides whether the device has a second SIM by requesting a "phone2" system service as a
 * SecondaryTelephonyManager and probing it. A successful answer is stored in the shared general
 * memory cache under the dual-SIM capability key, so later calls skip the probe.
 * Capabilities.isEnabled sends that key here instead of reading the device asset.
 */
package com.soldaria.android.configuration;

import android.content.Context;
import android.telephony.SecondaryTelephonyManager;

import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.MemoryUtils;
import com.soldaria.android.utils.Strings;

import net.cp.connect.nii.Application;

class CapabilityDetector {

    /**
     * Check if this device is dual SIM or not. The result is kept in the general memory cache.
     * @return true if the device is dual SIM, false otherwise.
     */
    static boolean isDualSIMDevice() {
        boolean result = false;
        Object cacheResult = MemoryUtils.GENERAL_CACHE.get(Capabilities.DUAL_SIM_DEVICE);
        if (cacheResult != null) {
            result = (Boolean) cacheResult;
            Ln.d("Device is Dual SIM=%b from mem cache", result);
        } else {
            try {
                final Context context= Application.getInstance().getApplicationContext();
                SecondaryTelephonyManager telefonyManager2 = (SecondaryTelephonyManager) context.getSystemService("phone2");
                // A null service means there is no second telephony service, which is cached as
                // single SIM.
                if (telefonyManager2 == null) {
                    MemoryUtils.GENERAL_CACHE.put(Capabilities.DUAL_SIM_DEVICE, false);
                    result = false;
                    Ln.i("Device is Single SIM as SecondaryTelephonyManager does not exist");
                } else {
                    Boolean isEmpty = isEmptyTelefonyManager(telefonyManager2);
                    // A manager that reports any activity or identity counts as a second SIM, so
                    // the stored value is the negation of the empty check.
                    MemoryUtils.GENERAL_CACHE.put(Capabilities.DUAL_SIM_DEVICE, !isEmpty);
                    result = !isEmpty;
                    Ln.i("Device is DualSIM=%b based on SecondaryTelephonyManager empty status", result);
                }
            } catch (Exception e) {
                // Failures are not cached, so the next call probes again.
                result = false;
                Ln.w(e, "Error trying to figure out if a device is Dual SIM: default to false");
            }
        }

        return result;
    }

    private static Boolean isEmptyTelefonyManager(SecondaryTelephonyManager telefonyManager2) {
        // Empty only when call state and data activity are both 0 and both device id and software
        // version are empty.
        if (telefonyManager2.getCallState() != 0 || telefonyManager2.getDataActivity() != 0
                || !Strings.isEmpty(telefonyManager2.getDeviceId())
                || !Strings.isEmpty(telefonyManager2.getDeviceSoftwareVersion())) {
            return false;
        }
        return true;
    }

}
