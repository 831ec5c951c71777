/*
 * Gives static access to OSGi services and to E4 injection for objects from any bundle. inject
 * builds a service context from the object's bundle and injects into the object. Both getService
 * methods go through one shared ServiceHandler, which caches the first matching reference and its
 * service object per class-and-filter key in synchronized maps and never releases them. The
 * consume methods instead fetch a service for one callback and release it afterwards.
 * getService(Class) also calls init(false) on an ICacheService result each time it is called.
 */
package com.drarara.xdi.designer.core.utils;

import com.drarara.xdi.designer.core.services.ICacheService;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class E4InjectorHelper {

	private final static Logger logger = LogManager.getLogger(E4InjectorHelper.class);

	private E4InjectorHelper() {
	}

	/**
	 * Lookup key whose equality and hash depend only on id; for example class a.B with filter
	 * (x=1) gives the id a.B/(x=1).
	 */
	static private class ServiceKey {

		String id;

		ServiceKey(Class<?> c, String filter) {
			id = c.getName() + "/";
			if (filter != null)
				id += filter;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof E4InjectorHelper.ServiceKey
					&& ((E4InjectorHelper.ServiceKey) obj).id.equals(id))
				return true;
			return false;
		}

		@Override
		public int hashCode() {
			return id.hashCode();
		}
	}

	static private class ServiceHandler {
		private Map<ServiceKey, ServiceReference> servicesMap = Collections.synchronizedMap(new HashMap<>());
		private Map<ServiceReference, Object> servicesObjectMap = Collections.synchronizedMap(new HashMap<>());
		private Bundle bundle = FrameworkUtil.getBundle(E4InjectorHelper.class);

		@SuppressWarnings("unchecked")
		public <S> S getService(Class serviceClazz, String serviceFilter) {
			
			// A bundle that is missing or stopping has no usable context, so null is returned
			// before it is touched.
			if (bundle == null || bundle.getState() == Bundle.STOPPING) {
				return null;
			}

			ServiceKey k = new ServiceKey(serviceClazz, serviceFilter);
			// On a cache hit the framework is not queried again, and the cached object is returned
			// even if its registration has since changed.
			ServiceReference<S> sr = servicesMap.get(k);
			if (sr == null) {
				Collection<ServiceReference<S>> refs;
				try {
					refs = (Collection<ServiceReference<S>>) bundle.getBundleContext()
							.getServiceReferences(serviceClazz, serviceFilter);
					if (refs == null || refs.isEmpty()) {
						return null;
					}
					// Only the first reference returned is used when several services match.
					sr = refs.iterator().next();
					if (sr == null) {
						return null;
					}

					// The object is stored before the key, so a thread that finds the key also
					// finds its object.
					servicesObjectMap.put(sr, bundle.getBundleContext().getService(sr));
					servicesMap.put(k, sr);
				} catch (InvalidSyntaxException ex) {
					// On a filter error sr stays null, and the lookup of a null key below yields
					// null.
					logger.warn("Invalid filter syntax ", ex);
				}
			}
			return (S) servicesObjectMap.get(sr);
		}

		public <T> T createService(Class<T> service, String serviceFactory) {
			bundle.getBundleContext().getServiceReference(service);
			return null;
		}

		/**
		 * The service is not cached; the consumer gets null when no service is registered, and the
		 * finally block releases the service even if the consumer throws.
		 */
		public <T> void executeWithServive(Class<T> service, Consumer<T> c) {
			ServiceReference<T> sr = bundle.getBundleContext().getServiceReference(service);
			try {
				T s = sr == null ? null : bundle.getBundleContext().getService(sr);
				c.accept(s);
			} finally {
				if (sr != null)
					bundle.getBundleContext().ungetService(sr);
			}
		}

		public <T, R> R executeWithServive(Class<T> service, Function<T, R> c) {
			ServiceReference<T> sr = bundle.getBundleContext().getServiceReference(service);
			try {
				T s = sr == null ? null : bundle.getBundleContext().getService(sr);
				return c.apply(s);
			} finally {
				if (sr != null)
					bundle.getBundleContext().ungetService(sr);
			}
		}

	}

	/**
	 * Shared by all static getService calls, so its caches live for the class's lifetime.
	 */
	static private ServiceHandler serviceHandler = new ServiceHandler();

	public static void inject(Object object) {
		Bundle bundle = FrameworkUtil.getBundle(object.getClass());
		BundleContext bundleCtx = bundle.getBundleContext();
		if (bundleCtx == null) {
			// A bundle that has not started can have a null context, so the bundle is looked up
			// again by symbolic name through the platform.
			bundleCtx = Platform.getBundle(bundle.getSymbolicName()).getBundleContext();
		}
		IEclipseContext ctx = EclipseContextFactory.getServiceContext(bundleCtx);
		ContextInjectionFactory.inject(object, ctx);
	}

	public static <T> T getService(Class<T> service) {
		T res = getService(service, null);
		// Identity comparison, so only a request for exactly ICacheService triggers init, and it
		// runs again on every call because the instance is cached.
		if (service == ICacheService.class && res != null) {
			((ICacheService) res).init(false);
		}
		return res;
	}

	public static <T> T getService(Class<T> service, String serviceFilter) {
		return serviceHandler.getService(service, serviceFilter);
	}

	public static <T> void consumeService(Class<T> service, Consumer<T> consumer) {
		serviceHandler.executeWithServive(service, consumer);
	}

	public static <T, R> R consumeServiceWithResult(Class<T> service, Function<T, R> consumer) {
		return serviceHandler.executeWithServive(service, consumer);
	}
}
