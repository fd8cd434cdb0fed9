package com.TalleLor.dangdutadella2019terlengkap;

import android.content.Context;

public final class PodcastPreferences {
    private PodcastPreferences() {
    }

    /**
     * The stored player type, STREAM when none is stored.
     */
    public static PlayerType getPlayerType(Context context) {
        String name = context.getSharedPreferences("PodcastPreferences", 0).getString("PlayerType", PlayerType.STREAM.name());
        return PlayerType.valueOf(name);
    }
}
