package com.obvavia.cmp.ui.views

/**
 * A section title in the lists of the configuration and partners screens.
 */
class CMPTitleView(val title: String?)
