/*
 * Turns a flat list of StreamEvent points into one EventBatch. It fills in the device id from
 * DeviceIdUtil and the screen size from AppStateCache, then groups the points into EventStreams
 * keyed by each point's start time, which becomes the stream's run id.
 */
package com.garrira.android.v2.app.common.analytics;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.v2.app.common.analytics.model.EventBatch;
import com.garrira.android.v2.app.common.analytics.model.EventBatch.DeviceInfo;
import com.garrira.android.v2.app.common.analytics.model.EventStream;
import com.garrira.android.v2.app.common.analytics.model.StreamEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportBuilder {

    public static EventBatch buildReport(List<StreamEvent> points) {
        EventBatch report = new EventBatch();

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.uuid = DeviceIdUtil.getStoredDeviceId();
        deviceInfo.screenWidth = AppStateCache.getInstance().getScreenWidth();
        deviceInfo.screenHeight = AppStateCache.getInstance().getScreenHeight();

        report.setDevice(deviceInfo);

        // 按 run_id 分组
        Map<Long, EventStream> map = new HashMap<Long, EventStream>();

        int size = points.size();
        for (int i = 0; i < size; i++) {
            StreamEvent point = points.get(i);
            // The first point seen for a start time creates its stream and supplies appVersion
            // from its tag, and later points with that time are appended in list order; e.g. start
            // times 5, 7, 5 give one stream of two points and one of a single point.
            EventStream stream = map.get(point.getStartTime());
            if (stream == null) {
                stream = new EventStream();
                EventStream.RunInfo runInfo = new EventStream.RunInfo();
                runInfo.appVersion = point.getTag();
                runInfo.runId = point.getStartTime();
                stream.setRunInfo(runInfo);
                map.put(point.getStartTime(), stream);
            }
            stream.getEvents().add(point);
        }

        // Streams come out in HashMap order, not in the order of their first point.
        ArrayList<EventStream> streams = new ArrayList<EventStream>(map.values());

        report.setStreams(streams);

        return report;
    }

}
