/*
 * Registry of LevelCodeInfo items built on AbstractRegistry. The constructor attaches a logging
 * listener that writes each key as its full code, and the find methods only narrow the results of
 * the base lookups to LevelCodeInfo.
 */
package com.drarara.xdi.designer.core.services.registry.internal;

import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.registry.AbstractRegistry;
import com.drarara.xdi.designer.core.services.registry.LevelCodeInfo;

import java.util.List;

public class RegistryLevelCodeImage extends
		AbstractRegistry<LevelCodeInfo> {



	public RegistryLevelCodeImage() {
		IRegistryService.IRegistryItemEventListener listener = new RegistryLoggerListener(
				RegistryLevelCodeImage.class.getName()) {

			@Override
			protected String format(IRegistryService.IRegistryKey key) {
				// The cast requires every key reaching this listener to be a LevelCodeKey; any
				// other key type throws ClassCastException.
				return ((LevelCodeInfo.LevelCodeKey) key).getFullCode();

			}

		};
		addRegistryItemEventListener(listener);
	}


	@Override
	public LevelCodeInfo find(IRegistryService.IRegistryKey key) {
		return (LevelCodeInfo) findRegistryItem(key);
	}

	@Override
	public List<LevelCodeInfo> find(IRegistryService.IRegistryMatcher matcher) {
		// The double cast through List<?> returns the base list as List<LevelCodeInfo> without
		// copying it, and its elements are not checked.
		return  (List<LevelCodeInfo>) (List<?>) findRegistryItem(matcher);
	}

	@Override
	public Class getRegistredClass() {
		return LevelCodeInfo.class;
	}

}
