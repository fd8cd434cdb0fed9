package com.TalleLor.dangdutadella2019terlengkap;

import android.app.IntentService;
import android.content.Intent;

/** SKELETON: to be written */
public class SetRingtoneService extends IntentService {
    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
