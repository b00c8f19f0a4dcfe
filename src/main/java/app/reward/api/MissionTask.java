/*
 * A Gson bean for the daily mission config. Both fields stay null when the reply lacks them.
 * taskMap values come in as Gson's generic maps, with numbers as Double.
 */
package app.reward.api;

import com.milefen.gaming.toolbox.mission.MissionConfig;

import java.util.List;
import java.util.Map;

/**
 * The daily mission config: {taskMap: {missionKey: {id, stage}}, missionList: [MissionConfig]}.
 */
public class MissionTask {
    /**
     * Mission key to its progress entry, read back as app.task.report.TaskProgress.
     */
    private Map<String, Object> taskMap;

    private List<MissionConfig> missionList;

    public Map<String, Object> getTaskMap() {
        return taskMap;
    }

    public List<MissionConfig> getMissionList() {
        return missionList;
    }
}
