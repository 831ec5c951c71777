package com.drarara.xdi.designer.core.services;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.eclipse.emf.ecore.resource.Resource;

/**
 * Suppresses raw-type warnings because IRegistrationContribution declares raw Class in
 * getContributedRegistries and createRegistryItemsFor.
 */
@SuppressWarnings("rawtypes")
public interface IRegistryService {
	/**
	 * Returns the text before the first "[", or the whole string when there is none; for example
	 * "abc[x]" gives "abc". A null argument throws NullPointerException.
	 */
	public static String extractRegistryIdFromContribution(String contributedRegistry) {
		int i = contributedRegistry.indexOf("[");
		if (i == -1) {
			return contributedRegistry;
		}
		return contributedRegistry.substring(0, i);
	}

	public <T> IRegistry<T> getRegistry(Class<T> type);

	/**
	 * Updates the registries with the objects contributed by the given
	 * contribution.
	 */
	public void updateObjectsFrom(IRegistrationContribution contribution) throws Exception;

	/**
	 * Removes all definitions for all Registries.
	 */
	public void clear();

	/**
	 * Removes the {@link RegistryItem}s registered from the given
	 * <code>registryId</code>.
	 */
	public void unregisterObjectsFrom(String registryId);

	/**
	 * Persists the registries.
	 */
	public void persist();

	public static interface RegistryItem {
		public IRegistryKey getRegistrationKey();
	}

	/**
	 * A functional interface, so a lambda can serve as the filter for find.
	 */
	@FunctionalInterface
	public static interface IRegistryMatcher {
		/**
		 * Returns <code>true</code> if the given item matches.
		 */
		public boolean match(Object item);
	}

	/**
	 * A key is also a matcher, so find accepts it as a single-result lookup or as a filter.
	 */
	public static interface IRegistryKey extends IRegistryMatcher {
		public String getProviderFileID();
	}

	public static interface IRegistryItemEventListener {

		/**
		 * called when an item has been added to the Registry.
		 */
		public void handleItemAdded(IRegistryKey targetKey, Object registryItem);

		/**
		 * called when an item has been removed from the Registry.
		 */
		public void handleItemRemoved(IRegistryKey targetKey, Object registryItem);

		/**
		 * called when an item has been updated in the Registry.
		 */
		public void handleItemUpdated(IRegistryKey targetKey, Object registryItem);
	}

	public static interface IRegistryBatchEventListener {
		/**
		 * called when a batch of Registry events has been handled.
		 */
		public void handleBatchedEvent();
	}

	/**
	 * Interface used to access a Registry.
	 */
	public interface IRegistry<E> {

		/**
		 * Returns the managed Type.
		 *
		 */
		public default Class<E> getType() {
			// Reads the first generic interface of the implementing class, so that class must list
			// IRegistry<X> first with a concrete class X. Otherwise this throws
			// ClassCastException.
			@SuppressWarnings("unchecked")
			Class<E> result = (Class<E>) ((ParameterizedType) getClass().getGenericInterfaces()[0])
					.getActualTypeArguments()[0];
			return result;
		}

		/**
		 * Registers the objects created by the given contribution for the given
		 * <code>registryId</code>.
		 */
		public boolean registerFrom(String registryId, IRegistrationContribution contributionFile) throws Exception;

		/**
		 * Unregisters all the definitions registered from the given
		 * <code>registryId</code>.
		 */
		public boolean unregisterFrom(String registryId);
		
		/**
		 * An argument whose static type is IRegistryKey picks this single-result overload; cast it
		 * to IRegistryMatcher to get the list form.
		 */
		public E find(IRegistryKey filter);

		public List<E> find(IRegistryMatcher filter);

		public List<E> getAll();

		/**
		 * Removes all definitions.
		 */
		public void clear();

		public void addRegistryItemEventListener(IRegistryItemEventListener listener);

		public void removeRegistryItemEventListener(IRegistryItemEventListener listener);

		public void addRegistryBatchEventListener(IRegistryBatchEventListener listener);

		public void removeRegistryBatchEventListener(IRegistryBatchEventListener listener);

	}

	/**
	 * Interface used to contribute a {@link Resource} to a {@link IRegistry}.
	 */
	public interface IRegistrationContribution extends Resource {
		/**
		 * The types of the {@link IRegistry} that this contribution has content
		 * for. See
		 * {@link IRegistrationContribution#createRegistryItemsFor(Class)}
		 *
		 */
		public List<Class> getContributedRegistries();

		/**
		 * Creates a list of Items defined in the
		 * <code>IRegistrationContribution</code>.
		 */
		public List<Object> createRegistryItemsFor(Class type) throws Exception;

	}
}
