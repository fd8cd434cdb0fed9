package com.TalleLor.dangdutadella2019terlengkap;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenOpensTest {
    @Test
    public void screenOpens() {
        Host host = new Host();
        Audio582631 activity = Robolectric.buildActivity(Audio582631.class).setup().get();
        host.deliver();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        assertEquals(3, recycler.getAdapter().getItemCount());
    }
}
