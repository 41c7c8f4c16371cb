// Stand-in for the host program's live room, the target of the "/Live/Template" route (the host
// program is not part of this project): a plain activity.
package com.stubs.live;

import android.app.Activity;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/Live/Template")
public class LiveTemplateActivity extends Activity {
}
