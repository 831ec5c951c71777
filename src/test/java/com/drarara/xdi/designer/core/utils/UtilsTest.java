/*
 * Tests the core utility helpers against the designer host that TestHost.get returns, which is
 * shared by every test in the class. The tests cover five areas: environment variables resolved in
 * two modes, metaInf elements split from the rest, the runtime folder worked out from launcher
 * properties, e4 services looked up, consumed and injected, and bean methods called by name. Tests
 * that change shared state restore it in a finally block: one puts back the launcher and runtime
 * properties, the other removes its log listener.
 */
package com.drarara.xdi.designer.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.xdi.designer.core.TestHost;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.IGenerationService;
import com.drarara.xdi.designer.core.services.IOverrideService;
import com.drarara.xdi.designer.core.utils.EnvironmentVariableHelper.MissingEnvironmentVariableException;
import com.drarara.xdi.designer.core.utils.EnvironmentVariableHelper.Mode;
import com.drarara.xdi.designer.host.DesignerHost;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import jakarta.inject.Inject;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.service.log.LogEntry;
import org.osgi.service.log.LogLevel;
import org.osgi.service.log.LogListener;
import org.osgi.service.log.LogReaderService;

class UtilsTest {

	@BeforeAll
	static void startHost() throws Exception {
		// Called once before the first test, so the tests start with the host, its bundle context
		// and its services already in place.
		TestHost.get();
	}

