/*
 * Stand-in for EMF Transaction's editing domain (the only build served cannot run with a current
 * Eclipse runtime). It is an EMF edit editing domain with a basic command stack; commands run on
 * the calling thread without read/write transactions.
 */
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;

public interface TransactionalEditingDomain extends EditingDomain {

	/** Creates editing domains. */
	interface Factory {
		Factory INSTANCE = new Factory() {
			@Override
			public TransactionalEditingDomain createEditingDomain() {
				return new Impl();
			}
		};

		TransactionalEditingDomain createEditingDomain();
	}

	/** Releases the command stack and the adapter factory. */
	void dispose();

	/** The editing domain that the factory creates. */
	class Impl extends AdapterFactoryEditingDomain implements TransactionalEditingDomain {

		Impl() {
			super(new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE),
					new BasicCommandStack());
		}

		@Override
		public void dispose() {
			getCommandStack().flush();
			((ComposedAdapterFactory) getAdapterFactory()).dispose();
		}
	}
}
