/*
 * Answers device questions from a DeviceInfo value detected once in the constructor: whether
 * animations should play, two vendor checks that also require a matching system package, and a
 * reflective tweak of a Notification. It is a lazily created singleton, so the first Context
 * passed stays in use and later arguments are ignored.
 */
package utiles;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.List;

public class SystemCompat
{
    private static SystemCompat instance;
    private Context context;
    private DeviceInfo deviceInfo;

    private SystemCompat(Context context)
    {
        this.context = context;
        deviceInfo = DeviceInfo.detect();
    }

    public static SystemCompat getInstance(Context context)
    {
        if (instance == null)
            instance = new SystemCompat(context);
        return instance;
    }

    private boolean isPowerSaveEnabled()
    {
        // isPowerSaveMode exists only from API 21, so the version is checked before the call;
        // below that level the answer is false.
        PowerManager pManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) && pManager != null && pManager.isPowerSaveMode();
    }

    private float getAnimatorScale()
    {
        // Returns the animator duration scale, or 1 when it is unset; 0 means animations are
        // turned off.
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) ? Settings.Global
            .getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) : Settings.System
            .getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
    }

    private boolean hasAnimationSetting()
    {
        // Reads the setting named by deviceInfo.getOption(); only the values "1" or "0" count, and
        // below API 21 the result is always false.
        String setting = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) ? Settings.Global.getString(context.getContentResolver(), deviceInfo.getOption()) :
            Settings.System.getString(context.getContentResolver(), deviceInfo.getOption());
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) && setting != null && (setting.equals("1") || setting.equals("0"));
    }

    private boolean hasSpecialApp()
    {
        // Scans installed system and updated system packages and stops at the first whose name
        // contains deviceInfo.getPkgName().
        List<ApplicationInfo> installedApps = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo app : installedApps)
            if ((app.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0)
            {
                String name = app.packageName;
                if (name != null && name.contains(deviceInfo.getPkgName()))
                    return true;
            }
        return false;
    }

    public boolean isHuawei()
    {
        return deviceInfo == DeviceInfo.HUAWEI && hasSpecialApp();
    }

    public boolean isXiaomi()
    {
        return deviceInfo == DeviceInfo.XIAOMI && hasSpecialApp();
    }

    public boolean shouldAnimate()
    {
        // False when a DEFAULT device is in power save mode, when the animator scale is 0, or when
        // a non-DEFAULT device has its option set to 1 or 0; e.g. a non-DEFAULT device with scale
        // 1 and option "0" gets false.
        return !(deviceInfo == DeviceInfo.DEFAULT && isPowerSaveEnabled()) && (getAnimatorScale() != 0f &&
            !(deviceInfo != DeviceInfo.DEFAULT && hasAnimationSetting()));
    }

    public Notification applyMiuiFlag(Notification notification)
    {
        try
        {
            // Looks up a vendor notification class by name; the notification's own field is set
            // last, so if any step throws, the notification comes back unchanged.
            Class buildClass = Class.forName("android.app.MiuiNotification");
            Object miuiNotification = buildClass.newInstance();
            Field field = miuiNotification.getClass().getDeclaredField("customizedIcon");
            field.setAccessible(true);
            field.set(miuiNotification, true);
            field = notification.getClass().getField("extraNotification");
            field.setAccessible(true);
            field.set(notification, miuiNotification);
        }
        catch (Exception e)
        {
            //Silent Catching
        }
        return notification;
    }
}
