// Stands in for the umeng social SDK's SocializeConfig (com.umeng.socialize, not served): the
// platforms the share panel offers, kept in the public list `platforms` (all of them at first).
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {

    public final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));

    public void removePlatform(SHARE_MEDIA... removed) {
        platforms.removeAll(Arrays.asList(removed));
    }

    public void setPlatforms(SHARE_MEDIA... offered) {
        platforms.clear();
        platforms.addAll(Arrays.asList(offered));
    }
}
