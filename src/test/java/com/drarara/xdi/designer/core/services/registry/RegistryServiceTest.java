/*
 * Drives the registry service of the shared test host with contributions built by
 * TestContribution. The service adds, replaces and removes items per registry class and fires item
 * and batch events, and lookups by key and by matcher are checked in every registry. The tests
 * also show that a lookup from another thread waits for a registration in progress, that module
 * and cross-reference keys compare their file id, and that unregisterObjectsFrom and clear empty
 * the registries. Each host test uses its own source id and removes its items at the end, since
 * the registries are shared between tests.
 */
package com.drarara.xdi.designer.core.services.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.xdi.designer.core.TestHost;
import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistry;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.junit.jupiter.api.Test;

class RegistryServiceTest {

	private static final URI IMAGE = URI.createURI("platform:/plugin/p/icons/l.png"); //$NON-NLS-1$

	/** A contribution known to the cache under the given source id. */
	static TestContribution contribution(String sourceId) throws Exception {
		// Enables the URI under sourceId before the contribution is built. Calling this again with
		// the same id gives a contribution that replaces the earlier one's items, and
		// unregisterObjectsFrom with that id removes them.
		URI uri = URI.createFileURI("/models/" + sourceId + ".contrib"); //$NON-NLS-1$ //$NON-NLS-2$
		TestHost.get().getCacheService().enableResources(Map.of(sourceId, uri));
		return new TestContribution(uri);
	}

