/*
 * Declares no members of its own; everything is inherited from GarriraBaseActivityV2.
 */
package service.garrira.common;

import com.garrira.android.v2.base.component.GarriraBaseActivityV2;

public class RootControllerActivity extends GarriraBaseActivityV2{

}
