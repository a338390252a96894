package com.obvavia.cmp.model

import android.util.SparseArray

// The vendor list's collections, each keyed by id.

class CMPPurposes(val purposes: SparseArray<CMPPurpose>)

class CMPSpecialPurposes(val specialPurposes: SparseArray<CMPPurpose>)

class CMPFeatures(val features: SparseArray<CMPPurpose>)

class CMPSpecialFeatures(val specialFeatures: SparseArray<CMPPurpose>)

/** Purposes that at least one vendor claims under legitimate interest. */
class CMPPurposesLI(val purposesLI: SparseArray<CMPPurpose>)

class CMPVendors(val vendors: SparseArray<CMPVendor>)

/** Vendors that claim at least one purpose under legitimate interest. */
class CMPVendorsLI(val vendorsLI: SparseArray<CMPVendor>)

class CMPAdditionalVendors(val additionalVendors: SparseArray<CMPVendor>)

class CMPExternalVendors(val externalVendors: SparseArray<CMPExternalVendor>)
