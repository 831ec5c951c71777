/*
 * Stand-in for the designer program that loads the plug-in: it starts Equinox through Apache
 * Felix Atomos with every bundle on the class path (the plug-in's target/classes among them), on
 * a given workspace folder, lets Felix SCR activate the plug-in's components, and stops the
 * framework.
 */
package com.drarara.xdi.designer.host;

import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.IInternalResourceRegistry;
import com.drarara.xdi.designer.core.services.IModelTranslationProvider;
import com.drarara.xdi.designer.core.services.IOverrideService;
import com.drarara.xdi.designer.core.services.IRegistryContributionHelper;
import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.XDIModelURIResolver;
import com.drarara.xdi.designer.core.services.registry.LevelCodeInfo;
import com.drarara.xdi.designer.core.services.registry.ProcessToolDescriptor;
import com.drarara.xdi.designer.core.services.registry.ReferencableObject;
import com.drarara.xdi.designer.core.services.registry.RegistrationDescriptor;
import com.drarara.xdi.designer.core.services.registry.RuntimeEngine;
import com.drarara.xdi.designer.core.services.registry.StagingAreaDescriptor;
import com.drarara.xdi.designer.core.services.registry.TechExtension;
import com.drarara.xdi.designer.core.services.registry.UDF;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.felix.atomos.Atomos;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.startlevel.BundleStartLevel;
import org.osgi.framework.wiring.BundleRevision;
import org.osgi.framework.wiring.FrameworkWiring;
import org.osgi.util.tracker.ServiceTracker;

public class DesignerHost {

	/** Symbolic name of the plug-in that the host loads. */
	public static final String PLUGIN_ID = "com.drarara.xdi.designer.core"; //$NON-NLS-1$

	/** The item classes of the registries that RegistryService sets up. */
	public static final List<Class<?>> REGISTRY_CLASSES = List.of(LevelCodeInfo.class, RegistrationDescriptor.class,
			UDF.class, ProcessToolDescriptor.class, RuntimeEngine.class, TechExtension.class, ReferencableObject.class,
			StagingAreaDescriptor.class);

	/** Bundles that the Eclipse runtime needs started before the others. */
	private static final Set<String> EARLY_BUNDLES = Set.of("org.eclipse.equinox.common", //$NON-NLS-1$
			"org.eclipse.equinox.registry", "org.eclipse.equinox.preferences", "org.eclipse.equinox.security", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"org.eclipse.core.jobs", "org.eclipse.core.contenttype", "org.eclipse.equinox.app", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"org.eclipse.core.runtime", "org.apache.felix.scr"); //$NON-NLS-1$ //$NON-NLS-2$

	private final Framework framework;

	private final File workspace;

	private final CacheServiceStandIn cacheService;

	private final OverrideServiceStandIn overrideService = new OverrideServiceStandIn();

	private final InternalResourceRegistryStandIn internalResources = new InternalResourceRegistryStandIn();

	private DesignerHost(Framework framework, File workspace) {
		this.framework = framework;
		this.workspace = workspace;
		this.cacheService = new CacheServiceStandIn(workspace);
	}

	/** Registers the stand-ins of the designer services that the plug-in looks up. */
	private void registerDesignerServices() {
		BundleContext context = framework.getBundleContext();
		context.registerService(ICacheService.class, cacheService, null);
		context.registerService(IRegistryContributionHelper.class, new RegistryContributionHelperStandIn(cacheService), null);
		context.registerService(IOverrideService.class, overrideService, null);
		context.registerService(IInternalResourceRegistry.class, internalResources, null);
		context.registerService(XDIModelURIResolver.class, new XDIModelURIResolverStandIn(cacheService), null);
		context.registerService(IModelTranslationProvider.class,
				new ModelTranslationProviderStandIn(context, internalResources), null);
	}

	/** Starts the framework with the given folder as workspace (instance area). */
	public static DesignerHost start(File workspace) throws BundleException {
		workspace = workspace.getAbsoluteFile();
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, new File(workspace, ".metadata/.host").getPath()); //$NON-NLS-1$
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put("osgi.instance.area", workspace.toURI().toString()); //$NON-NLS-1$
		config.put("atomos.content.start", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		config.put(Constants.FRAMEWORK_BEGINNING_STARTLEVEL, "4"); //$NON-NLS-1$
		config.put("eclipse.consoleLog", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		config.put("eclipse.registry.nulltoken", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		// as in the designer's configuration, a component stays active while its bundle runs
		config.put("ds.delayed.keepInstances", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		Framework fw = Atomos.newAtomos().newFramework(config);
		fw.init();
		DesignerHost host = new DesignerHost(fw, workspace);
		host.registerDesignerServices();
		fw.adapt(FrameworkWiring.class).resolveBundles(null);
		for (Bundle b : fw.getBundleContext().getBundles()) {
			if (b.getBundleId() == 0) {
				continue;
			}
			b.adapt(BundleStartLevel.class).setStartLevel(EARLY_BUNDLES.contains(b.getSymbolicName()) ? 2 : 4);
			// A bundle that does not resolve (slf4j.api) is not needed by the plug-in.
			if ((b.adapt(BundleRevision.class).getTypes() & BundleRevision.TYPE_FRAGMENT) == 0
					&& b.getState() == Bundle.RESOLVED) {
				b.start();
			}
		}
		fw.start();
		return host;
	}

	public BundleContext getBundleContext() {
		return framework.getBundleContext();
	}

	public File getWorkspace() {
		return workspace;
	}

	/** The cache stand-in, which learns the models through enableResources. */
	public CacheServiceStandIn getCacheService() {
		return cacheService;
	}

	/** The override stand-in, which learns the overriding pairs through addOverride. */
	public OverrideServiceStandIn getOverrideService() {
		return overrideService;
	}

	/** The internal resource registry stand-in, which learns the providers through addProvider. */
	public InternalResourceRegistryStandIn getInternalResources() {
		return internalResources;
	}

	/** The plug-in bundle. */
	public Bundle getPlugin() {
		for (Bundle b : getBundleContext().getBundles()) {
			if (PLUGIN_ID.equals(b.getSymbolicName())) {
				return b;
			}
		}
		return null;
	}

	/** The registry service as callers get it, waiting for SCR to register it. */
	public IRegistryService getRegistryService() throws InterruptedException {
		ServiceTracker<IRegistryService, IRegistryService> tracker = new ServiceTracker<>(getBundleContext(),
				IRegistryService.class, null);
		tracker.open();
		try {
			return tracker.waitForService(10000);
		} finally {
			tracker.close();
		}
	}

	/** Stops the framework and waits for it. */
	public void stop() throws BundleException, InterruptedException {
		framework.stop();
		framework.waitForStop(30000);
	}

	/** Starts the host on the workspace folder given, prints the plug-in and its registries, stops. */
	public static void main(String[] args) throws Exception {
		DesignerHost host = start(new File(args.length > 0 ? args[0] : "workspace")); //$NON-NLS-1$
		try {
			Bundle plugin = host.getPlugin();
			System.out.println(PLUGIN_ID + ": " + (plugin.getState() == Bundle.ACTIVE ? "ACTIVE" : "state " + plugin.getState())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			IRegistryService registryService = host.getRegistryService();
			for (Class<?> c : REGISTRY_CLASSES) {
				System.out.println(c.getSimpleName() + ": " + registryService.getRegistry(c).getAll().size() + " items"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} finally {
			host.stop();
		}
	}
}
