/*
 * Maps the device maker reported by Build.MANUFACTURER to one of four constants, each holding a
 * package name and an option name. SAMSUNG and DEFAULT hold empty strings for both, and any
 * unlisted maker resolves to DEFAULT.
 */
package utiles;

import android.os.Build;

import java.util.Locale;

public enum  DeviceInfo {

    XIAOMI ("XIAOMI", "com.miui","POWER_SAVE_MODE_OPEN"),
    HUAWEI("HUAWEI", "com.huawei", "SmartModeStatus"),
    SAMSUNG ("SAMSUNG", "", ""),
    DEFAULT ("","","");

    private String manufacturer;
    private String pkgName;
    private String option;

    private DeviceInfo(String manufacturer, String pkgName, String option) {

        this.manufacturer = manufacturer;
        this.pkgName = pkgName;
        this.option = option;

    }

    public String getOption(){
        return this.option;
    }

    public String getPkgName(){return this.pkgName; }

    public static DeviceInfo detect(){
        // Locale.ROOT keeps the upper-casing the same in every device locale, so the match against
        // the case labels does not depend on language settings.
        switch (Build.MANUFACTURER.toUpperCase(Locale.ROOT)){
            case "XIAOMI": return XIAOMI;
            case "HUAWEI": return HUAWEI;
            case "SAMSUNG": return SAMSUNG;
            default: return DEFAULT;
        }
    }


}
