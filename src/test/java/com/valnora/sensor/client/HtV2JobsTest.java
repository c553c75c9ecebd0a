package com.valnora.sensor.client;

import static com.valnora.sensor.client.MixScreens.toastAfter;
import static com.valnora.sensor.client.MixScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.mix.StandInHtV2;

/** HT v2 sensor (type 3) after connecting: jobs.md section 2, H2-H10. */
@RunWith(RobolectricTestRunner.class)
public class HtV2JobsTest {

    private final StandInHtV2 cellar = new StandInHtV2("A0:00:00:00:03:11", null, -45, "12345678");
    private long now;

    @Before
    public void inRange() {
        MixScreens.inRange(cellar);
        now = System.currentTimeMillis() / 1000;
    }

    private Activity detail() {
        return MixScreens.connect(R.id.ll_ht, cellar);
    }

    private static int points(Activity detail) {
        LineChart chart = detail.findViewById(R.id.linechart);
        return chart.getData().getDataSetByIndex(0).getValues().size();
    }

    @Test
    public void h2SyncsTheHistoryAndChartsItByDayWeekAndMonth() {
        cellar.history.add(new StandInHtV2.Record(now - 20 * 86400, 18.5f, 40f));
        cellar.history.add(new StandInHtV2.Record(now - 3 * 86400, 21f, 45.5f));
        cellar.history.add(new StandInHtV2.Record(now - 3600, 23.25f, 50f));
        Activity detail = detail();
        AppStart.click(detail, R.id.tv_sync_data);
        waitFor(() -> points(detail) == 3);
        AppStart.click(detail, R.id.tv_device_detail_day);
        assertEquals(1, points(detail));
        AppStart.click(detail, R.id.tv_device_detail_week);
        assertEquals(2, points(detail));
        AppStart.click(detail, R.id.tv_device_detail_month);
        assertEquals(3, points(detail));
    }

    @Test
    public void syncWithoutHistoryOrAfterTheLinkDroppedShowsItsMessage() {
        Activity detail = detail();
        assertEquals(detail.getString(R.string.no_history_data), toastAfter(() -> AppStart.click(detail, R.id.tv_sync_data)));
        cellar.disconnect();
        AppStart.idle(500);
        assertEquals(detail.getString(R.string.disconnected), toastAfter(() -> AppStart.click(detail, R.id.tv_sync_data)));
    }
}
