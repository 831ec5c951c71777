/*
 * Checks what the index register extension, filled from its contributions, says about TestModels
 * objects. It covers which file extensions are registered, and which relations and objects are
 * indexable. It also covers which objects count as sources, depending on the resource's file
 * extension and on whether the resource has one at all.
 */
package com.drarara.xdi.designer.core.models;

import static com.drarara.xdi.designer.core.models.TestModels.element;
import static com.drarara.xdi.designer.core.models.TestModels.root;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.xdi.designer.core.indexation.IndexationRegisterExtension;
import com.drarara.xdi.designer.core.models.TestModels.TestElement;
import com.drarara.xdi.designer.core.models.TestModels.TestObject;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.jupiter.api.Test;

class IndexationRegisterExtensionTest {

	@Test
	void contributionsSayWhichRelationsAndSourcesAreIndexed() throws Exception {
		TestModels.init();
		IndexationRegisterExtension register = IndexationRegisterExtension.EXTENSION_MANAGER;
		// The xmd contribution is recorded under its extension as the string true.
		assertEquals("true", register.getExtensionFile().get("xmd")); //$NON-NLS-1$ //$NON-NLS-2$

		TestElement element = element("i1", "n"); //$NON-NLS-1$ //$NON-NLS-2$
		TestObject root = root(element);
		// Availability is per relation and owner: REFS on an element passes, ELEMENTS on the root
		// does not.
		assertTrue(register.isAvailableRelation2(TestModels.REFS, element));
		assertFalse(register.isAvailableRelation2(TestModels.ELEMENTS, root));
		assertTrue(register.isIndexable(element));
		// An Ecore metaclass lies outside the contributions, so it is not indexable.
		assertFalse(register.isIndexable(EcorePackage.Literals.ECLASS));

		Resource xmd = new ResourceSetImpl().createResource(URI.createURI("file:/x/i.xmd")); //$NON-NLS-1$
		xmd.getContents().add(root);
		Resource other = new ResourceSetImpl().createResource(URI.createURI("file:/x/i.proc")); //$NON-NLS-1$
		assertTrue(register.isAvailableSource(xmd, element));
		// extract="false" relation, and a file extension without contribution
		assertFalse(register.isAvailableSource(xmd, root));
		assertFalse(register.isAvailableSource(other, element));
		// The Ecore metaclass fails as a source as well, even against an xmd resource.
		assertFalse(register.isAvailableSource(xmd, EcorePackage.Literals.ECLASS));

		// a resource not yet saved under a name has no file extension
		IndyXMLResource untitled = new IndyXMLResource(URI.createURI("mem:/models/untitled")); //$NON-NLS-1$
		TestElement unsaved = element("u1", "u"); //$NON-NLS-1$ //$NON-NLS-2$
		untitled.getContents().add(root(unsaved));
		assertFalse(register.isAvailableSource(untitled, unsaved));
		// Without an extension the element is still addressed by its id as the URI fragment.
		assertEquals("u1", untitled.getURIFragment(unsaved)); //$NON-NLS-1$
	}
}
