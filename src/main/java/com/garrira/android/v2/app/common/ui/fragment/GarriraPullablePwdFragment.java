/*
 * Abstract subclass of the password WebView base fragment that adds no members of its own.
 */
package com.garrira.android.v2.app.common.ui.fragment;

public abstract class GarriraPullablePwdFragment extends GarriraBasePwdUIFragment {
}
