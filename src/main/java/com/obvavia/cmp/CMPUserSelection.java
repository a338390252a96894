/*
 * Holds one user's consent choices as ten maps from an id to an accepted flag, one per category,
 * checked against the categories of a shared CMPVendorList. The constructor first sets special
 * purposes, features and external vendors to false. It then overlays the values from a decoded TC
 * string, then the stored flags for external vendors, then the stored additional-consent string.
 * Callers read and change single entries with the get, set and containsValue methods, or change
 * every listed entry at once with setAllValues. containsAllValues checks completeness, and the
 * persists methods write the choices back to CMPPreferences.
 */
package com.obvavia.cmp;

import android.content.Context;
import android.util.SparseBooleanArray;

import com.obvavia.cmp.model.CMPExternalVendor;
import com.obvavia.cmp.util.CMPPreferences;
import com.obvavia.cmp.util.CMPUtil;

import java.util.ArrayList;

public class CMPUserSelection {
    /**
     * SparseBooleanArray.get returns false for a missing key, so a getValue method cannot tell an
     * unset id from a rejected one; only the matching containsValue method can.
     */
    private SparseBooleanArray purposes = new SparseBooleanArray(); //key: purpose_id
    private SparseBooleanArray specialPurposes = new SparseBooleanArray(); //key: purpose_id
    private SparseBooleanArray features = new SparseBooleanArray(); //key: feature_id
    private SparseBooleanArray specialFeatures = new SparseBooleanArray(); //key: special_feature_id
    /**
     * Stacks are written only through setValueStack. The constructor, setAllValues,
     * containsAllValues and both persists methods never touch them.
     */
    private SparseBooleanArray stacks = new SparseBooleanArray(); //key: stack_id
    private SparseBooleanArray vendors = new SparseBooleanArray(); //key: vendor_id
    private SparseBooleanArray externalVendors = new SparseBooleanArray(); //key: vendor_id
    private SparseBooleanArray additionalVendors = new SparseBooleanArray(); //key: vendor_id
    //LI
    private SparseBooleanArray purposesLI = new SparseBooleanArray(); //key: purpose_id
    private SparseBooleanArray vendorsLI = new SparseBooleanArray(); //key: vendor_id

    /**
     * The vendor list supplies the full set of expected ids for each category; defaultInitValues,
     * setAllValues, containsAllValues and persistsUserSelectionForAds all iterate or compare
     * against it.
     */
    private CMPVendorList cmpVendorList;

