// Stand-in for the Tencent XG push SDK's XGPro switch. The extra ("Pro") push channels belong to
// the push service, which does not exist here, so enabling them changes nothing.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPro {

	public static void enableXGPro(Context context, boolean enable) {
	}
}
