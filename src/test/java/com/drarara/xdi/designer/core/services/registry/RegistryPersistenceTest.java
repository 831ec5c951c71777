/*
 * Checks the registry service across a stop and start of the core plugin. Stopping writes one save
 * file per registry class under the workspace metadata, and starting restores the items as new
 * objects and deletes the files. A save file whose class no longer matches makes the registry
 * rebuild itself from its contributors. Registries registered as OSGi services are shown to be
 * bound by their item class and released on unregistration, unless the class already has one. All
 * tests share the host from TestHost and remove their contributions, so later tests start without
 * them.
 */
package com.drarara.xdi.designer.core.services.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.xdi.designer.core.TestHost;
import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistry;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryMatcher;
import com.drarara.xdi.designer.host.DesignerHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceRegistration;

class RegistryPersistenceTest {

	/**
	 * Image URI of the level items; the restore test checks that it survives saving.
	 */
	private static final URI IMAGE = URI.createURI("platform:/plugin/p/icons/l.png"); //$NON-NLS-1$

	/**
	 * The tests rely on this layout: one ".reg" file per registry class name in the plugin's state
	 * folder.
	 */
	private static File saveFile(DesignerHost host, Class<?> itemClass) {
		return new File(host.getWorkspace(),
				".metadata/.plugins/com.drarara.xdi.designer.core/registries/" + itemClass.getName() + ".reg"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void registriesAreSavedOnStopAndRestoredOnStart() throws Exception {
		DesignerHost host = TestHost.get();
		URI node = URI.createURI("file:/f.fmt#n1?fileId=pers?"); //$NON-NLS-1$
		UDF udf = new UDF("pad", "lib", "str", "", List.of(new UDFImplementation("i", null, "PAD($s)", "n1", "")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				List.of(new UDFParameter("s"), new UDFParameter("n")), node, List.of()); //$NON-NLS-1$ //$NON-NLS-2$
		LevelCodeInfo level = new LevelCodeInfo("pers", "PERS", "L1", "Level", IMAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		ProcessToolDescriptor.ToolDefinition tool = new ProcessToolDescriptor.ToolDefinition("pers", "tool", null, null, //$NON-NLS-1$ //$NON-NLS-2$
				"file:/p.proc#p1", "Tool", "", "", "Tools", URI.createURI("file:/t.tech#t1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		// One contribution puts items into three different registries before the restart.
		host.getRegistryService().updateObjectsFrom(RegistryServiceTest.contribution("pers").with(UDF.class, udf) //$NON-NLS-1$
				.with(LevelCodeInfo.class, level).with(ProcessToolDescriptor.class, tool));

		Bundle plugin = host.getPlugin();
		// Stopping the plugin writes the save files.
		plugin.stop();
		// A file exists for each registry class, including those that got no items from this
		// contribution.
		for (Class<?> c : DesignerHost.REGISTRY_CLASSES) {
			assertTrue(saveFile(host, c).isFile(), c.getName());
		}
		plugin.start();
		IRegistryService service = host.getRegistryService();
		try {
			UDF restoredUdf = service.getRegistry(UDF.class).find(udf.getRegistrationKey());
			// The restored UDF is a new object read back from disk, yet equal in signature and
			// URI.
			assertNotSame(udf, restoredUdf);
			assertEquals("str::pad(s,n)", restoredUdf.getFunctionSignature()); //$NON-NLS-1$
			assertEquals(UDF.createUDFIdentificationURI("pad", "str", "2"), restoredUdf.getURI()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals(IMAGE, service.getRegistry(LevelCodeInfo.class).find(level.getRegistrationKey()).getImageURI());
			ProcessToolDescriptor.ToolDefinition restoredTool = (ProcessToolDescriptor.ToolDefinition) service
					.getRegistry(ProcessToolDescriptor.class).find(tool.getRegistrationKey());
			assertEquals(URI.createURI("file:/p.proc#p1"), restoredTool.getProcessRefURI()); //$NON-NLS-1$
			assertEquals(URI.createURI("file:/t.tech#t1"), restoredTool.getDefinitionMdNodeURI()); //$NON-NLS-1$
			// Restoring deletes the save files once they have been read.
			for (Class<?> c : DesignerHost.REGISTRY_CLASSES) {
				assertFalse(saveFile(host, c).exists(), c.getName());
			}
		} finally {
			// Removes the restored items, because the host and its registries are shared with
			// other tests.
			service.unregisterObjectsFrom("pers"); //$NON-NLS-1$
		}
	}

	@Test
	void anIncompatibleSaveFileRebuildsTheRegistryFromItsContributors() throws Exception {
		DesignerHost host = TestHost.get();
		// TestContribution's factory lets the "rebuild" model file below be read as a
		// contribution.
		TestContribution.registerFactory();
		File model = new File(host.getWorkspace(), "models/rebuild.contrib"); //$NON-NLS-1$
		model.getParentFile().mkdirs();
		// The fields follow the LevelCodeInfo constructor order; the key and name checked below
		// come from them.
		Files.writeString(model.toPath(), "rebuild;REB;R1;Rebuilt;" + IMAGE + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		host.getCacheService().enableResources(Map.of("rebuild", URI.createFileURI(model.getAbsolutePath()))); //$NON-NLS-1$
		// This item exists only in the save file; its absence after the restart shows the whole
		// file was dropped.
		LevelCodeInfo saved = new LevelCodeInfo("rebuildOld", "REB", "R0", "Saved", IMAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		host.getRegistryService().updateObjectsFrom(RegistryServiceTest.contribution("rebuildOld").with(LevelCodeInfo.class, saved)); //$NON-NLS-1$

		Bundle plugin = host.getPlugin();
		plugin.stop();
		// the saved LevelCodeInfo class gets another serialVersionUID, as after a change of the class
		File save = saveFile(host, LevelCodeInfo.class);
		// Java serialization writes a class name after its two-byte length and then the class's
		// 8-byte serialVersionUID.
		byte[] bytes = Files.readAllBytes(save.toPath());
		byte[] name = LevelCodeInfo.class.getName().getBytes(StandardCharsets.UTF_8);
		int at = indexOf(bytes, name);
		for (int i = 0; i < 8; i++) {
			// XOR with 0x5A changes each of those 8 bytes, so on reading the UID no longer matches
			// the loaded class and deserialization fails.
			bytes[at + name.length + i] ^= 0x5A;
		}
		Files.write(save.toPath(), bytes);
		plugin.start();

		IRegistry<LevelCodeInfo> registry = host.getRegistryService().getRegistry(LevelCodeInfo.class);
		LevelCodeInfo rebuilt = null;
		// The rebuilt item may not be there right after start, so the lookup is retried every 100
		// ms, up to 100 tries (about 10 seconds).
		for (int i = 0; i < 100 && rebuilt == null; i++) {
			Thread.sleep(100);
			rebuilt = registry.find(new LevelCodeInfo.LevelCodeKey("rebuild", "REB", "R1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		assertNotNull(rebuilt);
		assertEquals("Rebuilt", rebuilt.getLevelName()); //$NON-NLS-1$
		assertNull(registry.find(saved.getRegistrationKey()));
		host.getRegistryService().unregisterObjectsFrom("rebuild"); //$NON-NLS-1$
	}

	/** The offset of the class name written with its length, as in a class descriptor. */
	private static int indexOf(byte[] bytes, byte[] name) {
		// Starting at 2 keeps i-2 valid, and the bound keeps the whole name inside the array. A
		// match needs a high length byte of 0 and a low byte equal to name.length, so only names
		// shorter than 128 bytes can match.
		search: for (int i = 2; i <= bytes.length - name.length; i++) {
			if (bytes[i - 2] != 0 || bytes[i - 1] != name.length) {
				continue;
			}
			for (int j = 0; j < name.length; j++) {
				if (bytes[i + j] != name[j]) {
					continue search;
				}
			}
			// Offset of the first name byte; the serialVersionUID starts name.length bytes later.
			return i;
		}
		throw new AssertionError("class descriptor not found"); //$NON-NLS-1$
	}

	/** An item class that only a registry of another bundle handles. */
	static class Widget implements IRegistryService.RegistryItem {
		/**
		 * A null key is enough here: no Widget is registered in this test.
		 */
		@Override
		public IRegistryKey getRegistrationKey() {
			return null;
		}
	}

	/**
	 * Lookups go through AbstractRegistry; getRegistredClass is the type by which the service
	 * binds this registry.
	 */
	static class WidgetRegistry extends AbstractRegistry<Widget> implements IRegistry<Widget> {
		@Override
		public Class getRegistredClass() {
			return Widget.class;
		}

		@Override
		public Widget find(IRegistryKey filter) {
			return (Widget) findRegistryItem(filter);
		}

		@Override
		public List<Widget> find(IRegistryMatcher filter) {
			// Java forbids a direct cast between List types with different type arguments, so the
			// cast goes through List<?>.
			return (List<Widget>) (List<?>) findRegistryItem(filter);
		}
	}

	/**
	 * Claims LevelCodeInfo, which already has a built-in registry; its lookups always return null.
	 */
	static class OtherLevelRegistry extends AbstractRegistry<LevelCodeInfo> implements IRegistry<LevelCodeInfo> {
		@Override
		public Class getRegistredClass() {
			return LevelCodeInfo.class;
		}

		@Override
		public LevelCodeInfo find(IRegistryKey filter) {
			return null;
		}

		@Override
		public List<LevelCodeInfo> find(IRegistryMatcher filter) {
			return null;
		}
	}

	@Test
	void registriesOfOtherBundlesAreBoundByTheirTypeAndUnbound() throws Exception {
		DesignerHost host = TestHost.get();
		IRegistryService service = host.getRegistryService();
		WidgetRegistry widgets = new WidgetRegistry();
		// The next assert shows the registry is bound by the time registerService returns.
		ServiceRegistration<IRegistry> registration = host.getBundleContext().registerService(IRegistry.class, widgets, null);
		assertSame(widgets, service.getRegistry(Widget.class));
		// After unregistration, Widget has no registry at all.
		registration.unregister();
		assertNull(service.getRegistry(Widget.class));

		// a registry for a class that already has one is not bound, and its unregistration keeps the built-in one
		IRegistry<LevelCodeInfo> builtIn = service.getRegistry(LevelCodeInfo.class);
		ServiceRegistration<IRegistry> other = host.getBundleContext().registerService(IRegistry.class, new OtherLevelRegistry(), null);
		// The built-in registry stays bound, and removing the second service does not unbind it.
		assertSame(builtIn, service.getRegistry(LevelCodeInfo.class));
		other.unregister();
		assertSame(builtIn, service.getRegistry(LevelCodeInfo.class));
	}
}