    /**
     * The order of steps matters: each later source overwrites keys set by an earlier one. With a
     * null tcString, only the defaults, the stored external vendors and the additional consent are
     * applied.
     */
    public CMPUserSelection(Context mContext, CMPVendorList cmpVendorList, CMPTCString tcString) {
        this.cmpVendorList = cmpVendorList;
        // This runs first so that TC string and preference values can replace the false defaults.
        defaultInitValues();

        //TC String
        if (tcString != null) {

            if (tcString.getPurposes()!=null) {
                for(Integer key:CMPUtil.getAllKeysFromSparseBooleanArray(tcString.getPurposes())){
                    boolean value = tcString.getPurposes().get(key);
                    setValuePurpose(key, value);
                }
            }

            if (tcString.getPurposesLI()!=null) {
                for(Integer key:CMPUtil.getAllKeysFromSparseBooleanArray(tcString.getPurposesLI())){
                    boolean value = tcString.getPurposesLI().get(key);
                    setValuePurposeLI(key, value);
                }
            }

            if (tcString.getSpecialFeatures()!=null) {
                for(Integer key:CMPUtil.getAllKeysFromSparseBooleanArray(tcString.getSpecialFeatures())){
                    boolean value = tcString.getSpecialFeatures().get(key);
                    setValueSpecialFeature(key, value);
                }
            }

            if (tcString.getVendors()!=null) {

                ArrayList<Integer> vendorsTC = CMPUtil.getAllKeysFromSparseBooleanArray(tcString.getVendors());

                for(Integer key:vendorsTC){
                    boolean value = tcString.getVendors().get(key);
                    setValueVendor(key, value);
                }

                // Any vendor in the list but absent from the TC string is given an explicit false
                // entry. For example, with listed vendors 1, 2 and 3 and a TC string holding 1 and
                // 3, vendor 2 is stored as false. As a result, containsValueVendor(2) returns
                // true.
                ArrayList<Integer> allVendors = CMPUtil.getAllKeysFromSparseArray(cmpVendorList.getVendors().getVendors());

                //Vendors missing from the TC String are rejected
                allVendors.removeAll(vendorsTC); //allVendors - vendorsTC
                if (!allVendors.isEmpty()) {
                    for(Integer key:allVendors){
                        setValueVendor(key, false);
                    }
                }

            }

            if (tcString.getVendorsLI()!=null) {

                ArrayList<Integer> vendorsLITC = CMPUtil.getAllKeysFromSparseBooleanArray(tcString.getVendorsLI());

                for(Integer key:vendorsLITC){
                    boolean value = tcString.getVendorsLI().get(key);
                    setValueVendorLI(key, value);
                }

                // Same rejection of unlisted ids as for vendors, applied to the
                // legitimate-interest vendor list.
                ArrayList<Integer> allVendorsLI = CMPUtil.getAllKeysFromSparseArray(cmpVendorList.getVendorsLI().getVendorsLI());

                //Vendors missing from the TC String are rejected
                allVendorsLI.removeAll(vendorsLITC); //allVendorsLI - vendorsLITC
                if (!allVendorsLI.isEmpty()) {
                    for(Integer key:allVendorsLI){
                        setValueVendorLI(key, false);
                    }
                }

            }
        }

        //EXTERNAL VENDORS
        for (int i=0;i<cmpVendorList.getExternalVendors().getExternalVendors().size();i++) {
            int key = cmpVendorList.getExternalVendors().getExternalVendors().keyAt(i);
            CMPExternalVendor externalVendor = cmpVendorList.getExternalVendorInfo(key);
            // Only optional vendors that have a stored entry are overridden, so other listed
            // external vendors keep the false default. A stored "1" maps to true and any other
            // stored text maps to false, matching what persistsExternalInfo writes.
            if (externalVendor.isOptional() && CMPPreferences.getInstance(mContext).containsExternalVendor(externalVendor.getKeyname())) {
                setValueExternalVendor(key, CMPPreferences.getInstance(mContext).getExternalVendor(externalVendor.getKeyname()).equals("1"));
            }
        }

        //Additional Vendors
        if (CMPPreferences.getInstance(mContext).containsIABTCF_AddtlConsent()) {
            // Takes the second piece of the stored string split on "~" and splits it on ".". For
            // example, "1~12.34" yields "12" and "34"; a non-numeric piece makes Integer.parseInt
            // throw NumberFormatException.
            String[] additionalVendorsFull = CMPUtil.splitString(CMPPreferences.getInstance(mContext).getIABTCF_AddtlConsent(), "~").get(1).split("\\.");
            SparseBooleanArray additionalVendorsIdentified = new SparseBooleanArray();
            for (String ids:additionalVendorsFull) {
                // Empty pieces are skipped, such as the one left by a stored "1~" with no ids.
                if (!ids.equals("")) {
                    additionalVendorsIdentified.put(Integer.parseInt(ids), true);
                }
            }
            // Every listed additional vendor gets an entry: true if its id appeared in the stored
            // string, false otherwise. Ids in the string that are not in the list are ignored.
            for (int i=0;i<cmpVendorList.getAdditionalVendors().getAdditionalVendors().size();i++) {
                int key = cmpVendorList.getAdditionalVendors().getAdditionalVendors().keyAt(i);
                setValueAdditionalVendor(key, additionalVendorsIdentified.get(key));
            }
        }
    }

    /**
     * Returns the keys whose value is true, as gathered by CMPUtil; vendors stored as false are
     * excluded.
     */
    public ArrayList<Integer> acceptedVendorsIds() {
        return CMPUtil.getKeysTrueFromSparseBooleanArray(vendors);
    }

    public ArrayList<Integer> acceptedVendorsLIIds() {
        return CMPUtil.getKeysTrueFromSparseBooleanArray(vendorsLI);
    }

