package com.pingan.core.happy;

import java.io.InputStream;
import java.util.Properties;

/** The module loader's settings, read once from paconfig.properties on the class path; null for a key it lacks. */
public class PAConfig {

    private static Properties config;

    public static synchronized String getConfig(String key) {
        if (config == null) {
            config = new Properties();
            try {
                InputStream in = PAConfig.class.getClassLoader().getResourceAsStream("paconfig.properties");
                if (in != null) {
                    config.load(in);
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return config.getProperty(key);
    }
}
