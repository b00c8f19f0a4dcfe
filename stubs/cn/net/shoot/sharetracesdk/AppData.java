// Stand-in for the ShareTrace SDK (an outside install-attribution service): the parameters the
// install was tagged with by the link that led to it.
package cn.net.shoot.sharetracesdk;

public class AppData {
    private final String paramsData;

    public AppData(String paramsData) {
        this.paramsData = paramsData;
    }

    /** The install's parameter string, such as "userId=5". */
    public String getParamsData() {
        return paramsData;
    }
}
