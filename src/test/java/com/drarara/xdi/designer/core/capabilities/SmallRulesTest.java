/*
 * Pins small rules of several core helpers: the two-way lookup of the bidirectional map, string
 * defaulting, null handling of the equality helper, the memory threshold and registry id
 * extraction. It also covers null-tolerant environment initializers, the guard clauses of map
 * model extensions and id-based equality of monitor capabilities. None of these tests starts the
 * host; each builds its objects directly and asserts on them.
 */
package com.drarara.xdi.designer.core.capabilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.xdi.designer.core.Constants;
import com.drarara.xdi.designer.core.MonitorCapability;
import com.drarara.xdi.designer.core.collections.BidiMap;
import com.drarara.xdi.designer.core.services.IGenerationService.EnvironmentInitializer;
import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.utils.MemoryMonitor;
import com.drarara.xdi.designer.core.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SmallRulesTest {

	@Test
	void mapsStringsAndEquality() {
		BidiMap<String, String> map = new BidiMap<>();
		map.put("k", "v"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("v", map.get("k")); //$NON-NLS-1$ //$NON-NLS-2$
		// get answers from the value side too: looking up v gives back its key k.
		assertEquals("k", map.get("v")); //$NON-NLS-1$ //$NON-NLS-2$
		map.clear();
		assertNull(map.get("v")); //$NON-NLS-1$
		// After clear the pair is gone in both directions, through get and through getFrom.
		assertNull(map.getFrom("v")); //$NON-NLS-1$
		map.put("k", "v"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("k", "w"); //$NON-NLS-1$ //$NON-NLS-2$
		// Putting a new value w for k drops the old reverse entry, so v no longer maps back to k.
		assertNull(map.get("v")); //$NON-NLS-1$

		assertEquals("d", StringUtils.defaultIfEmpty("", "d")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// A single space is not empty, so defaultIfEmpty keeps it, while defaultIfBlank on the
		// next line counts it as blank and returns the default.
		assertEquals(" ", StringUtils.defaultIfEmpty(" ", "d")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("d", StringUtils.defaultIfBlank(" ", "d")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		assertTrue(Constants.equals("a", "a")); //$NON-NLS-1$ //$NON-NLS-2$
		// Two nulls compare as unequal here, unlike Objects.equals, and a null on one side is
		// unequal too.
		assertFalse(Constants.equals(null, null));
		assertFalse(Constants.equals("a", null)); //$NON-NLS-1$

		// Given 0 the check reports memory as not low and given 100 as low; only these two points
		// of its argument are pinned.
		assertFalse(MemoryMonitor.isMemoryLow(0));
		assertTrue(MemoryMonitor.isMemoryLow(100));

		// The id is the text before a bracketed suffix; a string without a bracket is returned
		// whole.
		assertEquals("abc", IRegistryService.extractRegistryIdFromContribution("abc[x]")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("abc", IRegistryService.extractRegistryIdFromContribution("abc")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void environmentInitializersTolerateNullArguments() {
		// With both arguments null the initializer still runs without failing and reports an empty
		// map of options.
		EnvironmentInitializer empty = EnvironmentInitializer.of(null, null);
		empty.initEnvironment();
		assertEquals(Map.of(), empty.getAntOptions());
		Map<String, String> options = new HashMap<>();
		// A one-element array lets the lambda count its runs, since a captured local must be
		// effectively final.
		int[] runs = { 0 };
		EnvironmentInitializer initializer = EnvironmentInitializer.of(options, () -> runs[0]++);
		initializer.initEnvironment();
		assertEquals(1, runs[0]);
		// The options map passed in comes back as the very same instance.
		assertSame(options, initializer.getAntOptions());
	}

	/**
	 * Builds a monitor capability that answers null or false everywhere but getId, so the
	 * equals(MonitorCapability) checks below turn on the id alone.
	 */
	private static MonitorCapability monitor(String id) {
		return new MonitorCapability() {
			@Override
			public String getCode() {
				return null;
			}

			@Override
			public String getId() {
				return id;
			}

			@Override
			public boolean isToleratedError() {
				return false;
			}

			@Override
			public String getName() {
				return null;
			}

			@Override
			public String getPath() {
				return null;
			}

			@Override
			public boolean hasChildrenToRefresh() {
				return false;
			}

			@Override
			public boolean isRootAndChild() {
				return false;
			}
		};
	}

	@Test
	void capabilitiesAndExtensions() throws Exception {
		CreatePropertiesCapability capability = new CreatePropertiesCapability("c", "cat", null); //$NON-NLS-1$ //$NON-NLS-2$
		MapModelExtension first = new MapModelExtension("x", IMapModelExtension.TargetObjectType.FIELD, new String[] { "L1" }, //$NON-NLS-1$ //$NON-NLS-2$
				true, false, Map.of());
		capability.addDelegate(first);
		// A second delegate with the same id x is not kept: the extension definition lists only
		// the first.
		capability.addDelegate(new MapModelExtension("x", IMapModelExtension.TargetObjectType.CONTAINER, new String[0], //$NON-NLS-1$
				false, true, Map.of()));
		assertEquals(List.of(first), List.copyOf(capability.getExtensionDefinition()));

		// A null target object type fails construction with MapModelExtension_1, and a null string
		// array with MapModelExtension_0.
		assertEquals(Messages.MapModelExtension_1, assertThrows(Exception.class,
				() -> new MapModelExtension("y", null, new String[0], true, true, Map.of())).getMessage()); //$NON-NLS-1$
		assertEquals(Messages.MapModelExtension_0, assertThrows(Exception.class,
				() -> new MapModelExtension("y", IMapModelExtension.TargetObjectType.FIELD, null, true, true, Map.of())).getMessage()); //$NON-NLS-1$

		assertTrue(monitor("m").equals(monitor("m"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(monitor("m").equals(monitor("n"))); //$NON-NLS-1$ //$NON-NLS-2$
		// Two null ids count as equal, a null and a non-null id do not, and a null argument gives
		// false rather than an exception.
		assertTrue(monitor(null).equals(monitor(null)));
		assertFalse(monitor(null).equals(monitor("m"))); //$NON-NLS-1$
		assertFalse(monitor("m").equals((MonitorCapability) null)); //$NON-NLS-1$
	}
}
