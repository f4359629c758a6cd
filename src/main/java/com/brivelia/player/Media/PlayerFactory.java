/*
 * Hands the player registry a player for a type string: "ijk" yields an IjkPlayer, and any other
 * value, including null or empty, yields a DefaultPlayer.
 */
package com.brivelia.player.Media;

import android.content.Context;
import android.text.TextUtils;

import com.live.player.ijk.IjkPlayer;
import com.zxplayer.base.player.BasePlayer;
import com.zxplayer.base.player.PlayerRegistry;
import com.zxplayer.common.player.DefaultPlayer;

import java.util.HashMap;
import java.util.Map;

public class PlayerFactory implements PlayerRegistry.Factory {
    public static String ijkType = "ijk";
    /**
     * Maps type strings to player classes, filled once by the static block with the single "ijk"
     * entry.
     */
    public static Map<String, Class<? extends BasePlayer>> playerClasses = new HashMap<>();


    static {
        playerClasses.put(ijkType, IjkPlayer.class);
    }

    @Override
    public BasePlayer createPlayer(Context context, String str) {
        if (TextUtils.equals(ijkType, str)) {
            return new IjkPlayer(context);
        }
        return new DefaultPlayer(context);
    }
}