    /**
     * The result is true only if, for each of the nine non-stack categories, the local map is
     * non-empty and contains every id the vendor list defines. A category that is empty in the
     * list therefore still fails unless some key was set for it directly. Extra local keys that
     * are not in the list do not affect the result.
     */
    public boolean containsAllValues() {

        ArrayList<Integer> keys;
        ArrayList<Integer> keysTC;
        boolean response = true;

        keys = CMPUtil.getAllKeysFromSparseArray(cmpVendorList.getPurposes().getPurposes());
        keysTC = CMPUtil.getAllKeysFromSparseBooleanArray(purposes);

        // Plain assignment starts the running result; each later category narrows it with &=.
        response = !keysTC.isEmpty();
        if (!keysTC.containsAll(keys)) {
            response = false;
        }


        keys = CMPUtil.getAllKeysFromSparseArray(cmpVendorList.getSpecialPurposes().getSpecialPurposes());
        keysTC = CMPUtil.getAllKeysFromSparseBooleanArray(specialPurposes);

        response &= !keysTC.isEmpty();
        if (!keysTC.containsAll(keys)) {
            response = false;
        }


        keys = CMPUtil.getAllKeysFromSparseArray(cmpVendorList.getFeatures().getFeatures());
        keysTC = CMPUtil.getAllKeysFromSparseBooleanArray(features);

        response &= !keysTC.isEmpty();
        if (!keysTC.containsAll(keys)) {
            response = false;
        }

        keys = CMPUtil.getAllKeysFromSparseArray(cmpVendorList.getSpecialFeatures().getSpecialFeatures());
        keysTC = CMPUtil.getAllKeysFromSparseBooleanArray(specialFeatures);

        response &= !keysTC.isEmpty();
        if (!keysTC.containsAll(keys)) {
            response = false;
        }

        keys = CMPUtil.getAllKeysFromSparseArray(cmpVendorList.getVendors().getVendors());
        keysTC = CMPUtil.getAllKeysFromSparseBooleanArray(vendors);

        response &= !keysTC.isEmpty();
        if (!keysTC.containsAll(keys)) {
            response = false;
        }

        keys = CMPUtil.getAllKeysFromSparseArray(cmpVendorList.getExternalVendors().getExternalVendors());
        keysTC = CMPUtil.getAllKeysFromSparseBooleanArray(externalVendors);

        response &= !keysTC.isEmpty();
        if (!keysTC.containsAll(keys)) {
            response = false;
        }

        keys = CMPUtil.getAllKeysFromSparseArray(cmpVendorList.getAdditionalVendors().getAdditionalVendors());
        keysTC = CMPUtil.getAllKeysFromSparseBooleanArray(additionalVendors);

        response &= !keysTC.isEmpty();
        if (!keysTC.containsAll(keys)) {
            response = false;
        }

        keys = CMPUtil.getAllKeysFromSparseArray(cmpVendorList.getPurposesLI().getPurposesLI());
        keysTC = CMPUtil.getAllKeysFromSparseBooleanArray(purposesLI);

        response &= !keysTC.isEmpty();
        if (!keysTC.containsAll(keys)) {
            response = false;
        }

        keys = CMPUtil.getAllKeysFromSparseArray(cmpVendorList.getVendorsLI().getVendorsLI());
        keysTC = CMPUtil.getAllKeysFromSparseBooleanArray(vendorsLI);

        response &= !keysTC.isEmpty();
        if (!keysTC.containsAll(keys)) {
            response = false;
        }

        return response;
    }

    /**
     * Reports whether the key has any entry, accepted or rejected, by checking that indexOfKey
     * finds it.
     */
    public boolean containsValueAdditionalVendor(int key) {
        return additionalVendors.indexOfKey(key) >= 0;
    }

    public boolean containsValueExternalVendor(int key) {
        return externalVendors.indexOfKey(key) >= 0;
    }

    public boolean containsValueFeature(int key) {
        return features.indexOfKey(key) >= 0;
    }

    public boolean containsValuePurpose(int key) {
        return purposes.indexOfKey(key) >= 0;
    }

    public boolean containsValuePurposeLI(int key) {
        return purposesLI.indexOfKey(key) >= 0;
    }

    public boolean containsValueSpecialFeature(int key) {
        return specialFeatures.indexOfKey(key) >= 0;
    }

