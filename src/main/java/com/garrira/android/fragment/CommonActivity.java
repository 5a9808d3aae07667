/*
 * Concrete subclass of GarriraBaseActivityV2 adding no members of its own.
 */
package com.garrira.android.fragment;

import com.garrira.android.v2.base.component.GarriraBaseActivityV2;

public class CommonActivity extends GarriraBaseActivityV2 {
}