	@Test
	void updateRegistersReplacesAndRemovesItemsWithEvents() throws Exception {
		IRegistryService service = TestHost.registryService();
		IRegistry<LevelCodeInfo> registry = service.getRegistry(LevelCodeInfo.class);
		List<String> events = new ArrayList<>();
		// Records each event as a verb and level name, so the exact sequence can be compared.
		IRegistryService.IRegistryItemEventListener listener = new IRegistryService.IRegistryItemEventListener() {
			@Override
			public void handleItemAdded(IRegistryKey key, Object item) {
				events.add("added " + ((LevelCodeInfo) item).getLevelName()); //$NON-NLS-1$
			}

			@Override
			public void handleItemRemoved(IRegistryKey key, Object item) {
				events.add("removed " + ((LevelCodeInfo) item).getLevelName()); //$NON-NLS-1$
			}

			@Override
			public void handleItemUpdated(IRegistryKey key, Object item) {
				events.add("updated " + ((LevelCodeInfo) item).getLevelName()); //$NON-NLS-1$
			}
		};
		// Array cell so the lambda can count batch events.
		int[] batches = { 0 };
		IRegistryService.IRegistryBatchEventListener batchListener = () -> batches[0]++;
		registry.addRegistryItemEventListener(listener);
		registry.addRegistryBatchEventListener(batchListener);
		try {
			LevelCodeInfo a = new LevelCodeInfo("upd", "UPD", "A", "a", IMAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			LevelCodeInfo b = new LevelCodeInfo("upd", "UPD", "B", "b", IMAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			LevelCodeInfo d = new LevelCodeInfo("upd", "UPD", "D", "d", IMAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// All three items are announced in contribution order, and the whole update counts as
			// a single batch event.
			service.updateObjectsFrom(contribution("upd").with(LevelCodeInfo.class, a, b, d).with(String.class, "x")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(List.of("added a", "added b", "added d"), events); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals(1, batches[0]);

			events.clear();
			LevelCodeInfo b2 = new LevelCodeInfo("upd", "UPD", "B", "b2", IMAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			LevelCodeInfo c = new LevelCodeInfo("upd", "UPD", "C", "c", IMAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			TestContribution second = contribution("upd").with(LevelCodeInfo.class, a, b2, c); //$NON-NLS-1$
			service.updateObjectsFrom(second);
			// Order is not asserted. a is the same object and gets no event; b2 has b's key and is
			// an update; c is new; d is missing and is removed.
			assertTrue(events.containsAll(List.of("removed d", "updated b2", "added c")) && events.size() == 3, events::toString); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals(2, batches[0]);
			// Unchanged items keep their instance, and b2 takes b's place.
			assertSame(a, registry.find(new LevelCodeInfo.LevelCodeKey("upd", "UPD", "A"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertSame(b2, registry.find(new LevelCodeInfo.LevelCodeKey("upd", "UPD", "B"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertNull(registry.find(new LevelCodeInfo.LevelCodeKey("upd", "UPD", "D"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			events.clear();
			// Repeating the same contribution changes nothing, so there are no item events and no
			// new batch event.
			service.updateObjectsFrom(second);
			assertEquals(List.of(), events);
			assertEquals(2, batches[0]);

			// A null item array removes every level item of this contribution, and this still
			// counts as one batch.
			service.updateObjectsFrom(contribution("upd").with(LevelCodeInfo.class, (Object[]) null)); //$NON-NLS-1$
			assertTrue(events.containsAll(List.of("removed a", "removed b2", "removed c")) && events.size() == 3, events::toString); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals(3, batches[0]);
		} finally {
			registry.removeRegistryItemEventListener(listener);
			registry.removeRegistryBatchEventListener(batchListener);
			service.unregisterObjectsFrom("upd"); //$NON-NLS-1$
		}
	}

	@Test
	void lookupsWaitForTheRegistrationInProgress() throws Exception {
		IRegistryService service = TestHost.registryService();
		IRegistry<LevelCodeInfo> registry = service.getRegistry(LevelCodeInfo.class);
		LevelCodeInfo a = new LevelCodeInfo("wait", "W", "A", "a", IMAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		LevelCodeInfo b = new LevelCodeInfo("wait", "W", "B", "b", IMAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		Object[] found = new Object[1];
		// Looks up b, which the contribution registers only after a.
		Thread lookup = new Thread(() -> found[0] = registry.find(b.getRegistrationKey()));
		IRegistryService.IRegistryItemEventListener listener = new IRegistryService.IRegistryItemEventListener() {
			@Override
			public void handleItemAdded(IRegistryKey key, Object item) {
				// Runs during the add event for a, while b is not yet registered.
				if (item == a) {
					// a lookup from another thread while b is not registered yet
					lookup.start();
					try {
						// Bounded wait, so the update can go on if the lookup blocks until the
						// registration ends.
						lookup.join(500);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}

			@Override
			public void handleItemRemoved(IRegistryKey key, Object item) {
			}

			@Override
			public void handleItemUpdated(IRegistryKey key, Object item) {
			}
		};
		registry.addRegistryItemEventListener(listener);
		try {
			service.updateObjectsFrom(contribution("wait").with(LevelCodeInfo.class, a, b)); //$NON-NLS-1$
			// found holds b, so the lookup waited for the whole update instead of returning null
			// in the middle of it.
			lookup.join();
			assertSame(b, found[0]);
		} finally {
			registry.removeRegistryItemEventListener(listener);
			service.unregisterObjectsFrom("wait"); //$NON-NLS-1$
		}
	}

	@Test
	void findsItemsByKeysAndMatchersInEveryRegistry() throws Exception {
		IRegistryService service = TestHost.registryService();
		URI udfNode = URI.createURI("file:/f.fmt#n1?fileId=look?"); //$NON-NLS-1$
		// pad has one parameter and trim none, so the UDF matcher can tell them apart by count.
		UDF pad = new UDF("pad", "lib", "str", "", List.of(), List.of(new UDFParameter("s")), udfNode, List.of()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		UDF trim = new UDF("trim", "lib", "str", "", List.of(), List.of(), udfNode, List.of()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		RuntimeEngine engine = new RuntimeEngine("look", "lookEngine", "localhost", "42000", null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		TechExtension extension = new TechExtension("lookExtended", "look", 1); //$NON-NLS-1$ //$NON-NLS-2$
		ReferencableObject table = new ReferencableObject(URI.createURI("file:/t.tech#t1?fileId=look?"), "TABLE"); //$NON-NLS-1$ //$NON-NLS-2$
		ReferencableObject column = new ReferencableObject(URI.createURI("file:/t.tech#c1?fileId=look?"), "COLUMN"); //$NON-NLS-1$ //$NON-NLS-2$
		ProcessToolDescriptor tool = new ProcessToolDescriptor.ToolDefinition("look", "look/p1", null, null, "proc.proc", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"Tool", "", "", "Tools", URI.createURI("file:/t.tech#p1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		StagingAreaDescriptor staging = new StagingAreaDescriptor("look", "s1", "Stage", "STAGE"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		RegistrationDescriptor descriptor = new RegistrationDescriptor("look"); //$NON-NLS-1$
		LevelCodeInfo level = new LevelCodeInfo("look", "LOOK", "L1", "Level", IMAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		service.updateObjectsFrom(contribution("look").with(UDF.class, pad, trim).with(RuntimeEngine.class, engine) //$NON-NLS-1$
				.with(TechExtension.class, extension).with(ReferencableObject.class, table, column)
				.with(ProcessToolDescriptor.class, tool).with(StagingAreaDescriptor.class, staging)
				.with(RegistrationDescriptor.class, descriptor).with(LevelCodeInfo.class, level));
		try {
			// the level code key ignores the file id
			assertSame(level, service.getRegistry(LevelCodeInfo.class).find(new LevelCodeInfo.LevelCodeKey("other", "LOOK", "L1"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Other tests may leave L1 levels in the shared registry, so only this test's item is
			// kept before comparing.
			assertEquals(List.of(level), service.getRegistry(LevelCodeInfo.class).find((IRegistryMatcher) new LevelCodeInfo.LevelCodeMatcher("L1")).stream().filter(l -> l == level).toList()); //$NON-NLS-1$
			// Name "str::pad" and one parameter select pad only.
			assertEquals(List.of(pad), service.getRegistry(UDF.class).find(new UDF.UDFMatcher("str::pad", 1))); //$NON-NLS-1$
			// Matching by provider id "look" finds both UDFs of this contribution.
			assertEquals(2, service.getRegistry(UDF.class).find(new UDF.UDFProviderMatcher("look")).size()); //$NON-NLS-1$
			assertSame(trim, service.getRegistry(UDF.class).find(trim.getRegistrationKey()));
			assertEquals(List.of(engine), service.getRegistry(RuntimeEngine.class).find(new RuntimeEngine.RuntimeEngineMatcher("lookEngine"))); //$NON-NLS-1$
			assertEquals(List.of(extension), service.getRegistry(TechExtension.class).find(new TechExtension.TechExtensionMatcher("lookExtended"))); //$NON-NLS-1$
			assertEquals(List.of(column), service.getRegistry(ReferencableObject.class).find(new ReferencableObject.DefTypeMatcher("COLUMN"))); //$NON-NLS-1$
			assertSame(table, service.getRegistry(ReferencableObject.class).find(table.getRegistrationKey()));
			// Fragment "p1" and file id "look" select the tool; the same URI without a file id
			// finds nothing.
			assertEquals(List.of(tool), service.getRegistry(ProcessToolDescriptor.class)
					.find(new ProcessToolDescriptor.CacheURIProcessMatcher(URI.createURI("file:/x.proc#p1?fileId=look?")))); //$NON-NLS-1$
			assertEquals(List.of(), service.getRegistry(ProcessToolDescriptor.class)
					.find(new ProcessToolDescriptor.CacheURIProcessMatcher(URI.createURI("file:/x.proc#p1")))); //$NON-NLS-1$
			assertSame(staging, service.getRegistry(StagingAreaDescriptor.class).find(staging.getRegistrationKey()));
			assertSame(descriptor, service.getRegistry(RegistrationDescriptor.class).find(new RegistrationDescriptor.RegistrationDescriptorKey("look"))); //$NON-NLS-1$
			// containsAll, because the shared registry may hold UDFs from other contributions.
			assertTrue(service.getRegistry(UDF.class).getAll().containsAll(List.of(pad, trim)));
		} finally {
			service.unregisterObjectsFrom("look"); //$NON-NLS-1$
		}
	}

	@Test
	void moduleAndCrossReferenceKeysMatchOnTheFileIdToo() {
		// Equal key values match only when the file ids are also equal: f1 against f2 fails for
		// both key types.
		assertTrue(new ModuleRequirment.ModuleRequirmentKey("f1", "m", "base").match(new ModuleRequirment.ModuleRequirmentKey("f1", "m", "base"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		assertTrue(!new ModuleRequirment.ModuleRequirmentKey("f1", "m", "base").match(new ModuleRequirment.ModuleRequirmentKey("f2", "m", "base"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		assertTrue(new CrossRefItemKey("f1", "e1").match(new CrossRefItemKey("f1", "e1"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertTrue(!new CrossRefItemKey("f1", "e1").match(new CrossRefItemKey("f2", "e1"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	void unregisterAndClearEmptyTheRegistries() throws Exception {
		IRegistryService service = TestHost.registryService();
		List<Object> removed = new ArrayList<>();
		IRegistry<RuntimeEngine> engines = service.getRegistry(RuntimeEngine.class);
		IRegistryService.IRegistryItemEventListener listener = new IRegistryService.IRegistryItemEventListener() {
			@Override
			public void handleItemAdded(IRegistryKey key, Object item) {
			}

			@Override
			public void handleItemRemoved(IRegistryKey key, Object item) {
				removed.add(item);
			}

			@Override
			public void handleItemUpdated(IRegistryKey key, Object item) {
			}
		};
		engines.addRegistryItemEventListener(listener);
		try {
			// Two contributions, so removing one can be checked against the other.
			RuntimeEngine one = new RuntimeEngine("un1", "un1Engine", "h", "1", null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			RuntimeEngine two = new RuntimeEngine("un2", "un2Engine", "h", "1", null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			StagingAreaDescriptor staging = new StagingAreaDescriptor("un1", "s1", "Stage", "STAGE"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			service.updateObjectsFrom(contribution("un1").with(RuntimeEngine.class, one).with(StagingAreaDescriptor.class, staging)); //$NON-NLS-1$
			service.updateObjectsFrom(contribution("un2").with(RuntimeEngine.class, two)); //$NON-NLS-1$

			// Only un1's items are removed, in every registry it filled, and a remove event fires
			// for its engine.
			service.unregisterObjectsFrom("un1"); //$NON-NLS-1$
			assertEquals(List.of(one), removed);
			assertNull(engines.find(one.getRegistrationKey()));
			assertNull(service.getRegistry(StagingAreaDescriptor.class).find(staging.getRegistrationKey()));
			assertSame(two, engines.find(two.getRegistrationKey()));

			// clear removes what is left, so the remove event for two follows the one for one.
			service.clear();
			assertEquals(List.of(one, two), removed);
			// After clear, every registry class returns an empty list.
			for (Class<?> c : com.drarara.xdi.designer.host.DesignerHost.REGISTRY_CLASSES) {
				assertEquals(List.of(), service.getRegistry(c).getAll(), c.getName());
			}
		} finally {
			engines.removeRegistryItemEventListener(listener);
		}
	}
}
