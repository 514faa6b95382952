package com.global.dynamic.patch;

/**
 * A loaded plug-in: its id, archive path, class loader and entry class.
 */
public class PluginInfo {
	private String pluginId;
	private String pluginPath;
	private ClassLoader classLoader;
	private Class<?> entryClass;

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public void setPluginPath(String pluginPath) {
		this.pluginPath = pluginPath;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public void setEntryClass(Class<?> entryClass) {
		this.entryClass = entryClass;
	}

	public Class<?> getEntryClass() {
		return entryClass;
	}
}