    public boolean containsValueSpecialPurpose(int key) {
        return specialPurposes.indexOfKey(key) >= 0;
    }

    public boolean containsValueStack(int key) {
        return stacks.indexOfKey(key) >= 0;
    }

    public boolean containsValueVendor(int key) {
        return vendors.indexOfKey(key) >= 0;
    }

    public boolean containsValueVendorLI(int key) {
        return vendorsLI.indexOfKey(key) >= 0;
    }

    /**
     * Puts false for every listed special purpose, feature and external vendor. Entries in the
     * other categories, and keys not in the list, are left unchanged, so calling this later resets
     * only these three categories.
     */
    public void defaultInitValues() {
        //Special Purposes, Features and External Vendors start as not accepted
        for (int i=0;i<cmpVendorList.getSpecialPurposes().getSpecialPurposes().size();i++) {
            setValueSpecialPurpose(cmpVendorList.getSpecialPurposes().getSpecialPurposes().keyAt(i), false);
        }
        for (int i=0;i<cmpVendorList.getFeatures().getFeatures().size();i++) {
            setValueFeature(cmpVendorList.getFeatures().getFeatures().keyAt(i), false);
        }
        for (int i=0;i<cmpVendorList.getExternalVendors().getExternalVendors().size();i++) {
            setValueExternalVendor(cmpVendorList.getExternalVendors().getExternalVendors().keyAt(i), false);
        }
    }

    /**
     * Each getter returns the live internal array rather than a copy, so changes made through it
     * change this selection.
     */
    public SparseBooleanArray getAdditionalVendors() {
        return additionalVendors;
    }

    public SparseBooleanArray getExternalVendors() {
        return externalVendors;
    }

    public SparseBooleanArray getFeatures() {
        return features;
    }

    public SparseBooleanArray getPurposes() {
        return purposes;
    }

    public SparseBooleanArray getPurposesLI() {
        return purposesLI;
    }

    public SparseBooleanArray getSpecialFeatures() {
        return specialFeatures;
    }

    public SparseBooleanArray getSpecialPurposes() {
        return specialPurposes;
    }

    public SparseBooleanArray getStacks() {
        return stacks;
    }

    /**
     * Returns false both for a rejected id and for one that was never set.
     */
    public boolean getValueAdditionalVendor(int key) {
        return additionalVendors.get(key);
    }

    public boolean getValueExternalVendor(int key) {
        return externalVendors.get(key);
    }

    public boolean getValueFeature(int key) {
        return features.get(key);
    }

    public boolean getValuePurpose(int key) {
        return purposes.get(key);
    }

    public boolean getValuePurposeLI(int key) {
        return purposesLI.get(key);
    }

    public boolean getValueSpecialFeature(int key) {
        return specialFeatures.get(key);
    }

    public boolean getValueSpecialPurpose(int key) {
        return specialPurposes.get(key);
    }

    public boolean getValueStack(int key) {
        return stacks.get(key);
    }

    public boolean getValueVendor(int key) {
        return vendors.get(key);
    }

    public boolean getValueVendorLI(int key) {
        return vendorsLI.get(key);
    }

    public SparseBooleanArray getVendors() {
        return vendors;
    }

    public SparseBooleanArray getVendorsLI() {
        return vendorsLI;
    }

    /**
     * Highest vendor id whose flag is true, computed by CMPUtil from acceptedVendorsIds.
     */
    public int maxVendorAccepted() {
        return CMPUtil.maxValueFromArrayList(acceptedVendorsIds());
    }

    /**
     * Same as maxVendorAccepted, but over the legitimate-interest vendors.
     */
    public int maxVendorLIAccepted() {
        return CMPUtil.maxValueFromArrayList(acceptedVendorsLIIds());
    }

