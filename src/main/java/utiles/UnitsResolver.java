package utiles;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Resolves, once, which of the preferred share apps are installed. first holds their package
 * names and second their icons, in the order of preferredPackages; the forecast footer shows them
 * as direct share buttons and Share lists them first in its sheet.
 */
public class UnitsResolver {

    private static UnitsResolver instance;

    public final ArrayList<String> preferredPackages = new ArrayList<>(Arrays.asList(
            "com.whatsapp",
            "com.facebook.katana",
            "com.twitter.android",
            "org.telegram.messenger",
            "com.facebook.orca",
            "com.google.android.gm",
            "com.android.mms"));

    public final ArrayList<String> first = new ArrayList<>();
    public final ArrayList<Drawable> second = new ArrayList<>();

    private UnitsResolver(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        List<ResolveInfo> targets = pm.queryIntentActivities(intent, 0);
        for (String packageName : preferredPackages) {
            for (ResolveInfo ri : targets) {
                if (ri.activityInfo != null && packageName.equals(ri.activityInfo.packageName)) {
                    first.add(packageName);
                    second.add(ri.loadIcon(pm));
                    break;
                }
            }
        }
    }

    public static UnitsResolver getInstance(Context context) {
        if (instance == null) {
            instance = new UnitsResolver(context.getApplicationContext());
        }
        return instance;
    }
}
