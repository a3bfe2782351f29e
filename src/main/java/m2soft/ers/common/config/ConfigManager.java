/*
 * Keeps one Properties per name, loaded on first request from name.properties on the class path
 * and reused afterwards, so a setProperty on it reaches every later caller. A missing resource
 * yields an empty config that is still cached; a read error throws IllegalStateException and
 * caches nothing.
 */
package m2soft.ers.common.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A named configuration, loaded once from "name.properties" on the class path.
 */
public class ConfigManager extends Properties {

	private static final Map<String, ConfigManager> configs = new HashMap<String, ConfigManager>();

	public static synchronized ConfigManager getConfig(String name) {
		ConfigManager config = configs.get(name);
		if (config == null) {
			config = new ConfigManager();
			InputStream in = ConfigManager.class.getClassLoader().getResourceAsStream(name + ".properties");
			try {
				if (in != null) {
					config.load(in);
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException(name + ".properties", e);
			}
			configs.put(name, config);
		}
		return config;
	}

	public String getString(String key, String defaultValue) {
		return getProperty(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		// Only "true", in any case, parses as true: a stored "yes" gives false, not the default.
		return Boolean.parseBoolean(getProperty(key, Boolean.toString(defaultValue)));
	}
}