    /**
     * Writes "1" or "0" under each optional external vendor's keyname, which is the format the
     * constructor reads back. Ids with no vendor info, or whose vendor is not optional, are not
     * written.
     */
    public void persistsExternalInfo(Context mContext) {
        //External Vendors
        for (int i=0;i<externalVendors.size();i++) {
            int externalVendorId = externalVendors.keyAt(i);
            CMPExternalVendor externalVendor = cmpVendorList.getExternalVendorInfo(externalVendorId);
            if (externalVendor != null && externalVendor.isOptional()) {
                String status = (externalVendors.get(externalVendorId)) ? "1" : "0";
                String key = externalVendor.getKeyname();
                CMPPreferences.getInstance(mContext).setExternalVendor(key, status);
            }
        }
        //Additional Vendors: "1~" followed by the accepted ids joined with "."
		ArrayList<Integer> allAdditionalVendors = CMPUtil.getKeysTrueFromSparseBooleanArray(additionalVendors);
        // Formats the accepted ids with List.toString, strips the brackets, removes spaces and
        // swaps commas for dots. For example, [3, 15, 40] becomes "3.15.40", and an empty list
        // becomes "".
        String additionalVendorsStored = allAdditionalVendors.toString().substring(1, allAdditionalVendors.toString().length() - 1).replaceAll("\\s+","").replaceAll(",", ".");
        // The stored value is "1~3.15.40" in that example, or just "1~" when nothing is accepted.
        String additionalVendorsFinalString = "1~"+additionalVendorsStored;
        CMPPreferences.getInstance(mContext).setIABTCF_AddtlConsent(additionalVendorsFinalString);
    }

    /**
     * Counts the accepted entries in the nine non-stack categories and stores 0, 1 or 2 in
     * preferences. Only counts are compared with the list sizes, not the ids themselves, so a true
     * key outside the list still counts toward the total.
     */
    public void persistsUserSelectionForAds(Context mContext) {
        int acceptedPurposes = CMPUtil.getKeysTrueFromSparseBooleanArray(purposes).size();
        int acceptedSpecialPurposes = CMPUtil.getKeysTrueFromSparseBooleanArray(specialPurposes).size();
        int acceptedFeatures = CMPUtil.getKeysTrueFromSparseBooleanArray(features).size();
        int acceptedSpecialFeatures = CMPUtil.getKeysTrueFromSparseBooleanArray(specialFeatures).size();
        int acceptedVendors = CMPUtil.getKeysTrueFromSparseBooleanArray(vendors).size();
        int acceptedExternalVendors = CMPUtil.getKeysTrueFromSparseBooleanArray(externalVendors).size();
        int acceptedAdditionalVendors = CMPUtil.getKeysTrueFromSparseBooleanArray(additionalVendors).size();
        //LI
        int acceptedPurposesLI = CMPUtil.getKeysTrueFromSparseBooleanArray(purposesLI).size();
        int acceptedVendorsLI = CMPUtil.getKeysTrueFromSparseBooleanArray(vendorsLI).size();
        //0: nothing accepted, 1: everything accepted, 2: some accepted
        int state;

        // A category matches only when its accepted count equals the number of entries the vendor
        // list defines for that category.
        boolean allSelected = (acceptedPurposes==cmpVendorList.getPurposes().getPurposes().size() &&
                acceptedSpecialPurposes==cmpVendorList.getSpecialPurposes().getSpecialPurposes().size() &&
                acceptedFeatures==cmpVendorList.getFeatures().getFeatures().size() &&
                acceptedSpecialFeatures==cmpVendorList.getSpecialFeatures().getSpecialFeatures().size() &&
                acceptedVendors==cmpVendorList.getVendors().getVendors().size() &&
                acceptedExternalVendors==cmpVendorList.getExternalVendors().getExternalVendors().size() &&
                acceptedAdditionalVendors==cmpVendorList.getAdditionalVendors().getAdditionalVendors().size() &&
                acceptedPurposesLI==cmpVendorList.getPurposesLI().getPurposesLI().size() &&
                acceptedVendorsLI==cmpVendorList.getVendorsLI().getVendorsLI().size());

        boolean noneSelected = (acceptedPurposes==0 &&
                acceptedSpecialPurposes==0 &&
                acceptedFeatures==0 &&
                acceptedSpecialFeatures==0 &&
                acceptedVendors==0 &&
                acceptedExternalVendors==0 &&
                acceptedAdditionalVendors==0 &&
                acceptedPurposesLI==0 &&
                acceptedVendorsLI==0);

        // The "none" state is checked first, so if every list category is empty, both flags are
        // true and the result is 0.
        if (noneSelected) {
            state = 0;
        } else if (allSelected) {
            state = 1;
        } else {
            state = 2;
        }

        CMPPreferences.getInstance(mContext).setOBVAVIA_CmpUserSelectionForAds(state);
    }