	@Test
	void environmentVariablesAreResolvedInBothModes() throws Exception {
		IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
		// Checked first so that a second run against the same variable manager does not add the
		// variables again.
		if (manager.getValueVariable("XDI_HOME") == null) { //$NON-NLS-1$
			manager.addVariables(new org.eclipse.core.variables.IValueVariable[] {
					manager.newValueVariable("XDI_HOME", null, false, "/opt/xdi"), //$NON-NLS-1$ //$NON-NLS-2$
					manager.newValueVariable("XDI_LOG", null, false, "log") }); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// MdModel resolves only the %{env:NAME}% form and keeps ${...}. For example,
		// "%{env:XDI_HOME}%/a/%{env:XDI_LOG}%.txt" becomes "/opt/xdi/a/log.txt".
		assertEquals("/opt/xdi/a/log.txt ${XDI_HOME}", EnvironmentVariableHelper //$NON-NLS-1$
				.resolveEnvironmentVariables("%{env:XDI_HOME}%/a/%{env:XDI_LOG}%.txt ${XDI_HOME}", Mode.MdModel)); //$NON-NLS-1$
		// ProcModel works the other way round: ${XDI_HOME} and ${XDI_LOG} are replaced, and
		// %{env:XDI_LOG}% is kept.
		assertEquals("concat(/opt/xdi,log) %{env:XDI_LOG}%", EnvironmentVariableHelper //$NON-NLS-1$
				.resolveEnvironmentVariables("concat(${XDI_HOME},${XDI_LOG}) %{env:XDI_LOG}%", Mode.ProcModel)); //$NON-NLS-1$
		assertNull(EnvironmentVariableHelper.resolveEnvironmentVariables(null, Mode.ProcModel));
		// XDI_LOG exists, so only NOPE_1 and NOPE_2 are reported, which shows that every missing
		// name is collected, not just the first.
		MissingEnvironmentVariableException missing = assertThrows(MissingEnvironmentVariableException.class,
				() -> EnvironmentVariableHelper.resolveEnvironmentVariables("${NOPE_1}/${XDI_LOG}/${NOPE_2}", Mode.ProcModel)); //$NON-NLS-1$
		// Compared as sets because the test does not fix the order of the names.
		assertEquals(Set.of("NOPE_1", "NOPE_2"), Set.copyOf(missing.getMissingVariableName())); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(String.format(Messages.EnvironmentVariableHelper_0, String.join(", ", missing.getMissingVariableName())), //$NON-NLS-1$
				missing.getMessage());
	}

	@Test
	void metaInfElementsAreSeparatedFromTheOthersAndMalformedTextIsLogged() throws Exception {
		// The text holds two metaInf elements plus the elements other and b, separated by a
		// newline and a space.
		String text = "<metaInf a=\"1\"/>\n<other x=\"1\"/> <metaInf a=\"2\"/><b/>"; //$NON-NLS-1$
		assertEquals(2, MetaInfParserUtil.parseMetaInf(text).getLength());
		assertEquals(1, MetaInfParserUtil.parseMetaInf(text, "other").getLength()); //$NON-NLS-1$
		// The elements that are not metaInf come back joined with nothing between them, so the
		// newline and the space are dropped.
		assertEquals("<other x=\"1\"/><b/>", MetaInfParserUtil.getNonMetaInf(text)); //$NON-NLS-1$
		assertNull(MetaInfParserUtil.parseMetaInf("")); //$NON-NLS-1$

		BundleContext context = TestHost.get().getBundleContext();
		// The listener keeps only WARN entries whose logger name is MetaInfParserUtil's class
		// name.
		LogReaderService reader = context.getService(context.getServiceReference(LogReaderService.class));
		List<LogEntry> warnings = new CopyOnWriteArrayList<>();
		LogListener listener = entry -> {
			if (entry.getLogLevel() == LogLevel.WARN && MetaInfParserUtil.class.getName().equals(entry.getLoggerName())) {
				warnings.add(entry);
			}
		};
		reader.addLogListener(listener);
		try {
			// Each malformed input gives one warning, two in all, and getNonMetaInf returns an
			// empty string for its input.
			assertNull(MetaInfParserUtil.parseMetaInf("<metaInf>")); //$NON-NLS-1$
			assertEquals("", MetaInfParserUtil.getNonMetaInf("<b/><metaInf")); //$NON-NLS-1$ //$NON-NLS-2$
			// Polls every 100 ms for up to 50 rounds (5 s), because the log entries may reach the
			// listener after the calls have returned.
			for (int i = 0; i < 50 && warnings.size() < 2; i++) {
				Thread.sleep(100);
			}
			assertEquals(2, warnings.size());
			assertEquals("Failed to parse metainf", warnings.get(0).getMessage()); //$NON-NLS-1$
		} finally {
			reader.removeLogListener(listener);
		}
	}

	@Test
	void theRuntimeLocationComesFromTheLauncherProperty() throws Exception {
		EnvironmentInfo environment = E4InjectorHelper.getService(EnvironmentInfo.class);
		// A real launcher file is created so that the case where the launcher is a file gets
		// tested.
		File launcherDir = new File(TestHost.get().getWorkspace(), "launcher").getAbsoluteFile(); //$NON-NLS-1$
		launcherDir.mkdirs();
		File launcher = new File(launcherDir, "designer"); //$NON-NLS-1$
		launcher.createNewFile();
		// Saved because the property belongs to the running framework and other code reads it.
		String oldLauncher = environment.getProperty("eclipse.launcher"); //$NON-NLS-1$
		try {
			environment.setProperty("eclipse.launcher", launcher.getPath()); //$NON-NLS-1$
			environment.setProperty("xdi.runtime.home", "/abs/rt"); //$NON-NLS-1$ //$NON-NLS-2$
			// An absolute xdi.runtime.home is used as it stands.
			assertEquals(new File("/abs/rt"), RuntimeLocationHelper.getRuntimeLocation()); //$NON-NLS-1$
			environment.setProperty("xdi.runtime.home", "rt"); //$NON-NLS-1$ //$NON-NLS-2$
			// A relative value is resolved against the folder that holds the launcher, giving
			// launcher/rt.
			assertEquals(new File(launcherDir, "rt"), RuntimeLocationHelper.getRuntimeLocation()); //$NON-NLS-1$
			environment.setProperty("xdi.runtime.home", null); //$NON-NLS-1$
			assertEquals(new File(launcherDir, "runtime"), RuntimeLocationHelper.getRuntimeLocation()); //$NON-NLS-1$
			// a launcher that is no file is the folder itself
			environment.setProperty("eclipse.launcher", launcherDir.getPath()); //$NON-NLS-1$
			assertEquals(new File(launcherDir, "runtime"), RuntimeLocationHelper.getRuntimeLocation()); //$NON-NLS-1$
			// without a launcher, the install location
			environment.setProperty("eclipse.launcher", null); //$NON-NLS-1$
			// With no launcher, the install location's path is used, with runtime appended.
			assertEquals(new File(Platform.getInstallLocation().getURL().getPath(), "runtime"), //$NON-NLS-1$
					RuntimeLocationHelper.getRuntimeLocation());
		} finally {
			environment.setProperty("eclipse.launcher", oldLauncher); //$NON-NLS-1$
			environment.setProperty("xdi.runtime.home", null); //$NON-NLS-1$
		}
	}

	/** An object of the test bundle whose fields the bundle's e4 service context fills. */
	public static class Injected {
		/**
		 * Filled by E4InjectorHelper.inject in servicesAreLookedUpConsumedAndInjected.
		 */
		@Inject
		ICacheService cacheService;
	}

	@Test
	void servicesAreLookedUpConsumedAndInjected() throws Exception {
		DesignerHost host = TestHost.get();
		ICacheService cacheService = E4InjectorHelper.getService(ICacheService.class);
		assertSame(host.getCacheService(), cacheService);
		assertSame(cacheService, E4InjectorHelper.getService(ICacheService.class));
		assertNull(E4InjectorHelper.getService(IGenerationService.class));

		List<IOverrideService> consumed = new CopyOnWriteArrayList<>();
		// The consumer is called exactly once, with the single override service.
		E4InjectorHelper.consumeService(IOverrideService.class, consumed::add);
		assertEquals(List.of(host.getOverrideService()), consumed);
		assertSame(host.getOverrideService(), E4InjectorHelper.consumeServiceWithResult(IOverrideService.class, s -> s));
		// For an absent service the function receives null, so absent is true.
		Boolean absent = E4InjectorHelper.consumeServiceWithResult(IGenerationService.class, s -> s == null);
		assertTrue(absent);
		Object[] got = { host };
		// got starts as the host, so finding it null afterwards shows that the consumer ran with
		// null.
		E4InjectorHelper.consumeService(IGenerationService.class, s -> got[0] = s);
		assertNull(got[0]);

		Injected injected = new Injected();
		E4InjectorHelper.inject(injected);
		assertSame(cacheService, injected.cacheService);
	}

	/** A bean with the accessors that introspection looks for. */
	public static class Bean {
		/**
		 * Starts empty so that setName("n") followed by add("x") gives "nx".
		 */
		public String name = ""; //$NON-NLS-1$

		public int count;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void add(String suffix) {
			name += suffix;
		}

		public void add(Integer n) {
			count += n;
		}
	}

	@Test
	void methodsAreFoundAndInvokedByName() {
		Bean bean = new Bean();
		// setMethod returns true when the named setter is found and called.
		assertTrue(IntrospectionUtils.setMethod(bean, "setName", "n")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("n", IntrospectionUtils.getMethod(bean, "getName")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(IntrospectionUtils.setMethod(bean, "setMissing", "n")); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(IntrospectionUtils.getMethod(bean, "getMissing")); //$NON-NLS-1$
		assertNull(IntrospectionUtils.getMethod(bean, "getMissing")); //$NON-NLS-1$
		// The overload is chosen by the argument's type: 3 reaches add(Integer) and "x" reaches
		// add(String).
		IntrospectionUtils.invokeMethod(bean, "add", 3); //$NON-NLS-1$
		IntrospectionUtils.invokeMethod(bean, "add", "x"); //$NON-NLS-1$ //$NON-NLS-2$
		// Neither an unknown name nor a wrong argument count throws, and neither changes the bean,
		// so count stays 3 and name stays "nx".
		IntrospectionUtils.invokeMethod(bean, "missing"); //$NON-NLS-1$
		IntrospectionUtils.invokeMethod(bean, "add", 1, 2); //$NON-NLS-1$
		assertEquals(3, bean.count);
		assertEquals("nx", bean.getName()); //$NON-NLS-1$
	}
}
