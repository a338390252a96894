/*
 * Stand-in for the consent library's servers (com.obvavia.cmp), built from cmp_vendors.json:
 * /app/cmp/v4/{lang2}/gvl.json (the vendor list, GVL v2 form, texts in that language),
 * /app/cmp/v4/{country}/{lang2}/default.json (the same, only vendors serving that country) and
 * /.well-known/deviceStorage.json (the vendors' device storage disclosures).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

final class CmpVendorServer {

    private CmpVendorServer() {
    }

    static JSONObject answer(Path folder, String path, String[] seg) throws JSONException, IOException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(folder.resolve("cmp_vendors.json")), StandardCharsets.UTF_8));
        if (path.equals("/.well-known/deviceStorage.json")) {
            JSONArray disclosures = new JSONArray();
            JSONArray vendors = data.getJSONArray("vendors");
            for (int i = 0; i < vendors.length(); i++) {
                JSONArray storage = vendors.getJSONObject(i).optJSONArray("storage");
                for (int j = 0; storage != null && j < storage.length(); j++) {
                    disclosures.put(storage.get(j));
                }
            }
            return new JSONObject().put("disclosures", disclosures);
        }
        if (seg.length == 5 && seg[4].equals("gvl.json")) {
            return vendorList(data, seg[3], null);
        }
        if (seg.length == 6 && seg[5].equals("default.json")) {
            return vendorList(data, seg[4], seg[3]);
        }
        return null;
    }

    /** Texts in lang (English when the data has none); a null country keeps every vendor. */
    private static JSONObject vendorList(JSONObject data, String lang, String country) throws JSONException {
        // The output holds only these two numbers and the lists built below; a GVL v2 document
        // also carries gvlSpecificationVersion, lastUpdated and stacks.
        JSONObject out = new JSONObject()
                .put("vendorListVersion", data.getInt("vendorListVersion"))
                .put("tcfPolicyVersion", data.getInt("tcfPolicyVersion"));
        for (String kind : new String[]{"purposes", "specialPurposes", "features", "specialFeatures"}) {
            JSONObject texts = data.getJSONObject(kind);
            texts = texts.has(lang) ? texts.getJSONObject(lang) : texts.getJSONObject("en");
            JSONObject items = new JSONObject();
            for (Iterator<String> it = texts.keys(); it.hasNext(); ) {
                String id = it.next();
                JSONArray t = texts.getJSONArray(id);
                items.put(id, new JSONObject().put("id", Integer.parseInt(id)).put("name", t.get(0)).put("description", t.get(1)));
            }
            out.put(kind, items);
        }
        for (String kind : new String[]{"vendors", "additionalVendors", "externalVendors"}) {
            JSONObject items = new JSONObject();
            JSONArray list = data.getJSONArray(kind);
            for (int i = 0; i < list.length(); i++) {
                JSONObject v = new JSONObject(list.getJSONObject(i).toString());
                JSONArray countries = v.optJSONArray("countries");
                if (country != null && countries != null && !countries.toString().contains("\"" + country.toLowerCase() + "\"")) {
                    continue;
                }
                v.remove("countries");
                v.remove("storage");
                items.put(String.valueOf(v.getInt("id")), v);
            }
            out.put(kind, items);
        }
        return out;
    }
}
