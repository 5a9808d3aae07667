package extra.config;

/**
 * Debug hot loader for H5 resources: when HOT_LOADER_FLAG is 1, pages load their resources
 * (window.M_RES_URL) from HOT_LOADER_HOST instead of the resource server. Set from the test
 * settings screen and restored by DebugConfig.init.
 */
public class LuConfig {
    public static int HOT_LOADER_FLAG = 0;
    public static String HOT_LOADER_HOST = "";
    public static String HOT_LOADER_FILTER = "";

    public static String getHotLoaderURL() {
        String host = HOT_LOADER_HOST == null ? "" : HOT_LOADER_HOST.trim();
        return host.startsWith("http://") || host.startsWith("https://") ? host : "http://" + host;
    }
}