    /**
     * Sets every id defined by the vendor list, in all nine non-stack categories, to the given
     * value. Stacks and keys outside the list keep their current values.
     */
    public void setAllValues(boolean value) {
        for (int i=0;i<cmpVendorList.getPurposes().getPurposes().size();i++) {
            setValuePurpose(cmpVendorList.getPurposes().getPurposes().keyAt(i), value);
        }
        for (int i=0;i<cmpVendorList.getSpecialPurposes().getSpecialPurposes().size();i++) {
            setValueSpecialPurpose(cmpVendorList.getSpecialPurposes().getSpecialPurposes().keyAt(i), value);
        }
        for (int i=0;i<cmpVendorList.getFeatures().getFeatures().size();i++) {
            setValueFeature(cmpVendorList.getFeatures().getFeatures().keyAt(i), value);
        }
        for (int i=0;i<cmpVendorList.getSpecialFeatures().getSpecialFeatures().size();i++) {
            setValueSpecialFeature(cmpVendorList.getSpecialFeatures().getSpecialFeatures().keyAt(i), value);
        }
        for (int i=0;i<cmpVendorList.getVendors().getVendors().size();i++) {
            setValueVendor(cmpVendorList.getVendors().getVendors().keyAt(i), value);
        }
        for (int i=0;i<cmpVendorList.getExternalVendors().getExternalVendors().size();i++) {
            setValueExternalVendor(cmpVendorList.getExternalVendors().getExternalVendors().keyAt(i), value);
        }
        for (int i=0;i<cmpVendorList.getAdditionalVendors().getAdditionalVendors().size();i++) {
            setValueAdditionalVendor(cmpVendorList.getAdditionalVendors().getAdditionalVendors().keyAt(i), value);
        }
        for (int i=0;i<cmpVendorList.getPurposesLI().getPurposesLI().size();i++) {
            setValuePurposeLI(cmpVendorList.getPurposesLI().getPurposesLI().keyAt(i), value);
        }
        for (int i=0;i<cmpVendorList.getVendorsLI().getVendorsLI().size();i++) {
            setValueVendorLI(cmpVendorList.getVendorsLI().getVendorsLI().keyAt(i), value);
        }
    }

    /**
     * Each setter overwrites any existing entry for the key and does not check the key against the
     * vendor list.
     */
    public void setValueAdditionalVendor(int key, boolean value) {
        additionalVendors.put(key, value);
    }

    public void setValueExternalVendor(int key, boolean value) {
        externalVendors.put(key, value);
    }

    public void setValueFeature(int key, boolean value) {
        features.put(key, value);
    }

    public void setValuePurpose(int key, boolean value) {
        purposes.put(key, value);
    }

    public void setValuePurposeLI(int key, boolean value) {
        purposesLI.put(key, value);
    }

    public void setValueSpecialFeature(int key, boolean value) {
        specialFeatures.put(key, value);
    }

    public void setValueSpecialPurpose(int key, boolean value) {
        specialPurposes.put(key, value);
    }

    public void setValueStack(int key, boolean value) {
        stacks.put(key, value);
    }

    public void setValueVendor(int key, boolean value) {
        vendors.put(key, value);
    }

    public void setValueVendorLI(int key, boolean value) {
        vendorsLI.put(key, value);
    }

    @Override
    public String toString() {
        // Includes all ten maps, stacks among them, using SparseBooleanArray's own string form.
        return "CMPUserSelection{" +
                "purposes=" + purposes +
                ", specialPurposes=" + specialPurposes +
                ", features=" + features +
                ", specialFeatures=" + specialFeatures +
                ", stacks=" + stacks +
                ", vendors=" + vendors +
                ", externalVendors=" + externalVendors +
                ", additionalVendors=" + additionalVendors +
                ", purposesLI=" + purposesLI +
                ", vendorsLI=" + vendorsLI +
                '}';
    }
}
